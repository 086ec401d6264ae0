/*
 * Static helpers for the chat screen; only isFastDoubleClick keeps state, namely the time of the
 * previous call.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 聊天界面用到的小工具。
 */
public class CCPUtil {

	/** 连续两次点击的最短间隔（毫秒） */
	private static final long DOUBLE_CLICK_TIME = 500;

	private static long lastClickTime;

	/** 隐藏软键盘 */
	public static void hideSoftInputMethod(Context context) {
		SoftInputUtils.hideSoftInputMethod(context);
	}

	/** 距上次点击不到500毫秒时为true */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < DOUBLE_CLICK_TIME;
		// Updated on every call, fast or not: calls at 0, 300 and 700 ms make both later calls
		// fast, being 300 and 400 ms apart.
		lastClickTime = time;
		return fast;
	}

	/** 用系统播放器播放视频文件 */
	public static void playVideo(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
		context.startActivity(intent);
	}
}
