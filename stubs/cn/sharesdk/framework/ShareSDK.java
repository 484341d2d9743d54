// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK. Sharing here goes through Android's own share
// sheet (see OnekeyShare), which needs no set-up, so starting and stopping the SDK do nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
