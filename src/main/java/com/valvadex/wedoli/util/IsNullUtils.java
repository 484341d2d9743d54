/*
 * Treats null, whitespace-only text and the literal text null, even when padded with spaces, as
 * empty.
 */
package com.valvadex.wedoli.util;

/**
 * Empty-text check.
 */
public class IsNullUtils {

	/** True for null, blank text and the text "null" (what JSON getString gives for a null). */
	public static boolean isNull(String text) {
		return text == null || text.trim().length() == 0 || "null".equals(text.trim());
	}
}
