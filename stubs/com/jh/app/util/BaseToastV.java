/*
 * Stand-in for the maker's framework class BaseToastV: shows a short Toast; callable from any
 * thread, the Toast is posted to the main Looper.
 */
package com.jh.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class BaseToastV {

	private static BaseToastV instance;
	private final Context context;

	private BaseToastV(Context context) {
		this.context = context;
	}

	public static synchronized BaseToastV getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new BaseToastV(app);
		}
		return instance;
	}

	public void showToastShort(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
