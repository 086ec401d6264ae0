/*
 * Gold balance as a long; Rsp wraps it under data, which is how GetGoldTask and GoldAcountViewNew
 * parse it.
 */
package com.pelmedor.gold.dto;

/**
 * 金币账户：余额
 */
public class GoldAccountDTO {
	private long gold;

	public long getGold() {
		return gold;
	}

	/** 服务返回的包装 */
	public static class Rsp {
		private GoldAccountDTO data;

		public GoldAccountDTO getData() {
			return data;
		}
	}
}
