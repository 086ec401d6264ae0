/*
 * Stand-in for the maker's framework class FileCacheDB: records which local file holds a
 * downloaded url (kept in SharedPreferences).
 */
package com.jh.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class FileCacheDB {

	private static FileCacheDB instance;

	public static synchronized FileCacheDB getInstance(Context context) {
		if (instance == null) {
			instance = new FileCacheDB();
		}
		return instance;
	}

	public void insertPic(Context context, String url, String localPath) {
		prefs(context).edit().putString(url, localPath).commit();
	}

	/** The recorded local file of the url, or null. */
	String getPic(Context context, String url) {
		return prefs(context).getString(url, null);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jh_file_cache", Context.MODE_PRIVATE);
	}
}
