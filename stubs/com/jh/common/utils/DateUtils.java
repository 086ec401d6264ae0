/*
 * Stand-in for the maker's framework class DateUtils: parses a date text with a pattern,
 * "yyyy-MM-dd HH:mm:ss" when the pattern is null (a trailing ".SSS" is ignored then).
 */
package com.jh.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * @return the date, or null if the text does not parse
	 */
	public static Date dealString2Date(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
