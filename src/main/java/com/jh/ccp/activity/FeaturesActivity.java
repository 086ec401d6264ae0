/*
 * Shows a static page describing the app's features; the up button closes it.
 */
package com.jh.ccp.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;

/**
 * 功能介绍（静态说明）
 */
public class FeaturesActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_function_features));
		setContentView(R.layout.activity_features);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Returning true marks the home click as handled.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
