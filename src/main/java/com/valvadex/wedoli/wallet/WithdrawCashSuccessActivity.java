/*
 * Success screen shown after a withdrawal: one button opens MyWalletActivity, and the back icon
 * finishes this activity, both with slide transitions.
 */
package com.valvadex.wedoli.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;

/*******************************************************
 * 提现
 *******************************************************/
public class WithdrawCashSuccessActivity extends Activity implements View.OnClickListener{
	private TextView back_to_my_wallet; //返回到我的钱包部分
	private Context mContext; //上下文
	private ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash_success);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		back_to_my_wallet=(TextView)findViewById(R.id.back_to_my_wallet);
		back=(ImageView)findViewById(R.id.back);
		back_to_my_wallet.setOnClickListener(this);
		back.setOnClickListener(this);
	}
    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_to_my_wallet:
			// Starts MyWalletActivity as a new activity without clearing the withdrawal screens
			// below it, and this screen is not finished.
			Intent intent=new Intent(mContext,MyWalletActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.back:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}	
}
