/*
 * Recharge screen that shows the balance passed in the account_balance extra, checks the typed
 * amount and posts a recharge order to the server. On a 200 reply, the fields of the returned data
 * object become a WeChat PayReq sent through the WeChat SDK. Replies arrive in postCallBack with
 * the request code: a 407 status opens the login screen, and any other status shows the server's
 * message. Before each order the static instance is set and GlobalVariables.pay_what becomes
 * "wallet".
 */
package com.valvadex.wedoli.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;
import app.zalmenex.com.wxapi.Constants;

import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 钱包充值：输入金额，向服务器下充值订单（未付款），再交给微信支付。
 * 付款结果由微信返回到 WXPayEntryActivity；余额只以服务器所记为准。
 */
public class RechargeActivity extends Activity implements View.OnClickListener, PostCallBack {

	/** WXPayEntryActivity closes this screen through it after a payment ("wallet"). */
	public static RechargeActivity instance;

	/*************获取数据请求码******************/
	private static final int CODE_ADDWALLETRECHARGE = 0x000;//下充值订单
	/*****************控件***********************/
	private ImageView back;
	private TextView tv_account_balance;//当前余额
	private EditText edit_recharge_amount;//充值金额
	private TextView recharge_confirm;//去支付
	/*****************变量***********************/
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// The screen is registered in MyApplication's activity list and also in the static
		// instance.
		MyApplication.getInstance().addActivity(this);
		// Each new screen overwrites this static reference; nothing in this class clears it.
		instance = this;
		mContext = this;

		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
		String balance = getIntent().getStringExtra("account_balance");
		// A missing extra shows -- instead of null.
		tv_account_balance.setText("当前余额 " + (balance == null ? "--" : balance) + " 元");

		edit_recharge_amount = (EditText) findViewById(R.id.edit_recharge_amount);
		recharge_confirm = (TextView) findViewById(R.id.recharge_confirm);
		recharge_confirm.setOnClickListener(this);
	}

	/********************************网络请求模块***********************************************/

	/**
	 * 下充值订单（微信预支付）
	 */
	private void addWalletRecharge(String amount) {
		// Set before the request, so it already holds wallet when the order reply arrives.
		GlobalVariables.pay_what = "wallet";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		// The amount is sent as the trimmed text the user typed, not the parsed BigDecimal, so
		// 10.50 is sent as 10.50.
		params.addBodyParameter("amount", amount);

		HttpConnectService connectService = new HttpConnectService();
		// The access token goes in the query string, while uid and amount go in the POST body.
		connectService.setUrl("https://api.service.example/v2/addWalletRecharge?access_token=" + GlobalVariables.access_token);
		connectService.setResultCode(CODE_ADDWALLETRECHARGE);

		// The result code set above comes back to postCallBack, where it selects how the reply is
		// handled.
		connectService.connectPost(mContext, this, params, getResources().getString(R.string.loading));
	}

	/**
	 * 用预支付订单调起微信支付
	 */
	private void sendWxPay(JSONObject jsonPay) throws Exception {
		PayReq req = new PayReq();
		// A missing key makes getString throw; postCallBack's catch swallows the error, so no
		// payment starts.
		req.appId = jsonPay.getString("appid");
		req.partnerId = jsonPay.getString("partnerid");
		req.prepayId = jsonPay.getString("prepayid");
		req.packageValue = jsonPay.getString("package");
		req.nonceStr = jsonPay.getString("noncestr");
		req.timeStamp = jsonPay.getString("timestamp");
		req.sign = jsonPay.getString("sign");

		// The SDK client is created and registered with Constants.APP_ID on every call, while the
		// appId in the request comes from the server reply.
		IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.registerApp(Constants.APP_ID);
		// This method neither waits for nor sees the payment result.
		api.sendReq(req);
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);

			// Prints the whole reply, including the signed payment fields, to standard output.
			System.out.println(jsonObject);
			// status is compared as text; getString also turns a numeric 200 into "200", so either
			// form matches.
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				case CODE_ADDWALLETRECHARGE://充值订单已下，去微信支付
					// A missing or non-object data field throws and ends in the catch below.
					sendWxPay(jsonObject.getJSONObject("data"));
					break;
				}
			} else if ("407".equalsIgnoreCase(status)) {
				// This screen stays open underneath the login screen.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				// A reply without a message field throws here, and no toast appears.
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}

		} catch (Exception e) {
			// Parse errors and payment setup errors are only logged, with no message to the user.
			e.printStackTrace();
		}
	}

	/********************************界面操作模块******************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.recharge_confirm://去支付
			// BigDecimal rejects empty or non-numeric text with NumberFormatException and accepts
			// forms such as .5 or 1e2; empty, zero and negative amounts all get the same toast.
			String amount = edit_recharge_amount.getText().toString().trim();
			BigDecimal value = null;
			try {
				value = new BigDecimal(amount);
			} catch (NumberFormatException e) {
				value = null;
			}
			if (value == null || value.signum() <= 0) {
				MyToast.showToast(mContext, getResources().getString(R.string.recharge_amount_empty));
			} else {
				addWalletRecharge(amount);
			}
			break;

		default:
			break;
		}
	}
}
