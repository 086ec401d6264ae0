/*
 * Stand-in for the maker's framework class SocketException (message-center client).
 */
package com.jh.common.messagecenter.protocal;

/**
 * Unchecked; thrown when a message-center packet cannot be built or sent.
 */
public class SocketException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SocketException(String message) {
		super(message);
	}
}
