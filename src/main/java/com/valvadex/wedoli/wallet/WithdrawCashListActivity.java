/*
 * Shows the withdrawal details chosen on the previous screen and, on confirm, posts them to the
 * wallet withdrawal endpoint. onCreate copies the Intent extras into fields, and initView prints
 * them into read-only labels. withdrawWallet builds the form body from the same fields, and the
 * HTTP service reports back through postCallBack, which opens the success screen or shows the
 * server's message.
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
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/*******************************************************
 * 提现
 *******************************************************/
public class WithdrawCashListActivity extends Activity implements View.OnClickListener,PostCallBack{
	private Context mContext; //上下文
	private Intent intent;
	/********** 标题部分**********/
	private ImageView back; //返回
	
	
	private String bankID;
	private String bankString;
	private String banckcard_id;
	private String banckcard_name;
	private String money;  //提现金额
	private int provcode; //省区域
	private int citycode; //市区域
	private String addressString; //城市区域
	private TextView tv_bank; //银行
	private TextView tv_city; //城市
	private TextView tv_banckcard_id; //银行账号
	private TextView tv_banckcard_name; //开户名
	private TextView tv_money;  
	private TextView confirm; //确认
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash_list);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		intent=getIntent();
		// -1 is used only when the extra is absent; WithdrawCashActivity sends 0 when no region
		// was picked.
		provcode = intent.getIntExtra("provcode", -1);
		citycode = intent.getIntExtra("citycode", -1);
		addressString = intent.getStringExtra("addressString");
		bankID = intent.getStringExtra("bankID");
		bankString = intent.getStringExtra("bankString");
		banckcard_name = intent.getStringExtra("banckcard_name");
		banckcard_id = intent.getStringExtra("banckcard_id");
		money = intent.getStringExtra("money");
		initView();
	}
	
	private void initView() {
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		 tv_bank=(TextView)findViewById(R.id.tv_bank); //银行
		 tv_city=(TextView)findViewById(R.id.tv_city); //城市
		 tv_banckcard_id=(TextView)findViewById(R.id.tv_banckcard_id); //银行账号
		 tv_banckcard_name=(TextView)findViewById(R.id.tv_banckcard_name); //开户名
		 tv_money=(TextView)findViewById(R.id.tv_money);  //提现金额
		confirm=(TextView) findViewById(R.id.confirm); //确认
		confirm.setOnClickListener(this);
		tv_bank.setText(bankString);
		tv_city.setText(addressString);
		tv_banckcard_id.setText(banckcard_id);
		tv_banckcard_name.setText(banckcard_name);
		tv_money.setText(money);
		
		
	}
	//提现
	private void withdrawWallet(){
		 // Body fields come straight from the extras. Numbers become text by concatenation, and a
		 // null bankID would be sent as the text null.
		 RequestParams params=new RequestParams();
			
	      params.addBodyParameter("uid", GlobalVariables.UID);
	      params.addBodyParameter("amount", money);
	      params.addBodyParameter("type", "0");
	      params.addBodyParameter("provid", provcode+"");
	      params.addBodyParameter("cityid", citycode+"");
	      params.addBodyParameter("bankid", bankID+"");
	      params.addBodyParameter("fullname", banckcard_name);
	      params.addBodyParameter("cardnum", banckcard_id);
	      HttpConnectService httpConnectService=new HttpConnectService();
	      // The access token from GlobalVariables goes in the query string, while the user id goes
	      // in the body.
	      httpConnectService.setUrl("https://api.wallet-app.example/v2/withdrawWallet?access_token="
			  			+ GlobalVariables.access_token);
	      // This activity is passed both as the context and as the PostCallBack, so the response
	      // arrives in postCallBack. The loading string is handed to the service for its progress
	      // display.
	      httpConnectService.connectPost(this, this, params,this.getResources().getString(R.string.loading));
	}
	@Override
	public void postCallBack(int resultCode, String result) {
		  try {
			// Only a status equal to the text 200 counts as success; any other status shows the
			// server's message field. A parse error or a missing key lands in the catch, which
			// only prints the stack trace, so the user sees nothing.
			JSONObject jsonObject=new JSONObject(result);
            System.out.println(jsonObject);
            String code=jsonObject.getString("status");
            if("200".equalsIgnoreCase(code)){
            	// This screen is not finished, so it stays beneath the success screen on the back
            	// stack.
            	Intent intent=new Intent(mContext, WithdrawCashSuccessActivity.class);
            	startActivity(intent);
        		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }else{
                MyToast.showToast(mContext,jsonObject.getString("message"));
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onClick(View v) {
             switch(v.getId()){
				case R.id.back://返回部分
					this.finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.id.confirm: //确认
					// Sends a request built from the fields loaded in onCreate.
					withdrawWallet();
					break;
				default:
					break;
             
             }
	}  
}
