/*
 * Holds one comment or like that concerns the current user. It records the post ID, the acting
 * user, the text and the time, and it is filled one field at a time through setters.
 */
package com.jh.ccp.bean;

import java.util.Date;

/**
 * 与我有关的评论和赞（NoticeMainDao的联合查询结果），赞的content为空。
 */
public class NoticeMessage {

	private String messageId;
	private String noticeid;
	private String userid;
	private String content;
	private Date time;

	/**
	 * messageId can be set but has no getter here, so nothing in this class reads it back.
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
