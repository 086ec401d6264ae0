/*
 * Stand-in for the maker's framework class BaseCollectActivity: the usage-statistics activity
 * base between com.jh.app.util.BaseActivity and the app's screens. The stand-in collects nothing;
 * it adds showToast(String).
 */
package com.jh.common.collect;

import android.widget.Toast;

import com.jh.app.util.BaseActivity;

public class BaseCollectActivity extends BaseActivity {

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
