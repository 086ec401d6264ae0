/*
 * Builds command packets and sends them to the messaging server through the native socket layer.
 * They cover one-to-one and group chat messages, delivery and notification replies, and group
 * management requests. Every method follows the same order: create a native packet, throw
 * SocketException if the handle is 0, set the string fields (xns namespace, cmd, sender, appid and
 * call-specific keys), then send and throw again if SendPacket returns 0. Free text is set as GBK
 * bytes. No reply is read; each method returns once the packet is sent.
 */
package com.jh.ccp.message.protocol;

import android.content.Context;

import com.jh.ccp.R;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.messagecenter.protocal.SocketException;
import com.jh.socketc.jni_socket_api;
import com.jh.util.LogUtil;

import java.io.UnsupportedEncodingException;

public class CCPSocketApi {

	private Context mContext;
	/**
	 * Re-read from OrgUserInfoDTO at the start of every method except the three-argument
	 * inviteJoinGroup, so a changed user id is picked up.
	 */
	private String userId = "";
	/**
	 * Read once at construction and reused in every packet.
	 */
	private String appId = "";
	private static CCPSocketApi instance = null;

	/**
	 * Construction also initialises the shared SocketApi for this app and user, using whatever
	 * user id is current at that moment.
	 */
	public CCPSocketApi(Context context) {
		this.mContext = context;
		this.userId = OrgUserInfoDTO.getInstance().getUserId();
		this.appId = AppSystem.getInstance().getAppId();
		SocketApi.getInstance(mContext).initSocket(appId, userId);
		
	}

	/**
	 * Lazily creates one shared instance. Later calls return it and ignore their context argument,
	 * so error strings always come from the first caller's context.
	 */
	public static CCPSocketApi getInstance(Context context){
		if(instance == null)
			instance = new CCPSocketApi(context);
		return instance;
	}

	public void sendSingleMessage(String content, String toUserId, String guid) throws SocketException {
		userId = OrgUserInfoDTO.getInstance().getUserId();
		// CreatePacket signals failure with a 0 handle, which becomes a SocketException with a
		// localized message.
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		// xns selects the chat namespace and cmd the action within it; the peer is addressed by
		// touid, and guid travels as msgid.
		jni_socket_api.SetCommand(packet, "xns", "CCP_CHAT_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "SEND_MSG");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "touid", toUserId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "msgid", guid);
		try {
			// The body goes through the GBK setter as raw bytes. If the charset lookup throws, the
			// trace is printed and the packet is still sent without a msg field.
			jni_socket_api.SetCommand_GBK(packet, "msg", content.getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A zero result from SendPacket is reported as a send failure.
		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	/**
	 * Same layout as sendSingleMessage, but in the group namespace and addressed by groupid
	 * instead of touid.
	 */
	public void sendGroupMessage(String content, String groupid, String guid) throws SocketException {
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "SEND_MSG");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "msgid", guid);
		try {
			jni_socket_api.SetCommand_GBK(packet, "msg", content.getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	/**
	 * Sends an acknowledgement with a caller-supplied namespace and command. It declares no throws
	 * clause yet can throw SocketException, so that exception is unchecked and callers are not
	 * forced to catch it.
	 */
	public void replySingleMessage(String xns,String cmd,String msgids){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", xns);
		jni_socket_api.SetCommand(packet, "cmd", cmd);
		jni_socket_api.SetCommand(packet, "msgid", msgids);
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	public void replyGroupMessage(String xns,String cmd,String groupId,String msgids){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", xns);
		jni_socket_api.SetCommand(packet, "cmd", cmd);
		jni_socket_api.SetCommand(packet, "msgid", msgids);
		// The current user and app ids are written to the log before being set on the packet.
		LogUtil.println("userId:"+userId+",appId:"+appId);
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	public void replySingleOfflineMessage(String xns,String cmd,String msgids){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", xns);
		jni_socket_api.SetCommand(packet, "cmd", cmd);
		// Offline replies put the ids under the key msgids, while the online replies above use
		// msgid.
		jni_socket_api.SetCommand(packet, "msgids", msgids);
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	public void replyGroupOfflineMessage(String xns,String cmd,String msgids){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", xns);
		jni_socket_api.SetCommand(packet, "cmd", cmd);
		jni_socket_api.SetCommand(packet, "msgids", msgids);
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	/**
	 * 通知收到
	 */

	public void replyGroupNotify(String xns,String cmd,String msgid){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", xns);
		jni_socket_api.SetCommand(packet, "cmd", cmd);
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		// A single id goes under msgid, as in the online replies.
		jni_socket_api.SetCommand(packet, "msgid", msgid);
		jni_socket_api.SetCommand(packet, "appid", appId);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	public void replyShareNotify(String xns,String cmd,String msgtype,String msgid){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", xns);
		jni_socket_api.SetCommand(packet, "cmd", cmd);
		// Same as replyGroupNotify with one extra field, msgtype, passed through unchanged.
		jni_socket_api.SetCommand(packet, "msgtype", msgtype);
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "msgid", msgid);
		jni_socket_api.SetCommand(packet, "appid",appId);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	public void createGroup(String grpname,String phtourl,String grpusers){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "CREATE_GROUP");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		// The photo URL and member list are sent as plain strings exactly as given; only the group
		// name goes through the GBK setter.
		jni_socket_api.SetCommand(packet, "phtourl", phtourl);
		jni_socket_api.SetCommand(packet, "grpusers", grpusers);

		try {
			// On a charset error the name is left out and the packet is still sent.
			jni_socket_api.SetCommand_GBK(packet, "grpname", grpname.getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	public void inviteJoinGroup(String groupid,String usersinvited){
		// Refreshes the current user id and sends the invitation as that user.
		userId = OrgUserInfoDTO.getInstance().getUserId();
		inviteJoinGroup(groupid, userId, usersinvited);
	}
	/**
	 * Lets the caller set fromuid directly; this overload neither reads nor updates the userId
	 * field.
	 */
	public void inviteJoinGroup(String groupid,String fromuid,String usersinvited){
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "INVITE_JOIN_GROUP");
		jni_socket_api.SetCommand(packet, "fromuid", fromuid);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);
		jni_socket_api.SetCommand(packet, "usersinvited", usersinvited);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	public void delGroupMember(String groupid,String delusers){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		// A non-empty id is wrapped as a one-element JSON-style array, so u1 becomes ["u1"]. An
		// empty string is sent as is, and null throws NullPointerException here before any packet
		// is created.
		if(delusers.length()>0){
			delusers = String.format("[\"%s\"]", delusers);
		}

		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "DELETE_GRPUSER");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);
		jni_socket_api.SetCommand(packet, "delusers", delusers);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	public void quitGroup(String groupid,String isManager){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "USER_QUIT_GROUP");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);
		// isManager is sent as a string exactly as the caller passes it.
		jni_socket_api.SetCommand(packet, "isManager", isManager);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	public void fetchGroupList(){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "FETCH_GROUP_LIST");
		// List requests name the user under requid instead of fromuid.
		jni_socket_api.SetCommand(packet, "requid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}

	}

	public void fetchGroupListUsers(){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		// Same request as fetchGroupList, with the FETCH_GROUP_LIST_USERS command.
		jni_socket_api.SetCommand(packet, "cmd", "FETCH_GROUP_LIST_USERS");
		jni_socket_api.SetCommand(packet, "requid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}

	}

	public void fetchGroupInfo(String groupid){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "FETCH_GROUP_INFO");
		// Group info names the user under fromuid, unlike fetchGroupMembers, which uses requid.
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	public void fetchGroupMembers(String groupid){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}

		jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "FETCH_GROUP_MEMBERS");
		jni_socket_api.SetCommand(packet, "requid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	public void modifyUserInfo(){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
		jni_socket_api.SetCommand(packet, "xns", "CCP_CHAT_MSG");
		// Carries only the sender and app ids; the packet includes no profile fields.
		jni_socket_api.SetCommand(packet, "cmd", "CCP_MODIFY_USERINFO");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	public void modifyGroupName(String groupID,String groupName){
		userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
		jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "CCP_MODIFY_GROUP");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "groupid", groupID);
		jni_socket_api.SetCommand(packet, "appid", appId);
		try {
			// The new name is GBK-encoded like the other free-text fields. On a charset error it
			// is left out and the packet is still sent.
			jni_socket_api.SetCommand_GBK(packet, "groupname", groupName.getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (jni_socket_api.SendPacket(packet) == 0) {
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}
}
