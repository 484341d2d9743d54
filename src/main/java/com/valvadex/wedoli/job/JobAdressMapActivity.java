/*
 * Shows the city and address passed in the Intent extras in one text view, and closes with a
 * slide-down exit when back is tapped.
 */
package com.valvadex.wedoli.job;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;

/**
 * 工作地点：显示职位详情传来的城市和地址（extras city、address）。项目中没有地图库，地图处是一块占位区域。
 */
public class JobAdressMapActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView job_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_address_map);
		MyApplication.getInstance().addActivity(this);
		String city = getIntent().getStringExtra("city");
		String address = getIntent().getStringExtra("address");
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		job_address = (TextView) findViewById(R.id.job_address);
		// A missing city or address is left out. When both are present they are joined by one
		// space.
		job_address.setText((city == null ? "" : city + " ") + (address == null ? "" : address));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// finish comes first, so the transition set next applies to closing this screen.
			finish();
			// 从底部进入，关闭时向下滑出
			overridePendingTransition(0, R.anim.push_buttom_out);
			break;
		}
	}
}
