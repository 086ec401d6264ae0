/*
 * Reads and writes app settings in one private SharedPreferences file, which is opened anew on
 * each call from the passed Context, so the singleton carries no state of its own. Some keys are
 * global (the saved user, login flags, theme, group lookups); the rest are per user, built as uid
 * + "_" + name, and drafts and mute flags add a chat or contact id. Every write goes through
 * commit(), which writes synchronously before returning. The saved user is also mirrored into
 * OrgUserInfoDTO's in-process instance on read, save and clear.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.view.LockPatternView;
import com.jh.util.GsonUtil;

import java.util.Calendar;
import java.util.List;

/**
 * 本地设置，保存在SharedPreferences文件"ccp_store"里。按用户保存的值，键为"用户id_名称"。
 */
public class StoreUtils {

	/**
	 * File name shared by every key below; changing it leaves all previously stored settings
	 * unreachable.
	 */
	private static final String FILE = "ccp_store";

	/** 免打扰时段：22点到次日8点 */
	private static final int QUIET_START = 22;
	/**
	 * Together with QUIET_START this window crosses midnight, which is why isInNotificationTime
	 * joins the two tests with || rather than &&.
	 */
	private static final int QUIET_END = 8;

	private static StoreUtils instance;

	/**
	 * Lazily created; synchronized so two threads cannot create two instances.
	 */
	public static synchronized StoreUtils getInstance() {
		if (instance == null) {
			instance = new StoreUtils();
		}
		return instance;
	}

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	private SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	private boolean getBoolean(Context context, String key, boolean def) {
		return sp(context).getBoolean(key, def);
	}

	private void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	// ---------- 当前用户 ----------

	/** 读出保存的当前用户，并设为OrgUserInfoDTO的进程内实例；没有保存时实例不变 */
	public OrgUserInfoDTO getOrgUserInfo(Context context) {
		String json = sp(context).getString("OrgUserInfo", "");
		// Only a non-null parse result replaces the in-process instance; otherwise the instance
		// already set, possibly null, is returned.
		OrgUserInfoDTO dto = GsonUtil.fromJson(json, OrgUserInfoDTO.class);
		if (dto != null) {
			OrgUserInfoDTO.setInstance(dto);
		}
		return OrgUserInfoDTO.getInstance();
	}

	/** 保存当前用户，并设为进程内实例 */
	public void saveOrgUserInfo(Context context, OrgUserInfoDTO dto) {
		// Persists first, then updates the in-process copy, so a later getOrgUserInfo in a new
		// process restores the same user.
		sp(context).edit().putString("OrgUserInfo", GsonUtil.format(dto)).commit();
		OrgUserInfoDTO.setInstance(dto);
	}

	/** 清除当前用户（退出登录） */
	public void clearOrgUserInfo(Context context) {
		sp(context).edit().remove("OrgUserInfo").commit();
		// Clears the in-process copy as well as the stored one.
		OrgUserInfoDTO.setInstance(null);
	}

	public void setHasLogin(Context context, boolean hasLogin) {
		putBoolean(context, "HasLogin", hasLogin);
	}

	/** 是否第一次登录（显示引导页），默认true */
	public boolean isFirstLogin(Context context) {
		return getBoolean(context, "FirstLogin", true);
	}

	public void setFirstLogin(Context context, boolean firstLogin) {
		putBoolean(context, "FirstLogin", firstLogin);
	}

	// ---------- 主题（全局） ----------

	/** 主题：1经典（默认）、2蓝、3绿、4红 */
	public int getTeme(Context context) {
		// Read by ThemeUtils.getThemeDrawable on each resource lookup; any value outside 2..4
		// keeps the default resources there.
		return sp(context).getInt("Theme", 1);
	}

	public void setTheme(Context context, int theme) {
		sp(context).edit().putInt("Theme", theme).commit();
	}

	// ---------- 聊天设置 ----------

	/** 听筒模式，默认false */
	public boolean getAudioMode(Context context, String uid) {
		// Per-user key, e.g. uid "u1" gives "u1_AudioMode", so each account on the device keeps
		// its own setting.
		return getBoolean(context, uid + "_AudioMode", false);
	}

	public void setAudioMode(Context context, String uid, boolean incall) {
		putBoolean(context, uid + "_AudioMode", incall);
	}

	/** 摇一摇截屏，默认false */
	public boolean getCropMode(Context context, String uid) {
		return getBoolean(context, uid + "_CropMode", false);
	}

	public void setCropMode(Context context, String uid, boolean crop) {
		putBoolean(context, uid + "_CropMode", crop);
	}

	/** 自动加载图片，默认true */
	public boolean getAutoLoadImg(Context context, String uid) {
		return getBoolean(context, uid + "_AutoLoadImg", true);
	}

	public void setAutoLoadImg(Context context, String uid, boolean auto) {
		putBoolean(context, uid + "_AutoLoadImg", auto);
	}

	/** 聊天草稿，没有时为"" */
	public String getChatDraft(Context context, String uid, String chatId) {
		return sp(context).getString(uid + "_Draft_" + chatId, "");
	}

	/** 保存草稿，空草稿删除 */
	public void setChatDraft(Context context, String uid, String chatId, String draft) {
		String key = uid + "_Draft_" + chatId;
		// TextUtils.isEmpty covers both null and "", so clearing the box removes the key and
		// getChatDraft falls back to "".
		if (TextUtils.isEmpty(draft)) {
			sp(context).edit().remove(key).commit();
		} else {
			sp(context).edit().putString(key, draft).commit();
		}
	}

	/** 消息免打扰（id为用户或群），默认false */
	public boolean getIsShield(Context context, String uid, String id) {
		return getBoolean(context, uid + "_Shield_" + id, false);
	}

	public void saveIsShield(Context context, String uid, boolean shield, String id) {
		putBoolean(context, uid + "_Shield_" + id, shield);
	}

	// ---------- 手势锁 ----------

	/** 手势密码，没有时为"" */
	public String getDeviceLock(Context context, String uid) {
		return sp(context).getString(uid + "_DeviceLock", "");
	}

	/** 保存手势密码，null清除 */
	public void setDeviceLock(Context context, String uid, List<LockPatternView.Cell> pattern) {
		String key = uid + "_DeviceLock";
		// null removes the lock; any non-null list, even an empty one, is encoded and stored.
		if (pattern == null) {
			sp(context).edit().remove(key).commit();
		} else {
			sp(context).edit().putString(key, LockPatternView.patternToString(pattern)).commit();
		}
	}

	/** 是否处于锁定状态（需要解锁），默认false */
	public boolean getLockState(Context context, String uid) {
		return getBoolean(context, uid + "_LockState", false);
	}

	public void setLockState(Context context, String uid, boolean locked) {
		putBoolean(context, uid + "_LockState", locked);
	}

	// ---------- 群 ----------

	/** 是否正在向服务器查询该群 */
	public boolean isFindGroup(Context context, String groupId) {
		// Not prefixed with a user id, so this flag is shared by every account on the device.
		return getBoolean(context, "FindGroup_" + groupId, false);
	}

	public void setFindGroup(Context context, String groupId, boolean find) {
		putBoolean(context, "FindGroup_" + groupId, find);
	}

	// ---------- 新消息提醒 ----------

	/** 新消息通知，默认true */
	public boolean isNewInform(Context context, String uid) {
		return getBoolean(context, uid + "_NewInform", true);
	}

	public void setNewInform(Context context, String uid, boolean on) {
		putBoolean(context, uid + "_NewInform", on);
	}

	/** 振动，默认true */
	public boolean isShake(Context context, String uid) {
		return getBoolean(context, uid + "_Shake", true);
	}

	public void setShake(Context context, String uid, boolean on) {
		putBoolean(context, uid + "_Shake", on);
	}

	/** 提示音，默认true */
	public boolean isPromptTone(Context context, String uid) {
		return getBoolean(context, uid + "_PromptTone", true);
	}

	public void setPromptTone(Context context, String uid, boolean on) {
		putBoolean(context, uid + "_PromptTone", on);
	}

	/** 夜间免打扰（22:00-8:00）是否开启，默认false */
	public boolean isNoDisturb(Context context, String uid) {
		return getBoolean(context, uid + "_NoDisturb", false);
	}

	public void setNoDisturb(Context context, String uid, boolean on) {
		putBoolean(context, uid + "_NoDisturb", on);
	}

	/** 现在是否处在免打扰时段（开启了夜间免打扰且在22:00-8:00之间） */
	public boolean isInNotificationTime(Context context, String uid) {
		if (!isNoDisturb(context, uid)) {
			return false;
		}
		// HOUR_OF_DAY runs 0-23 in the default time zone: 23, 22 and 7 are quiet, while 8 and 21
		// are not.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour >= QUIET_START || hour < QUIET_END;
	}

	// ---------- 同事圈 ----------

	/** 上次查看评论、赞消息的时间（毫秒），没有时为0 */
	public long getNoticeMessageShowTime(Context context, String uid) {
		// 0 comes back when nothing has been stored yet.
		return sp(context).getLong(uid + "_NoticeMessageShowTime", 0);
	}

	public void setNoticeMessageShowTime(Context context, String uid, long time) {
		sp(context).edit().putLong(uid + "_NoticeMessageShowTime", time).commit();
	}

	/** 最近收到评论、赞推送的时间 */
	public void setNoticeMessageTime(Context context, String uid, long time) {
		sp(context).edit().putLong(uid + "_NoticeMessageTime", time).commit();
	}

	/** 最近收到新分享推送的时间 */
	public void setNoticeNewTime(Context context, String uid, long time) {
		sp(context).edit().putLong(uid + "_NoticeNewTime", time).commit();
	}
}
