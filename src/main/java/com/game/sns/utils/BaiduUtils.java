/*
 * Reads one string from the manifest's application meta-data through the PackageManager; a missing
 * meta-data bundle, a missing key or a failed package lookup all give null.
 */
package com.game.sns.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class BaiduUtils {

	/**
	 * A meta-data value of the manifest's application element, null if missing.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// Bundle.getString also gives null when the value under metaKey is not a string.
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logExcpetion(e);
		}
		return null;
	}
}
