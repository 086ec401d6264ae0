/*
 * Stand-in for the maker's ad component AdvertiseSetting: takes the home screen's class name, which
 * nothing here needs.
 */
package com.jh.contact.util;

import android.content.Context;

public class AdvertiseSetting {

	private static AdvertiseSetting instance;

	public static synchronized AdvertiseSetting getInstance(Context context) {
		if (instance == null) {
			instance = new AdvertiseSetting();
		}
		return instance;
	}

	public void setHomePaper(String activityClassName) {
	}
}
