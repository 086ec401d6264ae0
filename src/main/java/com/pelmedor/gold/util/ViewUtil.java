/*
 * Keeps one progress dialog per context in a map, so repeated show calls reuse the same dialog. It
 * also shows a plain alert for gained gold.
 */
package com.pelmedor.gold.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.pelmedor.gold.R;

import java.util.WeakHashMap;

/**
 * 金币模块的公共弹出视图：加载进度框、获得金币提示
 */
public class ViewUtil {
	/**
	 * Keyed by context, so show and dismiss must pass the same context to find the same dialog.
	 */
	private static WeakHashMap<Context, ProgressDialog> progressViews = new WeakHashMap<Context, ProgressDialog>();

	/**
	 * 显示加载进度框（每个界面一个）
	 */
	public static void showProgressView(Context context, int stringResId) {
		ProgressDialog dialog = progressViews.get(context);
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			progressViews.put(context, dialog);
		}
		dialog.setMessage(context.getString(stringResId));
		// While the dialog is showing, a repeated call only changes its message.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 关闭加载进度框
	 */
	public static void dimissProgressView(Context context) {
		// The entry is removed, so the next show for this context creates a new dialog.
		ProgressDialog dialog = progressViews.remove(context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 金币消息提示：恭喜获得N金币
	 */
	public static void showMessageAlert(Context context, String gold) {
		// The gold text fills the placeholder in the message resource; the OK button only closes
		// the alert.
		new AlertDialog.Builder(context)
				.setTitle(R.string.gold_message_title)
				.setMessage(context.getString(R.string.gold_message_content, gold))
				.setPositiveButton(R.string.gold_ok, null)
				.show();
	}
}
