/*
 * Keeps one summary row per owner and chat in message_summary, holding the last content, unread
 * count, state, file type, pin flag and times. A filetype of -10 marks a conversation as deleted:
 * the list queries skip it while the row and its pin data stay. updateMessageSummary inserts or
 * updates a row inside a transaction, and the other writers are single UPDATE or DELETE calls
 * whose exceptions are printed and swallowed. Every read goes through BaseDao.rawQuery and is
 * mapped by initMessageSummary.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.message.CCPCrashHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SummaryDao {
	private static SummaryDao instance;
	private DBHelper helper;
	private BaseDao mBaseDao;
	private Context mContext;

	private SummaryDao(Context context) {
		helper = DBHelper.getInstance(context);
		mBaseDao = new BaseDao(context);
		mContext = context;
	}

	/**
	 * Lazy singleton; the context passed on later calls is ignored.
	 */
	public static SummaryDao getInstance(Context context) {
		if (instance == null) {
			instance = new SummaryDao(context);
		}
		return instance;
	}

	/**
	 * All conversations of the owner except those marked deleted with filetype -10.
	 */
	public List<MessageSummary> findMessageSummarys(String ownerid) {
		List<MessageSummary> summarys = new ArrayList<MessageSummary>();
		String sql = "select * from message_summary where ownerid=? and filetype <> ?";
		String[] selectionArgs = new String[] { ownerid,
				String.valueOf(-10)};
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				summarys.add(initMessageSummary(cursor));
			}
			cursor.close();
		}
		return summarys;
	}

	/**
	 * Conversations that are not deleted, have a date at or after time and an unread count above
	 * zero. For example, a row dated time+1 with count 3 is returned, while the same row with
	 * count 0 is not.
	 */
	public List<MessageSummary> findDeskMessageSummarys(String ownerid,long time) {
		List<MessageSummary> summarys = new ArrayList<MessageSummary>();
		String sql = String.format("select * from %1$s  where %2$s= ? and %3$s <> ? and %4$s >= ? and %5$s > 0", "message_summary","ownerid","filetype","date","count");
		String[] selectionArgs = new String[] { ownerid,
				String.valueOf(-10),String.valueOf(time)};
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				summarys.add(initMessageSummary(cursor));
			}
			cursor.close();
		}
		return summarys;
	}

	/**
	 * Reads columns by name. Any non-zero istop counts as pinned, and a toptime of 0 or less,
	 * including the '' that initValue stores for a missing date, gives a null top date.
	 */
	private MessageSummary initMessageSummary(Cursor cursor) {
		MessageSummary summary = new MessageSummary();
		summary.setOwnerid(cursor.getString(cursor
				.getColumnIndex("ownerid")));
		summary.setChatid(cursor.getString(cursor
				.getColumnIndex("chatid")));
		summary.setFromid(cursor.getString(cursor
				.getColumnIndex("fromid")));
		summary.setChattype(cursor.getInt(cursor
				.getColumnIndex("chattype")));
		summary.setContent(cursor.getString(cursor
				.getColumnIndex("content")));
		summary.setCount(cursor.getInt(cursor
				.getColumnIndex("count")));
		summary.setState(cursor.getInt(cursor
				.getColumnIndex("state")));
		summary.setFiletype(cursor.getInt(cursor
				.getColumnIndex("filetype")));
		int istop = cursor.getInt(cursor.getColumnIndex("istop"));
		summary.setIstop(istop !=0);
		long date = cursor.getLong(cursor
				.getColumnIndex("date"));
		summary.setMessageDate(new Date(date));
		long toptime = cursor.getLong(cursor.getColumnIndex("toptime"));
		if (toptime > 0) {
			summary.setTopDate(new Date(toptime));
		} else {
			summary.setTopDate(null);
		}
		return summary;
	}

	/**
	 * Builds a full row for an insert; missing dates are stored as empty strings rather than left
	 * out.
	 */
	private ContentValues initValue(MessageSummary summary) {
		ContentValues values = new ContentValues();
		values.put("ownerid", summary.getOwnerid());
		values.put("chatid", summary.getChatid());
		values.put("fromid", summary.getFromid());
		values.put("content", summary.getContent());
		values.put("count", summary.getCount());
		values.put("state", summary.getState());
		values.put("filetype", summary.getFiletype());
		values.put("chattype", summary.getChattype());
		// A Boolean is bound as 1 or 0, which is what the "istop = 0" and "istop = 1" clauses in
		// deleteMessageSummary match.
		values.put("istop", summary.isTop());
		Date messageDate = summary.getMessageDate();
		if (messageDate != null) {
			values.put("date", messageDate.getTime());
		} else {
			values.put("date", "");
		}
		
		Date topDate = summary.getTopDate();
		if (topDate != null) {
			values.put("toptime", topDate.getTime());
		} else {
			values.put("toptime", "");
		}
		return values;
	}

	/**
	 * Unpinned rows are marked deleted and cleared, while pinned rows are only cleared, so a
	 * pinned chat stays listed with no content or unread count. Each update has its own try, so a
	 * failure in the first still lets the second run.
	 */
	public void deleteMessageSummary(String ownerid, String chatid) {
		ContentValues values = new ContentValues();
		values.put("filetype", -10);
		values.put("content", "");
		values.put("count", 0);
		try {
			helper.mDB.update("message_summary", values, "ownerid"
					+ " = ?" + " and " + "chatid" + " = ?"
					+ " and " + "istop" + " = 0",
					new String[] { ownerid, chatid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		ContentValues pinnedValues = new ContentValues();
		pinnedValues.put("content", "");
		pinnedValues.put("count", 0);
		try {
			helper.mDB.update("message_summary", pinnedValues, "ownerid"
					+ " = ?" + " and " + "chatid" + " = ?"
					+ " and " + "istop" + " = 1",
					new String[] { ownerid, chatid });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 
	 * @Description: 将本地会话标记为删除并清空未读数，不删除会话记录
	 * @param ownerid
	 * @param chatid
	 */
	public void deleteHeadChatMessageSummary(String ownerid, String chatid) {
		// Unlike deleteMessageSummary, this marks the row deleted whether or not it is pinned, and
		// it keeps the content.
		ContentValues values = new ContentValues();
		values.put("filetype", -10);
		values.put("count", 0);
		try {
			helper.mDB.update("message_summary", values, "ownerid"
					+ " = ?" + " and " + "chatid" + " = ?",
					new String[] { ownerid, chatid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Physically removes every summary row of the owner, deleted-marked ones included.
	 */
	public void deleteMessageSummary(String ownerid) {
		try {
			helper.mDB.delete("message_summary", "ownerid" + "=?",
					new String[] { ownerid });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the owner and chat row inside a transaction. If it exists, the row is updated,
	 * leaving chattype and istop alone and changing toptime only when one is given; otherwise a
	 * full row is inserted.
	 */
	public void updateMessageSummary(MessageSummary summary) {
		String chatid = summary.getChatid();
		String ownerid = summary.getOwnerid();
		String[] selectionArgs = new String[] { ownerid, chatid };
		helper.mDB.beginTransaction();
		try {
			String sql = "select * from message_summary where ownerid= ? and chatid= ?";
			Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
			if (cursor != null && cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put("count", summary.getCount());
				values.put("filetype", summary.getFiletype());
				values.put("content", summary.getContent());
				values.put("fromid", summary.getFromid());
				values.put("state", summary.getState());
				// On the update path the message date must be non-null; otherwise the exception is
				// logged and endTransaction rolls back.
				values.put("date", summary.getMessageDate().getTime());
				Date topTime = summary.getTopDate();
				if (topTime != null) {
					values.put("toptime", topTime.getTime());
				}
				helper.mDB.update(
						"message_summary",
						values,
						"ownerid" + "=?" + " and "
								+ "chatid" + "=?", new String[] {
								ownerid, chatid });
				// The cursor is closed on the update and the insert path.
				cursor.close();
			} else {
				if (cursor != null) {
					cursor.close();
				}
				// The insert path also writes chattype and istop, which the update path never
				// changes.
				helper.mDB.insert("message_summary", null, initValue(summary));
			}
			helper.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			CCPCrashHandler crashHandler = CCPCrashHandler.getInstance();
			crashHandler.getDeviceInfo(mContext);
			crashHandler.saveCrashLogToFile(e, "addNoticePraise"); // 保存exception信息
		}
		helper.mDB.endTransaction();
	}

	/**
	 * Sets only the unread count; when no row matches, nothing happens.
	 */
	public void updateMessageCount(String ownerId, String chatId, int count) {
		ContentValues values = new ContentValues();
		values.put("count", count);
		try {
			helper.mDB
					.update("message_summary",
							values,
							"ownerid" + " = ? and "
									+ "chatid" + " = ?",
							new String[] { ownerId, chatId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets only the state column; when no row matches, nothing happens.
	 */
	public void updateMessageState(String ownerId, String chatId, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		try {
			helper.mDB
					.update("message_summary",
							values,
							"ownerid" + " = ? and "
									+ "chatid" + " = ?",
							new String[] { ownerId, chatId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * getTopDate must be non-null: it is read before the try, so a NullPointerException reaches
	 * the caller. Only the pin flag, file type and top time change.
	 */
	public void updateTopState(MessageSummary summary){
		ContentValues values = new ContentValues();
		values.put("istop", summary.isTop());
		values.put("filetype", summary.getFiletype());
		values.put("toptime", summary.getTopDate().getTime());
		try {
			helper.mDB.update(
					"message_summary",
					values,
								"ownerid" +" = ? and " + "chatid" + " = ?",
					new String[] { summary.getOwnerid(), summary.getChatid() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first matching row, or null when none exists.
	 */
	public MessageSummary getMessageSummary(String ownerId, String chatId) {
		MessageSummary summary = null;
		String where = String.format(" and %s = ? and %s = ? ", "ownerid","chatid");
		String sql = helper.selectSql("message_summary", where);
		String[] selectionArgs = {ownerId,chatId};
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		if (cursor != null && cursor.moveToFirst()) {
			summary = initMessageSummary(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return summary;
	}

	//从数据取总未读数据
	public int findSummaryCount(String ownerid,String chatid) {
		// Returns the stored unread count, or 0 when there is no row or the read fails.
		String sql = "select count from message_summary where ownerid= ? and chatid= ?";
		String[] selectionArgs = new String[] { ownerid,chatid};
		int count = 0;
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		try {
			if (cursor != null ) {
				if (cursor.moveToNext()) {
					count = cursor.getInt(cursor.getColumnIndex("count"));
					cursor.close();
				}
			} 
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	//获取所有未读数
	public HashMap<String, Integer> findUnReadSummary(String ownerid) {
		// Maps each chat id to its unread count for rows with count above zero; if a chat id
		// repeats, the last row read wins.
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		String sql = "select * from message_summary where ownerid=? and count>0";
		String[] selectionArgs = new String[] { ownerid };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				String chatid = cursor.getString(cursor.getColumnIndex("chatid"));
				int count = cursor.getInt(cursor.getColumnIndex("count"));
				map.put(chatid, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

}
