/*
 * Holds the address of the original image and of its thumbnail for an image message.
 */
package com.jh.ccp.bean;

/**
 * 图片消息的内容：原图地址和缩略图地址。
 */
public class PictrueInfo {

	private String url;
	private String thumbnail;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
