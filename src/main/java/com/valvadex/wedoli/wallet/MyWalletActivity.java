/*
 * Shows the user's wallet balance and red packet count, and links to the received red packets,
 * recharge, withdrawal and the income/expense log. onResume sends a GET for the wallet every time
 * the screen comes back. The HttpConnectService reports the result through getCallBack, which
 * fills the shared myWallet and calls initData to render it. onClick reads the same myWallet to
 * pass the balance figures on to the recharge and withdrawal screens, so those screens receive
 * whatever the last successful response stored.
 */
package com.valvadex.wedoli.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjWallet;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends Activity implements View.OnClickListener,GetCallBack {
	
	/*************获取数据请求码******************/
	private static final int CODE_GETMYWALLET = 0x000;//获取我的钱包
	/*****************控件***********************/
	private ImageView back;
	private TextView tv_balance;//余额
	private TextView tv_red_packet;//未领取红包数量
	private LinearLayout receive_red_packet_layout;//收到的红包
	private LinearLayout recharge_layout;//充值
	private LinearLayout withdraw_cash_layout;//提现
	private LinearLayout balance_of_payments_layout;//收支明细
	/*****************变量***********************/
	private Context mContext;
	/**
	 * Kept for the life of the activity and overwritten field by field on each successful
	 * response.
	 */
	private ObjWallet myWallet = new ObjWallet();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		MyApplication.getInstance().addActivity(this);
		
		mContext = this;
		
		initView();
	}
	
	/**
	 * Loading here rather than in onCreate refreshes the figures after the user returns from the
	 * recharge, withdrawal or red packet screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onresume");
		getMyWallet();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_red_packet = (TextView) findViewById(R.id.tv_red_packet);
		
		receive_red_packet_layout = (LinearLayout) findViewById(R.id.receive_red_packet_layout);
		receive_red_packet_layout.setOnClickListener(this);
		recharge_layout = (LinearLayout) findViewById(R.id.recharge_layout);
		recharge_layout.setOnClickListener(this);
		withdraw_cash_layout = (LinearLayout) findViewById(R.id.withdraw_cash_layout);
		withdraw_cash_layout.setOnClickListener(this);
		balance_of_payments_layout = (LinearLayout) findViewById(R.id.balance_of_payments_layout);
		balance_of_payments_layout.setOnClickListener(this);
	}
	
	private void initData() {
		// avail is parsed as a double before printing, so the server text is normalised: "12.50"
		// shows as 余额 12.5 元. A null or non-numeric value throws, and getCallBack catches the
		// exception and only prints it.
		tv_balance.setText("余额 "+Double.parseDouble(myWallet.avail)+ " 元");
		tv_red_packet.setText("红包 "+myWallet.redpacketnum+ " 个");
	}
	
	/********************************网络请求模块***********************************************/
	
	/**
	 * 获取我的钱包
	 */
	private void getMyWallet() {
		HttpConnectService connectService = new HttpConnectService();
		// The token and uid are read from GlobalVariables at call time and concatenated into the
		// query string.
		connectService.setUrl("https://api.service.example/v2/getWallet?access_token="+GlobalVariables.access_token+"&uid="+GlobalVariables.UID);
		// The request code comes back as resultCode in getCallBack and selects the parsing branch.
		connectService.setResultCode(CODE_GETMYWALLET);
		
		connectService.connectGet(mContext, this, getResources().getString(R.string.loading));
	}
	
	@Override
	public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			System.out.println(jsonObject);
			// status is compared as a string: 200 means success, 407 sends the user to
			// LoginActivity, and anything else shows the server's message.
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				
				switch (resultCode) {
				case CODE_GETMYWALLET://获取我的钱包
					JSONObject jsonMyWallet = jsonObject.getJSONObject("data");
					// Fields are assigned in order. If a later key is missing, the JSONException
					// leaves the earlier fields updated and skips initData.
					myWallet.avail = jsonMyWallet.getString("avail");
					myWallet.total = jsonMyWallet.getString("total");
					myWallet.redpacketnum = jsonMyWallet.getInt("redpacketnum");
					myWallet.freeze = jsonMyWallet.getString("freeze");
					
					initData();
					break;
				}
			}else if ("407".equalsIgnoreCase(status)) {
				// The wallet screen is not finished, so it stays on the back stack under the login
				// screen.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/********************************界面操作模块******************************************/

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.receive_red_packet_layout://收到的红包
			intent = new Intent(mContext, RedPacketActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.recharge_layout://充值
			intent = new Intent(mContext, RechargeActivity.class);
			// Balance values are passed as the raw strings from the response, not as the formatted
			// text shown on screen.
			intent.putExtra("account_balance", myWallet.avail);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.withdraw_cash_layout://提现
			intent = new Intent(mContext, WithdrawCashActivity.class);
			// The extra keys differ between screens (account_balance for recharge, myWalle_avail,
			// myWallet_total and myWallet_freeze here). They must match what the receiving
			// activities read.
			intent.putExtra("myWalle_avail", myWallet.avail);
			intent.putExtra("myWallet_total", myWallet.total);
			intent.putExtra("myWallet_freeze", myWallet.freeze);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.balance_of_payments_layout://收支明细
			intent = new Intent(mContext, WalletLogListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
	}
}
