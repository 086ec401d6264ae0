package com.pelmedor.gold.lottery;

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
import com.pelmedor.gold.cash.InterfaceUrlManager;

/**
 * 抽奖活动弹窗：参加时打开抽奖详情页
 */
public class LotteryDialog {

	/**
	 * @param imagePath 已下载的活动图片，可为 null
	 */
	public static void showLotteryDialog(final Activity activity, LotteryDTO dto, String imagePath) {
		if (activity.isFinishing() || dto == null || dto.getData() == null) {
			return;
		}
		final LotteryDTO.LotteryInfo info = dto.getData();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.gold_lottery_dialog);
		if (imagePath != null) {
			((ImageView) dialog.findViewById(R.id.gold_lottery_image))
					.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		}
		((TextView) dialog.findViewById(R.id.gold_lottery_name)).setText(info.getM_Item2());
		Button join = (Button) dialog.findViewById(R.id.gold_lottery_join);
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(activity, BaseWebContentActivity.class);
				intent.putExtra("url", InterfaceUrlManager.getGamePageUrl(activity,
						"LottInfo/Details?IsError=false&ErrorCount=0&lotteryId=" + info.getM_Item1()));
				intent.putExtra("name", info.getM_Item2());
				intent.putExtra("code", info.getM_Item6());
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
