/*
 * Stand-in for the maker's contacts component SquareMessageHandler: there are no square messages
 * here, so observers are not kept.
 */
package com.jh.contact.util;

import android.content.Context;

public class SquareMessageHandler {

	private static SquareMessageHandler instance;

	public static synchronized SquareMessageHandler getInstance(Context context) {
		if (instance == null) {
			instance = new SquareMessageHandler();
		}
		return instance;
	}

	public void registerSquareMessage() {
	}

	public void unregeditSquareMessage() {
	}

	public void addObserver(DefaultSquareMsgObserver observer) {
	}

	public void clearAllObserver() {
	}
}
