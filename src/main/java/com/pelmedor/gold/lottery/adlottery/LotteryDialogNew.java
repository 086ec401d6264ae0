package com.pelmedor.gold.lottery.adlottery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedor.gold.BaseWebContentActivity;
import com.pelmedor.gold.R;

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
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.gold_lottery_dialog);
		if (imagePath != null) {
			((ImageView) dialog.findViewById(R.id.gold_lottery_image))
					.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		}
		((TextView) dialog.findViewById(R.id.gold_lottery_name)).setText(data.getM_Item2());
		Button join = (Button) dialog.findViewById(R.id.gold_lottery_join);
		join.setText(R.string.gold_lottery_answer);
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(activity, BaseWebContentActivity.class);
				intent.putExtra("url", data.getM_Item5());
				intent.putExtra("name", data.getM_Item2());
				intent.putExtra("code", data.getM_Item4());
				activity.startActivity(intent);
			}
		});
		dialog.findViewById(R.id.gold_lottery_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
