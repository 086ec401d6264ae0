/*
 * Holds the result code and message read back after deleting a comment; it has getters only.
 */
package com.jh.ccp.bean;

/**
 * 删除评论的返回：code 0成功，1被拒绝或分享已删除；message为Delete表示分享已删除。
 */
public class NoticeCommentDeleteResDTO {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
