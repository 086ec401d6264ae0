/*
 * Stand-in for the maker's contacts component ContactDetailActivity: there is no contacts
 * component here, so startActivity opens nothing.
 */
package com.jh.contact;

import android.app.Activity;
import android.content.Context;

public class ContactDetailActivity extends Activity {

	/** The market screen the contacts component returns to. */
	public static Class<?> marketMainActivity;

	public static void startActivity(Context context, String id, String name) {
	}
}
