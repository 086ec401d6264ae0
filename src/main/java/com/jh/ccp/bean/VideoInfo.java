/*
 * Describes a video message: the file address, a thumbnail, and an int duration and total size. It
 * is Serializable with a fixed version ID so that it can be passed or stored as a whole.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * 视频消息的内容：文件地址、缩略图、时长和大小。
 */
public class VideoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String thumbnail;
	private int duration;
	private int totalsize;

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

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(int totalsize) {
		this.totalsize = totalsize;
	}
}
