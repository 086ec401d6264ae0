/*
 * Formats dates and durations for display using the default calendar and time zone.
 */
package com.jh.ccp.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间的显示格式。
 */
public class TimeUtils {

	/**
	 * 今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd HH:mm"；null为""。
	 */
	public static String formatDateTime(Date date, Context context) {
		if (date == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTime(date);
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		// Any other year, earlier or later, gets the full date.
		if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
		}
		// Day-of-year is only compared within the same year, so 31 Dec seen on 1 Jan takes the
		// full-date branch above. A later day this year gives a negative value and the MM-dd
		// format.
		int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return hm;
		} else if (days == 1) {
			return "昨天 " + hm;
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/** 秒数显示为"mm:ss"，一小时以上为"h:mm:ss" */
	public static String formatTime(int secs) {
		// Examples: 65 gives 01:05, and 3725 gives 1:02:05.
		int hours = secs / 3600;
		int minutes = secs % 3600 / 60;
		int seconds = secs % 60;
		if (hours > 0) {
			return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
	}

	/** 两个时间相差的分钟数 */
	public static long getTimeDifference(Date now, Date previous) {
		// The order of the arguments does not matter; the result is whole minutes, truncated, so
		// 150000 ms gives 2.
		return Math.abs(now.getTime() - previous.getTime()) / (60 * 1000);
	}
}
