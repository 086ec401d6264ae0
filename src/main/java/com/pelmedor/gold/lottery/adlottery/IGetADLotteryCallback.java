/*
 * Receives the fetched ad lottery tuple, the same type LotteryDialogNew.showLotteryDialog takes.
 */
package com.pelmedor.gold.lottery.adlottery;

/**
 * 广告抽奖信息获取后回调
 */
public interface IGetADLotteryCallback {
	void notifyNewGameMessage(GoldLotteryDTO dto);
}
