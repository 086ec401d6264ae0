/*
 * Measures the grid against an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size a
 * MeasureSpec can hold, so it takes the full height of all its rows and ignores the height its
 * parent offers.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部行的GridView，用在ScrollView和列表项里。
 */
public class GridViewShowAll extends GridView {

	public GridViewShowAll(Context context) {
		super(context);
	}

	public GridViewShowAll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewShowAll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
