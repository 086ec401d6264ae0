/*
 * Stand-in for the maker's framework class ShareAppIdServiceFromServer: would fetch the share
 * SDK app ids; there is no share SDK here, so it does nothing.
 */
package com.jh.common.share.webservice;

import android.content.Context;

public class ShareAppIdServiceFromServer {

	public static void getShareAppId(Context context) {
	}
}
