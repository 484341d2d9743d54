/*
 * Shows the registration-success page with its back control and title-bar action hidden, leaving
 * two choices: go to the main screen, or go on to fill in the profile. Both choices call
 * ActivityManager.finishAll() before starting the next screen and then finish this one.
 */
package com.valvadex.wedoli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.archives.ArchivesActivity;

public class RegisterSuccessActivity extends Activity implements
		View.OnClickListener {
	private TextView titleTextView, loginTextView, goHomeTextView,
			goCompleteTextView;
	private RelativeLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_success);
		MyApplication.getInstance().addActivity(this);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getText(R.string.registerSuccess));

		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		// The back layout keeps its listener but is set to GONE, so the page is left only through
		// the two buttons or the system back key.
		backLayout.setVisibility(View.GONE);
		loginTextView = (TextView) findViewById(R.id.titleRightTextView);
		loginTextView.setVisibility(View.GONE);

		goHomeTextView = (TextView) findViewById(R.id.goHomeTextView);
		goHomeTextView.setOnClickListener(this);

		goCompleteTextView = (TextView) findViewById(R.id.goCompleteTextView);
		goCompleteTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.goHomeTextView:
			// 回到主页
			ActivityManager.finishAll();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
			break;
		case R.id.goCompleteTextView:
			// 完善档案信息
			ActivityManager.finishAll();
			// Passes flag "mine" to the archives screen through a Bundle.
			Intent intent2 = new Intent(this, ArchivesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("flag", "mine");
			intent2.putExtras(bundle);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
			break;
		default:
			break;
		}
	}
}
