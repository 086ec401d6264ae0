/*
 * Describes one like on a post, and it is Serializable so that it can ride inside a
 * NoticeContentDTO. A new instance has issupport 0 and isSuccess 0, so by the class comment it
 * already reads as liked and sent successfully.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * 分享的赞，对应表noticepraise的一行。issupport 0已赞，1已取消；isSuccess 0成功，1失败待重发。
 */
public class NoticePraiseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String noticeId;
	private String support_UId;
	private int issupport;
	/**
	 * A long here, unlike the Date used for the time of posts and comments.
	 */
	private long supportTime;
	/**
	 * An int flag rather than a boolean; only the values 0 and 1 are described for it.
	 */
	private int isSuccess;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getSupport_UId() {
		return support_UId;
	}

	public void setSupport_UId(String support_UId) {
		this.support_UId = support_UId;
	}

	public int getIssupport() {
		return issupport;
	}

	public void setIssupport(int issupport) {
		this.issupport = issupport;
	}

	public long getSupportTime() {
		return supportTime;
	}

	public void setSupportTime(long supportTime) {
		this.supportTime = supportTime;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}
}
