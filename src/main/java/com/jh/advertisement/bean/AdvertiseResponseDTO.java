/*
 * Read-only ad record: it declares only getters, so nothing in this class assigns its three
 * fields.
 */
package com.jh.advertisement.bean;

/**
 * 一条广告：广告id、名称、点击后打开的链接
 */
public class AdvertiseResponseDTO {
	private String adId;
	private String name;
	private String url;

	public String getADId() {
		return adId;
	}

	public String getName() {
		return name;
	}

	public String getURL() {
		return url;
	}
}
