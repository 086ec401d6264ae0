/*
 * Holds one conversation summary through paired getters and setters, with no logic or defaults
 * beyond Java's own.
 */
package com.jh.ccp.bean;

import java.util.Date;

/**
 * 会话摘要，对应表message_summary的一行（每个用户每个会话一行）。
 * fromName、readAudio、header、chatTitle只在界面上使用，不存库。
 */
public class MessageSummary {

	private String ownerid;
	private String chatid;
	private String fromid;
	private String content;
	/** 0 群聊，1 单聊 */
	private int chattype;
	/** 未读数 */
	private int count;
	/** 0 发送中，1 失败，2 成功 */
	private int state;
	/** 最后一条消息的类型，8 草稿，-10 已删除 */
	private int filetype;
	/** 最后一条消息的时间，列date */
	private Date messageDate;
	/** 置顶时间，列toptime */
	private Date topDate;
	/** 是否置顶，列istop */
	private boolean istop;
	/** 群聊中发送者的名字 */
	private String fromName;
	/** 是否有未听的语音 */
	private boolean readAudio;
	/** 头像地址，群聊为成员ID的JSON */
	private String header;
	/** 会话标题 */
	private String chatTitle;

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getChattype() {
		return chattype;
	}

	public void setChattype(int chattype) {
		this.chattype = chattype;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	/**
	 * May be null; nothing here fills a default.
	 */
	public Date getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(Date messageDate) {
		this.messageDate = messageDate;
	}

	/**
	 * topDate and istop are separate fields, so setting one leaves the other unchanged and callers
	 * keep them consistent.
	 */
	public Date getTopDate() {
		return topDate;
	}

	public void setTopDate(Date topDate) {
		this.topDate = topDate;
	}

	/**
	 * The getter is isTop() while the setter is setIstop(), both backed by istop.
	 */
	public boolean isTop() {
		return istop;
	}

	public void setIstop(boolean istop) {
		this.istop = istop;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public boolean isReadAudio() {
		return readAudio;
	}

	public void setReadAudio(boolean readAudio) {
		this.readAudio = readAudio;
	}

	/**
	 * For a group chat the value is JSON rather than an address, so callers check chattype before
	 * using it.
	 */
	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getChatTitle() {
		return chatTitle;
	}

	public void setChatTitle(String chatTitle) {
		this.chatTitle = chatTitle;
	}
}
