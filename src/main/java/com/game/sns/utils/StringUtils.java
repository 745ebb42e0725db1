/*
 * Static string checks: emptiness, an email shape, password validation and feedback validation,
 * the last two returning numeric codes.
 */
package com.game.sns.utils;

import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Requires a local part, an @ and a domain with at least one dot-separated label after its
	 * first, so a domain without a dot is rejected.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// 密码只允许字母、数字和下划线
	private static final Pattern PWD_CHARS = Pattern.compile("^[A-Za-z0-9_]+$");
	// 反馈内容中不允许出现的字符
	private static final String ILLEGAL_CHARS = "<>\\'\"";

	/**
	 * null or "" only; callers trim themselves where they want to.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 0 = ok, 1 = length outside 6-16, 2 = disallowed characters.
	 */
	public static int checkPwd(String pwd) {
		// Length is checked first, so a short password with bad characters reports 1; pwd must not
		// be null.
		if (pwd.length() < 6 || pwd.length() > 16) {
			return 1;
		}
		if (!PWD_CHARS.matcher(pwd).matches()) {
			return 2;
		}
		return 0;
	}

	/**
	 * 2 = the text holds an illegal character, 0 = ok.
	 */
	public static int checkInfo(String info) {
		for (int i = 0; i < info.length(); i++) {
			// Any one of the five characters in ILLEGAL_CHARS ends the scan with 2.
			if (ILLEGAL_CHARS.indexOf(info.charAt(i)) >= 0) {
				return 2;
			}
		}
		return 0;
	}
}
