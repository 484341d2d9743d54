/*
 * Lists system notifications in a pull-to-refresh list that loads in both directions.
 * notifyListType requests one page of 15 for the current pageindex, and getCallBack parses the
 * reply into ObjSysMsg items in sys_msg_list, which the adapter shows. Pulling down resets to page
 * 1, whose reply replaces the list; pulling up moves to the next page, whose reply is appended.
 * Each item is tagged by the keys it carries.
 */
package com.valvadex.wedoli.notifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.SysMsgAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjSysMsg;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysMsgNotifyActivity extends Activity implements View.OnClickListener, GetCallBack, PullToRefreshBase.OnRefreshListener<ListView>{
	private ImageView back;
	private TextView title_tv;
	private PullToRefreshListView sys_msg_listview;
	private Context mContext;
	private List<ObjSysMsg> sys_msg_list = new ArrayList<ObjSysMsg>();
	private SysMsgAdapter sysMsgAdapter;
	/**
	 * The page number sent with every request, starting at 1; only the reply for page 1 clears the
	 * list.
	 */
	private int pageindex;
	/**
	 * Set as the request's result code; getCallBack does not read it.
	 */
	private final int CODE_NOTIFYLISTTYPE = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_interview_notify);
		MyApplication.getInstance().addActivity(this);
		this.mContext = this;
		this.pageindex = 1;
		this.initView();
		this.title_tv.setText("系统通知");
		this.notifyListType("sysmsg");
	}

	private void initView(){
		this.back = (ImageView) findViewById(R.id.back);
		this.back.setOnClickListener(this);

		this.title_tv = (TextView) findViewById(R.id.title_tv);

		this.sys_msg_listview = (PullToRefreshListView) findViewById(R.id.notify_listview);
		this.sys_msg_listview.setMode(PullToRefreshBase.Mode.BOTH);// 支持上拉下拉刷新
		this.sys_msg_listview.setOnRefreshListener(this);

		// sys_msg_list is filled in place by getCallBack and never reassigned, so
		// notifyDataSetChanged is what redraws it.
		this.sysMsgAdapter = new SysMsgAdapter(mContext, sys_msg_list);
		this.sys_msg_listview.setAdapter(this.sysMsgAdapter);
	}
	
	/**
	 * 拉取不同类型的通知消息
	 * @param type 拉取消息类型
	 */
	private void notifyListType(String type) {
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_NOTIFYLISTTYPE);
		// pagesize is fixed at 15, and pageindex picks which page comes back.
		service.setUrl("https://api.service.example/v2/notifyListType" + "?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID+"&type="+type+"&pageindex="+pageindex+"&pagesize=15");
		service.connectGet(this, this,getResources().getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result){
		// Called first so the refresh indicator stops on every outcome, including a parse failure.
		this.sys_msg_listview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			if("200".equalsIgnoreCase(status)){
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Page 1 replaces the list; a later page adds its items after the ones already
				// shown.
				if (this.pageindex == 1) {
					this.sys_msg_list.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonSysMsg = jsonArray.optJSONObject(i);
					ObjSysMsg sysMsg = new ObjSysMsg();
					// An item with tagname becomes TAG, one with url becomes SYS, and any other
					// becomes INVITE. If a key that its branch reads is missing, getString throws
					// and control lands in the catch below.
					if (jsonSysMsg.has("tagname")) {
						sysMsg.uid = jsonSysMsg.getString("uid");
						sysMsg.username = jsonSysMsg.getString("username");
						sysMsg.avatar = jsonSysMsg.getString("avatar");
						sysMsg.utype = jsonSysMsg.getString("utype");
						sysMsg.tagname = jsonSysMsg.getString("tagname");
						sysMsg.created = jsonSysMsg.getString("created");
						sysMsg.notifyid = jsonSysMsg.getString("notifyid");
						sysMsg.flag = "TAG";
					} else if (jsonSysMsg.has("url")) {
						sysMsg.content = jsonSysMsg.getString("content");
						sysMsg.title = jsonSysMsg.getString("title");
						sysMsg.pic = jsonSysMsg.getString("pic");
						sysMsg.created = jsonSysMsg.getString("created");
						sysMsg.url = jsonSysMsg.getString("url");
						sysMsg.flag = "SYS";
					} else {
						sysMsg.uid = jsonSysMsg.getString("uid");
						sysMsg.username =  jsonSysMsg.getString("username");
						sysMsg.avatar = jsonSysMsg.getString("avatar");
						sysMsg.utype = jsonSysMsg.getString("utype");
						sysMsg.created = jsonSysMsg.getString("created");
						sysMsg.notifyid = jsonSysMsg.getString("notifyid");
						sysMsg.flag = "INVITE";
					}
					this.sys_msg_list.add(sysMsg);
				}
				this.sysMsgAdapter.notifyDataSetChanged();
			} else {
				// 407 opens the login screen; any other status shows the server's message.
				if ("407".equalsIgnoreCase(status)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					this.mContext.startActivity(intent);
					this.overridePendingTransition( R.anim.push_right_in,  R.anim.push_right_out);
				} else {	
					MyToast.showToast(mContext, jsonObject.getString("message"));
				}
			}
		} catch (Exception e) {
			// Items added before the error stay in the list and are redrawn along with a failure
			// toast.
			e.printStackTrace();
			this.sysMsgAdapter.notifyDataSetChanged();
			MyToast.showToast(mContext, "加载失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A header pull reloads from page 1; a footer pull asks for the next page.
		if (refreshView.isHeaderShown()) {
			this.pageindex = 1;
			// The list keeps its items until the reload answers; page 1 then replaces them.
			this.notifyListType("sysmsg");
		} else if (refreshView.isFooterShown()) {
			// Advanced before the request, so the reply is appended rather than clearing the list.
			this.pageindex++;
			this.notifyListType("sysmsg");
		}
	}
}
