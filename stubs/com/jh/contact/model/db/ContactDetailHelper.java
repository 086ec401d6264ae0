/*
 * Stand-in for the maker's contacts component ContactDetailHelper: no contacts store here;
 * updateAllState does nothing.
 */
package com.jh.contact.model.db;

import android.content.Context;

public class ContactDetailHelper {

	private static ContactDetailHelper instance;

	public static synchronized ContactDetailHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ContactDetailHelper();
		}
		return instance;
	}

	public void updateAllState() {
	}
}
