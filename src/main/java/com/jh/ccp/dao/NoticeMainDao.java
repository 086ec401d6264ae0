/*
 * Stores notices in the noticemain table and reads them back, with praise rows handled by
 * NoticePraiseDao and comment rows by NoticeCommentDao. addNotice and deleteNotice wrap the main
 * row and its child rows in one transaction, and the list variants nest those calls inside an
 * outer transaction. Reads build SQL through DBHelper.selectSql, run it with BaseDao.rawQuery, and
 * hand the cursor to convertNotice, which also loads each notice's comments and praises by id. The
 * message queries merge three sources: comments on the user's notices, praises with issupport='0'
 * on those notices, and comments replying to the user. Write failures go to CCPCrashHandler and
 * come back as false rather than being thrown.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.NoticeMessage;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.message.CCPCrashHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton DAO for the noticemain table. It also keeps the praise and comment rows of each notice
 * in step. Shared mutable fields such as sql, whereClause and selectionArgs are overwritten by
 * every call, so the methods are synchronized.
 */
public class NoticeMainDao {

	/**
	 * Created lazily by getInstance, and the Context given on that first call is the one kept.
	 */
	private static NoticeMainDao instance;
	/**
	 * Static and reassigned by the constructor; its mDB is the database every write and
	 * transaction here goes through.
	 */
	private static DBHelper dbHelper;
	private String sql = "";
	private String whereClause = "";
	private String[] selectionArgs = null;
	private String[] whereArgs = null;
	private NoticePraiseDao praiseDao;
	private NoticeCommentDao commentDao;
	private BaseDao mBaseDao = null;
	private Context mContext = null;

	private NoticeMainDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
		praiseDao = NoticePraiseDao.getInstance(context);
		commentDao = NoticeCommentDao.getInstance(context);
		mBaseDao = new BaseDao(context);
		mContext = context;
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot build two instances; the
	 * context passed on later calls is ignored.
	 */
	public synchronized static NoticeMainDao getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeMainDao(context);
		}
		return instance;
	}

	/**
	 * Inserts or replaces every notice in one outer transaction. A null or empty list still
	 * commits and returns true; a notice that fails rolls back the whole list and gives false.
	 */
	public synchronized boolean addNoticeList(List<NoticeContentDTO> noticeList) {
		boolean result = true;
		dbHelper.mDB.beginTransaction();
		try {
			if (noticeList != null && noticeList.size() > 0) {
				for (NoticeContentDTO noticeContentDTO : noticeList) {
					// addNotice opens its own transaction inside this one. The per-notice changes
					// only reach disk when this outer transaction is marked successful and no
					// notice failed.
					result = addNotice(noticeContentDTO) && result;
				}
			}
			dbHelper.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			CCPCrashHandler crashHandler = CCPCrashHandler.getInstance();
			crashHandler.getDeviceInfo(mContext);
			crashHandler.saveCrashLogToFile(e, "addNoticeList"); // 保存exception信息
		}
		dbHelper.mDB.endTransaction();
		return result;
	}

	/**
	 * Gets the count by loading the full message list and taking its size, so the cost grows with
	 * the number of matching rows. The bound arguments are the user id for the three subqueries,
	 * then the cut-off time, then the user id again to drop the user's own entries.
	 */
	public synchronized int getNoticeMessageCount(String userid, long time) {
		// UNION, not UNION ALL, drops identical rows; praise rows fill the content column with ''
		// so that all three selects have the same five columns.
		sql = "select * from (select noticecommentid,noticeid,userid,content,time from noticecomment where noticeid in (select noticeid from noticemain where userid = ? ) union select praiseid,noticeid,userid,'',time from noticepraise where issupport='0' and noticeid in (select noticeid from noticemain where userid= ? ) union select noticecommentid,noticeid,userid,content,time from noticecomment where replyuid = ? ) t where time > ? and userid <> ? order by time desc ";
		selectionArgs = new String[] { userid, userid, userid,
				String.valueOf(time), userid };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNoticeMessage(cursor).size();
	}

	/**
	 * Same union as the count query but without the time filter, newest first, capped at pageCount
	 * rows; the limit is bound as a string parameter.
	 */
	public synchronized List<NoticeMessage> getNoitceMessage(String userid, int pageCount) {
		sql = "select * from (select noticecommentid,noticeid,userid,content,time from noticecomment where noticeid in (select noticeid from noticemain where userid = ? ) union select praiseid,noticeid,userid,'',time from noticepraise where issupport='0' and noticeid in (select noticeid from noticemain where userid = ? ) union select noticecommentid,noticeid,userid,content,time from noticecomment where replyuid = ? ) t where userid <> ? order by time desc limit 0,? ";
		selectionArgs = new String[] { userid, userid, userid, userid,
				String.valueOf(pageCount) };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNoticeMessage(cursor);
	}

	/**
	 * Reads columns by position (message id, notice id, user id, content, time), so the order of
	 * the select list matters. An exception ends the loop silently and returns the rows read so
	 * far; a null cursor throws on moveToNext, which is caught, and an empty list comes back.
	 */
	private List<NoticeMessage> convertNoticeMessage(Cursor cursor) {
		List<NoticeMessage> messages = new ArrayList<NoticeMessage>();
		try {
			while (cursor.moveToNext()) {
				NoticeMessage message = new NoticeMessage();
				message.setMessageId(cursor.getString(0));
				message.setNoticeid(cursor.getString(1));
				message.setUserid(cursor.getString(2));
				message.setContent(cursor.getString(3));
				// The time column is read as epoch milliseconds, the same unit
				// getNoticeMessageCount compares against.
				message.setTime(new Date(cursor.getLong(4)));
				messages.add(message);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messages;
	}

	/**
	 * Returns notices written by userId with sendtime before time, newest first, at most
	 * pageCount. pageCount is formatted into the SQL text while time is bound as a string; for
	 * example pageCount 20 appends "limit 0,20".
	 */
	public synchronized List<NoticeContentDTO> getNotieListForUser(String userId,
			long time, int pageCount) {
		// Every clause handed to selectSql in this class starts with " and ".
		whereClause = String
				.format(" and %1$s = ? and %2$s < ? order by %3$s desc limit 0,%4$s",
						"userid", "sendtime",
						"sendtime", pageCount);
		selectionArgs = new String[] { userId, String.valueOf(time) };
		sql = dbHelper.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNotice(cursor);
	}

	/**
	 * Deletes every notice stored for the logged-in account (OWNER_ID), together with its praises
	 * and comments, by looping deleteNotice inside one transaction.
	 */
	public synchronized boolean deleteAllNotice() {
		boolean result = false;
		dbHelper.mDB.beginTransaction();
		// OWNER_ID is written by initValue from the current OrgUserInfoDTO user, so this matches
		// the rows saved under that account.
		whereClause = String.format(" and %s = ? ", "OWNER_ID");
		selectionArgs = new String[] { OrgUserInfoDTO.getInstance().getUserId() };
		sql = dbHelper.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticeContentDTO> list = convertNotice(cursor);
		try {
			boolean deleted = true;
			for (NoticeContentDTO noticeContentDTO : list) {
				// deleteNotice nests its own transaction here. If it fails it logs and returns
				// false rather than throwing; the outer transaction then rolls back every
				// deletion, so the result is false.
				deleted = deleteNotice(noticeContentDTO.getId()) && deleted;
			}
			result = deleted;
			dbHelper.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			CCPCrashHandler crashHandler = CCPCrashHandler.getInstance();
			crashHandler.getDeviceInfo(mContext);
			crashHandler.saveCrashLogToFile(e, "deleteAllNotice"); // 保存exception信息
		}
		dbHelper.mDB.endTransaction();
		return result;
	}

	/**
	 * Returns the first row with that notice id, or null when there is none.
	 */
	public synchronized NoticeContentDTO getNoticeById(String noticeId) {
		whereClause = String.format(" and %s = ? ", "noticeid");
		selectionArgs = new String[] { noticeId };
		sql = dbHelper.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticeContentDTO> list = convertNotice(cursor);
		NoticeContentDTO noticeContentDTO = null;
		if (list != null && list.size() > 0) {
			noticeContentDTO = list.get(0);
		}
		return noticeContentDTO;
	}

	/**
	 * Like getNotieListForUser, but it filters by the owning account rather than by author, so it
	 * pages through every notice stored for the current user.
	 */
	public synchronized List<NoticeContentDTO> getNotieList(long time, int pageCount) {
		whereClause = String
				.format(" and %1$s < ? and %2$s = ? order by %3$s desc limit 0,%4$s",
						"sendtime", "OWNER_ID",
						"sendtime", pageCount);
		selectionArgs = new String[] { String.valueOf(time),
				OrgUserInfoDTO.getInstance().getUserId() };
		sql = dbHelper.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNotice(cursor);
	}

	/**
	 * Child rows are replaced only when the DTO carries a non-empty list. A null or empty praise
	 * or comment list leaves the existing rows for that notice untouched, while the main row is
	 * always rewritten.
	 */
	public synchronized boolean addNotice(NoticeContentDTO notice) {
		boolean result = true;
		dbHelper.mDB.beginTransaction();
		String noticeId = notice.getId();
		whereClause = String.format(" and %s = ? ", "noticeid");
		whereArgs = new String[] { noticeId };
		sql = dbHelper.selectSql("noticemain", whereClause);
		try {
			List<NoticePraiseDTO> noticeSupport = notice.getNoticeSupport();
			if (noticeSupport != null && noticeSupport.size() > 0) {
				// Old praise rows for this notice are removed first, so rows missing from the new
				// list do not remain.
				praiseDao.deleteNotice(noticeId);
				praiseDao.addPraoseList(noticeSupport);
			}
			List<NoticeCommentDTO> noticeComment = notice.getNoticeComment();
			if (noticeComment != null && noticeComment.size() > 0) {
				commentDao.deleteNotice(noticeId);
				commentDao.addCommentList(noticeComment);
			}

			// SQLiteDatabase.replace is INSERT OR REPLACE. It swaps out any row that clashes on
			// the table's unique constraints, and columns not in the values take their defaults.
			dbHelper.mDB.replace("noticemain", null, initValue(notice));
			result = true;
			dbHelper.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			CCPCrashHandler crashHandler = CCPCrashHandler.getInstance();
			crashHandler.getDeviceInfo(mContext);
			crashHandler.saveCrashLogToFile(e, "addNotice"); // 保存exception信息
		}

		dbHelper.mDB.endTransaction();
		return result;

	}

	/**
	 * Turns every row with sendstate 3 into sendstate 1 for all owners, with no transaction and no
	 * exception handling.
	 */
	public synchronized void updataSendFailNotice() {
		whereClause = "sendstate=?";
		whereArgs = new String[] { "3" };
		ContentValues values = new ContentValues();
		values.put("sendstate", 1);
		dbHelper.mDB.update("noticemain", values, whereClause, whereArgs);
	}

	public synchronized boolean deleteNotice(String noticeId) {
		boolean result = true;
		dbHelper.mDB.beginTransaction();
		// No leading " and " here, because SQLiteDatabase.delete takes this as the whole WHERE
		// clause.
		whereClause = String.format(" %s = ? ", "noticeid");
		whereArgs = new String[] { noticeId };
		try {
			dbHelper.mDB.delete("noticemain", whereClause, whereArgs);
			// Child rows go in the same transaction, so an exception from either child DAO rolls
			// back the main-row delete too.
			praiseDao.deleteNotice(noticeId);
			commentDao.deleteNotice(noticeId);
			result = true;
			dbHelper.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			CCPCrashHandler crashHandler = CCPCrashHandler.getInstance();
			crashHandler.getDeviceInfo(mContext);
			crashHandler.saveCrashLogToFile(e, "deleteNotice"); // 保存exception信息
		}
		dbHelper.mDB.endTransaction();
		return result;
	}

	/**
	 * ispublic is stored inverted: true becomes 0 and false becomes 1, and convertNotice reads 0
	 * as public, so both sides must change together. getNoticeTime must be non-null; otherwise the
	 * NullPointerException lands in addNotice's catch and the notice is not saved.
	 */
	private ContentValues initValue(NoticeContentDTO notice) {
		ContentValues values = new ContentValues();
		values.put("noticeid", notice.getId());
		values.put("userid", notice.getUsrId());
		values.put("content", notice.getNoticeContent());
		values.put("ispublic", notice.isIsPublic() ? 0 : 1);
		values.put("sendtime", notice.getNoticeTime().getTime());
		values.put("authuids", notice.getAuthuids());
		values.put("photourl", notice.getPhotoUrl());
		values.put("smphoto_url", notice.getSmphoto_url());
		NoticeLinkTypeDTO cusWebUrlDto = notice.getCusWebUrlDto();
		// Link columns are written only when a link DTO is present; otherwise the replaced row
		// leaves them at their defaults.
		if (cusWebUrlDto != null) {
			values.put("firstpicurl", cusWebUrlDto.getFirstPicUrl());
			values.put("urlcontent", cusWebUrlDto.getContent());
			values.put("title", cusWebUrlDto.getTitle());
			values.put("url", cusWebUrlDto.getUrl());
			values.put("webcontent", cusWebUrlDto.getWebContent());
		}
		values.put("sendstate", notice.getSendState());
		// The owner comes from the logged-in user, not from the DTO.
		values.put("OWNER_ID", OrgUserInfoDTO.getInstance().getUserId());
		return values;
	}

	/**
	 * Reads columns by name, so the column order of the select does not matter. Each row triggers
	 * one comment query and one praise query by notice id. An exception stops the loop and returns
	 * the notices built so far, and the cursor is closed in every path.
	 */
	private List<NoticeContentDTO> convertNotice(Cursor c) {
		List<NoticeContentDTO> notices = new ArrayList<NoticeContentDTO>();
		try {
			while (c.moveToNext()) {
				NoticeContentDTO notice = new NoticeContentDTO();
				String noticeId = c.getString(c.getColumnIndex("noticeid"));
				notice.setId(noticeId);
				notice.setUsrId(c.getString(c.getColumnIndex("userid")));
				notice.setNoticeContent(c
						.getString(c.getColumnIndex("content")));
				notice.setIsPublic(c.getInt(c.getColumnIndex("ispublic")) == 0);
				notice.setNoticeTime(new Date(c.getLong(c
						.getColumnIndex("sendtime"))));
				notice.setAuthuids(c.getString(c.getColumnIndex("authuids")));
				String photo_url = c.getString(c
						.getColumnIndex("photourl"));
				notice.setPhotoUrl(photo_url);
				String smphoto_url = c.getString(c
						.getColumnIndex("smphoto_url"));
				notice.setSmphoto_url(smphoto_url);
				String url = c.getString(c.getColumnIndex("url"));
				// A link DTO is rebuilt only when url is non-empty, so a stored title or picture
				// without a url comes back as no link.
				if (!TextUtils.isEmpty(url)) {
					NoticeLinkTypeDTO dto = new NoticeLinkTypeDTO();
					dto.setTitle(c.getString(c
							.getColumnIndex("title")));
					dto.setContent(c.getString(c
							.getColumnIndex("urlcontent")));
					dto.setFirstPicUrl(c.getString(c
							.getColumnIndex("firstpicurl")));
					dto.setUrl(url);
					dto.setWebContent(c.getString(c
							.getColumnIndex("webcontent")));
					notice.setCusWebUrlDto(dto);
				}
				List<NoticeCommentDTO> commentDtoList = commentDao
						.getNoticeCommentList(noticeId);
				notice.setNoticeComment(commentDtoList);
				List<NoticePraiseDTO> supportDtoList = praiseDao
						.getNoticePraiseList(noticeId);
				notice.setNoticeSupport(supportDtoList);
				notice.setSendState(c.getInt(c.getColumnIndex("sendstate")));
				notices.add(notice);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return notices;
	}
}
