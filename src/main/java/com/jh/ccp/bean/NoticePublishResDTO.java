/*
 * Read-only result of publishing a post, comment or like. A new instance reads code 0, date 0 and
 * message null.
 */
package com.jh.ccp.bean;

/**
 * 发布分享、评论、赞的返回：code 0成功，1被拒绝或分享已删除；date为服务器时间（毫秒）；message为Delete表示分享已删除。
 */
public class NoticePublishResDTO {

	private int code;
	private long date;
	private String message;

	public int getCode() {
		return code;
	}

	public long getDate() {
		return date;
	}

	public String getMessage() {
		return message;
	}
}
