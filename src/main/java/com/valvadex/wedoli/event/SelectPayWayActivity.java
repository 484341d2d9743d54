/*
 * Shows three payment options, highlights the one named by the launching intent's payWayFlag
 * extra, and returns the user's choice to the caller as the activity result code. The choice
 * travels in the code itself (1, 2 or 3) with an empty intent, so a caller must compare resultCode
 * against these values rather than RESULT_OK. Pressing back finishes without setResult, which
 * gives the caller the default RESULT_CANCELED.
 */
package com.valvadex.wedoli.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;

public class SelectPayWayActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	/**
	 * These result codes differ from RESULT_CANCELED (0) and RESULT_OK (-1), so a cancelled screen
	 * is never mistaken for a choice.
	 */
	private final static int ALIPAY = 1;
	private final static int WECHAT_WALLET = 2;
	private final static int ZALMENEX_WALLET = 3;

	private ImageView back, img_alipay_selected, img_wechat_wallet_selected,
			img_zalmenex_wallet_selected;
	private RelativeLayout layout_alipay, layout_wechat_wallet,
			layout_zalmenex_wallet;
	private TextView tv_alipay, tv_wechat_wallet, tv_zalmenex_wallet;
	private Intent intent;
	/**
	 * Expected values are "alipay", "wechat" or "zalmenex"; any other value, or a missing extra,
	 * highlights nothing.
	 */
	private String payWayFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay_way);
		mContext = this;
		MyApplication.getInstance().addActivity(this);

		intent = getIntent();
		payWayFlag = intent.getStringExtra("payWayFlag");

		initView();
		// initData uses the views that initView looks up, so it must run after it.
		initData();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		layout_alipay = (RelativeLayout) findViewById(R.id.layout_alipay);
		layout_alipay.setOnClickListener(this);
		layout_wechat_wallet = (RelativeLayout) findViewById(R.id.layout_wechat_wallet);
		layout_wechat_wallet.setOnClickListener(this);
		layout_zalmenex_wallet = (RelativeLayout) findViewById(R.id.layout_zalmenex_wallet);
		layout_zalmenex_wallet.setOnClickListener(this);

		tv_alipay = (TextView) findViewById(R.id.tv_alipay);
		tv_wechat_wallet = (TextView) findViewById(R.id.tv_wechat_wallet);
		tv_zalmenex_wallet = (TextView) findViewById(R.id.tv_zalmenex_wallet);

		img_alipay_selected = (ImageView) findViewById(R.id.img_alipay_selected);
		img_wechat_wallet_selected = (ImageView) findViewById(R.id.img_wechat_wallet_selected);
		img_zalmenex_wallet_selected = (ImageView) findViewById(R.id.img_zalmenex_wallet_selected);
	}

	private void initData() {

		// Only one option is highlighted: its label takes the base colour and its check image
		// becomes visible. The other options keep their layout defaults.
		if (payWayFlag != null) {
			if (payWayFlag.equals("alipay")) {
				tv_alipay.setTextColor(getResources().getColor(R.color.base));
				img_alipay_selected.setVisibility(View.VISIBLE);
			} else if (payWayFlag.equals("wechat")) {
				tv_wechat_wallet.setTextColor(getResources().getColor(
						R.color.base));
				img_wechat_wallet_selected.setVisibility(View.VISIBLE);
			} else if (payWayFlag.equals("zalmenex")) {
				tv_zalmenex_wallet.setTextColor(getResources().getColor(
						R.color.base));
				img_zalmenex_wallet_selected.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A fresh empty intent, not the launching one; it carries no data, because the result code
		// alone identifies the choice.
		Intent intent = new Intent();
		switch (v.getId()) {
		// Back leaves without calling setResult, so the caller sees a cancelled result.
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.layout_alipay:
			setResult(ALIPAY, intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.layout_wechat_wallet:
			setResult(WECHAT_WALLET, intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.layout_zalmenex_wallet:
			setResult(ZALMENEX_WALLET, intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

}
