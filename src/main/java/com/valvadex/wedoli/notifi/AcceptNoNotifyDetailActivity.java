/*
 * Detail screen for one notification. It builds its message from extras passed by the list screen
 * and sends a GET for the notification named by the notifyid extra. Only the reply's status is
 * used: a 200 changes nothing on screen, 407 opens LoginActivity, and any other status shows the
 * server's message.
 */
package com.valvadex.wedoli.notifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.util.VeDate;

import org.json.JSONObject;

public class AcceptNoNotifyDetailActivity extends Activity implements View.OnClickListener, GetCallBack{
	private Context mContext;
	
	private ImageView back;
	
	private TextView content;
	
	private String notifyid;
	
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accept_no_detail);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		
		// Stored in a field because initData reads its extras after initView has bound the views.
		intent = getIntent();
		
		initView();
		
		// Must come after initView, because it writes into content.
		initData();
		
		notifyAcceptNoDetail();
	}
	
	private void initView() {
		back  = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		content = (TextView) findViewById(R.id.content);
	}
	
	private void initData() {
		notifyid = intent.getStringExtra("notifyid");
		String username = intent.getStringExtra("username");
		String created = intent.getStringExtra("created");
		String jobposition = intent.getStringExtra("jobposition");
		
		// The text is set only when all three extras are present; otherwise content keeps whatever
		// the layout provides. created must parse as a long, because Long.parseLong throws on
		// anything else.
		if(username != null && created != null && jobposition != null) {
			content.setText("你在 "+ VeDate.formatDetailTime(Long.parseLong(created)) +" 投递我司的 "+jobposition+" 的简历，经招聘企业评估，认为你的简历与当前职位要求不太匹配，无法进入面试阶段");
		}
		
		
	}
	
	private void notifyAcceptNoDetail() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.jobnotify.example/v2/notifyAcceptNoDetail?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&notifyid=" + notifyid);
		service.connectGet(this, this, getResources().getString(R.string.loading));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back :
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		}
	}
	
	@Override
	public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			String status = jsonObject.getString("status");
			if("200".equalsIgnoreCase(status)) {
				// nothing to show on success
			}else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);	
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}else {
				
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
