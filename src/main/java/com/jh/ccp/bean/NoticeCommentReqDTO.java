/*
 * Wraps one NoticeCommentDTO in the field cusCommentDto to form the request body for posting a
 * comment.
 */
package com.jh.ccp.bean;

/**
 * 发表评论的请求。
 */
public class NoticeCommentReqDTO {

	private NoticeCommentDTO cusCommentDto;

	public NoticeCommentDTO getCusCommentDto() {
		return cusCommentDto;
	}

	public void setCusCommentDto(NoticeCommentDTO cusCommentDto) {
		this.cusCommentDto = cusCommentDto;
	}
}
