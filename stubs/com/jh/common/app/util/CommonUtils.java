/*
 * Stand-in for the maker's framework class CommonUtils: dp to pixels on the device's density.
 */
package com.jh.common.app.util;

import android.content.Context;

public class CommonUtils {

	public static int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
