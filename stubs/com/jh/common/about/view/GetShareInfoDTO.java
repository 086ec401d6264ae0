/*
 * Stand-in for the maker's framework bean GetShareInfoDTO: the share content of the app.
 */
package com.jh.common.about.view;

public class GetShareInfoDTO {

	private String shareContent;
	private String shareTopic;
	private String shareGotoUrl;
	private String shareMessSrc;
	private String icon;

	public String getShareContent() {
		return shareContent;
	}

	public String getShareTopic() {
		return shareTopic;
	}

	public String getShareGotoUrl() {
		return shareGotoUrl;
	}

	public String getShareMessSrc() {
		return shareMessSrc;
	}

	public String getIcon() {
		return icon;
	}
}
