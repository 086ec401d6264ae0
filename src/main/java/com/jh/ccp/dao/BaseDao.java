/*
 * Thin wrapper over the shared SQLiteDatabase held in DBHelper.mDB. It adds no locking or
 * transactions of its own, so what a call does depends on the connection's current state. Only
 * rawQuery catches exceptions.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.database.DBHelper;

/**
 * DAO共用的插入、查询、更新，都在DBHelper的同一个连接mDB上执行，因此也可以在mDB已开启的事务中调用。
 */
public class BaseDao {

	private DBHelper helper;

	public BaseDao(Context context) {
		// Each BaseDao fetches the DBHelper singleton, so every instance writes through the same
		// connection.
		helper = DBHelper.getInstance(context);
	}

	/**
	 * @return 新行的rowid，失败时为-1
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		// Passes exceptions through to the caller, unlike rawQuery.
		return helper.mDB.insert(table, nullColumnHack, values);
	}

	/**
	 * @return 查询结果，出错时为null
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			return helper.mDB.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			// A failed query yields null instead of throwing, so every caller must check for null
			// before reading.
			e.printStackTrace();
			return null;
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Returns the number of rows changed and does not catch exceptions, so the callers wrap
		// it.
		return helper.mDB.update(table, values, whereClause, whereArgs);
	}
}
