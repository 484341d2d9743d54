/*
 * Helpers that launch the gallery or the camera with startActivityForResult and then turn the
 * returned result into a Bitmap. Each launcher casts the Context to Activity, so it must be one.
 * The caller matches the request code in onActivityResult and then picks the matching Back method.
 */
package com.valvadex.wedoli.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class GetPictuUtil {
	// 从相册选图片
	public static void gallery(Context context,int PHOTO_REQUEST_GALLERY) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		((Activity) context).startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	// 照相
	public void camera(Context context,int PHOTO_REQUEST_CAREMA,File tempFile) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			File pictureFile = tempFile;
			Uri uri = Uri.fromFile(pictureFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		((Activity) context).startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
	}

	public static void camera2(Context context,int PHOTO_REQUEST_CAREMA) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		((Activity) context).startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
	}

	public static boolean hasSdcard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	// 从相册和照相界面选择图片
	public void cameraAndGallery(Context context,int PHOTO_REQUEST_CAREMAANDGALLERY) {

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		Intent choseIntent = Intent.createChooser(intent, "选择图片");
		Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The chooser lists gallery apps and adds camera capture as an extra option, so one
		// request code covers both sources.
		choseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { photoIntent });
		((Activity) context).startActivityForResult(choseIntent, PHOTO_REQUEST_CAREMAANDGALLERY);
	}

	// 图库返回的数据
	public static Bitmap BackGallery(Context context,Intent data) {
		Uri uri = data.getData();
		ContentResolver cr = context.getContentResolver();
		Bitmap bitmap = null;
		// On IOException the trace is printed and null is returned, so callers must check for
		// null.
		try {
			bitmap = MediaStore.Images.Media.getBitmap(cr, uri);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 照相返回的数据

	public static Bitmap BackCamera(String filePath) {
		Bitmap bitmap = ImageUtil.getBitmap(filePath);
		return bitmap;
	}

	public static Bitmap BackCamera2(Context context,Intent data) {
		// Takes the thumbnail from the "data" extra. When storage is mounted, it passes the
		// thumbnail to ImageUtil.compressAndGenImage with the same package-based path on every
		// call. An IOException there is only printed, and the bitmap is still returned.
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		try {
			if (hasSdcard()) {
				String outPath = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/"
						+ "userPicture.jpg";
				ImageUtil.compressAndGenImage(bitmap, outPath, 1);
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
