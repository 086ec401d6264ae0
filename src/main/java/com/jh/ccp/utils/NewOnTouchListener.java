/*
 * Touch listener for TextViews that finds the ClickableSpan under the finger and fires it when the
 * finger lifts. It consumes only touches that land on a link.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 点击TextView文字中的链接（ClickableSpan）时打开它；没点在链接上时返回false，由外层处理。
 */
public class NewOnTouchListener implements View.OnTouchListener {

	private Context context;

	public NewOnTouchListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (!(v instanceof TextView)
				|| (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)) {
			// Only DOWN and UP are handled; moves and cancels pass through.
			return false;
		}
		TextView widget = (TextView) v;
		CharSequence text = widget.getText();
		Layout layout = widget.getLayout();
		if (!(text instanceof Spanned) || layout == null) {
			return false;
		}
		// Converts view coordinates to layout coordinates by removing padding and adding scroll.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
		if (links.length == 0) {
			return false;
		}
		// DOWN is consumed too, so the matching UP reaches this listener; the click fires only on
		// UP.
		if (action == MotionEvent.ACTION_UP) {
			links[0].onClick(widget);
		}
		return true;
	}
}
