/*
 * Opens the single ccp.db file and creates its schema on first open. The constructor calls
 * getWritableDatabase, which runs onCreate when the file has no schema yet, and keeps the handle
 * in mDB for every DAO. getInstance builds the helper from the application context, so it does not
 * hold an activity. selectSql is the shared way DAOs build their select statements.
 */
package com.jh.ccp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，所有DAO共用一个打开的连接mDB。数值列都声明为INTEGER，DAO以字符串传入的参数也按数值比较。
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ccp.db";
	private static final int DB_VERSION = 1;

	private static DBHelper instance;

	/** 可写的数据库连接 */
	public SQLiteDatabase mDB;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Opened once here and not closed by this class, so every DAO shares this one connection.
		mDB = getWritableDatabase();
	}

	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 查询表的SQL，whereTail以"and"开头，可带order by和limit。
	 */
	public String selectSql(String table, String whereTail) {
		// The fixed where 1=1 lets whereTail always start with and; selectSql("noticepraise", "
		// and noticeid = ? ") gives select * from noticepraise where 1=1  and noticeid = ? .
		return "select * from " + table + " where 1=1 " + whereTail;
	}

	/**
	 * The unique constraints below decide what replace does; for example, unique (noticeid,
	 * userid) in noticepraise makes a second replace for the same user and share overwrite the
	 * earlier row.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 聊天记录
		db.execSQL("create table chat_content (_id integer primary key autoincrement, ownerid text, chatid text, "
				+ "chattype integer, fromid text, content text, date integer, localtime integer, filetype integer, "
				+ "duration integer, totalsize integer, progress integer, thumbnail text, localpath text, mesid text, "
				+ "issend integer, isread integer, isfail integer, unique (ownerid, mesid))");
		// The index is on owner, chat and date in that order, so rows for one owner and chat can
		// be read already sorted by date.
		db.execSQL("create index chat_content_chat on chat_content (ownerid, chatid, date)");
		// 会话摘要
		db.execSQL("create table message_summary (ownerid text, chatid text, fromid text, chattype integer, "
				+ "content text, count integer, state integer, filetype integer, istop integer, date integer, "
				+ "toptime integer, unique (ownerid, chatid))");
		// 组织人员
		db.execSQL("create table userInfo (ownerId text, userId text, employeeId text, name text, loginAccount text, "
				+ "headerIcon text, deptId text, deptName text, positionId text, positionName text, gender text, "
				+ "signature text, telPhone text, companyPhone text, email text, sort integer, lastUpdatedTime text, "
				+ "starMark integer, isEnable integer, companyPhoneVisibility integer, telPhoneVisibility integer, "
				+ "sortLetters text, pinYin text)");
		db.execSQL("create index userInfo_user on userInfo (ownerId, userId)");
		// 部门
		db.execSQL("create table dept_info (ownerid text, deptid text, deptname text, parentid text, sort integer)");
		// 群组
		db.execSQL("create table group_info (ownerid text, groupid text, groupname text, members text, managerid text, "
				+ "photourl text, createtime integer, count integer, namevisible integer, invalid integer, "
				+ "oftenuse integer, unique (ownerid, groupid))");
		// 微分享
		db.execSQL("create table noticemain (noticeid text unique, userid text, content text, ispublic integer, "
				+ "sendtime integer, authuids text, photourl text, smphoto_url text, firstpicurl text, urlcontent text, "
				+ "title text, url text, webcontent text, sendstate integer, OWNER_ID text)");
		// 微分享的评论，sendstate 1已发送，isdelete 1等待删除
		db.execSQL("create table noticecomment (noticecommentid text primary key, noticeid text, userid text, "
				+ "content text, time integer, replyuid text, sendstate integer, isdelete integer)");
		// 微分享的赞，issuccess 1发送失败
		db.execSQL("create table noticepraise (praiseid text, noticeid text, userid text, issupport integer, "
				+ "time integer, issuccess integer, unique (noticeid, userid))");
		// 分享可见范围的分组
		db.execSQL("create table visual_group (id integer primary key autoincrement, ownerid text, groupname text, "
				+ "visualrange text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
