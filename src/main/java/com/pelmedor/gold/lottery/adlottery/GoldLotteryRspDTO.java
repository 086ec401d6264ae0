/*
 * Wraps a GoldLotteryDTO under the reply's data field.
 */
package com.pelmedor.gold.lottery.adlottery;

/**
 * GetLotteryPicAndNameByLid 的返回
 */
public class GoldLotteryRspDTO {
	private GoldLotteryDTO data;

	public GoldLotteryDTO getData() {
		return data;
	}
}
