/*
 * Static helpers that print a throwable's stack trace or write debug messages to the Android log,
 * under this class's simple name or a caller's tag.
 */
package com.game.sns.utils;

import android.util.Log;

public class Logger {

	private static final boolean ENABLED = true;

	private static final String DEFAULT_TAG = Logger.class.getSimpleName();

	public static void logExcpetion(Throwable throwable) {
		throwable.printStackTrace();
	}

	public static void debug(String message) {
		Log.d(DEFAULT_TAG, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

}
