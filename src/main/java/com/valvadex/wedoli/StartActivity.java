/*
 * Splash screen that decides where the app starts. onCreate compares the stored version (default
 * 0) with the installed versionCode. With a connection it routes after one second to the guide,
 * login or main screen; without one it calls GlobalUtil.setNetworkMethod instead. onResume
 * relaunches this activity once the connection is back and no route was scheduled, so the check
 * runs again from onCreate.
 */
package com.valvadex.wedoli;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import app.zalmenex.com.R;

import cn.jpush.android.api.JPushInterface;

import com.valvadex.wedoli.util.GlobalUtil;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.NetworkTools;

/**
 * 程序启动页：版本判断->网络是否连接->用户判断
 * 
 */

public class StartActivity extends Activity {

	private int oldVersion;// 已经存在安装版本
	private int currentVersion;// 当前最新版本
	/**
	 * Set only when onCreate has scheduled the delayed route. It stops onResume, which also runs
	 * right after onCreate, from restarting the activity.
	 */
	private boolean routeScheduled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		MyApplication.getInstance().addActivity(this);
		// 获取存在的版本号
		oldVersion = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("version", 0);
		// 获取当前安装的版本号
		try {
			PackageInfo infoPackage = getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			// If the package lookup fails, currentVersion stays 0, so the guide is skipped for any
			// stored version of 0 or more.
			currentVersion = infoPackage.versionCode;
		} catch (Exception e) {
			e.printStackTrace();

		}
				
			if (!GlobalUtil.isConn(StartActivity.this)) {
				GlobalUtil.setNetworkMethod(StartActivity.this);
			} else {
				routeScheduled = true;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// 新版本且网络可用时进入引导页
						if (currentVersion > oldVersion) {
							if (!NetworkTools.isNetworkAvailable(StartActivity.this)) {
								if (GlobalVariables.access_token.equals("")) {
									Intent intent = new Intent(
											StartActivity.this,
											LoginActivity.class);
									startActivity(intent);
								} else {
									Intent intent1 = new Intent(
											StartActivity.this, MainActivity.class);
									startActivity(intent1);
								}
							} else {
								Intent i = new Intent(StartActivity.this,
										GuideActivity.class);
								startActivity(i);
							}
						} else {
							System.out.println("uid" + GlobalVariables.UID);
							if (GlobalVariables.access_token.equals("")) {

								Intent intent = new Intent(StartActivity.this,
										LoginActivity.class);
								startActivity(intent);

							} else {
								Intent intent1 = new Intent(StartActivity.this,
										MainActivity.class);
								startActivity(intent1);

							}
						}
							overridePendingTransition(R.anim.alpha_acs,
									R.anim.alpha_desc);
							finish();

					}
				}, 1000);
			}
		}


	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		System.out.println("on resume");
		JPushInterface.onResume(this);
		if (!GlobalUtil.isConn(StartActivity.this)) {
			GlobalUtil.setNetworkMethod(StartActivity.this);
		} else if (!routeScheduled) {
			startActivity(new Intent(StartActivity.this, StartActivity.class));
			finish();
		}
	}
}
