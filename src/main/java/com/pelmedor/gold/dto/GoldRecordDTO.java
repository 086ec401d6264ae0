/*
 * One gold transaction with id, time, signed amount and remark. GoldAcountViewNew shows positive
 * amounts with a leading "+". Rsp wraps the list under data.
 */
package com.pelmedor.gold.dto;

import java.util.List;

/**
 * 一条金币收支记录
 */
public class GoldRecordDTO {
	private String id;
	private String time;
	private long amount;
	private String remark;

	public String getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public long getAmount() {
		return amount;
	}

	public String getRemark() {
		return remark;
	}

	/** 服务返回的包装 */
	public static class Rsp {
		private List<GoldRecordDTO> data;

		public List<GoldRecordDTO> getData() {
			return data;
		}
	}
}
