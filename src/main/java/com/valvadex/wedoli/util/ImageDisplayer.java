/*
 * Shows a local picture in an ImageView through the shared Universal Image Loader instance, using
 * the thumbnail path when it is set and the source path otherwise.
 */
package com.valvadex.wedoli.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示本地图片：有缩略图时显示缩略图，否则显示原图。
 */
public class ImageDisplayer {

	private static ImageDisplayer instance;

	private ImageDisplayer() {
	}

	/**
	 * The context is ignored; every caller gets the same lazily made instance, and synchronized
	 * keeps two threads from each creating one.
	 */
	public static synchronized ImageDisplayer getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDisplayer();
		}
		return instance;
	}

	public void displayBmp(ImageView imageView, String thumbnailPath, String sourcePath) {
		String path = TextUtils.isEmpty(thumbnailPath) ? sourcePath : thumbnailPath;
		if (TextUtils.isEmpty(path)) {
			// With neither path set, the view is cleared so it does not keep showing an earlier
			// picture.
			imageView.setImageDrawable(null);
			return;
		}
		ImageLoader.getInstance().displayImage("file://" + path, imageView);
	}
}
