/*
 * Validates the five registration fields, posts them with the uid and event id, and uses the
 * reply's paystatus to decide what happens next. Every successful reply sets RESULT_OK first, so
 * the caller sees success even while payment is pending. paystatus 2 then opens
 * CheckEventOrderActivity for the returned orderid; otherwise the form closes at once. When the
 * order screen returns, with any result, onActivityResult closes the form, and the RESULT_OK set
 * earlier still stands.
 */
package com.valvadex.wedoli.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/**
 * 活动报名表：姓名、手机号、邮箱、公司名称、职位。报名保存后即返回 RESULT_OK；
 * 收费活动（订单未付款）先转到 CheckEventOrderActivity 确认订单并支付，回来后关闭。
 */
public class EventRegistFormActivity extends Activity implements
		View.OnClickListener, PostCallBack {
	/**
	 * Static reference overwritten by each onCreate; this class never clears it.
	 */
	public static EventRegistFormActivity instance;

	private static final int CODE_ADDEVENTORDER = 0;
	/**
	 * Request code for the order screen; onActivityResult closes the form only for this code.
	 */
	private static final int REQUEST_CHECK_ORDER = 1;

	private Context mContext;
	private String event_eid;

	private ImageView back;
	private EditText edit_name, edit_mobilephone, edit_email,
			edit_company_name, edit_position;
	private TextView tv_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_regist_form);
		MyApplication.getInstance().addActivity(this);
		instance = this;
		mContext = this;

		event_eid = getIntent().getStringExtra("event_eid");
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_mobilephone = (EditText) findViewById(R.id.edit_mobilephone);
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_company_name = (EditText) findViewById(R.id.edit_company_name);
		edit_position = (EditText) findViewById(R.id.edit_position);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
	}

	// 提交报名
	private void addEventOrder() {
		// Values are trimmed, so a field holding only spaces counts as empty.
		String name = edit_name.getText().toString().trim();
		String phone = edit_mobilephone.getText().toString().trim();
		String email = edit_email.getText().toString().trim();
		String company = edit_company_name.getText().toString().trim();
		String position = edit_position.getText().toString().trim();
		// Fields are checked in form order and only the first empty one is reported. For example,
		// a blank phone and a blank email show just the phone hint. No format check is made on the
		// phone or email.
		if (name.equals("")) {
			MyToast.showToast(mContext, getResources().getString(R.string.event_name_hint));
		} else if (phone.equals("")) {
			MyToast.showToast(mContext, getResources().getString(R.string.event_phone_hint));
		} else if (email.equals("")) {
			MyToast.showToast(mContext, getResources().getString(R.string.event_email_hint));
		} else if (company.equals("")) {
			MyToast.showToast(mContext, getResources().getString(R.string.event_company_hint));
		} else if (position.equals("")) {
			MyToast.showToast(mContext, getResources().getString(R.string.event_position_hint));
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", GlobalVariables.UID);
			params.addBodyParameter("eid", event_eid);
			params.addBodyParameter("username", name);
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("email", email);
			params.addBodyParameter("company", company);
			params.addBodyParameter("position", position);
			HttpConnectService service = new HttpConnectService();
			service.setUrl("https://api.eventhub.example/v2/addEventOrder?access_token="
					+ GlobalVariables.access_token);
			service.setResultCode(CODE_ADDEVENTORDER);
			service.connectPost(mContext, this, params,
					getResources().getString(R.string.loading));
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				// A 200 reply must carry orderid and paystatus at the top level. If either is
				// missing, the JSONException is caught below and nothing else happens, not even
				// setResult.
				String orderid = jsonObject.getString("orderid");
				String paystatus = jsonObject.getString("paystatus");
				// 报名已保存：详情页据此显示报名成功
				setResult(RESULT_OK);
				// Compared as the string 2; any other value, such as 1, closes the form without a
				// payment step.
				if (paystatus.equals("2")) {
					// 收费活动：确认订单并支付
					Intent intent = new Intent(mContext,
							CheckEventOrderActivity.class);
					intent.putExtra("orderid", orderid);
					// The form stays open behind the order screen and closes when that screen
					// returns.
					startActivityForResult(intent, REQUEST_CHECK_ORDER);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			} else if ("407".equalsIgnoreCase(status)) {
				// 407 opens LoginActivity without finishing, so the filled form is still in place
				// afterwards.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 订单确认页返回（已付款或未付款），报名已完成，关闭报名表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so a wallet payment (RESULT_OK) and a return without
		// paying both close the form.
		if (requestCode == REQUEST_CHECK_ORDER) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_submit:
			addEventOrder();
			break;
		default:
			break;
		}
	}
}
