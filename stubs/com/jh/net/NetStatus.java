/*
 * Stand-in for the maker's framework class NetStatus: whether an active network is connected
 * (NetworkUtils answers).
 */
package com.jh.net;

import android.content.Context;

public class NetStatus {

	public static boolean hasNet(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
