// Base64 encoding, handed on to android.util.Base64.
package com.pellevel.util;

public class Base64 {

	/**
	 * flags同android.util.Base64, 0为DEFAULT
	 */
	public static String encodeToString(byte[] input, int flags) {
		// Passes input and flags through unchanged, so the output matches android.util.Base64 for
		// the same flags.
		return android.util.Base64.encodeToString(input, flags);
	}
}
