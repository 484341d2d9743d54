/*
 * Shows the given text as a short toast in the given context.
 */
package com.valvadex.wedoli.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast.
 */
public class MyToast {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
