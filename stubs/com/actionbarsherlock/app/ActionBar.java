/*
 * Stand-in for ActionBarSherlock's ActionBar: a thin, null-safe wrapper over the platform action
 * bar of an activity. Without a platform bar, a custom view is still inflated and kept.
 */
package com.actionbarsherlock.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * In this stub ActionBar is a concrete class built straight from an activity, unlike
 * ActionBarSherlock, where it is abstract and an activity hands it out through
 * getSupportActionBar.
 */
public class ActionBar {

	private final Activity activity;
	private View customView;

	public ActionBar(Activity activity) {
		this.activity = activity;
	}

	private android.app.ActionBar bar() {
		return activity.getActionBar();
	}

	public void setTitle(CharSequence title) {
		if (bar() != null) {
			bar().setTitle(title);
		}
	}

	public void setCustomView(int resId) {
		customView = LayoutInflater.from(activity).inflate(resId, null);
		if (bar() != null) {
			bar().setCustomView(customView);
		}
	}

	public View getCustomView() {
		if (bar() != null && bar().getCustomView() != null) {
			return bar().getCustomView();
		}
		return customView;
	}

	public void setDisplayHomeAsUpEnabled(boolean enabled) {
		if (bar() != null) {
			bar().setDisplayHomeAsUpEnabled(enabled);
		}
	}

	public void setDisplayUseLogoEnabled(boolean enabled) {
		if (bar() != null) {
			bar().setDisplayUseLogoEnabled(enabled);
		}
	}

	public void setDisplayShowHomeEnabled(boolean enabled) {
		if (bar() != null) {
			bar().setDisplayShowHomeEnabled(enabled);
		}
	}

	public void setDisplayShowCustomEnabled(boolean enabled) {
		if (bar() != null) {
			bar().setDisplayShowCustomEnabled(enabled);
		}
	}

	public void setDisplayShowTitleEnabled(boolean enabled) {
		if (bar() != null) {
			bar().setDisplayShowTitleEnabled(enabled);
		}
	}
}
