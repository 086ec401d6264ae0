/*
 * Thin wrappers that report network availability, through NetworkUtils, and whether the lock
 * screen is showing.
 */
package com.jh.ccp.utils;

import android.app.KeyguardManager;
import android.content.Context;

import com.jh.net.NetworkUtils;

/**
 * 网络与锁屏状态。
 */
public class NetUtils {

	/** 是否有已连接的网络 */
	public static boolean isNetworkConnected(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	/** 是否处于锁屏状态 */
	public static boolean isKeyguard(Context context) {
		KeyguardManager manager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// Asks KeyguardManager whether the keyguard is currently locked.
		return manager.isKeyguardLocked();
	}
}
