/*
 * Reports connectivity from ConnectivityManager's active network, and gives false when the service
 * is missing or no network is active.
 */
package com.valvadex.wedoli.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state check.
 */
public class NetworkTools {

	/** True when a network is available and connected. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Both conditions must hold, so a network that is still connecting counts as unavailable.
		return info != null && info.isAvailable() && info.isConnected();
	}
}
