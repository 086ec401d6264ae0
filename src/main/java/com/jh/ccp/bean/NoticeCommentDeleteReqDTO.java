/*
 * Request body naming the comment, share and user for a deletion; the comment ID is the one field
 * that can be read back.
 */
package com.jh.ccp.bean;

/**
 * 删除评论的请求。
 */
public class NoticeCommentDeleteReqDTO {

	private String cometid;
	private String noticeid;
	private String usrid;

	public String getCometid() {
		return cometid;
	}

	public void setCometid(String cometid) {
		this.cometid = cometid;
	}

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public void setUsrid(String usrid) {
		this.usrid = usrid;
	}
}
