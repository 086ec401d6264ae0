/*
 * Classifies protocol frames by pairing a namespace string with a command string, ignoring case.
 * It also turns a chat entity into a JSON push payload and checks whether this app owns the
 * topmost running task. Most predicates share a namespace and differ only in the command, so the
 * pair, not either string alone, picks the message kind. Each predicate evaluates the namespace
 * first and tests the command only if the namespace matched.
 */
package com.jh.ccp.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.PushMessage;
import com.jh.util.GsonUtil;

public class MessageUtils {

	/** 单聊消息 */
	public static boolean isSingleChat(String xns, String cmd) {
		// A null xns throws NullPointerException. A null cmd is harmless when the namespace
		// differs, because the && short-circuits, but it throws when the namespace matches. The
		// same holds for every predicate below.
		return xns.equalsIgnoreCase("CCP_CHAT_MSG")
				&& cmd.equalsIgnoreCase("PUSH_MSG");
	}

	/** 群聊消息 */
	public static boolean isGroupChat(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("PUSH_MSG");
	}

	/** 离线单聊消息 */
	public static boolean isSingleChatOffline(String xns, String cmd) {
		// Offline delivery uses the same namespace as live chat and differs only in PUSH_ALL_MSG
		// versus PUSH_MSG. Callers must therefore pass the exact command to tell the two apart.
		return xns.equalsIgnoreCase("CCP_CHAT_MSG")
				&& cmd.equalsIgnoreCase("PUSH_ALL_MSG");
	}

	/** 离线群聊消息 */
	public static boolean isGroupChatOffline(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("PUSH_ALL_MSG");
	}

	/** 单聊请求 */
	public static boolean isSingleChatReq(String xns, String cmd) {
		// SEND_MSG marks an outgoing send request rather than an incoming push, while the
		// namespace stays the same.
		return xns.equalsIgnoreCase("CCP_CHAT_MSG")
				&& cmd.equalsIgnoreCase("SEND_MSG");
	}

	/** 群聊请求 */
	public static boolean isGroupChatReq(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("SEND_MSG");
	}

	/** 创建群聊请求 */
	public static boolean isCreateGroupReq(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("CREATE_GROUP");
	}

	/** 群聊邀请好友请求 */
	public static boolean isGroupInviteReq(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("INVITE_JOIN_GROUP");
	}

	/** 群聊删除成员请求 */
	public static boolean isDelGroupMemberReq(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("DELETE_GRPUSER");
	}

	/** 群聊退出群请求 */
	public static boolean isQuitGroupReq(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("USER_QUIT_GROUP");
	}

	/** 获取群列表请求 */
	public static boolean isGroupListReq(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("FETCH_GROUP_LIST");
	}

	/** 获取群列表用户信息请求 */
	public static boolean isGroupListUsersReq(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("FETCH_GROUP_LIST_USERS");
	}

	/** 获取群成员信息请求 */
	public static boolean isGroupMemberReq(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("FETCH_GROUP_MEMBERS");
	}

	/** 获取群信息请求 */
	public static boolean isGroupInfoReq(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("FETCH_GROUP_INFO");
	}

	/** 修改群名请求 */
	public static boolean isGroupNameReq(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("CCP_MODIFY_GROUP");
	}

	/** 创建群成功通知 */
	public static boolean isGroupCreateNotify(String xns, String cmd) {
		// equalsIgnoreCase compares whole strings, not prefixes. So CREATE_GROUP matches only
		// isCreateGroupReq and CREATE_GROUP_NOTIFY matches only this method, even though one
		// command begins with the other.
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("CREATE_GROUP_NOTIFY");
	}

	/** 群聊邀请好友通知 */
	public static boolean isGroupInviteNotify(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("INVITE_JOIN_GROUP_NOTIFY");
	}

	/** 群聊删除成员通知 */
	public static boolean isDelMemberNotify(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("DELETE_GRPUSER_NOTIFY");
	}

	/** 群聊退出群通知 */
	public static boolean isQuitGroupNotify(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("USER_QUIT_GROUP_NOTIFY");
	}

	/** 微分享通知 */
	public static boolean isMicroShareNotify(String xns, String cmd) {
		// This is the only predicate using the XNS_CLIENT_MSG namespace. Its command PUSH_MSG is
		// shared with live chat pushes, so the namespace alone separates the two.
		return xns.equalsIgnoreCase("XNS_CLIENT_MSG")
				&& cmd.equalsIgnoreCase("PUSH_MSG");
	}

	/** 用户信息修改 */
	public static boolean isModifUserInfo(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_CHAT_MSG")
				&& cmd.equalsIgnoreCase("CCP_MODIFY_USERINFO");
	}

	/** 群名信息修改 */
	public static boolean isModifGroupName(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_GROUP_MSG")
				&& cmd.equalsIgnoreCase("MODIFY_GROUP_NOTIFY");
	}

	/**
	 * Matches a user status update sent under the login namespace, the only predicate using that
	 * namespace.
	 */
	public static boolean isUserStatus(String xns, String cmd) {
		return xns.equalsIgnoreCase("CCP_LOGIN_MSG")
				&& cmd.equalsIgnoreCase("UPDATE_USER_STATUS");
	}

	/**
	 * Only content and file type are copied into a fresh PushMessage. Any other PushMessage field
	 * keeps whatever the new object starts with before GsonUtil.format serializes it.
	 */
	public static String initMessageJson(ChatEntity chatEntity) {
		PushMessage message = new PushMessage();
		message.setContent(chatEntity.getContent());
		message.setFiletype(chatEntity.getFiletype());
		return GsonUtil.format(message);
	}
	
	/**
	 * getRunningTasks(1) asks for at most one task, the top one. get(0) throws if the returned
	 * list is empty.
	 */
	public static boolean isForeground(Context con){
        ActivityManager am = (ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String curpkgName = cn.getPackageName();
        // Returns true only when the top activity's package is non-empty and equals this app's
        // package name. Anything else, including an empty name, yields false.
        if (!TextUtils.isEmpty(curpkgName) && curpkgName.equals(con.getPackageName()))
            return true;
        return false;
    }

}
