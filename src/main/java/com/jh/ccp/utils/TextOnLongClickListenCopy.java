/*
 * Copies a view's String tag to the clipboard on a long press and shows a short toast to confirm
 * it.
 */
package com.jh.ccp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.jh.app.util.BaseToastV;
import com.jh.ccp.R;

/**
 * 长按复制：把View的tag（文字）复制到剪贴板。
 */
public class TextOnLongClickListenCopy implements View.OnLongClickListener {

	private Context context;

	public TextOnLongClickListenCopy(Context context) {
		this.context = context;
	}

	@Override
	public boolean onLongClick(View v) {
		Object tag = v.getTag();
		if (!(tag instanceof String)) {
			// Returning false leaves the long press unconsumed when the tag is missing or is not a
			// String.
			return false;
		}
		ClipboardManager manager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label is null; only the text is used.
		manager.setPrimaryClip(ClipData.newPlainText(null, (String) tag));
		BaseToastV.getInstance(context).showToastShort(
				context.getString(R.string.str_copied_to_the_clipboard));
		return true;
	}
}
