/*
 * Shows the wallet's income and expense records in a pull-to-refresh list that loads 15 entries
 * per page. getWalletLogList sends a GET for the page in pageindex. getCallBack stops the refresh
 * indicator, clears walletLogList for page 1 or appends to it for later pages, and notifies the
 * adapter that shares that list. onRefresh picks the page: a pull-down starts again at 1, and a
 * pull-up asks for the next one.
 */
package com.valvadex.wedoli.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.WalletLogListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjWalletLog;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 钱包收支明细列表
 */
public class WalletLogListActivity extends Activity implements View.OnClickListener,GetCallBack,PullToRefreshBase.OnRefreshListener<ListView> {
	
	/*************获取数据请求码******************/
	private static final int CODE_GETWALLETLOGLIST = 0x000;//获取收支明细列表
	/*****************控件***********************/
	private ImageView back;
	private PullToRefreshListView wallet_log_listview;
	private WalletLogListAdapter walletLogListAdapter;//收支明细列表适配器
	/*****************变量***********************/
	private Context mContext;
	/**
	 * 1-based page sent with each request. It must be set before getWalletLogList is called
	 * because the URL is built from it.
	 */
	private int pageindex;//请求页码
	/**
	 * Shared with WalletLogListAdapter. It is changed in place and the adapter is then notified.
	 */
	private ArrayList<ObjWalletLog> walletLogList = new ArrayList<ObjWalletLog>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_log_list);
		MyApplication.getInstance().addActivity(this);
		
		mContext = this;
		pageindex = 1;
		
		initView();
		getWalletLogList();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		wallet_log_listview = (PullToRefreshListView) findViewById(R.id.wallet_log_listview);
		// BOTH allows pull-down refresh and pull-up loading of further pages.
		wallet_log_listview.setMode(PullToRefreshBase.Mode.BOTH);
		wallet_log_listview.setOnRefreshListener(this);
		walletLogListAdapter = new WalletLogListAdapter(mContext, walletLogList);
		wallet_log_listview.setAdapter(walletLogListAdapter);
	}
	
	private void initData() {
		
	}
	
	/********************************网络请求模块***********************************************/
	
	/**
	 * 获取收支明细列表
	 */
	private void getWalletLogList() {
		HttpConnectService connectService = new HttpConnectService();
		connectService.setUrl("https://api.service.example/v2/getWalletLogList?access_token="+GlobalVariables.access_token+
				"&uid="+GlobalVariables.UID+"&pageindex="+pageindex+"&pagesize=15");
		connectService.setResultCode(CODE_GETWALLETLOGLIST);
		
		connectService.connectGet(mContext, this, getResources().getString(R.string.loading));
	}
	
	@Override
	public void getCallBack(int resultCode, String result) {
		// Called first so the indicator stops no matter what the response holds, including
		// failures caught below.
		wallet_log_listview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				
				switch (resultCode) {
				case CODE_GETWALLETLOGLIST://获取收支明细列表
					
					// Here data is the array itself, unlike the red packet list, where data is an
					// object holding the list and the totals.
					JSONArray jsonWalletLogArray = jsonObject.getJSONArray("data");
					// Page 1 replaces the records and later pages append to them. Two pages of 15
					// leave 30 records, and a pull-down resets the list to the first 15.
					if (pageindex == 1) {
						walletLogList.clear();
					}
					for (int i = 0; i < jsonWalletLogArray.length(); i++) {
						JSONObject jsonWalletLog = jsonWalletLogArray.optJSONObject(i);
						ObjWalletLog walletLog = new ObjWalletLog();
						// Every key is read with a get method, so one record missing a key throws.
						// Records already added stay in the list, and the adapter is not notified.
						walletLog.amount = jsonWalletLog.getDouble("amount");
						walletLog.uid = jsonWalletLog.getString("uid");
						walletLog.id = jsonWalletLog.getString("id");
						walletLog.descp = jsonWalletLog.getString("descp");
						walletLog.created = jsonWalletLog.getString("created");
						walletLog.status = jsonWalletLog.getString("status");
						walletLog.sztype = jsonWalletLog.getString("sztype");
						walletLog.statustxt = jsonWalletLog.getString("statustxt");
						walletLog.type = jsonWalletLog.getString("type");
						walletLog.typetxt = jsonWalletLog.getString("typetxt");
						walletLogList.add(walletLog);
					}
					
					walletLogListAdapter.notifyDataSetChanged();
					
					initData();
					break;
				}
			}else if ("407".equalsIgnoreCase(status)) {
				// A 407 status opens the login screen on top of this one.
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
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			getWalletLogList();
			
		}else if (refreshView.isFooterShown()) {
			// A pull-up moves to the next page; with pageindex 2, the request asks for the second
			// group of 15.
			pageindex++;
			getWalletLogList();
			
		}
	}
}
