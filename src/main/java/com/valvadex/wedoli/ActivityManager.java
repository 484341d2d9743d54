/*
 * Static shortcut that finishes every activity the application has registered.
 */
package com.valvadex.wedoli;

/**
 * 页面管理：关闭应用中所有打开的页面
 */
public class ActivityManager {

	public static void finishAll() {
		MyApplication.getInstance().finishAll();
	}
}
