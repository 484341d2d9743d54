/*
 * Sums file sizes recursively and formats a byte count for display.
 */
package com.valvadex.wedoli.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File and folder sizes.
 */
public class FileSizeUtil {

	/** Size in bytes of a file, or of everything inside a folder; 0 for null or a missing path. */
	public static long getFileSizes(File f) throws Exception {
		if (f == null || !f.exists()) {
			return 0;
		}
		if (!f.isDirectory()) {
			return f.length();
		}
		long size = 0;
		File[] files = f.listFiles();
		// listFiles can return null, for example for an unreadable folder, and such a folder then
		// counts as 0.
		if (files != null) {
			for (File child : files) {
				size += getFileSizes(child);
			}
		}
		return size;
	}

	/** Readable size: "0 MB" for nothing, otherwise B, KB, MB or GB with two decimals. */
	public static String FormetFileSize(long size) {
		if (size <= 0) {
			return "0 MB";
		}
		DecimalFormat df = new DecimalFormat("0.00");
		// For example, 1023 gives "1023 B", 1536 gives "1.50 KB" and 3 * 1024 * 1024 gives "3.00
		// MB".
		if (size < 1024) {
			return size + " B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + " KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + " MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + " GB";
	}
}
