/*
 * Stand-in for ActionBarSherlock's internal menu-item wrapper: a Sherlock MenuItem over a
 * platform MenuItem.
 */
package com.actionbarsherlock.internal;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;

public class MenuItemWrapper implements MenuItem {

	private final android.view.MenuItem item;

	public MenuItemWrapper(android.view.MenuItem item) {
		this.item = item;
	}

	@Override
	public int getItemId() {
		return item.getItemId();
	}

	@Override
	public MenuItem setVisible(boolean visible) {
		item.setVisible(visible);
		return this;
	}

	@Override
	public MenuItem setIcon(int iconRes) {
		item.setIcon(iconRes);
		return this;
	}

	@Override
	public MenuItem setEnabled(boolean enabled) {
		item.setEnabled(enabled);
		return this;
	}

	@Override
	public View getActionView() {
		return item.getActionView();
	}
}
