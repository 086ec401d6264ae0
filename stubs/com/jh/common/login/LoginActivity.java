/*
 * Stand-in for the maker's framework class LoginActivity (the framework's sign-in screen): it
 * opens the app's own sign-in screen, com.jh.ccp.activity.LoginActivity, and closes.
 */
package com.jh.common.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		intent.setClassName(this, "com.jh.ccp.activity.LoginActivity");
		startActivity(intent);
		finish();
	}
}
