/*
 * Holds one chat message and can be serialized as a whole. Its natural order puts messages in time
 * order: server time first, with local time breaking ties. The static compareDate() handles nulls
 * in both steps. The remaining members are plain getters and setters.
 */
package com.jh.ccp.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 聊天记录，对应表chat_content的一行。按服务器时间date排序，相同时再按本地时间localDate排序。
 */
public class ChatEntity implements Serializable, Comparable<ChatEntity> {

	/**
	 * Kept fixed so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/** 当前用户 */
	private String ownerid;
	/** 单聊为对方用户ID，群聊为群ID */
	private String chatid;
	/** 0 群聊，1 单聊 */
	private int chattype;
	private String fromid;
	/** 文本或消息内容的JSON */
	private String content;
	/** 服务器时间 */
	private Date date;
	/** 本地时间 */
	private Date localDate;
	private int filetype;
	private int duration;
	private int totalsize;
	private int progress;
	private String thumbnail;
	private String localpath;
	/** 消息ID（GUID），列mesid */
	private String messageid;
	/** 1 自己发送，0 接收 */
	private int issend;
	/** 1 未读，0 已读 */
	private int isread;
	/** 0 发送中，1 失败，2 成功，3 暂停 */
	private int isfail;
	/** 图文消息中图片的序号 */
	private int index;
	/** 多选时是否选中 */
	private boolean check;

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

	public int getChattype() {
		return chattype;
	}

	public void setChattype(int chattype) {
		this.chattype = chattype;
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

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getLocalDate() {
		return localDate;
	}

	public void setLocalDate(Date localDate) {
		this.localDate = localDate;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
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

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public int getIssend() {
		return issend;
	}

	public void setIssend(int issend) {
		this.issend = issend;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getIsfail() {
		return isfail;
	}

	public void setIsfail(int isfail) {
		this.isfail = isfail;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Not transient, so the selection state is serialized along with the message.
	 */
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * 先按date升序，相同时按localDate升序；空时间排在最前。
	 */
	@Override
	public int compareTo(ChatEntity another) {
		// Local time decides only when server times are equal or both null.
		int result = compareDate(date, another.date);
		if (result == 0) {
			result = compareDate(localDate, another.localDate);
		}
		return result;
	}

	/**
	 * Nulls sort before any date and two nulls are equal; e.g. equal dates with localDate 10:01
	 * against 10:02 give a negative result, so the first message sorts earlier.
	 */
	private static int compareDate(Date d1, Date d2) {
		if (d1 == null) {
			return d2 == null ? 0 : -1;
		}
		if (d2 == null) {
			return 1;
		}
		return d1.compareTo(d2);
	}
}
