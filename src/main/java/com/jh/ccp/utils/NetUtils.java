package com.jh.ccp.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络与锁屏状态。
 */
public class NetUtils {

	/** 是否有已连接的网络 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 是否处于锁屏状态 */
	public static boolean isKeyguard(Context context) {
		KeyguardManager manager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		return manager.isKeyguardLocked();
	}
}
