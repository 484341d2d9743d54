/*
 * Empties the internal cache directory by walking it depth first.
 */
package com.valvadex.wedoli.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache.
 */
public class CacheCleanManager {

	/** Deletes everything under the app's internal cache directory. */
	public static void cleanInternalCache(Context context) {
		deleteChildren(context.getCacheDir());
	}

	private static void deleteChildren(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Contents go first because a directory can only be deleted once it is empty; the
				// cache directory itself is kept, and a failed delete is ignored.
				deleteChildren(f);
			}
			f.delete();
		}
	}
}
