/*
 * Stand-in for the maker's framework view PullToRefreshView: a vertical layout around a list.
 * Pulling down while the list is at its top shows a header and asks the listener to refresh;
 * onHeaderRefreshComplete hides the header and keeps the update time.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullToRefreshView extends LinearLayout {

	/** Pull distance (px) that starts a refresh. */
	private static final int PULL_DISTANCE = 60;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private final TextView header;
	private OnHeaderRefreshListener listener;
	private boolean refreshing;
	private float downY;
	private CharSequence lastUpdated;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 20, 0, 20);
		header.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.listener = listener;
	}

	/** There is no footer ("load more") in this stand-in. */
	public void setNoAddMore(boolean noAddMore) {
	}

	/** There is no footer ("load more") in this stand-in. */
	public void setFootViewVisible(boolean visible) {
	}

	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		this.lastUpdated = lastUpdated;
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			return !refreshing && ev.getY() - downY > PULL_DISTANCE && listAtTop();
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			refreshing = true;
			header.setText(lastUpdated == null ? "正在刷新..." : "正在刷新...\n最后更新: " + lastUpdated);
			header.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onHeaderRefresh(this);
			}
		}
		return true;
	}

	private boolean listAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AbsListView) {
				AbsListView list = (AbsListView) child;
				return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
						&& list.getChildAt(0).getTop() >= list.getPaddingTop());
			}
		}
		return true;
	}
}
