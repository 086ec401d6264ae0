/*
 * App id and lottery id parsed from the lottery part of a web gold payment.
 */
package com.pelmedor.gold.lottery.adlottery;

/**
 * 网页金币支付数据中的抽奖部分
 */
public class LotteryPayData {
	private String appId;
	private String lotteryId;

	public String getAppId() {
		return appId;
	}

	public String getLotteryId() {
		return lotteryId;
	}
}
