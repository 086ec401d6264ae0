/*
 * Serializable holder for a custom link, passed between screens as an Intent extra; relationId has
 * only a getter, so an object built with new can't have it set here.
 */
package com.jh.advertisement.web;

import java.io.Serializable;

/**
 * 自定义链接：名称、链接、关联的店铺应用id
 */
public class CusTomTable implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String hrefUrl;
	private String relationId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHrefUrl() {
		return hrefUrl;
	}

	public void setHrefUrl(String hrefUrl) {
		this.hrefUrl = hrefUrl;
	}

	public String getRelationId() {
		return relationId;
	}
}
