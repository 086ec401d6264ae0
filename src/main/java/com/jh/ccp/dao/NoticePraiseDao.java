/*
 * Reads and writes per-user praise rows for shares through the shared DBHelper connection. Reads
 * build SQL with helper.selectSql and turn each cursor into DTOs with convertPraise. Writes turn a
 * DTO into columns with initValue and use replace. Because the table is unique on (noticeid,
 * userid), a second write for the same user and share overwrites the first instead of adding a
 * row. A cancelled praise therefore stays as a row, and only the list query filters it out by
 * issupport.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 表noticepraise的访问，每个用户对每条分享一行。issupport 0已赞，1已取消；issuccess 1表示未发送成功。
 * 不开启事务，NoticeMainDao在自己的事务中调用deleteNotice和addPraoseList。
 */
public class NoticePraiseDao {
	/**
	 * Created once by getInstance; later calls return it whatever context they pass.
	 */
	private static NoticePraiseDao instance;
	private DBHelper helper;
	private BaseDao mBaseDao;

	private NoticePraiseDao(Context context) {
		helper = DBHelper.getInstance(context);
		mBaseDao = new BaseDao(context);
	}

	public synchronized static NoticePraiseDao getInstance(Context context) {
		if (instance == null) {
			instance = new NoticePraiseDao(context);
		}
		return instance;
	}

	/**
	 * 用户对分享的赞（不论是否已取消）；没有时返回null。
	 */
	public NoticePraiseDTO getNoticePraise(String userId, String noticeId) {
		String sql = helper.selectSql("noticepraise", " and noticeid = ? and userid = ? ");
		List<NoticePraiseDTO> list = convertPraise(mBaseDao.rawQuery(sql, new String[] { noticeId, userId }));
		// The unique (noticeid, userid) key leaves at most one matching row, so the first element
		// is the whole answer.
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 保存赞，同一用户对同一分享已有时替换。
	 */
	public void addNoticePraise(NoticePraiseDTO praise) {
		try {
			helper.mDB.replace("noticepraise", null, initValue(praise));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteNoticePraise(NoticePraiseDTO praise) {
		helper.mDB.delete("noticepraise", "noticeid = ? and userid = ?",
				new String[] { praise.getNoticeId(), praise.getSupport_UId() });
	}

	/**
	 * 删除一条分享的所有赞。
	 */
	public void deleteNotice(String noticeId) {
		helper.mDB.delete("noticepraise", "noticeid = ?", new String[] { noticeId });
	}

	/**
	 * 保存服务器返回的赞。
	 */
	public void addPraoseList(List<NoticePraiseDTO> praises) {
		for (NoticePraiseDTO praise : praises) {
			// Each row goes through initValue, so a server row without an ID gets the same
			// noticeId+userId key as a local one.
			helper.mDB.replace("noticepraise", null, initValue(praise));
		}
	}

	/**
	 * 一条分享的赞（不含已取消的），按时间先后排序。
	 */
	public List<NoticePraiseDTO> getNoticePraiseList(String noticeId) {
		String sql = helper.selectSql("noticepraise", " and noticeid = ? and issupport = 0 order by time ");
		return convertPraise(mBaseDao.rawQuery(sql, new String[] { noticeId }));
	}

	/**
	 * 当前用户未发送成功的赞和取消赞。
	 */
	public List<NoticePraiseDTO> getSendFailPraiseList() {
		String sql = helper.selectSql("noticepraise", " and userid = ? and issuccess = 1 order by time ");
		// Scoped to the logged-in user from OrgUserInfoDTO, oldest first, so pending sends come
		// back in the order they were made.
		return convertPraise(mBaseDao.rawQuery(sql, new String[] { OrgUserInfoDTO.getInstance().getUserId() }));
	}

	private ContentValues initValue(NoticePraiseDTO praise) {
		ContentValues values = new ContentValues();
		// 本地新建的赞没有ID，用分享ID加用户ID
		String id = praise.getId();
		if (TextUtils.isEmpty(id)) {
			// Joined without a separator: notice "n1" and user "u2" give "n1u2".
			id = praise.getNoticeId() + praise.getSupport_UId();
		}
		values.put("praiseid", id);
		values.put("noticeid", praise.getNoticeId());
		values.put("userid", praise.getSupport_UId());
		values.put("issupport", praise.getIssupport());
		values.put("time", praise.getSupportTime());
		values.put("issuccess", praise.getIsSuccess());
		return values;
	}

	private List<NoticePraiseDTO> convertPraise(Cursor c) {
		List<NoticePraiseDTO> praises = new ArrayList<NoticePraiseDTO>();
		// A null cursor gives an empty list, so callers can test size() without a null check.
		if (c == null) {
			return praises;
		}
		try {
			while (c.moveToNext()) {
				NoticePraiseDTO praise = new NoticePraiseDTO();
				praise.setId(c.getString(c.getColumnIndex("praiseid")));
				praise.setNoticeId(c.getString(c.getColumnIndex("noticeid")));
				praise.setSupport_UId(c.getString(c.getColumnIndex("userid")));
				praise.setIssupport(c.getInt(c.getColumnIndex("issupport")));
				praise.setSupportTime(c.getLong(c.getColumnIndex("time")));
				praise.setIsSuccess(c.getInt(c.getColumnIndex("issuccess")));
				praises.add(praise);
			}
		} finally {
			// Closed in finally so a failed column read still releases the cursor.
			c.close();
		}
		return praises;
	}
}
