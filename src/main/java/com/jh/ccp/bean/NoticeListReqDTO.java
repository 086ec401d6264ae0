/*
 * Paging request with setters only. A new instance holds time 0, pageCount 0 and userId null until
 * its fields are set.
 */
package com.jh.ccp.bean;

/**
 * 获取分享列表的请求：time为时间界限（毫秒，0为现在），pageCount为条数，userId为只取该用户的分享时的用户ID。
 */
public class NoticeListReqDTO {

	private long time;
	private int pageCount;
	private String userId;

	public void setTime(long time) {
		this.time = time;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
