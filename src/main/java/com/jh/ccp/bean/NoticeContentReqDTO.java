/*
 * Wraps one NoticeContentDTO in the field cusNoticeDto as the request body for publishing a post.
 */
package com.jh.ccp.bean;

/**
 * 发布分享的请求。
 */
public class NoticeContentReqDTO {

	private NoticeContentDTO cusNoticeDto;

	public NoticeContentDTO getCusNoticeDto() {
		return cusNoticeDto;
	}

	public void setCusNoticeDto(NoticeContentDTO cusNoticeDto) {
		this.cusNoticeDto = cusNoticeDto;
	}
}
