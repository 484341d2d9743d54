/*
 * Reads all pixels into an array, runs a horizontal box pass into a second array and a vertical
 * pass back, twice, then writes the pixels into the bitmap. Each pass keeps running channel sums
 * over a sliding window, so the cost per pixel does not grow with the radius.
 */
package com.valvadex.wedoli.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur (one horizontal and one vertical pass, done twice).
 */
public class FastBlur {

	/**
	 * Returns the blurred picture. With reuse the given bitmap is blurred in place when it is
	 * mutable; otherwise a copy is blurred. A radius below 1 returns the picture unchanged.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean reuse) {
		Bitmap bitmap;
		if (reuse && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			// The copy is made before the radius check, so without reuse even radius 0 returns a
			// new bitmap.
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1 || bitmap == null) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w == 0 || h == 0) {
			return bitmap;
		}
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// After each pair of passes the result is back in pix, which is the array written out.
		for (int pass = 0; pass < 2; pass++) {
			boxPass(pix, tmp, w, h, radius, true);
			boxPass(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Averages each pixel with its neighbours within radius along one direction. */
	private static void boxPass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			long a = 0, red = 0, g = 0, b = 0;
			int count = 0;
			// window [i - r, i + r], clamped to the line
			for (int k = 0; k <= Math.min(r, len - 1); k++) {
				int p = src[index(line, k, w, horizontal)];
				// Alpha uses an unsigned shift so that it stays in 0..255.
				a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
				count++;
			}
			for (int i = 0; i < len; i++) {
				dst[index(line, i, w, horizontal)] = ((int) (a / count) << 24) | ((int) (red / count) << 16)
						| ((int) (g / count) << 8) | (int) (b / count);
				// Drop the pixel leaving the window on the left, then add the one entering on the
				// right, so the sums are ready for i + 1.
				int out = i - r;
				if (out >= 0) {
					int p = src[index(line, out, w, horizontal)];
					a -= p >>> 24; red -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
					count--;
				}
				int in = i + r + 1;
				if (in < len) {
					int p = src[index(line, in, w, horizontal)];
					a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
					count++;
				}
			}
		}
	}

	private static int index(int line, int pos, int w, boolean horizontal) {
		return horizontal ? line * w + pos : pos * w + line;
	}
}
