/*
 * Stand-in for ActionBarSherlock's SearchView: Android's own SearchView with the Sherlock
 * listener type.
 */
package com.actionbarsherlock.widget;

import android.content.Context;

/**
 * Extends the platform SearchView, unlike ActionBarSherlock, whose SearchView is a LinearLayout
 * backport.
 */
public class SearchView extends android.widget.SearchView {

	public interface OnQueryTextListener {
		boolean onQueryTextSubmit(String query);

		boolean onQueryTextChange(String newText);
	}

	public SearchView(Context context) {
		super(context);
	}

	public void setOnQueryTextListener(final OnQueryTextListener listener) {
		setOnQueryTextListener(listener == null ? null : new android.widget.SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return listener.onQueryTextSubmit(query);
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return listener.onQueryTextChange(newText);
			}
		});
	}
}
