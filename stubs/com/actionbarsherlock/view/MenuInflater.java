/*
 * Stand-in for ActionBarSherlock's MenuInflater: inflates a menu resource into the platform menu
 * behind a Sherlock Menu.
 */
package com.actionbarsherlock.view;

import android.app.Activity;

import com.actionbarsherlock.internal.MenuWrapper;

public class MenuInflater {

	private final Activity activity;

	public MenuInflater(Activity activity) {
		this.activity = activity;
	}

	public void inflate(int menuRes, Menu menu) {
		activity.getMenuInflater().inflate(menuRes, ((MenuWrapper) menu).unwrap());
	}
}
