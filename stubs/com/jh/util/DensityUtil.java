/*
 * Stand-in for the maker's framework class DensityUtil: dp to pixels on the device's density.
 */
package com.jh.util;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
