/*
 * Vibrates once for the given time through the system Vibrator service, which needs the VIBRATE
 * permission.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 振动。
 */
public class VibratorUtil {

	/** 振动milliseconds毫秒 */
	@SuppressWarnings("deprecation")
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
