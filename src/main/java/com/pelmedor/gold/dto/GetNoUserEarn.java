/*
 * Wraps the list of earn codes the user has not used yet, read from the data field.
 */
package com.pelmedor.gold.dto;

import java.util.List;

/**
 * 当前用户未使用过的赚金币方式（赚金币编码列表，如 GuaGuale、LotteryInfo）
 */
public class GetNoUserEarn {
	private List<String> data;

	public List<String> getData() {
		return data;
	}
}
