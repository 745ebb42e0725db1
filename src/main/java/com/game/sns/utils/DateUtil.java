/*
 * Static helpers that format the current time, a millisecond time or a seconds timestamp with a
 * SimpleDateFormat pattern, in the default locale and time zone.
 */
package com.game.sns.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static final String dateFormatHM = "HH:mm";
	public static final String dateFormatMDHM = "MM-dd HH:mm";
	public static final String dateFormatYMDHM = "yyyy-MM-dd HH:mm";
	public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";

	public static String getCurrentDate(String format) {
		// A new formatter on every call means no formatter state is shared between threads.
		return new SimpleDateFormat(format).format(new Date());
	}

	public static String getStringByFormat(long milliseconds, String format) {
		return new SimpleDateFormat(format).format(new Date(milliseconds));
	}

	/**
	 * timestamp is in seconds, as the server sends it; an empty one gives "".
	 */
	public static String getTimeFromTimestamp(String timestamp, String format) {
		if (StringUtils.isEmpty(timestamp)) {
			return "";
		}
		try {
			// Seconds are turned into milliseconds, so "60" becomes 60000; trim allows surrounding
			// spaces, and a value that does not parse is returned unchanged.
			return getStringByFormat(Long.parseLong(timestamp.trim()) * 1000L, format);
		} catch (NumberFormatException e) {
			return timestamp;
		}
	}

	public static int getNowYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
}
