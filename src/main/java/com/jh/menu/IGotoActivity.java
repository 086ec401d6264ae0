package com.jh.menu;

import android.content.Context;

/**
 * Entry point of a menu item named by its class tag; DefaultMenuClickHandler calls viewActivity
 * by reflection.
 */
public interface IGotoActivity {

	void viewActivity(Context context);
}
