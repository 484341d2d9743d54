/*
 * Loads the order named by the orderid extra on creation and fills the event and registrant fields
 * from it, then lets the user pick a payment method and pay. The chosen method lives in
 * payWayFlag. onActivityResult updates it from the pay-way screen's result code, and pay() reads
 * it to send a prepay request, send a wallet charge request or show a toast. The GET response for
 * the order detail arrives in getCallBack, and the POST responses for both payment requests arrive
 * in postCallBack. There the request code decides whether to hand a PayReq to the WeChat SDK or to
 * finish with RESULT_OK.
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
import app.zalmenex.com.wxapi.Constants;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 确认收费活动的订单并支付。支付方式经 SelectPayWayActivity 选择：
 * 微信支付（调起微信，结果由微信返回到 WXPayEntryActivity，订单在此不会被标为已付款）、钱包支付（服务器在余额足够时扣款）、
 * 支付宝（暂不支持，订单保持未付款）。钱包支付成功后返回 RESULT_OK。
 */
public class CheckEventOrderActivity extends Activity implements
		View.OnClickListener, GetCallBack, PostCallBack {
	/**
	 * Static reference overwritten by each onCreate; nothing in this class clears it.
	 */
	public static CheckEventOrderActivity instance;

	/**
	 * CODE_GETORDERDETAIL is only sent as a GET and the two pay codes only as POSTs, so each
	 * callback sees only its own codes.
	 */
	private static final int CODE_GETORDERDETAIL = 0;
	private static final int CODE_WXPAY = 1;
	private static final int CODE_WALLETPAY = 2;
	/**
	 * REQUEST_PAY_WAY is the startActivityForResult code. ALIPAY, WECHAT_WALLET and
	 * ZALMENEX_WALLET are result codes expected back from SelectPayWayActivity. ALIPAY equals
	 * RESULT_FIRST_USER (1), and RESULT_CANCELED (0) and RESULT_OK (-1) match none of the three.
	 */
	private static final int REQUEST_PAY_WAY = 0;
	private static final int ALIPAY = 1;
	private static final int WECHAT_WALLET = 2;
	private static final int ZALMENEX_WALLET = 3;

	private Context mContext;
	private String orderid;
	/**
	 * Starts as wechat to match the label set in initView. pay() compares it against the exact
	 * strings alipay, wechat and zalmenex, and does nothing for any other value.
	 */
	private String payWayFlag = "wechat";

	private ImageView back;
	private TextView event_title, event_price, tv_name, tv_mobilephone,
			tv_email, tv_company_name, tv_position, tv_pay_way, tv_pay;
	private RelativeLayout layout_pay_way;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_event_order);
		MyApplication.getInstance().addActivity(this);
		instance = this;
		mContext = this;

		// Read before getOrderEventDetail runs, because the detail URL and both payment requests
		// embed it.
		orderid = getIntent().getStringExtra("orderid");
		initView();
		getOrderEventDetail();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		event_title = (TextView) findViewById(R.id.event_title);
		event_price = (TextView) findViewById(R.id.event_price);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_mobilephone = (TextView) findViewById(R.id.tv_mobilephone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_position = (TextView) findViewById(R.id.tv_position);
		layout_pay_way = (RelativeLayout) findViewById(R.id.layout_pay_way);
		layout_pay_way.setOnClickListener(this);
		tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
		// The initial label must agree with the initial payWayFlag; onActivityResult later changes
		// both together.
		tv_pay_way.setText(getResources().getString(R.string.event_pay_wechat));
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_pay.setOnClickListener(this);
	}

	// 订单详情
	private void getOrderEventDetail() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.app.example/v2/orderEventDetail?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&orderid=" + orderid);
		service.setResultCode(CODE_GETORDERDETAIL);
		service.connectGet(mContext, this,
				getResources().getString(R.string.loading));
	}

	// 微信支付：向服务器取预支付订单
	private void getEventOrderWxPay() {
		// Sets the global pay_what marker before the prepay request; this class never reads it
		// back.
		GlobalVariables.pay_what = "event";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("orderid", orderid);
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.app.example/v2/getEventOrderWxPay?access_token="
				+ GlobalVariables.access_token);
		service.setResultCode(CODE_WXPAY);
		service.connectPost(mContext, this, params,
				getResources().getString(R.string.loading));
	}

	// 钱包支付：余额足够时由服务器扣款
	private void payEventOrder() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("orderid", orderid);
		// The payment field is sent as zalmenex; otherwise the body matches the prepay request's
		// uid and orderid.
		params.addBodyParameter("payment", "zalmenex");
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.app.example/v2/payEventOrder?access_token="
				+ GlobalVariables.access_token);
		service.setResultCode(CODE_WALLETPAY);
		service.connectPost(mContext, this, params,
				getResources().getString(R.string.loading));
	}

	/**
	 * Dispatches on payWayFlag. alipay only shows a toast and sends nothing, wechat posts for a
	 * prepay order, and zalmenex posts a wallet charge.
	 */
	private void pay() {
		if (payWayFlag.equals("alipay")) {
			MyToast.showToast(mContext,
					getResources().getString(R.string.event_alipay_unavailable));
		} else if (payWayFlag.equals("wechat")) {
			getEventOrderWxPay();
		} else if (payWayFlag.equals("zalmenex")) {
			payEventOrder();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			// Only the order detail request uses connectGet in this class, so resultCode is not
			// checked and a 200 body is read as data.event and data.eventmem.
			if ("200".equalsIgnoreCase(status)) {
				JSONObject jsonOrder = jsonObject.getJSONObject("data");
				JSONObject jsonOrderEvent = jsonOrder.getJSONObject("event");
				event_title.setText(jsonOrderEvent.getString("title"));
				// The price string is shown as received with a ¥ prefix, e.g. 99.00 becomes
				// ¥99.00; no number formatting is applied.
				event_price.setText("¥" + jsonOrderEvent.getString("price"));
				JSONObject jsonMember = jsonOrder.getJSONObject("eventmem");
				tv_name.setText(jsonMember.getString("username"));
				tv_mobilephone.setText(jsonMember.getString("phone"));
				tv_email.setText(jsonMember.getString("email"));
				tv_company_name.setText(jsonMember.getString("company"));
				tv_position.setText(jsonMember.getString("position"));
			} else if ("407".equalsIgnoreCase(status)) {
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

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				// The data object carries every PayReq field, including the signature, so the
				// client only copies values and signs nothing itself.
				case CODE_WXPAY:
					// 已取得预支付订单，调起微信支付；付款结果由微信返回到 WXPayEntryActivity
					JSONObject jsonPay = jsonObject.getJSONObject("data");
					PayReq req = new PayReq();
					req.appId = jsonPay.getString("appid");
					req.partnerId = jsonPay.getString("partnerid");
					req.prepayId = jsonPay.getString("prepayid");
					req.packageValue = jsonPay.getString("package");
					req.nonceStr = jsonPay.getString("noncestr");
					req.timeStamp = jsonPay.getString("timestamp");
					req.sign = jsonPay.getString("sign");
					// The SDK handle is created and registered with Constants.APP_ID on every
					// payment before sendReq. On this branch the activity neither sets a result
					// nor finishes.
					IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
					api.registerApp(Constants.APP_ID);
					api.sendReq(req);
					break;
				// Only the wallet path ends the screen with RESULT_OK; EventRegistFormActivity
				// closes its form on any return from here.
				case CODE_WALLETPAY:
					MyToast.showToast(mContext, jsonObject.getString("message"));
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				default:
					break;
				}
			} else if ("407".equalsIgnoreCase(status)) {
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

	// 选择支付方式返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes return early so they cannot change the pay method.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PAY_WAY) {
			return;
		}
		// Flag and label always change together. A result matching no case falls to default and
		// keeps the previous choice. For example, RESULT_CANCELED (0) leaves the method as wechat.
		switch (resultCode) {
		case ALIPAY:
			payWayFlag = "alipay";
			tv_pay_way.setText(getResources().getString(R.string.event_pay_alipay));
			break;
		case WECHAT_WALLET:
			payWayFlag = "wechat";
			tv_pay_way.setText(getResources().getString(R.string.event_pay_wechat));
			break;
		case ZALMENEX_WALLET:
			payWayFlag = "zalmenex";
			tv_pay_way.setText(getResources().getString(R.string.event_pay_zalmenex));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.layout_pay_way:
			Intent intent = new Intent(mContext, SelectPayWayActivity.class);
			// The current flag is sent along, and the reply comes back to onActivityResult under
			// REQUEST_PAY_WAY.
			intent.putExtra("payWayFlag", payWayFlag);
			startActivityForResult(intent, REQUEST_PAY_WAY);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.tv_pay:
			pay();
			break;
		default:
			break;
		}
	}
}
