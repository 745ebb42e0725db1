/*
 * Resolves a color resource id through the application's resources, so callers need no Context.
 */
package com.game.sns.utils;

import com.game.sns.GameApplication;

public class Utilities {

	public static int getColor(int colorResId) {
		return GameApplication.getInstance().getResources().getColor(colorResId);
	}
}
