/*
 * Stand-in for the maker's contacts component SquareMessageHandler: keeps the square-message
 * observers; there are no square messages here to hand them.
 */
package com.jh.contact.util;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SquareMessageHandler {

	private static SquareMessageHandler instance;
	private final List<DefaultSquareMsgObserver> observers = new CopyOnWriteArrayList<DefaultSquareMsgObserver>();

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
		observers.add(observer);
	}

	public void clearAllObserver() {
		observers.clear();
	}
}
