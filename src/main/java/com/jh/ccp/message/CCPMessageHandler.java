/*
 * Processes packets that arrive from the native socket layer as a long handle: the long-handle
 * handleMessage reads the "xns" and "cmd" fields, asks MessageUtils which kind of packet it is,
 * hands it to one parser, and then destroys the packet. Chat packets, online and offline, are
 * acknowledged through CCPSocketApi, stored through ChatContentDao and turned into a
 * MessageSummary that drives vibration, notifications and the message receiver. Replies to group
 * requests update GroupDao and fire the matching listener. Group notices rewrite the local member
 * list and are stored as NOTIFY chat rows. The handler is a singleton whose listener fields are
 * shared state filled in by the setters at the end.
 */
package com.jh.ccp.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.MicroShareDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.PushMessage;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.message.CCPMessageLisener.OnAddGroupListener;
import com.jh.ccp.message.CCPMessageLisener.OnAddMemberListener;
import com.jh.ccp.message.CCPMessageLisener.OnChatReceiver;
import com.jh.ccp.message.CCPMessageLisener.OnCreateGroupListener;
import com.jh.ccp.message.CCPMessageLisener.OnDelMemberListener;
import com.jh.ccp.message.CCPMessageLisener.OnGetGroupDetailListener;
import com.jh.ccp.message.CCPMessageLisener.OnGetGroupListIdListener;
import com.jh.ccp.message.CCPMessageLisener.OnGetGroupMembersListener;
import com.jh.ccp.message.CCPMessageLisener.OnMessageReceiver;
import com.jh.ccp.message.CCPMessageLisener.OnModifyGroupNamelListener;
import com.jh.ccp.message.CCPMessageLisener.OnQuitGroupListener;
import com.jh.ccp.message.CCPMessageLisener.OnUpdateMemberReceiver;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.ccp.utils.MessageUtils;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.NotifcationUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.VibratorUtil;
import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.protocal.SocketException;
import com.jh.common.utils.DateUtils;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The MessagePacket overload of handleMessage is empty, so every packet is handled by the overload
 * that takes a native packet handle.
 */
public class CCPMessageHandler implements IMessageHandler {

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static CCPMessageHandler handler;
    /**
     * Pattern for the "sendtime" strings, used by updateChat and initEntity; the create-time
     * fields are parsed with a null pattern instead.
     */
    private String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Receives summary, share, user-status and profile-change events; every call on it is
     * null-checked.
     */
    private OnMessageReceiver messageReceiver;
    /**
     * Told about each stored chat or notice; its boolean result in showMessage decides between
     * vibrating and notifying.
     */
    private OnChatReceiver chatReceiver;
    /**
     * Told the group id after a group notice is stored through the private saveNotifyMessage.
     */
    private OnUpdateMemberReceiver updateMemberReceiver;
    /**
     * Called without a null check on a quit-group reply, so it must be set before such a reply
     * arrives.
     */
    private OnQuitGroupListener quitListener;
    /**
     * Called without a null check on a delete-member reply, so it must be set before such a reply
     * arrives.
     */
    private OnDelMemberListener delListener;
    /**
     * Null-checked; fired together with addGroupListener on an invite reply.
     */
    private OnAddMemberListener addListener;
    /**
     * Called without a null check on a create-group reply, so it must be set before such a reply
     * arrives.
     */
    private OnCreateGroupListener createListener;
    /**
     * Shared by saveGroupList and saveGroupListUsers: both report to this one listener.
     */
    private OnGetGroupListIdListener getGroupListIds;
    private OnGetGroupDetailListener getGroupDetailListener;
    private OnAddGroupListener addGroupListener;
    private OnGetGroupMembersListener getGroupMembers;
    private OnModifyGroupNamelListener modifyGroupNamelListener;
    /**
     * Application context taken once in the constructor and used for the DAOs, string resources
     * and broadcasts.
     */
    private Context con;

    /**
     * Private, so instances come only from getInstance.
     */
    private CCPMessageHandler() {
        con = AppSystem.getInstance().getContext();
    }

    /**
     * Synchronized so two threads cannot each create an instance on the first call.
     */
    public synchronized static CCPMessageHandler getInstance() {
        if (handler == null) {
            handler = new CCPMessageHandler();
        }
        return handler;
    }

    /**
     * Left empty; packets for this handler are processed through the long-handle overload below.
     */
    @Override
    public void handleMessage(MessagePacket packet) {

    }

    @Override
    public void handleMessage(long packId) {
        Log.e("handleMessage", "beigin");
        // The pair of "xns" and "cmd" values selects exactly one branch below; the checks run in
        // order and the first match wins.
        String xns = jni_socket_api.GetCommand(packId, "xns");
        String cmd = jni_socket_api.GetCommand(packId, "cmd");
        if (MessageUtils.isModifUserInfo(xns, cmd)) {

            try {
                parseModifUserInfoNotify(packId, xns, cmd);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (MessageUtils.isMicroShareNotify(xns, cmd)) {// 微享，用户状态

            // Only SHARE_MSG and the three user-status types are handled; any other msgtype is
            // dropped, and the packet is still destroyed at the end.
            String msgtype = jni_socket_api.GetCommand(packId, "msgtype");
            if (msgtype.equals("SHARE_MSG")) {
                try {
                    parseMicroShareNotify(packId, xns, cmd, msgtype);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (msgtype.equals("FORBIDDEN_USER")
                    || msgtype.equals("ENABLE_USER")
                    || msgtype.equals("AGREE_USER")) {
                try {
                    parseUserStatus(packId, xns, cmd, msgtype);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        } else if (MessageUtils.isSingleChat(xns, cmd)) { // 单聊通知

            // Exception is caught broadly here because parseSingleMessage declares Exception,
            // which covers the JSON parsing done in initOnlineEntity.
            try {
                parseSingleMessage(packId, xns, cmd);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else if (MessageUtils.isGroupChat(xns, cmd)) { // 群聊通知

            try {
                parseGroupMessage(packId, xns, cmd);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else if (MessageUtils.isSingleChatOffline(xns, cmd)) {// 单聊离线消息

            try {
                parseSingleOfflineMessage(packId, xns, cmd);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (MessageUtils.isGroupChatOffline(xns, cmd)) {// 群聊离线消息

            try {
                parseGroupOfflineMessage(packId, xns, cmd);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (MessageUtils.isSingleChatReq(xns, cmd)) { // 发送单条个人消息反馈

            try {
                updateChat(packId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (MessageUtils.isGroupChatReq(xns, cmd)) {// 发送单条群消息反馈

            try {
                updateChat(packId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (MessageUtils.isCreateGroupReq(xns, cmd)) {// 创建群反馈

            // A "ret" of "1" means success; the server's "sendtime" string is handed to the
            // listener unparsed.
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String ret = jni_socket_api.GetCommand(packId, "ret");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            if ("1".equals(ret)) {
                createListener.success(groupid, time);
            } else {
                createListener.fail();
            }

        } else if (MessageUtils.isGroupInviteReq(xns, cmd)) {// 邀请加入群反馈

            // Both invite listeners are notified independently, so either one, both or neither may
            // be registered.
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String ret = jni_socket_api.GetCommand(packId, "ret");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            if ("1".equals(ret)) {
                if (addListener != null) {
                    addListener.success(groupid, time);
                }
                if (addGroupListener != null) {
                    addGroupListener.success(groupid);
                }
            } else {
                if (addListener != null) {
                    addListener.fail();
                }
                if (addGroupListener != null) {
                    addGroupListener.fail();
                }
            }

        } else if (MessageUtils.isDelGroupMemberReq(xns, cmd)) {// 删除群成员反馈

            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String ret = jni_socket_api.GetCommand(packId, "ret");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            if ("1".equals(ret)) {
                delListener.success(groupid, time);
            } else {
                delListener.fail();
            }

        } else if (MessageUtils.isQuitGroupReq(xns, cmd)) {// 退出群反馈

            // The quit reply carries no "sendtime", so success reports only the group id.
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String ret = jni_socket_api.GetCommand(packId, "ret");
            if ("1".equals(ret)) {
                quitListener.success(groupid);
            } else {
                quitListener.fail();
            }

        } else if (MessageUtils.isGroupInfoReq(xns, cmd)) {// 查询群反馈

            try {
                saveGroup(packId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (MessageUtils.isGroupListReq(xns, cmd)) {// 获取群列表id反馈

            try {
                saveGroupList(packId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (MessageUtils.isGroupListUsersReq(xns, cmd)) {// 获取群列表详细信息反馈

            try {
                saveGroupListUsers(packId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (MessageUtils.isGroupMemberReq(xns, cmd)) {// 查询群成员反馈

            try {
                updateGroupMembers(packId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (MessageUtils.isGroupNameReq(xns, cmd)) {// 修改群名称反馈

            try {
                updateGroupName(packId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (MessageUtils.isGroupInviteNotify(xns, cmd)) {// 邀请加入群组通知

            parseUsersinvitedNotify(packId, xns, cmd);

        } else if (MessageUtils.isGroupCreateNotify(xns, cmd)) {// 创建群组通知

            parseCreateGroupNotify(packId, xns, cmd);

        } else if (MessageUtils.isDelMemberNotify(xns, cmd)) {// 删除群成员通知

            parseDelUsersNotify(packId, xns, cmd);

        } else if (MessageUtils.isQuitGroupNotify(xns, cmd)) {// 成员退群通知

            parseQuitNotify(packId, xns, cmd);

        } else if (MessageUtils.isModifGroupName(xns, cmd)) {// 群名称修改通知

            parseGroupNameNotify(packId, xns, cmd);
        }
        // Runs after every branch, so a parser must read all the fields it needs before returning
        // and must not keep packId for later use.
        jni_socket_api.DestroyPacket(packId);
        Log.e("handleMessage", "end");
    }

    // 更新单条消息反馈
    private void updateChat(long packId) throws UnsupportedEncodingException {
        // On a "1" reply, looks up the locally stored message by msgid for the current user, marks
        // it sent, replaces its date with the server send time and passes it to
        // CCPApplication.notifyData; on any other reply nothing changes.
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String sendtime = jni_socket_api.GetCommand(packId, "sendtime");
        String ret = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(ret)) {
            ChatContentDao dao = ChatContentDao.getInstance(con);
            ChatEntity entity = dao.getChatEntityToMsgId(getCurrentUserId(), msgid);
            if (entity != null) {
                // Audio messages also trigger CCPApplication.startSound once the send is
                // confirmed.
                if (Constants.MES_AUDIO == entity.getFiletype()) {
                    CCPApplication.getInstance().startSound();
                }
                entity.setIsfail(Constants.MES_SUCCESS);
                Date date = DateUtils.dealString2Date(sendtime, dateFormat);
                entity.setDate(date);
                CCPApplication.getInstance().notifyData(entity);
            }
        }
    }


    // 获取群人员反馈
    private void updateGroupMembers(long packId) throws UnsupportedEncodingException {
        String ret = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(ret)) {
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String grpusers = jni_socket_api.GetCommand(packId, "grpusers");
            // The member count is the size of the parsed "grpusers" list and is passed to the
            // listener together with the raw string.
            int count = StringUtils.json2List(grpusers).size();
            if (getGroupMembers != null) {
                getGroupMembers.success(groupid, grpusers, count);
            }
        } else {
            if (getGroupMembers != null) {
                getGroupMembers.fail();
            }
        }
    }

    // 获取群详细信息反馈
    private void saveGroup(long packId) throws UnsupportedEncodingException {
        String ret = jni_socket_api.GetCommand(packId, "ret");
        String groupid = jni_socket_api.GetCommand(packId, "groupid");
        // The pending-fetch flag set by isGroup is cleared before "ret" is checked, so after a
        // failed reply isGroup may request the group again.
        StoreUtils.getInstance().setFindGroup(con, groupid, false);
        if ("1".equals(ret)) {
            String managerid = jni_socket_api.GetCommand(packId, "managerid");
            String time = jni_socket_api.GetCommand(packId, "createtime");
            String grpusers = jni_socket_api.GetCommand(packId, "grpusers");
            // The group name is read as GBK bytes and decoded, unlike the plain fields read with
            // GetCommand.
            String grpname = new String(jni_socket_api.GetCommand_GBK(packId, "grpname"), "gbk");
            GroupInfoDTO group = new GroupInfoDTO();
            group.setOwnerid(getCurrentUserId());
            group.setGroupId(groupid);
            group.setGroupName(grpname);
            group.setMembers(grpusers);
            group.setNameVisible(true);
            if (!TextUtils.isEmpty(time)) {
                group.setCreateTime(DateUtils.dealString2Date(time, null));
            }
            group.setManagerid(managerid);
            group.setPhotoUrl(createGroupUrl(StringUtils.json2List(grpusers)));
            // The count comes from a comma split: "[a,b,c]" gives 3, while an empty string still
            // gives 1 because split returns one element.
            group.setCount(grpusers.split(",").length);
            // The group is stored under the current user as owner, with the name marked visible.
            GroupDao.getInstance(con).addGroup(group);
            if (getGroupDetailListener != null) {
                getGroupDetailListener.success(groupid);
            }
        } else {
            if (getGroupDetailListener != null) {
                getGroupDetailListener.fail();
            }
        }

    }

    // 获取群id反馈
    private void saveGroupList(long packId) throws UnsupportedEncodingException {
        String ret = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(ret)) {
            String grplistString = new String(jni_socket_api.GetCommand_GBK(packId, "grplist"), "gbk");
            // Each row is a list of columns: 0 id, 1 name, 2 manager id, 3 create time, and an
            // optional 5 member count; column 4 is not read here.
            List<List> grpList = CCPMessageParse.parseListData(grplistString);
            // fail(true) reports a successful reply with no usable groups, while fail(false)
            // further down reports a reply whose "ret" was not "1".
            if (grpList == null || grpList.size() == 0) {
                if (getGroupListIds != null) {
                    getGroupListIds.fail(true);
                }
                return;
            }
            List<String> groupIds = new ArrayList<String>();
            List<GroupInfoDTO> groupInfos = new ArrayList<GroupInfoDTO>();
            for (int i = 0; i < grpList.size(); i++) {
                List<String> tempList = grpList.get(i);
                // Rows with fewer than five columns are skipped rather than failing the whole
                // list.
                if (tempList == null || tempList.size() < 5) {
                    continue;
                }
                groupIds.add(tempList.get(0));
                GroupInfoDTO group = new GroupInfoDTO();
                group.setOwnerid(getCurrentUserId());
                group.setGroupId(tempList.get(0));
                group.setGroupName(tempList.get(1));
                group.setManagerid(tempList.get(2));
                group.setNameVisible(true);
                if (!TextUtils.isEmpty(tempList.get(3))) {
                    group.setCreateTime(DateUtils.dealString2Date(tempList.get(3), null));
                }
                // A count is set only when a sixth column exists; otherwise the GroupInfoDTO keeps
                // its default count.
                if (tempList.size() >= 6) {
                    group.setCount(StringUtils.parseInt(tempList.get(5)));
                }
                groupInfos.add(group);
            }
            if (groupInfos.size() > 0) {
                // The whole list is stored in one GroupDao call before the listener sees it.
                GroupDao.getInstance(con).addGroupInfoAndClearTable(groupInfos);
                if (getGroupListIds != null) {
                    getGroupListIds.success(groupInfos);
                }
            } else {
                if (getGroupListIds != null) {
                    getGroupListIds.fail(true);
                }
            }
        } else {
            if (getGroupListIds != null) {
                getGroupListIds.fail(false);
            }
        }
    }

    // 获取群详情列表
    @SuppressWarnings("unchecked")
    private void saveGroupListUsers(long packId) throws UnsupportedEncodingException {
        String ret = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(ret)) {
            String grplistString = new String(jni_socket_api.GetCommand_GBK(packId, "grplist"), "gbk");
            // Same row layout as saveGroupList, but here column 5 is a list of member ids rather
            // than a count.
            List<List> grpList = CCPMessageParse.parseListData(grplistString);
            if (grpList == null || grpList.size() == 0) {
                if (getGroupListIds != null) {
                    getGroupListIds.fail(true);
                }
                return;
            }
            List<GroupInfoDTO> groupInfos = new ArrayList<GroupInfoDTO>();
            for (int i = 0; i < grpList.size(); i++) {
                List<Object> tempList = grpList.get(i);
                if (tempList == null || tempList.size() < 5) {
                    continue;
                }
                GroupInfoDTO group = new GroupInfoDTO();
                group.setOwnerid(getCurrentUserId());
                // Columns are converted with toString and trimmed before use.
                group.setGroupId(tempList.get(0).toString().trim());
                group.setGroupName(tempList.get(1).toString().trim());
                group.setNameVisible(true);
                group.setManagerid(tempList.get(2).toString().trim());
                String time = tempList.get(3).toString().trim();
                if (!TextUtils.isEmpty(time)) {
                    group.setCreateTime(DateUtils.dealString2Date(time, null));
                }
                if (tempList.size() >= 6) {
                    try {
                        // The cast and the string building are guarded together: if column 5 is
                        // not a list, the group is still added, just without members, photo URL or
                        // count.
                        ArrayList<String> grpusers = (ArrayList<String>) tempList.get(5);
                        // ArrayList.toString gives "[a, b]"; removing the spaces yields "[a,b]",
                        // which is stored as members and splits into a count of 2.
                        String userIds = grpusers.toString().replaceAll(" ", "");
                        group.setMembers(userIds);
                        group.setPhotoUrl(createGroupUrl(StringUtils.json2List(userIds)));
                        group.setCount(userIds.split(",").length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                groupInfos.add(group);
            }
            if (groupInfos.size() > 0) {
                GroupDao.getInstance(con).addGroupInfoAndClearTable(groupInfos);
                if (getGroupListIds != null) {
                    getGroupListIds.success(groupInfos);
                }
            } else {
                if (getGroupListIds != null) {
                    getGroupListIds.fail(true);
                }
            }
        } else {
            if (getGroupListIds != null) {
                getGroupListIds.fail(false);
            }
        }
    }

    // 修改群名称反馈
    private void updateGroupName(long packId) throws UnsupportedEncodingException {
        // On "1" the group id and the raw send time go to the rename listener; otherwise fail() is
        // called, and a missing listener is skipped either way.
        String ret = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(ret)) {
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            if (modifyGroupNamelListener != null) {
                modifyGroupNamelListener.success(groupid, time);
            }
        } else {
            if (modifyGroupNamelListener != null) {
                modifyGroupNamelListener.fail();
            }
        }
    }

    // 用户信息修改通知
    private void parseModifUserInfoNotify(
            long packId,
            String xns,
            String cmd)
            throws UnsupportedEncodingException {
        // Only the sender id is forwarded; no local data is changed here.
        String fromuid = jni_socket_api.GetCommand(packId, "fromuid");
        if (messageReceiver != null) {
            messageReceiver.onModifUser(fromuid);
        }
    }

    // 微享通知
    private void parseMicroShareNotify(
            long packId,
            String xns,
            String cmd,
            String msgtype)
            throws UnsupportedEncodingException {
        // The share payload is decoded from GBK before it is parsed as JSON.
        String msg = new String(jni_socket_api.GetCommand_GBK(packId, "msg"),
                "gbk");
        // 回复发送过来的微享信息
        String reback = jni_socket_api.GetCommand(packId, "reback");
        // A "reback" of "1" asks for an acknowledgement, which is sent with the message id before
        // the share is parsed and forwarded.
        if (reback.equals("1")) {
            String msgid = jni_socket_api.GetCommand(packId, "msgid");
            CCPSocketApi.getInstance(con).replyShareNotify(xns, cmd, msgtype, msgid);
        }

        MicroShareDTO shareDTO = CCPMessageParse.parseShareJson(msg);
        if (messageReceiver != null) {
            messageReceiver.onShare(shareDTO);
        }
    }

    // 用户状态通知
    private void parseUserStatus(
            long packId,
            String xns,
            String cmd,
            String msgtype)
            throws UnsupportedEncodingException {
        // The "users" field is parsed as a list of ids and forwarded along with the msgtype that
        // selected this branch.
        String users = jni_socket_api.GetCommand(packId, "users");
        List<String> userids = StringUtils.json2List(users);
        if (messageReceiver != null) {
            messageReceiver.onEBCUser(msgtype, userids);
        }
    }

    // 单聊消息通知
    private void parseSingleMessage(
            long packId,
            String xns,
            String cmd)
            throws Exception {

        // The acknowledgement goes out before the message is parsed and stored, so a failure in
        // initOnlineEntity happens after the server has already been answered.
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String time = jni_socket_api.GetCommand(packId, "sendtime");
        // 回复单聊消息
        CCPSocketApi.getInstance(con).replySingleMessage(xns, cmd, msgid);
        // 消息存储
        ChatEntity entity = initOnlineEntity(msgid, packId, time,
                Constants.CHAT_SINGLE);
        // 生成消息摘要
        createSummary(entity, 1);
    }

    // 群消息通知(解析消息详情)
    public void parseGroupMessage(
            long packId,
            String xns,
            String cmd)
            throws Exception {
        // Group counterpart of parseSingleMessage; it also checks that the group is known locally
        // before storing.
        String touid = jni_socket_api.GetCommand(packId, "touid");
        String groupid = jni_socket_api.GetCommand(packId, "groupid");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String time = jni_socket_api.GetCommand(packId, "sendtime");

        // After the acknowledgement, isGroup requests the group's details if the local copy is
        // missing or has no members, so later notices can find it.
        CCPSocketApi.getInstance(con).replyGroupMessage(xns, cmd, groupid, msgid);

        // 判断群是否存在
        isGroup(touid, groupid);
        // 消息存储
        ChatEntity entity = initOnlineEntity(msgid, packId, time,
                Constants.CHAT_GROUP);
        // 生成消息摘要
        createSummary(entity, 1);
    }

    // 单聊离线通知
    private void parseSingleOfflineMessage(
            long packId,
            String xns,
            String cmd)
            throws UnsupportedEncodingException {
        // Offline single messages arrive in packs; "msgids" is acknowledged as a whole and
        // "isendpack" marks the last pack.
        String fromuid = jni_socket_api.GetCommand(packId, "fromuid");
        String touid = jni_socket_api.GetCommand(packId, "touid");
        String msgids = jni_socket_api.GetCommand(packId, "msgids");
        String isendpack = jni_socket_api.GetCommand(packId, "isendpack"); // 0:不是最后一个包
        // 1:是最后一个包

        String msgjson = new String(jni_socket_api.GetCommand_GBK(packId,
                "msgjson"), "gbk");
        // When the JSON yields no messages the method returns without sending the acknowledgement.
        List<CCPMessageParse.MsgEntity> msgList = new CCPMessageParse()
                .parseSingleOffMessageJson(msgjson);
        if (msgList == null || msgList.size() == 0) {
            return;
        }

        // The acknowledgement covers every id in "msgids", including messages that turn out to be
        // stored already.
        CCPSocketApi.getInstance(con).replySingleOfflineMessage(xns, cmd, msgids);

        List<ChatEntity> entities = new ArrayList<ChatEntity>();
        for (int i = 0; i < msgList.size(); i++) {
            CCPMessageParse.MsgEntity entity = msgList.get(i);
            String msgid = entity.getMsgId();
            // 判断消息是否已经在本地数据库中存在了
            if (!ChatContentDao.getInstance(con).isExistChat(touid, msgid)) {
                // A message already stored for this owner and msgid is skipped, so a redelivered
                // pack creates no duplicates.
                entities.add(initOfflineEntity(entity, msgid, fromuid, touid,
                        Constants.CHAT_SINGLE));
            }
            // The batch is saved on the last iteration; for example, with 3 messages of which 1 is
            // already stored, two entities are saved at i == 2 and, if this is the last pack,
            // summarised with a count of 2.
            if (i == msgList.size() - 1) {
                ChatContentDao.getInstance(con).addChatContent(entities);
                if (isendpack.equals("1")) {
                    createOfflineSummary(entities);
                }
            }
        }
    }

    // 群聊离线通知
    private void parseGroupOfflineMessage(
            long packId,
            String xns,
            String cmd)
            throws UnsupportedEncodingException {
        // Same flow as the single offline case, except the chat id is the group id and the sender
        // comes from each message.
        String groupid = jni_socket_api.GetCommand(packId, "groupid");
        String touid = jni_socket_api.GetCommand(packId, "touid");
        String msgids = jni_socket_api.GetCommand(packId, "msgids");
        String isendpack = jni_socket_api.GetCommand(packId, "isendpack"); // 0:不是最后一个包
        // 1:是最后一个包

        String msgjson = new String(jni_socket_api.GetCommand_GBK(packId,
                "msgjson"), "gbk");

        // 判断群是否存在
        isGroup(touid, groupid);

        // isGroup has already run above, so the group can be requested even when this pack turns
        // out to be empty.
        List<CCPMessageParse.MsgEntity> msgList = new CCPMessageParse()
                .parseGroupOffMessageJson(msgjson);
        if (msgList == null || msgList.size() == 0) {
            return;
        }

        CCPSocketApi.getInstance(con).replyGroupOfflineMessage(xns, cmd, msgids);

        List<ChatEntity> entities = new ArrayList<ChatEntity>();
        for (int i = 0; i < msgList.size(); i++) {
            CCPMessageParse.MsgEntity entity = msgList.get(i);
            String msgid = entity.getMsgId();
            // 判断消息是否已经在本地数据库中存在了
            if (!ChatContentDao.getInstance(con).isExistChat(touid, msgid)) {
                // Group entities use the group id as chat id; initOfflineEntity takes the sender
                // from the parsed message.
                entities.add(initOfflineEntity(entity, msgid, groupid, touid,
                        Constants.CHAT_GROUP));
            }
            if (i == msgList.size() - 1) {
                ChatContentDao.getInstance(con).addChatContent(entities);
                if (isendpack.equals("1")) {
                    createOfflineSummary(entities);
                }
            }
        }
    }

    // 判断是否展示消息
    private void showMessage(ChatEntity entity, MessageSummary summary) {
        // When the chat receiver accepts the entity, the message counts as seen: in the foreground
        // with the keyguard off it only vibrates for 300 ms, if the new-message and shake settings
        // are on; otherwise a notification is shown. Either way the new count drops to 0.
        String ownerid = getCurrentUserId();
        if (chatReceiver != null
                && chatReceiver.onReceive(entity, false)) {
            if (!NetUtils.isKeyguard(con) && MessageUtils.isForeground(con)) {
                if (StoreUtils.getInstance().isNewInform(con, ownerid)) {
                    if (StoreUtils.getInstance().isShake(con, ownerid)) {
                        VibratorUtil.Vibrate(con, 300);
                    }
                }
            } else {
                showNotifcation(summary);
            }
            summary.setCount(0);
        } else {
            // With no receiver, or when it returns false, the notification path runs and the
            // summary keeps its new-message count.
            showNotifcation(summary);
        }
        SummaryDao dao = SummaryDao.getInstance(con);
        // The stored unread count is added to the new count: with 2 already stored, one unseen
        // message gives 3, while a seen one leaves 2.
        int count = dao.findSummaryCount(ownerid, summary.getChatid());
        summary.setCount(summary.getCount() + count);
        dao.updateMessageSummary(summary);
        if (messageReceiver != null) {// 更新摘要
            messageReceiver.onMessage(summary.getChatid());
        }
    }

    // 发送打开屏幕广播
    private void openDeskTop(long time) {
        // Broadcasts the OPEN_SCREEN action with the message time in milliseconds as the "msgDate"
        // extra.
        Intent intent = new Intent();
        intent.setAction("com.jh.ccp.service.OPEN_SCREEN");
        intent.putExtra("msgDate", time);
        con.sendBroadcast(intent);
    }

    // 展示通知
    private void showNotifcation(MessageSummary summary) {
        // Besides the per-chat shield setting, the user's general new-message setting must also be
        // on for any notification to appear.
        String userId = getCurrentUserId();
        // A chat set to "do not disturb" (ChatSettingActivity) gets no notification.
        if (StoreUtils.getInstance().isNewInform(con, userId)
                && !StoreUtils.getInstance().getIsShield(con, userId, summary.getChatid())) {
            NotifcationUtils.getInstance(con).showNotifcation(summary);
        }
    }

    /**
     * Public variant that stores a notice and passes it to the chat receiver with isDel false; it
     * does not notify the member receiver.
     */
    public boolean saveNotifyMessage(String content, String time, String groupid, String msgId) {
        ChatEntity entity = createNotifyEntity(content, time, groupid, msgId);
        boolean result = ChatContentDao.getInstance(con).addChatContent(entity);
        if (chatReceiver != null) {
            chatReceiver.onReceive(entity, false);
        }
        return result;
    }

    /**
     * Private variant used by the group-notice parsers; its boolean result decides whether the
     * notice is acknowledged to the server.
     */
    private boolean saveNotifyMessage(String content, String time, String groupid,
                                      String msgId, boolean isDel) {
        ChatEntity entity = createNotifyEntity(content, time, groupid, msgId);
        boolean result = ChatContentDao.getInstance(con).addChatContent(entity);
        if (chatReceiver != null) {
            chatReceiver.onReceive(entity, isDel);
        }
        if (updateMemberReceiver != null) {
            updateMemberReceiver.onUpdateMember(groupid);
        }
        return result;
    }

    /**
     * Fills a two-argument string resource with the user names and the manager's name: "你" when
     * the current user is the manager, the locally stored name if one exists, otherwise the
     * generic manager string.
     */
    private String createNotifyMessage(String user, String managerId, int resID) {
        String id = OrgUserInfoDTO.getInstance().getUserId();
        String managerName = con.getString(R.string.str_manager);
        if (managerId.equals(id)) {
            managerName = "你";
        } else {
            UserInfoDTO managerInfo = UserInfoDao.getInstance(con)
                    .getUserInfo(managerId);
            if (managerInfo != null) {
                managerName = managerInfo.getName();
            }
        }
        return String.format(con.getString(resID), createUserName(user, managerId), managerName);
    }

    /**
     * Returns true only when the group is stored locally with a members value that is neither
     * empty nor "[]". Otherwise it requests the group's details once and sets a flag, so repeated
     * messages do not request again until saveGroup clears it. A SocketException leaves the flag
     * unset, so the next call retries.
     */
    private boolean isGroup(String id, String groupid) {
        boolean hasGroup = false;
        GroupInfoDTO group = GroupDao.getInstance(con).findGroup(id, groupid);
        if (null == group || TextUtils.isEmpty(group.getMembers())||group.getMembers().equals("[]")) {
            if (!StoreUtils.getInstance().isFindGroup(con, groupid)) {
                try {
                    CCPSocketApi.getInstance(con).fetchGroupInfo(groupid);
                    StoreUtils.getInstance().setFindGroup(con, groupid, true);
                } catch (SocketException e) {
                }
            }
        } else {
            hasGroup = true;
            StoreUtils.getInstance().setFindGroup(con, groupid, false);
        }
        return hasGroup;
    }

    /**
     * Returns false and requests the group when it is missing locally or has no members. Otherwise
     * it returns true, and re-requests the group first if it is marked invalid.
     */
    private boolean isInvalidGroup(String id, String groupid) {
        boolean hasGroup = true;
        GroupInfoDTO group = GroupDao.getInstance(con).findGroup(id, groupid);
        if (null == group || TextUtils.isEmpty(group.getMembers())) {
            hasGroup = false;
            try {
                CCPSocketApi.getInstance(con).fetchGroupInfo(groupid);
            } catch (SocketException e) {
            }
        } else {
            if (group.isInvalid()) {
                try {
                    CCPSocketApi.getInstance(con).fetchGroupInfo(groupid);
                } catch (SocketException e) {
                }
            }
        }
        return hasGroup;
    }

    // 群消息删除成员
    private void parseDelUsersNotify(
            long packId,
            String xns,
            String cmd) {
        // Notices whose "fromuid" is the current user are ignored entirely, including the
        // acknowledgement.
        String id = OrgUserInfoDTO.getInstance().getUserId();
        String managerId = jni_socket_api.GetCommand(packId, "fromuid");
        if (!id.equals(managerId)) {
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String user = jni_socket_api.GetCommand(packId, "delusers");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            String msgid = jni_socket_api.GetCommand(packId, "msgid");
            boolean isDel = false;
            GroupInfoDTO group = GroupDao.getInstance(con).findGroup(id, groupid);
            if (group != null) {
                ArrayList<String> users = StringUtils.json2List(user);
                ArrayList<String> members = StringUtils.json2List(group.getMembers());
                // removeAll drops every removed id: members [a,b,c] with delusers [b] become
                // [a,c], with a count of 2.
                members.removeAll(users);
                String json = GsonUtil.toJson(members);
                group.setMembers(json);
                group.setCount(members.size());
                group.setPhotoUrl(createGroupUrl(members));
                // If the current user is among the removed ids, the group is marked invalid, and
                // isDel tells the chat receiver so.
                if (users.contains(id)) {
                    isDel = true;
                }
                group.setInvalid(isDel);
                GroupDao.getInstance(con).updateGroup(group);
            }
            // The notice is built and stored even when the group is not known locally; in that
            // case isDel stays false.
            String content = createNotifyMessage(user, managerId, R.string.str_delusers_group_notify);
            if (saveNotifyMessage(content, time, groupid, msgid, isDel)) {
                CCPSocketApi.getInstance(con).replyGroupNotify(xns, cmd, msgid);
            }
        }
    }

    // 群消息创建群组
    private void parseCreateGroupNotify(
            long packId,
            String xns,
            String cmd) {
        String id = OrgUserInfoDTO.getInstance().getUserId();
        String managerId = jni_socket_api.GetCommand(packId, "fromuid");
        if (!id.equals(managerId)) {
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            // isGroup requests the group if it is unknown; the notice reuses the invitation text
            // resource.
            isGroup(id, groupid);
            String user = jni_socket_api.GetCommand(packId, "grpusers");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            String msgid = jni_socket_api.GetCommand(packId, "msgid");
            String content = createNotifyMessage(user, managerId,
                    R.string.str_usersinvited_group_notify);
            if (saveNotifyMessage(content, time, groupid, msgid, false)) {
                CCPSocketApi.getInstance(con).replyGroupNotify(xns, cmd, msgid);
            }
        }
    }

    // 群消息邀请通知
    private void parseUsersinvitedNotify(
            long packId,
            String xns,
            String cmd) {
        String id = OrgUserInfoDTO.getInstance().getUserId();
        String managerId = jni_socket_api.GetCommand(packId, "fromuid");
        if (!id.equals(managerId)) {
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String user = jni_socket_api.GetCommand(packId, "usersinvited");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            String msgid = jni_socket_api.GetCommand(packId, "msgid");
            boolean isAdd = true;
            // The local member list is edited only when isInvalidGroup returns true, which means
            // the group and its members are stored.
            if (isInvalidGroup(id, groupid)) {
                GroupInfoDTO group = GroupDao.getInstance(con).findGroup(id, groupid);
                ArrayList<String> users = StringUtils.json2List(user);
                ArrayList<String> members = StringUtils.json2List(group
                        .getMembers());
                // The first invited id that is already a member stops the loop and cancels both
                // the update and the notice; for example, invites [x,y] with y already a member
                // add nothing.
                for (String userId : users) {
                    if (members.contains(userId)) {
                        isAdd = false;
                        break;
                    } else {
                        members.add(userId);
                    }
                }
                if (isAdd) {
                    String json = GsonUtil.toJson(members);
                    group.setMembers(json);
                    group.setPhotoUrl(createGroupUrl(members));
                    group.setCount(members.size());
                    group.setInvalid(false);
                    GroupDao.getInstance(con).updateGroup(group);
                }
            }
            // When the group is not stored locally, isAdd stays true, so the notice is still saved
            // and acknowledged.
            if (isAdd) {
                String content = createNotifyMessage(user, managerId,
                        R.string.str_usersinvited_group_notify);
                if (saveNotifyMessage(content, time, groupid, msgid, false)) {
                    CCPSocketApi.getInstance(con).replyGroupNotify(xns, cmd, msgid);
                }
            }
        }
    }

    // 群消息成员退群通知
    private void parseQuitNotify(
            long packId,
            String xns,
            String cmd) {
        // Unlike the other notices, this one is not skipped when the current user sent it.
        String groupid = jni_socket_api.GetCommand(packId, "groupid");
        String quituser = jni_socket_api.GetCommand(packId, "quituser");
        String newmgr = jni_socket_api.GetCommand(packId, "newmgr");
        String time = jni_socket_api.GetCommand(packId, "sendtime");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String id = OrgUserInfoDTO.getInstance().getUserId();
        GroupInfoDTO group = GroupDao.getInstance(con).findGroup(id, groupid);
        if (group != null) {
            ArrayList<String> members = StringUtils.json2List(group.getMembers());
            // Only the first occurrence of the quitting id is removed, and the manager changes
            // only if the quitting user was the manager.
            members.remove(quituser);
            String json = GsonUtil.toJson(members);
            group.setMembers(json);
            group.setPhotoUrl(createGroupUrl(members));
            group.setCount(members.size());
            if (quituser.equals(group.getManagerid())) {
                group.setManagerid(newmgr);
            }
            GroupDao.getInstance(con).updateGroup(group);
        }
        UserInfoDTO userInfo = UserInfoDao.getInstance(con).getUserInfo(quituser);
        String content;
        // An empty "newmgr" selects the plain quit text; otherwise the text also names the new
        // manager. A missing local user shows as an empty name.
        if (null == newmgr || newmgr.equals("")) {
            content = String.format(con.getString(R.string.str_quit_group),
                    userInfo == null ? "" : userInfo.getName());
        } else {
            UserInfoDTO newManager = UserInfoDao.getInstance(con).getUserInfo(newmgr);
            content = String.format(con.getString(R.string.str_quit_group_manager),
                    userInfo == null ? "" : userInfo.getName(), newManager == null ? "" : newManager.getName());
        }
        if (saveNotifyMessage(content, time, groupid, msgid, false)) {
            CCPSocketApi.getInstance(con).replyGroupNotify(xns, cmd, msgid);
        }
    }

    // 群消息名称修改通知
    private void parseGroupNameNotify(
            long packId,
            String xns,
            String cmd) {
        // Both strings start empty, so a failed GBK decode yields an empty group name rather than
        // null.
        String groupname = "", managerName = "";
        String id = OrgUserInfoDTO.getInstance().getUserId();
        String groupid = jni_socket_api.GetCommand(packId, "groupid");
        String fromuid = jni_socket_api.GetCommand(packId, "fromuid");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String time = jni_socket_api.GetCommand(packId, "sendtime");
        try {
            groupname = new String(jni_socket_api.GetCommand_GBK(packId, "groupname"), "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The stored name is updated only when isGroup confirms a local copy with members;
        // otherwise isGroup requests the group instead.
        if (isGroup(id, groupid)) {
            GroupDao.getInstance(con).updateGroupName(getCurrentUserId(), groupid, groupname);
        }
        UserInfoDTO managerInfo = UserInfoDao.getInstance(con).getUserInfo(fromuid);
        if (managerInfo != null) {
            managerName = managerInfo.getName();
        }
        // The sender's name, or an empty string if unknown, is prepended to the formatted rename
        // text.
        String content = managerName
                + String.format(con.getResources().getString(R.string.str_modify_group_name), groupname);
        if (saveNotifyMessage(content, time, groupid, msgid, false)) {
            CCPSocketApi.getInstance(con).replyGroupNotify(xns, cmd, msgid);
        }
    }

    /**
     * 生成离线消息摘要
     */
    private void createOfflineSummary(List<ChatEntity> entities) {
        // 所有消息都已存在时没有新消息可生成摘要
        if (entities.isEmpty()) {
            return;
        }
        // Sorted by ChatEntity's natural order, and the last element after sorting becomes the
        // summary, with the batch size as its count.
        Collections.sort(entities);
        int size = entities.size();
        ChatEntity entity = entities.get(size - 1);
        createSummary(entity, size);
    }

    /**
     * The file type text is parsed with Integer.parseInt. For single chats the sender is the chat
     * id itself, while group chats take it from the parsed message.
     */
    private ChatEntity initOfflineEntity(CCPMessageParse.MsgEntity entity, String msgid,
                                         String chatid, String touid, int chattype) {
        String content = entity.getContent();
        String time = entity.getDate();
        int filetype = Integer.parseInt(entity.getFileType());
        String fromuid = chatid;
        if (chattype == Constants.CHAT_GROUP) {
            fromuid = entity.getFromuId();
        }
        return initEntity(touid, chatid, fromuid, msgid, content,
                filetype, chattype, time);
    }

    /**
     * Decodes the GBK "msg" payload into a PushMessage. For picture-text messages the content is
     * rebuilt from the raw JSON. The chat id is the sender for single chats and "groupid" for
     * group chats, and the entity is stored before it is returned.
     */
    private ChatEntity initOnlineEntity(
            String msgid,
            long packId,
            String time,
            int chattype)
            throws Exception {
        String msg = new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
        String fromuid = jni_socket_api.GetCommand(packId, "fromuid");
        String touid = jni_socket_api.GetCommand(packId, "touid");
        PushMessage message = GsonUtil.parseMessage(msg, PushMessage.class);
        String content = message.getContent();
        int filetype = message.getFiletype();
        if (Constants.MES_PICTXT == filetype) {
            JSONObject object = new JSONObject(msg);
            content = CCPMessageParse.parsePicTxt(object, content);
        }
        String chatid = fromuid;
        if (chattype == Constants.CHAT_GROUP) {
            chatid = jni_socket_api.GetCommand(packId, "groupid");
        }
        ChatEntity entity = initEntity(touid, chatid, fromuid, msgid, content,
                filetype, chattype, time);
        ChatContentDao.getInstance(con).addChatContent(entity);
        return entity;
    }

    /**
     * Falls back to the current time when no send time is given. The recipient becomes the owner,
     * and every entity starts as sent and unread, with its local date set to now.
     */
    private ChatEntity initEntity(
            String touid,
            String chatid,
            String fromid,
            String msgid,
            String content,
            int filetype,
            int chattype,
            String time) {
        Date date = new Date();
        if (!TextUtils.isEmpty(time)) {
            date = DateUtils.dealString2Date(time, dateFormat);
        }
        ChatEntity entity = new ChatEntity();
        entity.setOwnerid(touid);
        entity.setChatid(chatid);
        entity.setFromid(fromid);
        entity.setMessageid(msgid);
        entity.setContent(content);
        entity.setChattype(chattype);
        entity.setFiletype(filetype);
        entity.setIsfail(Constants.MES_SUCCESS);
        entity.setIsread(Constants.MES_UNREAD);
        entity.setDate(date);
        entity.setLocalDate(new Date());
        return entity;
    }

    /**
     * Notices are owned by the current user and use the group id as both chat id and sender, with
     * file type NOTIFY and chat type group.
     */
    private ChatEntity createNotifyEntity(String content, String time,
                                          String chatid, String msgid) {
        String id = OrgUserInfoDTO.getInstance().getUserId();
        return initEntity(id, chatid, chatid, msgid, content, Constants.NOTIFY,
                Constants.CHAT_GROUP, time);
    }

    /**
     * Removes the manager from the id list, looks up the rest locally and joins their names with
     * commas, showing the current user as "你". For ids [m,a,b] with manager m and a as the current
     * user, the result is "你," followed by b's name.
     */
    private String createUserName(String user, String managerId) {
        String id = OrgUserInfoDTO.getInstance().getUserId();
        ArrayList<String> users = StringUtils.json2List(user);
        if (!TextUtils.isEmpty(managerId)) {
            users.remove(managerId);
        }
        String userName = "";
        List<UserInfoDTO> infos = UserInfoDao.getInstance(con).getUserInfosByIds(users);
        int length = infos.size();
        if (length > 0) {
            userName = getUserName(infos, 0, id);
            for (int i = 1; i < length; i++) {
                userName += ("," + getUserName(infos, i, id));
            }
        }
        return userName;
    }

    // 获取名字
    private String getUserName(List<UserInfoDTO> infos, int i, String id) {
        UserInfoDTO info = infos.get(i);
        return id.equals(info.getUserId()) ? "你" : info.getName();
    }

    /**
     * The summary copies the entity's chat, sender, owner, date, type and content. The count is 1
     * for an online message or the batch size for an offline pack.
     */
    private void createSummary(ChatEntity entity, int count) {
        // 构建摘要
        MessageSummary summary = new MessageSummary();
        summary.setChatid(entity.getChatid());
        summary.setFromid(entity.getFromid());
        summary.setOwnerid(entity.getOwnerid());
        summary.setMessageDate(entity.getDate());
        summary.setFiletype(entity.getFiletype());
        summary.setContent(entity.getContent());
        summary.setChattype(entity.getChattype());
        summary.setState(Constants.MES_SUCCESS);
        summary.setCount(count);
        // Setting the top date to now moves this conversation to the top of the summary list.
        summary.setTopDate(new Date()); // 置顶
        // 是否展示通知
        showMessage(entity, summary);
    }

    public String createGroupUrl(ArrayList<String> ids) {
        return "";
    }

    /**
     * If the cached user id is empty, it reloads the stored organisation user info and reads the
     * id again; the result may still be empty.
     */
    public String getCurrentUserId() {
        String ownerid = OrgUserInfoDTO.getInstance().getUserId();
        if (TextUtils.isEmpty(ownerid)) {
            StoreUtils.getInstance().getOrgUserInfo(con);
            ownerid = OrgUserInfoDTO.getInstance().getUserId();
        }
        return ownerid;
    }

    /**
     * Each setter overwrites a single slot, so only the most recently registered listener of each
     * kind gets callbacks.
     */
    public void setOnQuitGroupListener(OnQuitGroupListener quitListener) {
        this.quitListener = quitListener;
    }

    public void setOnDelMemberListener(OnDelMemberListener delListener) {
        this.delListener = delListener;
    }

    public void setOnAddMemberListener(OnAddMemberListener addListener) {
        this.addListener = addListener;
    }

    public void setOnCreateGroupListener(OnCreateGroupListener createListener) {
        this.createListener = createListener;
    }

    public void setGetGroupIdsListener(OnGetGroupListIdListener getGroupListIdListener) {
        this.getGroupListIds = getGroupListIdListener;
    }

    public void setGetGroupDetailListener(OnGetGroupDetailListener getGroupDetailListener) {
        this.getGroupDetailListener = getGroupDetailListener;
    }

    public void setAddGroupListener(OnAddGroupListener addGroupListener) {
        this.addGroupListener = addGroupListener;
    }

    public void setGetGroupMembersListener(OnGetGroupMembersListener getGroupMembersListener) {
        this.getGroupMembers = getGroupMembersListener;
    }

    public void setOnMessageReceiver(OnMessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    public void setOnChatReceiver(OnChatReceiver chatReceiver) {
        this.chatReceiver = chatReceiver;
    }

    /**
     * The receiver registered here is called by the private saveNotifyMessage after each group
     * notice is stored.
     */
    public void SetUpdateMemberReceiver(OnUpdateMemberReceiver updateMemberReceiver) {
        this.updateMemberReceiver = updateMemberReceiver;
    }

    public void setModifyGroupNamelListener(OnModifyGroupNamelListener modifyGroupNamelListener) {
        this.modifyGroupNamelListener = modifyGroupNamelListener;
    }
}
