/*
 * Read-only holder for a share push with no setters or constructor arguments, so its values can
 * enter only through reflective field access.
 */
package com.jh.ccp.bean;

/**
 * 微分享推送：type为addnotice/com/sup，uid为操作人，time为时间（毫秒），noticeId为分享ID。
 */
public class MicroShareDTO {

	private String type;
	private String uid;
	private long time;
	private String noticeId;

	public String getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

	public long getTime() {
		return time;
	}

	public String getNoticeId() {
		return noticeId;
	}
}
