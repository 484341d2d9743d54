/*
 * Holds application-wide state. On start it stores itself as the singleton, copies the saved
 * session and notification settings into GlobalVariables, and initializes the image loader that
 * the adapters use. Activities register through addActivity, and finishAll closes them all. The
 * static display-option factories share one builder, so all images use the same caching and pixel
 * format and differ only in placeholder and blur.
 */
package com.valvadex.wedoli;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import app.zalmenex.com.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.valvadex.wedoli.util.FastBlur;
import com.valvadex.wedoli.util.GlobalVariables;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用：启动时读取登录信息，初始化图片加载，保存打开的页面
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before the application has been created.
	 */
	private static MyApplication instance;

	/**
	 * Weak references let a registered activity be garbage-collected after it is destroyed;
	 * finishAll skips cleared entries.
	 */
	private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		loadSession();
		// Must run before any displayImage call; the content-picture options become the default
		// for calls that pass no options of their own.
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(getDisplayDefaultOption())
						.build());
	}

	/**
	 * 从本地读取用户信息和设置到全局变量
	 */
	private void loadSession() {
		SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
		// Session keys fall back to empty strings when nothing has been saved, such as before the
		// first login.
		GlobalVariables.UID = user.getString("uid", "");
		GlobalVariables.PHONE = user.getString("phone", "");
		GlobalVariables.USERNAME = user.getString("username", "");
		GlobalVariables.EMAIL = user.getString("email", "");
		GlobalVariables.AVATAR = user.getString("avatar", "");
		GlobalVariables.access_token = user.getString("access_token", "");
		GlobalVariables.LOGINNAME = user.getString("loginname", "");
		SharedPreferences privacy = getSharedPreferences("privacy_state", MODE_PRIVATE);
		// Privacy and switch settings fall back to the current GlobalVariables values, so the
		// initial values there stay in effect until a saved value exists.
		GlobalVariables.mobile_privacy_state = privacy.getString("mobile_privacy", GlobalVariables.mobile_privacy_state);
		GlobalVariables.email_privacy_state = privacy.getString("email_privacy", GlobalVariables.email_privacy_state);
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences togbtn = getSharedPreferences("togbtn", 0);
		GlobalVariables.togbtn_interview = togbtn.getString("interview_bool", GlobalVariables.togbtn_interview);
		GlobalVariables.togbtn_cv_improper = togbtn.getString("cv_improper_bool", GlobalVariables.togbtn_cv_improper);
		GlobalVariables.togbtn_help_reply = togbtn.getString("help_reply_bool", GlobalVariables.togbtn_help_reply);
		GlobalVariables.togbtn_system_notif = togbtn.getString("system_notif_bool", GlobalVariables.togbtn_system_notif);
		GlobalVariables.togbtn_connection_notify = togbtn.getString("togbtn_connection_bool",
				GlobalVariables.togbtn_connection_notify);
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有打开的页面
	 */
	public void finishAll() {
		for (WeakReference<Activity> reference : activities) {
			Activity activity = reference.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing after finishing means a second call does nothing until activities register
		// again.
		activities.clear();
	}

	/**
	 * 头像等图片，默认显示头像占位图
	 */
	public static DisplayImageOptions getDisplayOption() {
		return options(R.drawable.default_avatar).build();
	}

	/**
	 * 内容图片，默认显示图片占位图
	 */
	public static DisplayImageOptions getDisplayDefaultOption() {
		return options(R.drawable.default_picture).build();
	}

	/**
	 * 模糊处理的背景图片
	 */
	public static DisplayImageOptions getDisplayOptionByBlur() {
		return options(R.drawable.default_picture).postProcessor(new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				return FastBlur.doBlur(bitmap, 20, false);
			}
		}).build();
	}

	private static DisplayImageOptions.Builder options(int placeholder) {
		// One placeholder covers loading, an empty URI and failure; RGB_565 uses 2 bytes per pixel
		// instead of 4, at the cost of transparency.
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
