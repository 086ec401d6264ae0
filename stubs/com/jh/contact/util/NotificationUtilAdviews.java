/*
 * Stand-in for the maker's ad component NotificationUtilAdviews: keeps the market screen; it posts
 * no notifications, so the notification icon is not kept.
 */
package com.jh.contact.util;

public class NotificationUtilAdviews {

	public static Class<?> marketMainActivity;

	private static NotificationUtilAdviews instance;

	public static synchronized NotificationUtilAdviews getInstance() {
		if (instance == null) {
			instance = new NotificationUtilAdviews();
		}
		return instance;
	}

	public void setNotificationIcon(int resId) {
	}
}
