/*
 * Stand-in for the maker's contacts component MessageHandlerUtil: there are no contacts messages
 * here, so registering does nothing.
 */
package com.jh.contact.util;

import android.content.Context;

public class MessageHandlerUtil {

	private static MessageHandlerUtil instance;

	public static synchronized MessageHandlerUtil getInstance() {
		if (instance == null) {
			instance = new MessageHandlerUtil();
		}
		return instance;
	}

	public void registerHandler(Context context) {
	}

	public void unregisterHandler(Context context) {
	}
}
