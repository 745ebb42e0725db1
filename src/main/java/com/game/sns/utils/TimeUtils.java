/*
 * Turns a seconds timestamp into the text for a list row, choosing relative or formatted output by
 * the time's age and its calendar year and day.
 */
package com.game.sns.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	// 非今年的时间格式
	public static final String sYearFormat24 = "yyyy-MM-dd HH:mm";

	/**
	 * Friendly time for a list row; ctime is in seconds. Recent times are relative, times of
	 * today and this year are short, older ones use yearFormat.
	 */
	public static String getListTime(String ctime, String yearFormat) {
		long time;
		try {
			// Non-numeric input is returned as given, and null input as "".
			time = Long.parseLong(ctime.trim()) * 1000L;
		} catch (Exception e) {
			return ctime == null ? "" : ctime;
		}
		long diff = System.currentTimeMillis() - time;
		// A future time has a negative diff and so also shows as just now.
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			// Whole minutes, truncated: a diff of 150000 ms gives "2分钟前".
			return diff / (60 * 1000L) + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String format;
		// A different year uses yearFormat; the same day of the year means today; any other day
		// this year shows month and day.
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			format = yearFormat;
		} else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			format = "今天 HH:mm";
		} else {
			format = "MM-dd HH:mm";
		}
		return new SimpleDateFormat(format).format(new Date(time));
	}
}
