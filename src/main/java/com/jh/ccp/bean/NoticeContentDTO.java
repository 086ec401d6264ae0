/*
 * Describes one shared post: its author, text, visibility, time, photos, an attached link, and the
 * comments and likes under it. It is Serializable with a fixed version ID, so a whole post can
 * travel or be stored as one object together with its link, comments and likes. Setters cover
 * every field except invalid, which can only be read.
 */
package com.jh.ccp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 微分享，对应表noticemain的一行；评论和赞分别在表noticecomment、noticepraise。sendState 0已发送，1失败，3重发中；invalid为服务器标记的已删除。
 */
public class NoticeContentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String usrId;
	private String noticeContent;
	private boolean isPublic;
	/**
	 * May be null; nothing here fills it in by default.
	 */
	private Date noticeTime;
	private String authuids;
	private String photoUrl;
	private String smphoto_url;
	private NoticeLinkTypeDTO cusWebUrlDto;
	/**
	 * Starts as an empty list, so a new post can take comments without a null check;
	 * setNoticeComment can still replace it with any list, null included.
	 */
	private List<NoticeCommentDTO> noticeComment = new ArrayList<NoticeCommentDTO>();
	/**
	 * Starts empty for the same reason as the comment list.
	 */
	private List<NoticePraiseDTO> noticeSupport = new ArrayList<NoticePraiseDTO>();
	/**
	 * Defaults to 0, which the class comment defines as sent, so a freshly built post counts as
	 * sent until sendState is set otherwise.
	 */
	private int sendState;
	/**
	 * No setter is declared, so in this class it stays false unless something outside the setters
	 * fills it.
	 */
	private boolean invalid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsrId() {
		return usrId;
	}

	public void setUsrId(String usrId) {
		this.usrId = usrId;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	/**
	 * The getter for the field isPublic is named isIsPublic and pairs with setIsPublic, so the
	 * property is named after the field.
	 */
	public boolean isIsPublic() {
		return isPublic;
	}

	public void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public Date getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(Date noticeTime) {
		this.noticeTime = noticeTime;
	}

	public String getAuthuids() {
		return authuids;
	}

	public void setAuthuids(String authuids) {
		this.authuids = authuids;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getSmphoto_url() {
		return smphoto_url;
	}

	public void setSmphoto_url(String smphoto_url) {
		this.smphoto_url = smphoto_url;
	}

	public NoticeLinkTypeDTO getCusWebUrlDto() {
		return cusWebUrlDto;
	}

	public void setCusWebUrlDto(NoticeLinkTypeDTO cusWebUrlDto) {
		this.cusWebUrlDto = cusWebUrlDto;
	}

	public List<NoticeCommentDTO> getNoticeComment() {
		return noticeComment;
	}

	public void setNoticeComment(List<NoticeCommentDTO> noticeComment) {
		this.noticeComment = noticeComment;
	}

	public List<NoticePraiseDTO> getNoticeSupport() {
		return noticeSupport;
	}

	public void setNoticeSupport(List<NoticePraiseDTO> noticeSupport) {
		this.noticeSupport = noticeSupport;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public boolean isInvalid() {
		return invalid;
	}
}
