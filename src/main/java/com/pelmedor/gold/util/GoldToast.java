/*
 * App-wide singleton that shows a centered toast with the gained gold count from a custom layout.
 * Each display is posted to the main looper, so it can be called from any thread.
 */
package com.pelmedor.gold.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedor.gold.R;

/**
 * 获得金币时的提示："+N 金币"。可在任意线程调用（网页js接口线程），显示时切回主线程
 */
public class GoldToast {
	private static GoldToast instance;
	private Context context;
	/**
	 * Bound to the main looper, so toasts are built on the UI thread even when setGoldNum is
	 * called from a JavaScript interface thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private GoldToast(Context context) {
		// Keeps only the application context, so the singleton never holds an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * synchronized so callers racing on first use still share one instance; the first caller's
	 * context is the one kept.
	 */
	public static synchronized GoldToast getInstance(Context context) {
		if (instance == null) {
			instance = new GoldToast(context);
		}
		return instance;
	}

	/**
	 * 显示获得的金币数
	 */
	public void setGoldNum(final int goldNum) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Each call inflates a new view and toast, so rapid calls queue one toast per
				// call.
				View view = LayoutInflater.from(context).inflate(R.layout.gold_toast, null);
				TextView num = (TextView) view.findViewById(R.id.gold_toast_num);
				num.setText(context.getString(R.string.gold_toast_num, goldNum));
				Toast toast = new Toast(context);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(view);
				toast.show();
			}
		});
	}
}
