/*
 * Holds one ad click report; every field is set once by the constructor, and the class declares no
 * accessors or setters.
 */
package com.jh.advertisement.bean;

/**
 * 广告点击统计记录
 */
public class AdsSubmitRequestDTO {
	private String deviceId;
	private String adId;
	private String appId;
	private int type;
	private String userId;
	private boolean anonymous;
	private String authorId;
	private int count;

	/**
	 * @param deviceId 设备号_mac
	 * @param anonymous 是否未登录
	 * @param count 点击次数
	 */
	public AdsSubmitRequestDTO(String deviceId, String adId, String appId, int type, String userId,
			boolean anonymous, String authorId, int count) {
		this.deviceId = deviceId;
		this.adId = adId;
		this.appId = appId;
		this.type = type;
		this.userId = userId;
		this.anonymous = anonymous;
		this.authorId = authorId;
		this.count = count;
	}
}
