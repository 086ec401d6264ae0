/*
 * Holds one comment on a share, created locally or parsed from the server, with two flags tracking
 * whether it was sent and whether it awaits deletion.
 */
package com.jh.ccp.bean;

import com.jh.util.GUID;
import java.io.Serializable;
import java.util.Date;

/**
 * 分享的评论，对应表noticecomment的一行。sendState为false表示未发送成功，delete表示等待服务器删除。
 */
public class NoticeCommentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String noticeId;
	private String cometUsrId;
	private String cometContent;
	private Date cometTime;
	private String replyuid;
	/**
	 * Defaults to true, so a new comment counts as sent until setSendState(false) marks a failure;
	 * delete below defaults to false.
	 */
	private boolean sendState = true;
	private boolean delete;

	public NoticeCommentDTO() {
		// 本地新建的评论没有ID，这里先生成一个；服务器返回的评论由Gson覆盖
		id = GUID.getGUID();
	}

	public String getId() {
		return id;
	}

	/**
	 * Replacing the generated ID, for example with the server's, changes what identifies this
	 * comment from then on.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getCometUsrId() {
		return cometUsrId;
	}

	public void setCometUsrId(String cometUsrId) {
		this.cometUsrId = cometUsrId;
	}

	public String getCometContent() {
		return cometContent;
	}

	public void setCometContent(String cometContent) {
		this.cometContent = cometContent;
	}

	public Date getCometTime() {
		return cometTime;
	}

	public void setCometTime(Date cometTime) {
		this.cometTime = cometTime;
	}

	public String getReplyuid() {
		return replyuid;
	}

	public void setReplyuid(String replyuid) {
		this.replyuid = replyuid;
	}

	public boolean isSendState() {
		return sendState;
	}

	public void setSendState(boolean sendState) {
		this.sendState = sendState;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
