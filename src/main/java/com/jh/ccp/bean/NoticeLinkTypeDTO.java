/*
 * Describes a link attached to a post (NoticeContentDTO.cusWebUrlDto): its title, a summary in
 * content, the first image address, the link address and the page text in webContent. It is
 * Serializable with a fixed version ID so that it can be serialized together with the post that
 * holds it.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * 分享的链接：标题、摘要、首图、地址和网页内容。
 */
public class NoticeLinkTypeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String firstPicUrl;
	private String url;
	private String webContent;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFirstPicUrl() {
		return firstPicUrl;
	}

	public void setFirstPicUrl(String firstPicUrl) {
		this.firstPicUrl = firstPicUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWebContent() {
		return webContent;
	}

	public void setWebContent(String webContent) {
		this.webContent = webContent;
	}
}
