package com.jh.ccp.dao;

import android.content.Context;

import com.jh.ccp.database.DBHelper;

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
	 * 删除ID为id的可见范围分组（方法名沿用调用处的写法）。
	 */
	public void deleteNoticePraise(int id) {
		helper.mDB.delete("visual_group", "id = ?", new String[] { String.valueOf(id) });
	}
}
