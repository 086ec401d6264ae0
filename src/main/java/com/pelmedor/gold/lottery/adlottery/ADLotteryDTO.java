/*
 * An ad that carries a lottery: the ad id, the lottery id in bizId, and the answer page URL.
 */
package com.pelmedor.gold.lottery.adlottery;

/**
 * 带抽奖的广告：业务id为抽奖id，答题页地址
 */
public class ADLotteryDTO {
	private String adId;
	private String bizId;
	private String answerUrl;

	public String getAdId() {
		return adId;
	}

	public String getBizId() {
		return bizId;
	}

	public String getAnswerUrl() {
		return answerUrl;
	}
}
