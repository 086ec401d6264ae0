/*
 * Shows a lottery popup with an image, a name, a join button and a cancel button. Join closes the
 * popup and opens BaseWebContentActivity with url, name and code extras. showLotteryDialog builds
 * the detail page URL from a LotteryDTO and delegates to show. LotteryDialogNew reuses show with
 * its own button text and URL.
 */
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
		// A finishing activity cannot host a new dialog window, so such calls show nothing; an
		// empty reply also shows nothing.
		if (activity.isFinishing() || dto == null || dto.getData() == null) {
			return;
		}
		LotteryDTO.LotteryInfo info = dto.getData();
		// For example, lottery id 42 gives the game path
		// "LottInfo/Details?IsError=false&ErrorCount=0&lotteryId=42". getGamePageUrl then appends
		// "&appId=…&sessionId=…&deviceId=…" because the path already has "?". Passing 0 keeps the
		// layout's button text.
		show(activity, imagePath, info.getM_Item2(), 0, InterfaceUrlManager.getGamePageUrl(activity,
				"LottInfo/Details?IsError=false&ErrorCount=0&lotteryId=" + info.getM_Item1()), info.getM_Item6());
	}

	/**
	 * 显示抽奖弹窗；参加时用 url、name、code 打开 BaseWebContentActivity
	 * @param joinText 参加按钮的文字，0 时用布局中的
	 */
	public static void show(final Activity activity, String imagePath, final String name, int joinText,
			final String url, final String code) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.gold_lottery_dialog);
		// Without a path the layout's image stays. An unreadable file makes decodeFile return null
		// and leaves the image empty.
		if (imagePath != null) {
			((ImageView) dialog.findViewById(R.id.gold_lottery_image))
					.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		}
		((TextView) dialog.findViewById(R.id.gold_lottery_name)).setText(name);
		Button join = (Button) dialog.findViewById(R.id.gold_lottery_join);
		if (joinText != 0) {
			join.setText(joinText);
		}
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the page starts, so it is not still showing when
				// the user comes back.
				dialog.dismiss();
				Intent intent = new Intent(activity, BaseWebContentActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("name", name);
				intent.putExtra("code", code);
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
