/*
 * Shows a paged list of private-message notifications and opens the conversation for a tapped row.
 * onCreate builds the views and requests page 1, and getCallBack turns each JSON reply into
 * ObjPrvLetterNotify rows in prvletter_notify_list, which the adapter displays. onRefresh sets
 * pageindex before each request, and getCallBack reads that same field to choose between replacing
 * and extending the list.
 */
package com.valvadex.wedoli.notifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.PrvLetterAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjPrvLetterNotify;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 私信通知
 */
public class PrvLetterNotifyActivity extends Activity implements View.OnClickListener,GetCallBack,PullToRefreshBase.OnRefreshListener<ListView>{

	private Context mContext;
	private TextView title_tv;
	private PullToRefreshListView prvletter_notify_listview;
	private PrvLetterAdapter prvLetterAdapter;
	/**
	 * Result code handed to HttpConnectService; getCallBack never checks it because this screen
	 * makes only this one kind of request.
	 */
	private final int CODE_NOTIFYLISTTYPE = 0;
	/**
	 * Backing list shared with the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<ObjPrvLetterNotify> prvletter_notify_list = new ArrayList<ObjPrvLetterNotify>();
	/**
	 * One-based page number sent with each request; 1 means a fresh list.
	 */
	private int pageindex;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interview_notify);
		MyApplication.getInstance().addActivity(this);
		mContext=this;
		pageindex=1;
		initView();
		title_tv.setText("私信通知");
		notifyListType("privatemsg");
	}

	private void initView() {
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		title_tv=(TextView) findViewById(R.id.title_tv);
		prvletter_notify_listview=(PullToRefreshListView) findViewById(R.id.notify_listview);
		// BOTH enables the pull-down header for reloading and the pull-up footer for the next
		// page.
		prvletter_notify_listview.setMode(PullToRefreshBase.Mode.BOTH);
		prvletter_notify_listview.setOnRefreshListener(this);
		prvLetterAdapter=new PrvLetterAdapter(mContext,prvletter_notify_list);
		prvletter_notify_listview.setAdapter(prvLetterAdapter);
		prvletter_notify_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The refresh list's header view shifts item positions by one, so position 1 is
				// list index 0.
				ObjPrvLetterNotify orvLetterNotify=prvletter_notify_list.get(position-1);
				Intent intent=new Intent(mContext,PrvletterNotifyDetailActivity.class);
				// The row's objectid becomes the touid extra that the detail screen uses as the
				// conversation partner.
				intent.putExtra("touid", orvLetterNotify.objectid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
	}

	/**
	 * @Description:消息通知
	 */
	private void notifyListType(String type){
		HttpConnectService httpConnect=new HttpConnectService();
		httpConnect.setResultCode(CODE_NOTIFYLISTTYPE);
		// Each page holds at most 15 rows; type picks the notification category, here always
		// privatemsg.
		httpConnect.setUrl("https://api.sample.example/v2/notifyListType?access_token="+GlobalVariables.access_token+"&uid="+GlobalVariables.UID
				+"&type="+type+"&pageindex="+pageindex+"&pagesize="+15);
		// Logs the same URL with the access token masked.
		System.out.println("https://api.sample.example/v2/notifyListType?access_token=***&uid="+GlobalVariables.UID
				+"&type="+type+"&pageindex="+pageindex+"&pagesize="+15);
		httpConnect.connectGet(this, this,getResources().getString(R.string.loading));
	}
	
	@Override
	public void getCallBack(int resultCode, String result) {
		// Stopping the refresh animation first ensures it ends even when the reply fails to parse.
		prvletter_notify_listview.onRefreshComplete();
		try {
			JSONObject jsonObject=new JSONObject(result);
			String status=jsonObject.getString("status");
			System.out.println(jsonObject);
			if("200".equalsIgnoreCase(status)){
				JSONArray jsonArray=jsonObject.getJSONArray("data");
				// Page 1 replaces the list; a later page, e.g. pageindex 3, appends its rows after
				// those already shown.
				if(pageindex==1){
					prvletter_notify_list.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonLetter=jsonArray.optJSONObject(i);
					ObjPrvLetterNotify prvLetterNotify=new ObjPrvLetterNotify();
					// getString throws on a missing key, which sends the rest of the page to the
					// catch block.
					prvLetterNotify.username=jsonLetter.getString("username");
					prvLetterNotify.avatar=jsonLetter.getString("avatar");
					prvLetterNotify.content=jsonLetter.getString("content");
					prvLetterNotify.objectid=jsonLetter.getString("objectid");
					prvLetterNotify.created=jsonLetter.getString("created");
					prvletter_notify_list.add(prvLetterNotify);
				}
				prvLetterAdapter.notifyDataSetChanged();
			}else if("407".equalsIgnoreCase(status)){
				Intent intent=new Intent(mContext,LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}else{
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.isHeaderShown()) {
			// Clearing before the reply arrives empties the screen at once, and page 1 makes
			// getCallBack replace rather than append.
			pageindex = 1;
			prvletter_notify_list.clear();
			prvLetterAdapter.notifyDataSetChanged();
			notifyListType("privatemsg");
		}else if(refreshView.isFooterShown()){
			// Raised before the request so getCallBack treats the reply as an extra page.
			pageindex++;
			notifyListType("privatemsg");
		}
	}
}
