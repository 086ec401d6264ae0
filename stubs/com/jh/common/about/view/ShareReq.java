/*
 * Stand-in for the maker's framework bean ShareReq: the share-content request (app id).
 */
package com.jh.common.about.view;

public class ShareReq {

	private String appId;

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
