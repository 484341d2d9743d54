package com.valvadex.wedoli.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
		while (os.size() / 1024 > maxSizeKB && quality > 10) {
			os.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		}
		File out = new File(outPath);
		File dir = out.getParentFile();
		if (dir != null && !dir.exists()) {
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
		if (deleteSource && !new File(inPath).getAbsolutePath().equals(new File(outPath).getAbsolutePath())) {
			new File(inPath).delete();
		}
	}

	/** Decodes the picture file, or null when it cannot be read. */
	public static Bitmap getBitmap(String path) {
		if (path == null) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
