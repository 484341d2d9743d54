/*
 * Shows the app name and the version name read from the package manager; the back icon closes the
 * screen with a slide animation.
 */
package com.valvadex.wedoli.setting;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;

/**
 * “关于”：应用名称和清单里的版本号
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView about_app_name, about_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		MyApplication.getInstance().addActivity(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		about_app_name = (TextView) findViewById(R.id.about_app_name);
		about_version = (TextView) findViewById(R.id.about_version);
		about_app_name.setText(R.string.app_name);
		try {
			// If the lookup throws, the exception is only printed, and the version text keeps
			// whatever the layout gave it.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			about_version.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// finish comes first, then the transition is overridden so the screen leaves with the
			// left-slide pair.
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
}
