/*
 * Stand-in for the maker's framework interface DoAfterLogout: called once a logout has ended
 * the session.
 */
package com.jh.common.login;

public interface DoAfterLogout {

	void doAfterLogout();
}
