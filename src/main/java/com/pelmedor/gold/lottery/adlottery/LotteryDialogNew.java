/*
 * Shows the ad lottery popup through LotteryDialog.show with the answer button text. Item5 is used
 * as the page URL as given and Item4 as the code. Nothing shows for a finishing activity or null
 * data.
 */
package com.pelmedor.gold.lottery.adlottery;

import android.app.Activity;

import com.pelmedor.gold.R;
import com.pelmedor.gold.lottery.LotteryDialog;

/**
 * 广告抽奖弹窗：参加时打开广告的答题页
 */
public class LotteryDialogNew {

	/**
	 * @param imagePath 已下载的活动图片，可为 null
	 */
	public static void showLotteryDialog(final Activity activity, final GoldLotteryDTO data, String imagePath,
			ADLotteryDTO adLottery) {
		if (activity.isFinishing() || data == null) {
			return;
		}
		LotteryDialog.show(activity, imagePath, data.getM_Item2(), R.string.gold_lottery_answer, data.getM_Item5(),
				data.getM_Item4());
	}
}
