/*
 * Receives a fetched LotteryDTO, the same type LotteryDialog.showLotteryDialog takes.
 */
package com.pelmedor.gold.lottery;

/**
 * 抽奖活动信息获取后回调
 */
public interface IGetLotteryCallback {
	void notifyLotteryTimer(LotteryDTO dto);
}
