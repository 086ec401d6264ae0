/*
 * Names the post and user in a delete request; it has setters only and no getters.
 */
package com.jh.ccp.bean;

/**
 * 删除分享的请求。
 */
public class NoticeDeleteReqDTO {

	private String noticeid;
	private String usrid;

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public void setUsrid(String usrid) {
		this.usrid = usrid;
	}
}
