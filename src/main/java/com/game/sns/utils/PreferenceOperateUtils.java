/*
 * Wraps one private SharedPreferences file named by the caller, offering string reads with a
 * default and string writes.
 */
package com.game.sns.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file, named by the caller.
 */
public class PreferenceOperateUtils {

	private SharedPreferences sp;

	public PreferenceOperateUtils(Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit writes synchronously, so the calling thread waits until the value is stored.
		sp.edit().putString(key, value).commit();
	}
}
