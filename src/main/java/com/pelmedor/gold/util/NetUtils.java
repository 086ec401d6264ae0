/*
 * Thin wrapper that asks NetworkUtils whether a network is available for the given context.
 */
package com.pelmedor.gold.util;

import android.content.Context;

import com.jh.net.NetworkUtils;

/**
 * 网络状态工具
 */
public class NetUtils {

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
