/*
 * Stand-in for ActionBarSherlock's Menu: the options menu as the screens see it; backed by the
 * platform menu (com.actionbarsherlock.internal.MenuWrapper).
 */
package com.actionbarsherlock.view;

public interface Menu {

	MenuItem findItem(int id);
}
