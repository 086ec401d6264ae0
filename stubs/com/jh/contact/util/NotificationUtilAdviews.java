/*
 * Stand-in for the maker's ad component NotificationUtilAdviews: keeps the notification icon and
 * the market screen; it posts no notifications.
 */
package com.jh.contact.util;

public class NotificationUtilAdviews {

	public static Class<?> marketMainActivity;

	private static NotificationUtilAdviews instance;
	private int notificationIcon;

	public static synchronized NotificationUtilAdviews getInstance() {
		if (instance == null) {
			instance = new NotificationUtilAdviews();
		}
		return instance;
	}

	public void setNotificationIcon(int resId) {
		this.notificationIcon = resId;
	}
}
