/*
 * Stand-in for the maker's market component PushMessageHandler: there are no market pushes here,
 * so registering does nothing.
 */
package com.jh.market.callback;

import android.content.Context;

public class PushMessageHandler {

	private static PushMessageHandler instance;

	public static synchronized PushMessageHandler getInstance() {
		if (instance == null) {
			instance = new PushMessageHandler();
		}
		return instance;
	}

	public void registerPushMessage(Context context) {
	}

	public void unregisterPushMessage(Context context) {
	}
}
