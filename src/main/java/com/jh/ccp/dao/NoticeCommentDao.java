/*
 * Stores post comments in noticecomment and maps them to NoticeCommentDTO in one place. Writes go
 * straight to the shared connection with no transaction, so a caller's open transaction covers
 * them; deleteNotice, deleteNoticeComment and addCommentList also let exceptions reach that
 * caller. Readers hide comments waiting to be deleted, except the lookup by ID and the retry list,
 * which gathers the current user's unsent and deleted-pending comments for resending.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.database.DBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 表noticecomment的访问。sendstate 0表示评论未发送成功，isdelete 1表示评论已在本地删除、等待服务器删除。
 * 不开启事务，NoticeMainDao在自己的事务中调用deleteNotice和addCommentList。
 */
public class NoticeCommentDao {
	private static NoticeCommentDao instance;
	private DBHelper helper;
	private BaseDao mBaseDao;

	private NoticeCommentDao(Context context) {
		helper = DBHelper.getInstance(context);
		mBaseDao = new BaseDao(context);
	}

	/**
	 * Later calls ignore their context and return the first instance.
	 */
	public synchronized static NoticeCommentDao getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeCommentDao(context);
		}
		return instance;
	}

	/**
	 * 按评论ID查询，包括等待删除的评论；没有时返回null。
	 */
	public NoticeCommentDTO getNoticeComment(String commentId) {
		String sql = helper.selectSql("noticecomment", " and noticecommentid = ? ");
		List<NoticeCommentDTO> list = convertComment(mBaseDao.rawQuery(sql, new String[] { commentId }));
		// An error gives an empty list, so this returns null as if no comment existed.
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 添加评论，同一ID已有时替换。
	 */
	public void addNoticeComment(NoticeCommentDTO comment) {
		try {
			// Errors are printed and swallowed here, unlike addCommentList.
			helper.mDB.replace("noticecomment", null, initValue(comment));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteNoticeComment(String commentId) {
		// Removes the row outright, unlike marking isdelete, so nothing is left to sync.
		helper.mDB.delete("noticecomment", "noticecommentid = ?", new String[] { commentId });
	}

	/**
	 * 删除一条分享的所有评论。
	 */
	public void deleteNotice(String noticeId) {
		helper.mDB.delete("noticecomment", "noticeid = ?", new String[] { noticeId });
	}

	/**
	 * 保存服务器返回的评论。
	 */
	public void addCommentList(List<NoticeCommentDTO> comments) {
		// No try block: an exception on any row reaches the caller, so NoticeMainDao's transaction
		// can roll back all of them.
		for (NoticeCommentDTO comment : comments) {
			helper.mDB.replace("noticecomment", null, initValue(comment));
		}
	}

	/**
	 * 一条分享的评论（不含等待删除的），按时间先后排序。
	 */
	public List<NoticeCommentDTO> getNoticeCommentList(String noticeId) {
		// Sorted by stored milliseconds; SQLite puts rows with a NULL time first in ascending
		// order.
		String sql = helper.selectSql("noticecomment", " and noticeid = ? and isdelete = 0 order by time ");
		return convertComment(mBaseDao.rawQuery(sql, new String[] { noticeId }));
	}

	/**
	 * 当前用户未发送成功或等待删除的评论。
	 */
	public List<NoticeCommentDTO> getSendFailCommentList() {
		// Covers both retry cases for the current user: comments never sent (sendstate 0) and
		// comments deleted locally but not yet on the server (isdelete 1).
		String sql = helper.selectSql("noticecomment", " and userid = ? and (sendstate = 0 or isdelete = 1) order by time ");
		return convertComment(mBaseDao.rawQuery(sql, new String[] { OrgUserInfoDTO.getInstance().getUserId() }));
	}

	private ContentValues initValue(NoticeCommentDTO comment) {
		ContentValues values = new ContentValues();
		values.put("noticecommentid", comment.getId());
		values.put("noticeid", comment.getNoticeId());
		values.put("userid", comment.getCometUsrId());
		values.put("content", comment.getCometContent());
		// A null time is stored as NULL and read back as null by convertComment, not as 0.
		Date time = comment.getCometTime();
		if (time != null) {
			values.put("time", time.getTime());
		} else {
			values.putNull("time");
		}
		values.put("replyuid", comment.getReplyuid());
		// The boolean is stored as 1 or 0, so false here is written as sendstate 0, which marks
		// the comment for retry.
		values.put("sendstate", comment.isSendState());
		values.put("isdelete", comment.isDelete());
		return values;
	}

	private List<NoticeCommentDTO> convertComment(Cursor c) {
		List<NoticeCommentDTO> comments = new ArrayList<NoticeCommentDTO>();
		// A query error reads as no comments.
		if (c == null) {
			return comments;
		}
		try {
			while (c.moveToNext()) {
				NoticeCommentDTO comment = new NoticeCommentDTO();
				comment.setId(c.getString(c.getColumnIndex("noticecommentid")));
				comment.setNoticeId(c.getString(c.getColumnIndex("noticeid")));
				comment.setCometUsrId(c.getString(c.getColumnIndex("userid")));
				comment.setCometContent(c.getString(c.getColumnIndex("content")));
				int index = c.getColumnIndex("time");
				// Checked for NULL first, because getLong would return 0 and give a 1970 Date.
				comment.setCometTime(c.isNull(index) ? null : new Date(c.getLong(index)));
				comment.setReplyuid(c.getString(c.getColumnIndex("replyuid")));
				comment.setSendState(c.getInt(c.getColumnIndex("sendstate")) != 0);
				comment.setDelete(c.getInt(c.getColumnIndex("isdelete")) != 0);
				comments.add(comment);
			}
		} finally {
			// Closes the cursor even if mapping a row throws.
			c.close();
		}
		return comments;
	}
}
