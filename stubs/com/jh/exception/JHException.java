/*
 * Stand-in for the maker's framework class JHException: the checked exception that tasks and
 * web calls throw; its message reaches BaseTask.fail(String).
 */
package com.jh.exception;

public class JHException extends Exception {

	private static final long serialVersionUID = 1L;

	public JHException(String msg) {
		super(msg);
	}

	public JHException(Throwable cause) {
		super(cause);
	}
}
