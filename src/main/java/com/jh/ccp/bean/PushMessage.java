/*
 * Pairs a message's content string with an int filetype, the two values carried for each chat
 * message.
 */
package com.jh.ccp.bean;

/**
 * 每条聊天消息在消息中心上传输的内容：content和filetype。
 */
public class PushMessage {

	private String content;
	private int filetype;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}
}
