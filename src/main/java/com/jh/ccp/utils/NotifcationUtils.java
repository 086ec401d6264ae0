/*
 * Builds and posts a status-bar notification for each incoming message summary, cancelling
 * whatever this manager showed before. It also hosts static helpers that attach a "no data" view
 * to list widgets. showNotifcation merges stored unread counts with the new message and resolves
 * the chat's name and avatar from the group or user store. It then picks one of three layouts:
 * several chats aggregated, one chat with several messages, or a preview of a single message. The
 * notification and tickerText fields carry state between showNotifcation and the avatar helpers.
 * Those helpers therefore only work after showNotifcation has built the current notification.
 */
package com.jh.ccp.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.activity.ChatActivity;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.common.app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 通知栏
 */
public class NotifcationUtils {

	private Context context;
	private NotificationManager manager;
	/**
	 * Rebuilt on every showNotifcation call. showGroupHeader and showUserHeader draw into its
	 * contentView.
	 */
	private Notification notification;
	private static NotifcationUtils instance;
	private GroupDao groupDao;
	private UserInfoDao userDao;
	/**
	 * Starts at 0 and is incremented before each post, so the first notification uses 1.
	 */
	private int notificationId;
	/**
	 * Refreshed from CCPMessageHandler on every call, so counts and settings follow whichever user
	 * is current at that moment.
	 */
	private String ownerid;
	private String tickerText;

	/**
	 * Lazily created under the class lock. Only the first caller's context is kept, and later
	 * arguments are ignored.
	 */
	public synchronized static NotifcationUtils getInstance(Context context) {
		if (instance == null) {
			instance = new NotifcationUtils(context);
		}
		return instance;
	}

	private NotifcationUtils(Context context) {
		this.context = context;
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		groupDao = GroupDao.getInstance(context);
		userDao = UserInfoDao.getInstance(context);
		// Loads emoji data once, before getEmojiText is used on message previews.
		EmojiUtil.getInstace().getEmojiDatas(context);
	}

	public void showNotifcation(MessageSummary summary) {
		manager.cancelAll();
		notificationId++;
		String chatid = summary.getChatid();
		ownerid = CCPMessageHandler.getInstance().getCurrentUserId();
		// The incoming message is counted on top of the stored unread counts. A chat with 2 stored
		// becomes 3, and a chat not in the map enters with 1.
		HashMap<String, Integer> map = SummaryDao.getInstance(context)
				.findUnReadSummary(ownerid);
		if (map.containsKey(chatid)) {
			int n = map.get(chatid);
			map.put(chatid, n + 1);
		} else {
			map.put(chatid, 1);
		}

		int chattype = summary.getChattype();
		String chatname = "";
		String headerIcon = "";
		String groupMemberid = "";
		if (chattype == Constants.CHAT_GROUP) {
			GroupInfoDTO info = groupDao.findGroup(ownerid, chatid);
			if (info != null) {
				chatname = info.getGroupName();
				groupMemberid = info.getMembers();
			}
		} else {
			UserInfoDTO info = userDao.getUserInfo(chatid);
			if (info != null) {
				chatname = info.getName();
				headerIcon = info.getHeaderIcon();
			}
		}
		// Falls back to the app name when no group or user record is found or the stored name is
		// empty.
		if (TextUtils.isEmpty(chatname)) {
			chatname = context.getString(R.string.app_name);
		}
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notifcation_layout);
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击该条后该条会被清除
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 100;
		notification.ledOffMS = 2000;
		// 显示呼吸灯
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// The LED settings above always apply. Sound and vibration are added only when
		// isInNotificationTime returns false, and then only if each is enabled for this owner.
		if (!StoreUtils.getInstance().isInNotificationTime(context, ownerid)) {
			if (StoreUtils.getInstance().isPromptTone(context, ownerid)) {
				notification.defaults |= Notification.DEFAULT_SOUND;// 默认声音
			}

			if (StoreUtils.getInstance().isShake(context, ownerid)) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;// 默认手机震动
			}
		}
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chatId", chatid);
		intent.putExtra("chatType", chattype);
		// The request code is unique per call. FLAG_UPDATE_CURRENT makes the intent carry this
		// chat's id and type when the user taps it.
		notification.contentIntent = PendingIntent.getActivity(context, notificationId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		tickerText = context.getString(R.string.str_recive_1_message);
		notification.tickerText = chatname + tickerText;
		notification.when = System.currentTimeMillis();
		notification.contentView.setTextViewText(R.id.iv_time,
				TimeUtils.formatDateTime(summary.getMessageDate(), context));
		String message;
		// More than one key means unread messages span several chats. For example, {A:2, B:3}
		// gives size 2 and total 5, shown under the app name with the launcher icon.
		int size = map.size();
		if (size > 1) {
			int total = 0;
			Iterator<String> iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				int value = map.get(key);
				total += value;
			}
			notification.contentView.setTextViewText(R.id.iv_title,
					context.getString(R.string.app_name));
			message = format(R.string.str_recive_n_user_message, size, total);
			notification.contentView.setTextViewText(R.id.tv_message, message);
			notification.contentView.setImageViewBitmap(R.id.iv_header,
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ic_launcher));
		} else {
			// Cannot be null, because chatid was inserted into the map above.
			int count = map.get(chatid);
			// One chat with several unread messages shows only a count, such as 3, with no content
			// preview.
			if (count > 1) {
				notification.contentView.setTextViewText(R.id.iv_title,
						chatname);
				message = format(R.string.str_recive_n_message, count);
				notification.contentView.setTextViewText(R.id.tv_message,
						message);
			} else {
				notification.contentView.setTextViewText(R.id.iv_title, chatname
						+ tickerText);
				int type = summary.getFiletype();
				String content = summary.getContent();
				String from = summary.getFromid();
				String fromName = "";
				// A group sender is resolved only when the sender id is present and differs from
				// the group id. The name then gets a colon appended, giving a prefix like "Alice:"
				// before the content.
				if (chattype == Constants.CHAT_GROUP && !TextUtils.isEmpty(from)
						&& !from.equals(chatid)) {// 如果是群聊
					UserInfoDTO info = userDao.getUserInfo(from);
					if (info != null) {
						fromName = info.getName();
						if (!TextUtils.isEmpty(fromName)) {
							fromName += ":";
						}
					}
				}
				// Plain text goes straight through emoji conversion. Other types are first
				// rendered by StringUtils.fileTypeFormat, and only the MES_PICTXT type is then
				// converted for emoji.
				if (type == Constants.MES_TEXT) {
					content = EmojiUtil.getInstace().getEmojiText(context,
							content);
				} else {
					content = StringUtils.fileTypeFormat(context, type, content);
					if (Constants.MES_PICTXT == type) {
						content = EmojiUtil.getInstace().getEmojiText(context,
								content);
					}
				}
				notification.contentView.setTextViewText(R.id.tv_message,
						fromName + content);
			}

			// The avatar is set only in the single-chat branch. The aggregated branch already set
			// the launcher icon.
			if (chattype == Constants.CHAT_GROUP) {// 群聊
				showGroupHeader(groupMemberid);
			} else {
				showUserHeader(headerIcon, chatid);
			}

		}

		// Reusing notificationId here keeps the notification id paired with the PendingIntent request code.
		manager.notify(notificationId, notification);
	}

	/**
	 * 显示群聊头像
	 * 
	 * @param groupMemberid
	 */
	private void showGroupHeader(String groupMemberid) {
		// Parses the member list from JSON into ids and asks ImageLoader for a combined group
		// image. An empty list, a null bitmap or any exception falls back to the launcher icon.
		Bitmap bitmap;
		try {
			if (!TextUtils.isEmpty(groupMemberid)) {
				ArrayList<String> allHeaderIds = StringUtils
						.json2List(groupMemberid);
				bitmap = ImageLoader.getInstance(context).getGroupHeader(
						allHeaderIds);
			} else {
				bitmap = null;
			}
			if (null == bitmap) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher);
			}
		} catch (Exception e) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
			notification.contentView.setImageViewBitmap(R.id.iv_header, bitmap);
		}
		notification.contentView.setImageViewBitmap(R.id.iv_header, bitmap);
	}

	/** 显示用户头像 */
	private void showUserHeader(String headerIcon, String userid) {
		Bitmap bitmap;
		try {
			if (!TextUtils.isEmpty(headerIcon)) {
				// Requests a square bitmap 48 dp on each side, converted to pixels for this
				// device.
				int size = CommonUtils.dp2px(context, 48);
				bitmap = ImageLoader.getInstance(context).getBitmap(headerIcon,
						size, size);
			} else {
				bitmap = null;
			}

		} catch (Exception e) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
			notification.contentView.setImageViewBitmap(R.id.iv_header, bitmap);
		}
		// Covers both an empty headerIcon and a loader that returned null.
		if (null == bitmap) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
		}
		notification.contentView.setImageViewBitmap(R.id.iv_header, bitmap);
	}

	/**
	 * userid is ignored. Both clear variants cancel every notification this manager posted.
	 */
	public void clear(String userid) {
		manager.cancelAll();
	}

	public void clear() {
		manager.cancelAll();
	}

	/**
	 * Fills the resource's format placeholders in order. The n-user message gets the chat count
	 * and the total, for example 2 and 5.
	 */
	public String format(int res, Object... args) {
		return String.format(context.getString(res), args);
	}

	/**
	 * 没数据时，显示文字
	 * 
	 * @param context上下文
	 * @param absListView列表组件
	 * @param listener列表刷新监听
	 */
	public static void setNoDataView(Context context, AbsListView absListView,
			View.OnClickListener listener) {
		// Uses the default "no data" text as the hint.
		setNoDataView(context, absListView, context.getString(R.string.str_no_data), listener);
	}

	/**
	 * 没数据时，显示文字
	 * 
	 * @param context上下文
	 * @param absListView列表组件
	 * @param hint
	 *            提示内容
	 * @param listener列表刷新监听
	 */
	public static void setNoDataView(Context context, AbsListView absListView,
			String hint, View.OnClickListener listener) {
		setNoDataView(context, absListView, hint, true, listener);
	}

	/**
	 * 没数据时，显示文字
	 * 
	 * @param context上下文
	 * @param absListView列表组件
	 * @param hint
	 *            提示内容
	 * @param isIcon
	 *            是否显示图标
	 * @param listener列表刷新监听
	 */
	public static void setNoDataView(Context context, AbsListView absListView,
			String hint, boolean isIcon,
			View.OnClickListener listener) {
		// Inflated without a parent, so explicit MATCH_PARENT layout params are set on the view.
		View view = View.inflate(context, R.layout.view_no_data, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView tv = (TextView) view.findViewById(R.id.tv_no_data_hint);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_no_data_icon);
		if (!isIcon) {
			iv.setVisibility(View.GONE);
		}
		String text = hint;
		// A null hint falls back to the default text. An empty string is shown as is.
		if (hint == null) {
			text = context.getString(R.string.str_no_data);
		}
		tv.setText(new SpannableStringBuilder(text));
		if (listener != null)
			view.setOnClickListener(listener);// 点击刷新
		((ViewGroup) absListView.getParent()).addView(view);

		// The view is first added to the list's parent, which must be a ViewGroup or the cast
		// throws. AdapterView then switches between the list and this view depending on whether
		// the adapter is empty.
		absListView.setEmptyView(view);
	}

}
