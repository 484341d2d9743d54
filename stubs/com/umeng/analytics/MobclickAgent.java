// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent. Nothing is collected or sent: the
// page statistics calls do nothing.
package com.umeng.analytics;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
