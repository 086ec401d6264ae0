/*
 * Stores the group chats of each owner in group_info and turns rows to GroupInfoDTO and back.
 * initValue and convertGroup are the single mapping between columns and fields; booleans are
 * stored as 1 or 0 and times as milliseconds or NULL. The lookups differ only in whether groups
 * marked invalid are included. Full refreshes run in one transaction on the shared connection.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.message.CCPCrashHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 表group_info的访问，每个用户每个群一行。invalid为1表示当前用户已不在群中，这样的群只有findGroup能查到。
 */
public class GroupDao {
	private static GroupDao instance;
	private DBHelper helper;
	private BaseDao mBaseDao;
	private Context mContext;

	private GroupDao(Context context) {
		helper = DBHelper.getInstance(context);
		mBaseDao = new BaseDao(context);
		mContext = context;
	}

	/**
	 * Later calls ignore their context and return the instance built with the first one.
	 */
	public synchronized static GroupDao getInstance(Context context) {
		if (instance == null) {
			instance = new GroupDao(context);
		}
		return instance;
	}

	/**
	 * 查询群，包括已失效的群；没有时返回null。
	 */
	public GroupInfoDTO findGroup(String ownerId, String groupId) {
		String sql = helper.selectSql("group_info", " and ownerid = ? and groupid = ? ");
		// A query error gives an empty list, so this returns null just as it does when no row
		// exists.
		List<GroupInfoDTO> list = convertGroup(mBaseDao.rawQuery(sql, new String[] { ownerId, groupId }));
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 查询当前用户仍在其中的群；没有或已失效时返回null。
	 */
	public GroupInfoDTO findVisibleGroup(String ownerId, String groupId) {
		// Same lookup as findGroup plus the invalid = 0 filter.
		String sql = helper.selectSql("group_info", " and ownerid = ? and groupid = ? and invalid = 0 ");
		List<GroupInfoDTO> list = convertGroup(mBaseDao.rawQuery(sql, new String[] { ownerId, groupId }));
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 当前用户仍在其中的所有群。
	 */
	public List<GroupInfoDTO> findGroups(String ownerId) {
		String sql = helper.selectSql("group_info", " and ownerid = ? and invalid = 0 ");
		return convertGroup(mBaseDao.rawQuery(sql, new String[] { ownerId }));
	}

	/**
	 * 添加群，已有时替换。
	 */
	public void addGroup(GroupInfoDTO group) {
		try {
			// replace updates a row whose key already exists, if the table has a unique key on
			// ownerid and groupid, and otherwise adds a new row.
			helper.mDB.replace("group_info", null, initValue(group));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在一个事务中删除该用户的所有群，再插入列表中的群。
	 */
	public void addGroupInfoAndClearTable(List<GroupInfoDTO> groups) {
		helper.mDB.beginTransaction();
		try {
			// With an empty list nothing is deleted or added, so the old groups stay, unlike
			// DeptInfoDao where an empty list clears the table.
			if (groups.size() > 0) {
				// The owner is taken from the first group only, so only that owner's rows are
				// cleared before the insert.
				helper.mDB.delete("group_info", "ownerid = ?", new String[] { groups.get(0).getOwnerid() });
			}
			for (GroupInfoDTO group : groups) {
				// Each replace is part of the open transaction, so a failure on any row rolls back
				// the delete as well.
				helper.mDB.replace("group_info", null, initValue(group));
			}
			helper.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			CCPCrashHandler crashHandler = CCPCrashHandler.getInstance();
			crashHandler.getDeviceInfo(mContext);
			// The error is logged and not rethrown, so endTransaction below rolls back and the old
			// groups remain.
			crashHandler.saveCrashLogToFile(e, "addGroupInfoAndClearTable");
		}
		// Runs on both paths, committing only if setTransactionSuccessful was reached.
		helper.mDB.endTransaction();
	}

	/**
	 * 按用户和群ID更新群的所有列。
	 */
	public void updateGroup(GroupInfoDTO group) {
		try {
			// Writes every column from initValue, owner and group ID included, to the row matching
			// that owner and group.
			mBaseDao.update("group_info", initValue(group), "ownerid = ? and groupid = ?",
					new String[] { group.getOwnerid(), group.getGroupId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only groupname and leaves all other columns as they are; if no row matches, nothing
	 * happens.
	 */
	public void updateGroupName(String ownerId, String groupId, String name) {
		ContentValues values = new ContentValues();
		values.put("groupname", name);
		try {
			mBaseDao.update("group_info", values, "ownerid = ? and groupid = ?", new String[] { ownerId, groupId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteGroup(String ownerId, String groupId) {
		try {
			// Removes the row outright, unlike marking it invalid, so findGroup can no longer see
			// it either.
			helper.mDB.delete("group_info", "ownerid = ? and groupid = ?", new String[] { ownerId, groupId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ContentValues initValue(GroupInfoDTO group) {
		ContentValues values = new ContentValues();
		values.put("ownerid", group.getOwnerid());
		values.put("groupid", group.getGroupId());
		values.put("groupname", group.getGroupName());
		values.put("members", group.getMembers());
		values.put("managerid", group.getManagerid());
		values.put("photourl", group.getPhotoUrl());
		Date createTime = group.getCreateTime();
		// A null createTime becomes SQL NULL, and convertGroup turns it back into null, so the
		// round trip keeps it.
		if (createTime != null) {
			values.put("createtime", createTime.getTime());
		} else {
			values.putNull("createtime");
		}
		values.put("count", group.getCount());
		// Booleans are stored as 1 or 0, and convertGroup reads them back by testing for a value
		// other than 0.
		values.put("namevisible", group.isNameVisible());
		values.put("invalid", group.isInvalid());
		values.put("oftenuse", group.isOftenuse());
		return values;
	}

	private List<GroupInfoDTO> convertGroup(Cursor c) {
		List<GroupInfoDTO> groups = new ArrayList<GroupInfoDTO>();
		// rawQuery returns null on error; an empty list lets every finder treat that as no groups.
		if (c == null) {
			return groups;
		}
		try {
			while (c.moveToNext()) {
				GroupInfoDTO group = new GroupInfoDTO();
				group.setOwnerid(c.getString(c.getColumnIndex("ownerid")));
				group.setGroupId(c.getString(c.getColumnIndex("groupid")));
				group.setGroupName(c.getString(c.getColumnIndex("groupname")));
				group.setMembers(c.getString(c.getColumnIndex("members")));
				group.setManagerid(c.getString(c.getColumnIndex("managerid")));
				group.setPhotoUrl(c.getString(c.getColumnIndex("photourl")));
				int index = c.getColumnIndex("createtime");
				// isNull is checked first because getLong on a NULL column gives 0, which would
				// turn into a 1970 Date.
				group.setCreateTime(c.isNull(index) ? null : new Date(c.getLong(index)));
				group.setCount(c.getInt(c.getColumnIndex("count")));
				group.setNameVisible(c.getInt(c.getColumnIndex("namevisible")) != 0);
				group.setInvalid(c.getInt(c.getColumnIndex("invalid")) != 0);
				group.setOftenuse(c.getInt(c.getColumnIndex("oftenuse")) != 0);
				groups.add(group);
			}
		} finally {
			// Closes the cursor even if mapping a row throws.
			c.close();
		}
		return groups;
	}
}
