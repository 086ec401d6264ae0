/*
 * One way to earn gold: code, name, description and a page URL relative to the game address. Rsp
 * wraps the list under a data field.
 */
package com.pelmedor.gold.dto;

import java.util.List;

/**
 * 一种赚金币方式：编码、名称、说明、页面地址（相对游戏服务地址）
 */
public class EarnMethodDTO {
	private String code;
	private String name;
	private String describe;
	private String url;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDescribe() {
		return describe;
	}

	public String getUrl() {
		return url;
	}

	/** 服务返回的包装 */
	public static class Rsp {
		private List<EarnMethodDTO> data;

		public List<EarnMethodDTO> getData() {
			return data;
		}
	}
}
