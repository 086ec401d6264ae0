/*
 * Stand-in for the maker's framework class AccountSafeActivity (the account screen); only its
 * logout is used: it ends the session without an anonymous re-login, then calls back.
 */
package com.jh.common.login;

import android.app.Activity;
import android.content.Context;

public class AccountSafeActivity extends Activity {

	public static void logoutNoReAnonymousLogin(Context context, DoAfterLogout callback) {
		SharedPreferencesUtil.getInstance().doClearSession();
		if (callback != null) {
			callback.doAfterLogout();
		}
	}
}
