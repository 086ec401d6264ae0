/*
 * Stand-in for the maker's framework view CheckUpdateView (the update check of the about
 * screen): no update service is available here, so a tap tells that this is the latest version.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class CheckUpdateView extends LinearLayout {

	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(getContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
		}
	};

	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(onClickListener);
	}
}
