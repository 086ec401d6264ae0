/*
 * Stand-in for ActionBarSherlock's internal menu wrapper: a Sherlock Menu over a platform Menu.
 */
package com.actionbarsherlock.internal;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class MenuWrapper implements Menu {

	private final android.view.Menu menu;

	public MenuWrapper(android.view.Menu menu) {
		this.menu = menu;
	}

	public android.view.Menu unwrap() {
		return menu;
	}

	@Override
	public MenuItem findItem(int id) {
		android.view.MenuItem item = menu.findItem(id);
		return item == null ? null : new MenuItemWrapper(item);
	}
}
