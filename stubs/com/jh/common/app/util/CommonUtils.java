/*
 * Stand-in for the maker's framework class CommonUtils: dp to pixels on the device's density
 * (DensityUtil answers).
 */
package com.jh.common.app.util;

import android.content.Context;

import com.jh.util.DensityUtil;

public class CommonUtils {

	public static int dp2px(Context context, float dp) {
		return DensityUtil.dip2px(context, dp);
	}
}
