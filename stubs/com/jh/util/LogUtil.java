/*
 * Stand-in for the maker's framework class LogUtil: prints a debug line to the log.
 */
package com.jh.util;

import android.util.Log;

public class LogUtil {

	public static void println(String msg) {
		Log.d("LogUtil", String.valueOf(msg));
	}
}
