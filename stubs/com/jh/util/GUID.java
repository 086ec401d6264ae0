/*
 * Stand-in for the maker's framework class GUID: a new unique id.
 */
package com.jh.util;

import java.util.UUID;

public class GUID {

	public static String getGUID() {
		return UUID.randomUUID().toString();
	}
}
