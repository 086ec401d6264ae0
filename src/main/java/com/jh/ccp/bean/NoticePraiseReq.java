/*
 * Names the post and the liking user in a like or unlike request; it has setters only.
 */
package com.jh.ccp.bean;

/**
 * 赞或取消赞的请求。
 */
public class NoticePraiseReq {

	private String noticeId;
	private String support_UId;

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public void setSupport_UId(String support_UId) {
		this.support_UId = support_UId;
	}
}
