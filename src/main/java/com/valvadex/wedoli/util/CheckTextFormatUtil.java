/*
 * Each check returns false for null and runs one precompiled pattern; the mobile and email checks
 * trim the text and must match all of it, while the tag check only needs a match somewhere.
 */
package com.valvadex.wedoli.util;

import java.util.regex.Pattern;

/**
 * Format checks for user input.
 */
public class CheckTextFormatUtil {

	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern HTML_TAG = Pattern.compile("</?[A-Za-z][A-Za-z0-9]*(\\s[^<>]*)?/?>");

	/** True for an 11-digit mobile number starting with 1. */
	public static boolean isMobile(String text) {
		return text != null && MOBILE.matcher(text.trim()).matches();
	}

	public static boolean checkEmail(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	/** True when the text contains an HTML tag. */
	public static boolean checkHtmlTag(String text) {
		return text != null && HTML_TAG.matcher(text).find();
	}
}
