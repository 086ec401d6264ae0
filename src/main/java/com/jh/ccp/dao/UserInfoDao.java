/*
 * Reads and writes rows of the local "userInfo" table. Every public method first reloads ownerId
 * from OrgUserInfoDTO's current user id and limits its SQL to that owner. Bulk writes run on
 * DBHelper's mDB inside one transaction, while single-row inserts, updates and all queries go
 * through BaseDao. initValue maps a DTO to column values for writing, and convertUserInfo turns a
 * query cursor back into UserInfoDTO objects and closes it. Instance methods are synchronized on
 * the object, so the shared ownerId field is not changed by another thread partway through a call
 * on that object.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.message.CCPCrashHandler;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDao {
	/**
	 * Lazily created by getInstance; only the Context passed on that first call is kept.
	 */
	private static UserInfoDao mInstance = null;
	private DBHelper dbHelper;
	/**
	 * Overwritten at the start of every public method, so it always holds the owner id of the call
	 * in progress rather than a cached login.
	 */
	private String ownerId = "";
	private BaseDao mBaseDao = null;
	private Context mContext = null;
	

	public UserInfoDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
		mBaseDao = new BaseDao(context);
		mContext = context;
	}

	public synchronized static UserInfoDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UserInfoDao(context);
		}

		return mInstance;
	}

	/**
	 * 更新用户信息
	 */
	public synchronized void updateUserInfo(UserInfoDTO user) {
		// Stamping ownerId onto the DTO makes initValue write the same owner the WHERE clause
		// matches on. If no row has this userId and owner, nothing is written and no insert
		// happens.
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
		user.setOwnerid(ownerId);
		String whereClause = String.format(" %s = ? and %s = ? ",
				"userId", "ownerId");
		String[] whereArgs = { user.getUserId(), ownerId };
		mBaseDao.update("userInfo", initValue(user),
				whereClause, whereArgs);
	}

	/**
	 * 添加用户信息列表
	 */
	public synchronized boolean addUserInfo(List<UserInfoDTO> users) {
		// Replaces the owner's whole user list: all of the owner's rows are deleted, then each
		// entry is inserted, in one transaction. An empty list therefore leaves the owner with no
		// rows and returns true. Any exception, including a null list, skips
		// setTransactionSuccessful, so the delete is rolled back and false is returned.
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
		boolean result = false;
		dbHelper.mDB.beginTransaction();
		try {
			dbHelper.mDB.delete("userInfo",
					" ownerId = ? ", new String[]{ownerId});
			for (UserInfoDTO user : users) {
				user.setOwnerid(ownerId);
				dbHelper.mDB.insert("userInfo", null, initValue(user));
			}
			dbHelper.mDB.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			result = false;
			CCPCrashHandler.getInstance().getDeviceInfo(mContext);
    		CCPCrashHandler.getInstance().saveCrashLogToFile(e, "addUserInfo");
		}
		// Sits outside the try so the transaction is closed on both paths; it commits only if
		// setTransactionSuccessful was reached.
		dbHelper.mDB.endTransaction();
		return result;
	}
	
	/**
	 * Deletes one row per id for the current owner; ids with no row are no-ops. A failure on any
	 * id rolls back every delete made so far and returns false.
	 */
	public synchronized boolean deleteUserInfo(List<String> userIds) {
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
		boolean result = false;
		dbHelper.mDB.beginTransaction();
		try {
			for (String userid : userIds) {
				dbHelper.mDB.delete("userInfo",
						" ownerId = ? and userId = ?",new String[]{ownerId,userid});
			}
			dbHelper.mDB.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			result = false;
			CCPCrashHandler.getInstance().getDeviceInfo(mContext);
    		CCPCrashHandler.getInstance().saveCrashLogToFile(e, "addUserInfo");
		}
		dbHelper.mDB.endTransaction();
		return result;
	}
	
	/**
	 * 更新或者添加用户信息列表
	 */
	public synchronized void updateOrInsertUserInfos (List<UserInfoDTO> users, boolean isManual) {
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
		String sql = String.format("select userId"
				+ " from userInfo where %s = ? and %s = ?",
				"userId", "ownerId");
		dbHelper.mDB.beginTransaction();
		try {
			if (isManual) {
				dbHelper.mDB.delete("userInfo", " ownerId = ? ", new String[]{ownerId});
			}
			for (UserInfoDTO userinfo : users) {
				userinfo.setOwnerid(ownerId);
				String userId = userinfo.getUserId();
				String[] selectionArgs = { userId, ownerId };
				// A row returned by moveToNext means this user already exists for the owner. A
				// null cursor skips the user entirely.
				Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
				if (cursor != null) {
					if (cursor.moveToNext()) {
						// Both helpers are synchronized on this same object; the lock is
						// reentrant, so calling them from here does not block.
						updateUserInfo(userinfo);
					} else {
						addUserInfo(userinfo);
					}
					cursor.close();
				}
			}
			dbHelper.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			CCPCrashHandler.getInstance().getDeviceInfo(mContext);
			CCPCrashHandler.getInstance().saveCrashLogToFile(e, "updateOrInsertUserInfos");
		}
		dbHelper.mDB.endTransaction();
	}

	/**
	 * 添加用户信息
	 */
	public synchronized void addUserInfo(UserInfoDTO user) {
		// Plain insert with no existence check; the readers' "group by userId" collapses any
		// repeated rows for the same user.
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
		user.setOwnerid(ownerId);
		mBaseDao.insert("userInfo", null, initValue(user));
	}

	/**
	 * 获取用户信息列表
	 */
	public synchronized List<UserInfoDTO> getUserInfo() {
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
		List<UserInfoDTO> userInfos = new ArrayList<UserInfoDTO>();
		// "group by userId" yields one row per user, "isEnable = 1" hides disabled users, and rows
		// are ordered by the sort column.
		String sql = String.format("select * from userInfo"
				+ " where %s = ? and isEnable = 1 group by userId order by %s",
				"ownerId", "sort");
		String[] selectionArgs = { ownerId };
		Cursor c = mBaseDao.rawQuery(sql, selectionArgs);
		// convertUserInfo closes the cursor, and its list replaces the empty one created above.
		userInfos = convertUserInfo(c);
		return userInfos;
	}
	
	public synchronized List<UserInfoDTO> getUserInfoByDeptID(String deptID) {
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
		List<UserInfoDTO> userInfos = new ArrayList<UserInfoDTO>();
		// Same filters and order as getUserInfo(), restricted to one department.
		String sql = String.format("select * from userInfo"
				+ " where %s = ? and  %s = ? and isEnable = 1 group by userId order by %s",
				"ownerId", "deptId", "sort");
		String[] selectionArgs = { ownerId, deptID };
		Cursor c = mBaseDao.rawQuery(sql, selectionArgs);
		userInfos = convertUserInfo(c);
		return userInfos;
	}
	
	public synchronized List<UserInfoDTO> getUserInfoExceptMyself(
			String myId) {
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
		List<UserInfoDTO> userInfos = new ArrayList<UserInfoDTO>();
		// Has no ORDER BY, so row order is whatever SQLite returns.
		String sql = String.format("select * from userInfo"
				+ " where %s = ? and %s <> ? and isEnable = 1 group by userId ",
				"ownerId", "userId");
		String[] selectionArgs = { ownerId,myId };
		Cursor c = mBaseDao.rawQuery(sql, selectionArgs);
		userInfos = convertUserInfo(c);
		return userInfos;
	}
	/**
	 * 获取用户信息
	 */
	public synchronized UserInfoDTO getUserInfo(String userID) {
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
		UserInfoDTO userInfo = null;
		// Unlike the list queries, this one has no isEnable filter, so disabled users are found
		// too. It returns null when nothing matches.
		String sql = String.format("select * from userInfo"
				+ " where %s = ? and %s = ? group by userId ",
				"ownerId", "userId");
		String[] selectionArgs = { ownerId, userID };
		Cursor c = mBaseDao.rawQuery(sql, selectionArgs);
		List<UserInfoDTO> userInfos = convertUserInfo(c);
		if (userInfos != null && userInfos.size() > 0) {
			userInfo = userInfos.get(0);
		}
		return userInfo;
	}
	
	/**
	 * 获取星标用户信息列表
	 */
	public synchronized List<UserInfoDTO> getStarMarkUserInfos() {
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
		List<UserInfoDTO> userInfos = new ArrayList<UserInfoDTO>();
		String sql = String.format("select * from userInfo"
				+ " where %s = ? and %s = ? and isEnable = 1 group by userId ",
				"ownerId", "starMark");
		// starMark is bound as the string "1"; only starred, enabled users match.
		String[] selectionArgs = { ownerId, "1" };
		Cursor c = mBaseDao.rawQuery(sql, selectionArgs);
		userInfos = convertUserInfo(c);
		return userInfos;
	}
	
	public synchronized List<UserInfoDTO> getUserInfosByIds(List<String> userIds){
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
		List<UserInfoDTO> userInfos = new ArrayList<UserInfoDTO>();
		// A null or empty id list returns an empty list without querying.
		if(userIds != null && userIds.size() > 0){
			String sql = "select * from userInfo"
					+" where ownerId=?"
					+" and userId in (";
			StringBuffer sBuffer = new StringBuffer();
			// first argument is the owner, followed by one bound value per id
			String[] selectionArgs = new String[userIds.size() + 1];
			selectionArgs[0] = ownerId;
			// Builds one placeholder per id. For example, ids [a, b, c] give "?,?,?," and the
			// argument array [owner, a, b, c].
			for (int i=0;i<userIds.size();i++) {
				sBuffer.append("?,");
				selectionArgs[i + 1] = String.valueOf(userIds.get(i));
			}
			String placeholders = "";
			if (!TextUtils.isEmpty(sBuffer.toString())) {
				// Drops the trailing comma, so "?,?,?," becomes "?,?,?" inside the IN clause.
				placeholders = sBuffer.substring(0, sBuffer.length() - 1);
			}
			sql += placeholders + ") group by userId ";
			Cursor c = mBaseDao.rawQuery(sql, selectionArgs);
			userInfos = convertUserInfo(c);
		}
		return userInfos;
	}
	
	public synchronized List<String> getUserUrls(List<String> ids){
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
		List<String> urls = new ArrayList<String>();
		// At most 9 ids are looked up; subList is a view over the caller's list, not a copy.
		if(ids !=null && ids.size() > 9){
			ids = ids.subList(0, 9);
		}
		if(ids != null && ids.size() > 0){
			String sql = "select headerIcon from userInfo"
					+" where ownerId=?"
					+" and userId in (";
			StringBuffer sBuffer = new StringBuffer();
			// first argument is the owner, followed by one bound value per id
			String[] selectionArgs = new String[ids.size() + 1];
			selectionArgs[0] = ownerId;
			for (int i=0;i<ids.size();i++) {
				sBuffer.append("?,");
				selectionArgs[i + 1] = String.valueOf(ids.get(i));
			}
			String placeholders = "";
			if (!TextUtils.isEmpty(sBuffer.toString())) {
				placeholders = sBuffer.substring(0, sBuffer.length() - 1);
			}
			sql += placeholders + ") group by userId ";
			Cursor c = null;
			try{
				c = mBaseDao.rawQuery(sql, selectionArgs);
				// Produces one entry per matched user, in the order SQLite returns them, not in
				// the order of ids. Ids with no row add nothing, so the result can be shorter than
				// the input.
				while (c.moveToNext()) {
					String url = c.getString(c.getColumnIndex("headerIcon"));
					if(TextUtils.isEmpty(url)){
						// A blank icon still adds an empty string, so each matched user keeps a
						// slot.
						urls.add("");
					}else{
						urls.add(url);
					}
					if(urls.size() == 9){
						break;
					}
				}
			}catch (Exception e){
				// On any error, including a null cursor, partial results are dropped and an empty
				// list is returned.
				urls.clear();
				e.printStackTrace();
			}finally{
				if(c != null){
					c.close();
				}
			}
		}
		return urls;
	}
	
	/**
	 * Returns either an empty list (no match or error) or exactly two entries: [headerIcon, name]
	 * of the first row whose loginAccount matches. Blank values become empty strings.
	 */
	public synchronized List<String> getUserUrlAndName(String account){
		List<String> strings = new ArrayList<String>();
		ownerId = OrgUserInfoDTO.getInstance().getUserId();
			String sql = "select headerIcon,name from userInfo"
					+" where ownerId=? and loginAccount = ?";
			String[] args = {ownerId,account};
			Cursor c = null;
			try{
				c = mBaseDao.rawQuery(sql, args);
				if (c.moveToNext()) {
					String url = c.getString(c.getColumnIndex("headerIcon"));
					if(TextUtils.isEmpty(url)){
						strings.add("");
					}else{
						strings.add(url);
					}
					String name = c.getString(c.getColumnIndex("name"));
					if(TextUtils.isEmpty(name)){
						strings.add("");
					}else{
						strings.add(name);
					}
				}
			}catch (Exception e){
				strings.clear();
				e.printStackTrace();
			}finally{
				if(c != null){
					c.close();
				}
			}
		return strings;
	}
	
	/**
	 * 初始化ContentValues对象
	 */
	private ContentValues initValue(UserInfoDTO user) {
		ContentValues values = new ContentValues();
		// Shared by inserts and updates, so every write sets all of these columns, including
		// ownerId.
		values.put("ownerId", user.getOwnerid());
		values.put("userId", user.getUserId());
		values.put("employeeId", user.getEmployeeId());
		// The name column is written from getRealName and read back in convertUserInfo through
		// setName.
		values.put("name", user.getRealName());
		values.put("loginAccount", user.getLoginAccount());
		values.put("headerIcon", user.getHeaderIcon());
		values.put("deptId", user.getDeptId());
		values.put("deptName", user.getDeptName());
		values.put("positionId", user.getPositionId());
		values.put("positionName", user.getPositionName());
		values.put("gender", user.getGender());
		values.put("signature", user.getSignature());
		values.put("telPhone", user.getTelPhone());
		values.put("companyPhone", user.getCompanyPhone());
		values.put("email", user.getEmail());
		values.put("sort", user.getSort());
		values.put("lastUpdatedTime", user.getLastUpdatedTime());
		values.put("starMark", user.getStarMark());
		// Written from isIsEnable and read back with getInt, where any non-zero value means
		// enabled; the queries select enabled rows with isEnable = 1.
		values.put("isEnable", user.isIsEnable());
		values.put("companyPhoneVisibility", user.getCompanyPhoneVisibility());
		values.put("telPhoneVisibility", user.getTelPhoneVisibility());
		values.put("sortLetters", user.getSortLetters());
		values.put("pinYin", user.getPinYin());
		return values;
	}

	/**
	 * 转换用户信息数据集合
	 * 
	 * @param c
	 */
	private List<UserInfoDTO> convertUserInfo(Cursor c) {
		// Any exception, such as a null cursor or a column missing from the projection
		// (getColumnIndex returns -1), is logged. The users built before it are still returned,
		// and the cursor is closed in every case.
		List<UserInfoDTO> users = new ArrayList<UserInfoDTO>();
		try {
			while (c.moveToNext()) {
				UserInfoDTO user = new UserInfoDTO();
				user.setOwnerid(c.getString(c
						.getColumnIndex("ownerId")));
				user.setUserId(c.getString(c
						.getColumnIndex("userId")));
				user.setEmployeeId(c.getString(c
						.getColumnIndex("employeeId")));
				user.setName(c.getString(c.getColumnIndex("name")));
				user.setLoginAccount(c.getString(c
						.getColumnIndex("loginAccount")));
				user.setHeaderIcon(c.getString(c
						.getColumnIndex("headerIcon")));
				user.setDeptId(c.getString(c
						.getColumnIndex("deptId")));
				user.setDeptName(c.getString(c
						.getColumnIndex("deptName")));
				user.setPositionId(c.getString(c
						.getColumnIndex("positionId")));
				user.setPositionName(c.getString(c
						.getColumnIndex("positionName")));
				user.setGender(c.getString(c
						.getColumnIndex("gender")));
				user.setSignature(c.getString(c
						.getColumnIndex("signature")));
				user.setTelPhone(c.getString(c
						.getColumnIndex("telPhone")));
				user.setCompanyPhone(c.getString(c
						.getColumnIndex("companyPhone")));
				user.setEmail(c.getString(c
						.getColumnIndex("email")));
				user.setSort(c.getInt(c
						.getColumnIndex("sort")));
				user.setLastUpdatedTime(c.getString(c
						.getColumnIndex("lastUpdatedTime")));
				user.setStarMark(c.getInt(c
						.getColumnIndex("starMark")));
				int enable = c.getInt(c
							.getColumnIndex("isEnable"));
				// Any non-zero stored value counts as enabled.
				user.setIsEnable(enable != 0 ? true : false);
				
				user.setCompanyPhoneVisibility(c.getInt(c
						.getColumnIndex("companyPhoneVisibility")));
				user.setTelPhoneVisibility(c.getInt(c
							.getColumnIndex("telPhoneVisibility")));
				
				user.setSortLetters(c.getString(c
						.getColumnIndex("sortLetters")));
				user.setPinYin(c.getString(c
						.getColumnIndex("pinYin")));
				users.add(user);
			}
		} catch (Exception e) {
			CCPCrashHandler.getInstance().getDeviceInfo(mContext);
			CCPCrashHandler.getInstance().saveCrashLogToFile(e, "convertUserInfo");
		} finally {
			if(c != null){
				c.close();
			}
		}
		return users;
	}

}
