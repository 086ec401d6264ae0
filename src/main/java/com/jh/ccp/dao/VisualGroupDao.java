/*
 * Keeps each user's visibility-range groups in visual_group. addVisualGroup stamps the row with
 * the logged-in user's ID and lets SQLite assign the autoincrement id, and getVisualGroups reads
 * back only that user's rows, ordered by that id.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.VisualRangeGroup;
import com.jh.ccp.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 表visual_group的访问：分享可见范围的分组。
 */
public class VisualGroupDao {
	private static VisualGroupDao instance;
	private DBHelper helper;

	private VisualGroupDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	public synchronized static VisualGroupDao getInstance(Context context) {
		if (instance == null) {
			instance = new VisualGroupDao(context);
		}
		return instance;
	}

	/**
	 * 删除ID为id的可见范围分组。
	 */
	public void deleteVisualGroup(int id) {
		helper.mDB.delete("visual_group", "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 当前用户的可见范围分组，按ID排序。
	 */
	public List<VisualRangeGroup> getVisualGroups() {
		List<VisualRangeGroup> groups = new ArrayList<VisualRangeGroup>();
		// Columns are read by position, so the select order id, groupname, visualrange must match
		// getInt(0), getString(1) and getString(2) below.
		Cursor cursor = helper.mDB.rawQuery("select id, groupname, visualrange from visual_group where ownerid = ? order by id",
				new String[] { OrgUserInfoDTO.getInstance().getUserId() });
		while (cursor.moveToNext()) {
			VisualRangeGroup group = new VisualRangeGroup();
			group.setId(cursor.getInt(0));
			group.setGroupName(cursor.getString(1));
			group.setVisualRange(cursor.getString(2));
			groups.add(group);
		}
		cursor.close();
		return groups;
	}

	/**
	 * 为当前用户新增一个可见范围分组。
	 */
	public void addVisualGroup(VisualRangeGroup group) {
		ContentValues values = new ContentValues();
		values.put("ownerid", OrgUserInfoDTO.getInstance().getUserId());
		values.put("groupname", group.getGroupName());
		values.put("visualrange", group.getVisualRange());
		// The group's own id is not written; the one SQLite assigns shows up only on the next
		// getVisualGroups.
		helper.mDB.insert("visual_group", null, values);
	}
}
