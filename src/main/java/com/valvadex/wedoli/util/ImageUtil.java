/*
 * Turns a bitmap or a picture file into a JPEG file held under a size limit by stepping the
 * quality down, and also copies a content Uri into a file and decodes files into bitmaps. The
 * path-based compress decodes the file with getBitmap, hands the bitmap to the bitmap-based
 * compress, and only deletes the source after that write has succeeded. A failed decode or write
 * throws before the deletion, so the source stays in place.
 */
package com.valvadex.wedoli.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads pictures and writes them as JPEG files no larger than a given size.
 */
public class ImageUtil {

	/**
	 * Writes the bitmap to outPath as a JPEG, lowering the quality until it fits in maxSizeKB
	 * (or the lowest quality is reached).
	 */
	public static void compressAndGenImage(Bitmap image, String outPath, int maxSizeKB) throws IOException {
		if (image == null) {
			throw new IOException("no image to compress");
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		// Quality drops by 10 from 100 and never goes below 10, so at most ten encodings are tried
		// and the result can still exceed maxSizeKB. os.size()/1024 is integer division, so 1.9 KB
		// counts as 1 KB.
		while (os.size() / 1024 > maxSizeKB && quality > 10) {
			// Drops the previous encoding so that only the last one is written out.
			os.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		}
		File out = new File(outPath);
		File dir = out.getParentFile();
		if (dir != null && !dir.exists()) {
			// The result of mkdirs is not checked; if the folder is still missing, the
			// FileOutputStream below throws.
			dir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(out);
		try {
			os.writeTo(fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * Compresses the picture at inPath into outPath (which may be the same file); deletes the
	 * source afterwards when asked and it is another file.
	 */
	public static void compressAndGenImage(String inPath, String outPath, int maxSizeKB, boolean deleteSource)
			throws IOException {
		Bitmap bitmap = getBitmap(inPath);
		if (bitmap == null) {
			throw new IOException("cannot read image " + inPath);
		}
		compressAndGenImage(bitmap, outPath, maxSizeKB);
		// Both paths are made absolute before comparing, so compressing a file in place never
		// deletes the only copy.
		if (deleteSource && !new File(inPath).getAbsolutePath().equals(new File(outPath).getAbsolutePath())) {
			new File(inPath).delete();
		}
	}

	/** Copies a picked picture (a content Uri) into the file; the file, or null when it cannot be read. */
	public static File copyToFile(Context context, Uri uri, File file) {
		try {
			// Any failure, including a null stream from openInputStream, lands in the catch and
			// gives null.
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decodes the picture file, or null when it cannot be read. */
	public static Bitmap getBitmap(String path) {
		if (path == null) {
			return null;
		}
		// decodeFile returns null for a missing or non-image file and decodes at full size.
		return BitmapFactory.decodeFile(path);
	}
}
