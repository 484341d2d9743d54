/*
 * Lists the red packets the user has received along with their total amount and count, pages
 * through them with pull-to-refresh, and opens a packet on request. getRedpacketList sends a GET
 * for the page in pageindex. getCallBack stops the refresh indicator, replaces the list when
 * pageindex is 1 or appends to it otherwise, and updates the totals. Opening a packet goes from
 * the adapter through OnClickListen to doOpenRedpacket, whose POST answer arrives in postCallBack;
 * on success a confirmation dialog appears and its button reloads page 1. pageindex is shared by
 * all these paths, so it must be set before each list request.
 */
package com.valvadex.wedoli.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.RedPacketListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjRedPacket;
import com.valvadex.wedoli.object.ObjRedPacketDetail;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收到的红包
 */
public class RedPacketActivity extends Activity implements View.OnClickListener,GetCallBack,PullToRefreshBase.OnRefreshListener<ListView>,
		PostCallBack {
	
	/*************获取数据请求码******************/
	private static final int CODE_GETREDPACKETLIST = 0x000;//获取红包列表
	/*****************控件***********************/
	private ImageView back;
	private TextView red_packet_amount;//红包金额
	private TextView red_packet_num;//红包数量
	private PullToRefreshListView red_packet_listview;
	private RedPacketListAdapter redPacketListAdapter;//红包列表适配器
	/*****************变量***********************/
	private Context mContext;
	/**
	 * 1-based page number sent with every list request. Pulling down resets it to 1, and pulling
	 * up advances it by one.
	 */
	private int pageindex;//请求页码
	private ObjRedPacketDetail redPacketDetail = new ObjRedPacketDetail();
	/**
	 * Backing list of the adapter. It is changed in place and the adapter is then notified, so it
	 * must not be replaced by a new list object.
	 */
	private ArrayList<ObjRedPacket> redPacketList = new ArrayList<ObjRedPacket>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_packet);
		MyApplication.getInstance().addActivity(this);
		
		mContext = this;
		pageindex = 1;
		
		initView();
		getRedpacketList();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		red_packet_amount = (TextView) findViewById(R.id.red_packet_amount);
		red_packet_num = (TextView) findViewById(R.id.red_packet_num);
		
		red_packet_listview = (PullToRefreshListView) findViewById(R.id.red_packet_listview);
		// BOTH enables pull-down to refresh and pull-up to load the next page; onRefresh tells the
		// two apart.
		red_packet_listview.setMode(PullToRefreshBase.Mode.BOTH);
		red_packet_listview.setOnRefreshListener(this);
		// Each item's open action is routed through OnClickListen to doOpenRedpacket with that
		// packet's rid.
		redPacketListAdapter = new RedPacketListAdapter(mContext, redPacketList, new OnClickListen());
		red_packet_listview.setAdapter(redPacketListAdapter);
	}
	
	private void initData() {
		red_packet_amount.setText(redPacketDetail.totalprice + " 元");
		red_packet_num.setText(redPacketDetail.totalnum + " 个");
	}
	
	private class OnClickListen implements RedPacketListAdapter.OnClickListener {
		
		@Override
		public void openRedpacket(String rid) {
			doOpenRedpacket(rid);
		}
	}
	
	/********************************网络请求模块***********************************************/
	
	/**
	 * 获取红包记录列表
	 */
	private void getRedpacketList() {
		HttpConnectService connectService = new HttpConnectService();
		connectService.setUrl("https://api.service.example/v2/getRedpacketList?access_token="+GlobalVariables.access_token+
				"&uid="+GlobalVariables.UID+"&pageindex="+pageindex+"&pagesize=15");
		connectService.setResultCode(CODE_GETREDPACKETLIST);
		
		connectService.connectGet(mContext, this, getResources().getString(R.string.loading));
	}
	
	/**
	 * 开红包
	 * @param rid
	 */
	public void doOpenRedpacket(String rid) {
		// uid and rid go in the POST body; only the token is in the URL.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("rid", rid);
		
		HttpConnectService connectService = new HttpConnectService();
		// No result code is set for this request. postCallBack ignores resultCode and treats every
		// POST answer as the result of opening a packet.
		connectService.setUrl("https://api.service.example/v2/openRedpacket?access_token="+GlobalVariables.access_token);
		
		connectService.connectPost(this, this, params, getResources().getString(R.string.loading));
	}
	
	private void setDialog() {//开红包成功弹框
		RelativeLayout dialog_red_packet_confirm = (RelativeLayout) LayoutInflater.from(
				RedPacketActivity.this).inflate(R.layout.dialog_red_packet_confirm, null);

		// show() runs before the window content is replaced, so the inflated layout appears in
		// place of the AlertDialog's own layout.
		final Dialog dialog = new AlertDialog.Builder(RedPacketActivity.this).create();
		dialog.show();
		dialog.getWindow().setContentView(dialog_red_packet_confirm);
		
		TextView btnConfirm = (TextView) dialog_red_packet_confirm.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a packet is opened, the list is reloaded from page 1 so that its status
				// and the totals are redrawn from the server.
				pageindex = 1;
				getRedpacketList();
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void getCallBack(int resultCode, String result) {
		// Called before parsing so the pull indicator stops even when the response reports a
		// failure or cannot be parsed.
		red_packet_listview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				
				switch (resultCode) {
				case CODE_GETREDPACKETLIST://获取红包列表
					
					JSONObject jsonRedPacketDetail = jsonObject.getJSONObject("data");
					// The totals are read from every page's response, so they always follow the
					// latest one.
					redPacketDetail.totalprice = jsonRedPacketDetail.getDouble("totalprice");
					redPacketDetail.totalnum = jsonRedPacketDetail.getString("totalnum");
					// Page 1 replaces the list and later pages append to it. After two pages of 15
					// the list holds 30 entries; a pull-down then clears it and refills it with
					// the first page.
					if (pageindex == 1) {
						redPacketList.clear();
					}
					JSONArray jsonRedPacketArray = jsonRedPacketDetail.getJSONArray("list");
					for (int i = 0; i < jsonRedPacketArray.length(); i++) {
						JSONObject jsonRedPacket = jsonRedPacketArray.optJSONObject(i);
						ObjRedPacket redPacket = new ObjRedPacket();
						redPacket.rid = jsonRedPacket.getString("rid");
						redPacket.title = jsonRedPacket.getString("title");
						redPacket.amount = jsonRedPacket.getInt("amount");
						redPacket.status = jsonRedPacket.getString("status");
						redPacket.created = jsonRedPacket.getString("created");
						redPacket.received = jsonRedPacket.getString("received");
						redPacket.ended = jsonRedPacket.getString("ended");
						redPacketList.add(redPacket);
					}
					
					redPacketDetail.setRedPacketList(redPacketList);
					redPacketListAdapter.notifyDataSetChanged();
					
					initData();
					break;
				}
			}else if ("407".equalsIgnoreCase(status)) {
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

	@Override
	public void postCallBack(int resultCode, String result) {
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				// Only status 200 shows the dialog. A 407 here is handled like any other error and
				// only shows the message.
				setDialog();
				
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
		// A visible header means a pull-down and a visible footer means a pull-up; each one sends
		// a list request for its page.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			getRedpacketList();
			
		}else if (refreshView.isFooterShown()) {
			pageindex++;
			getRedpacketList();
			
		}
	}
}
