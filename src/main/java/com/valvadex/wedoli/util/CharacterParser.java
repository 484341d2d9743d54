/*
 * Replaces each GB2312 level-1 character with a lower-case letter and keeps everything else;
 * getSelling walks the text, while initial encodes one char and searches STARTS from the end.
 */
package com.valvadex.wedoli.util;

import java.io.UnsupportedEncodingException;

/**
 * Spells Chinese text by pinyin initials. Level-1 GB2312 characters are ordered by pinyin, so the
 * code at which each initial letter starts tells a character's initial. Other characters are
 * kept as they are.
 */
public class CharacterParser {

	/** First GB2312 code of each initial letter (I, U and V start no syllable). */
	private static final int[] STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
			0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
			0xCEF4, 0xD1B9, 0xD4D1 };
	/**
	 * LETTERS[i] is the initial for codes from STARTS[i] up to the next start, so the two arrays
	 * must keep the same length and order.
	 */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n',
			'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };
	/** End (exclusive) of the level-1 characters. */
	private static final int LEVEL1_END = 0xD7FA;

	private static CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	/** The text with each Chinese character replaced by its lower-case pinyin initial. */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// ASCII, Latin letters included, keeps its case, so "Ab" stays "Ab".
			if (c < 0x80) {
				sb.append(c);
			} else {
				char letter = initial(c);
				sb.append(letter != 0 ? letter : c);
			}
		}
		return sb.toString();
	}

	private static char initial(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		// Anything that does not encode to exactly two bytes gets no initial and is kept as it is.
		if (bytes.length != 2) {
			return 0;
		}
		// Each byte is masked to 0..255 because Java bytes are signed, and the high byte goes
		// first.
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		if (code < STARTS[0] || code >= LEVEL1_END) {
			return 0;
		}
		// The search from the end returns the last start not above the code; for example, 0xB0C4
		// is below STARTS[1], so the loop stops at i = 0 and gives 'a'.
		for (int i = STARTS.length - 1; i >= 0; i--) {
			if (code >= STARTS[i]) {
				return LETTERS[i];
			}
		}
		return 0;
	}
}
