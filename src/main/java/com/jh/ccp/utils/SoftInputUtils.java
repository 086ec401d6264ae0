/*
 * Hides the soft keyboard using the window token of the Activity's focused view; a non-Activity
 * context or no focused view does nothing.
 */
package com.jh.ccp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘。
 */
public class SoftInputUtils {

	/** 隐藏context（Activity）当前焦点的软键盘 */
	public static void hideSoftInputMethod(Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flags 0 means no restriction on which kind of keyboard display gets hidden.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
