/*
 * Stand-in for the maker's ad component AdvertiseSetting: keeps the home screen's class name.
 */
package com.jh.contact.util;

import android.content.Context;

public class AdvertiseSetting {

	private static AdvertiseSetting instance;
	private String homePaper;

	public static synchronized AdvertiseSetting getInstance(Context context) {
		if (instance == null) {
			instance = new AdvertiseSetting();
		}
		return instance;
	}

	public void setHomePaper(String activityClassName) {
		this.homePaper = activityClassName;
	}
}
