/*
 * Plain holder with no logic; until set, url is null and duration is zero.
 */
package com.jh.ccp.bean;

/**
 * 语音消息的内容：文件地址和时长（秒）。
 */
public class AudioInfo {

	private String url;
	private int duration;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
