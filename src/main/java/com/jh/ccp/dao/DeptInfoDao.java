/*
 * Reads and replaces the departments of the logged-in user's organization in dept_info, with every
 * row tagged by the current userId as ownerid. A full refresh deletes that owner's rows and
 * inserts the new list inside one transaction, so readers never see a half-written set. It is a
 * lazily created singleton bound to the Context given on the first call.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.bean.DeptInfoDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.message.CCPCrashHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 表dept_info的访问，保存当前用户所在组织的部门；部门中的人员由UserInfoDao保存。
 */
public class DeptInfoDao {
	private static DeptInfoDao instance;
	private DBHelper helper;
	private BaseDao mBaseDao;
	private Context mContext;

	private DeptInfoDao(Context context) {
		helper = DBHelper.getInstance(context);
		mBaseDao = new BaseDao(context);
		mContext = context;
	}

	/**
	 * Later calls ignore their context argument and return the instance built with the first one.
	 */
	public synchronized static DeptInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new DeptInfoDao(context);
		}
		return instance;
	}

	/**
	 * 上级部门为parentId的部门，按sort排序；根部门的上级为"0"。
	 */
	public List<DeptInfoDTO> getDeptInfo(String parentId) {
		// Reads the current user on each call, so after a logout this becomes "" and matches no
		// stored rows.
		String ownerId = OrgUserInfoDTO.getInstance().getUserId();
		String sql = helper.selectSql("dept_info", " and ownerid = ? and parentid = ? order by sort ");
		Cursor c = mBaseDao.rawQuery(sql, new String[] { ownerId, parentId });
		List<DeptInfoDTO> depts = new ArrayList<DeptInfoDTO>();
		// rawQuery returns null on error; the caller then gets an empty list, as if there were no
		// departments.
		if (c == null) {
			return depts;
		}
		try {
			while (c.moveToNext()) {
				DeptInfoDTO dept = new DeptInfoDTO();
				dept.setOwnerid(c.getString(c.getColumnIndex("ownerid")));
				dept.setDeptId(c.getString(c.getColumnIndex("deptid")));
				dept.setDeptName(c.getString(c.getColumnIndex("deptname")));
				dept.setParentId(c.getString(c.getColumnIndex("parentid")));
				dept.setSort(c.getInt(c.getColumnIndex("sort")));
				depts.add(dept);
			}
		} finally {
			// Closes the cursor even if reading a column throws.
			c.close();
		}
		return depts;
	}

	/**
	 * 在一个事务中删除当前用户的所有部门，再插入列表中的部门。
	 */
	public void addDeptInfoAndClearTable(List<DeptInfoDTO> depts) {
		// The owner is taken once, so the delete and every insert use the same ID even if the
		// current user changes partway through.
		String ownerId = OrgUserInfoDTO.getInstance().getUserId();
		helper.mDB.beginTransaction();
		try {
			// Deleting first means an empty list leaves this owner with no departments at all.
			helper.mDB.delete("dept_info", "ownerid = ?", new String[] { ownerId });
			for (DeptInfoDTO dept : depts) {
				// This also changes the caller's objects, so the list matches what is stored
				// afterwards.
				dept.setOwnerid(ownerId);
				ContentValues values = new ContentValues();
				values.put("ownerid", ownerId);
				values.put("deptid", dept.getDeptId());
				values.put("deptname", dept.getDeptName());
				values.put("parentid", dept.getParentId());
				values.put("sort", dept.getSort());
				// Written straight on mDB, without BaseDao; any exception jumps to the catch
				// before the transaction is marked successful.
				helper.mDB.insert("dept_info", null, values);
			}
			helper.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// The error is logged to a crash file together with device information and is not
			// rethrown, so the caller cannot tell that the refresh failed.
			CCPCrashHandler crashHandler = CCPCrashHandler.getInstance();
			crashHandler.getDeviceInfo(mContext);
			crashHandler.saveCrashLogToFile(e, "addDeptInfoAndClearTable");
		}
		// Runs after the try or the catch: it commits if setTransactionSuccessful ran, and
		// otherwise rolls back the delete and all inserts, leaving the old rows in place.
		helper.mDB.endTransaction();
	}
}
