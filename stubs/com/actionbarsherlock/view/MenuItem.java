/*
 * Stand-in for ActionBarSherlock's MenuItem: one options-menu item; backed by the platform item
 * (com.actionbarsherlock.internal.MenuItemWrapper).
 */
package com.actionbarsherlock.view;

import android.view.View;

public interface MenuItem {

	int getItemId();

	MenuItem setVisible(boolean visible);

	MenuItem setIcon(int iconRes);

	MenuItem setEnabled(boolean enabled);

	View getActionView();
}
