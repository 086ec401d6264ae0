/*
 * Groups the callback interfaces used by the chat messaging layer. There are receivers for
 * incoming text, shares and group member changes, and a success/fail pair for each group
 * operation: create, add, delete, quit, rename, and fetching lists, members or details. Only
 * interfaces are declared, so the class holds no state. Callers implement the one they need, and
 * the invoking code decides which method fires.
 */
package com.jh.ccp.message;

import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.MicroShareDTO;

import java.util.List;

public class CCPMessageLisener {

    /**
     * Receives events other than chat entities: raw message text, a parsed share object, and group
     * changes identified by a group id.
     */
    public interface OnMessageReceiver
    {
        void onMessage(String message);

        void onShare(MicroShareDTO dto);

        void onEBCUser(String groupid, List<String> deptmemberids);

        void onModifUser(String groupid);
    }

    public interface OnUpdateMemberReceiver {
        void onUpdateMember(String groupId);
    }

    /**
     * The only receiver whose result steers the caller, since its boolean return decides whether
     * later handling is skipped.
     */
    public interface OnChatReceiver{
        /**
         * 收到消息时回调这个接口
         *
         * @param entity
         * @param isOffline
         * @return 收到数据处理 如果处理返回true，不再进行下面的处理
         */
        boolean onReceive(ChatEntity entity,boolean isOffline);
    }
    public interface OnCreateGroupListener {
        void success(String groupId,String name);
        void fail();
    }

    public interface OnAddMemberListener {
        void success(String groupId,String groupName);
        void fail();
    }

    public interface OnAddGroupListener{
        void success(String message);
        void fail();
    }

    public interface OnDelMemberListener {
        void success(String groupId,String message);
        void fail();
    }
    public interface OnQuitGroupListener {
        void success(String groupId);
        void fail();
    }

    /**
     * Unlike the other fail callbacks, this one passes a flag telling the caller whether a retry
     * is worthwhile.
     */
    public interface OnGetGroupListIdListener {
        void success(List<GroupInfoDTO> dtos);
        void fail(boolean needRetry);
    }
    public interface OnGetGroupMembersListener {
        /**
         * On success the group is reported by id, name and a numeric type.
         */
        void success(String  groupId,String  groupName,int   groupType);
        void fail();
    }

    public interface OnGetGroupDetailListener {
        void success(String message);
        void fail();
    }

    public interface OnModifyGroupNamelListener {
        void success(String  groupId,String  groupName);
        void fail();
    }
    /**
     * This interface and the two after it carry no data; each one only signals that its single
     * callback fired.
     */
    public interface OnLoadUserDataListener{
        void onSuccess();
    }
    public interface OnLoadDeptDataListener{
        void onSuccess();
    }
    public interface OnNotifyDataListener{
        void onDataNotify();
    }
}
