/*
 * Shows a paged, pull-to-refresh list of "acceptno" notifications and opens a detail screen when a
 * row is tapped. onCreate and onRefresh set pageindex and then call notifyListType, which sends a
 * GET. getCallBack parses the reply into acceptno_list, the same list object the adapter displays,
 * and then notifies the adapter. Page 1 replaces the list and later pages are appended, so
 * pageindex must be set before each request and still hold that value when the reply arrives. Row
 * taps pass the item's fields as extras to AcceptNoNotifyDetailActivity.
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
import com.valvadex.wedoli.adapter.AcceptNoNotifyAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjAcceptNo;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcceptNoNotifyActivity extends Activity implements View.OnClickListener, GetCallBack, PullToRefreshBase.OnRefreshListener<ListView> {
	private Context mContext;
	/**
	 * 1-based page of the last request. onCreate and pull-down set it to 1 and pull-up adds one;
	 * getCallBack reads it to choose between replacing the rows and appending to them.
	 */
	private int pageindex;
	
	private TextView title_tv;
	
	private ImageView back;
	
	/**
	 * Passed to the service as the result code, though getCallBack does not branch on it.
	 */
	private final int CODE_NOTIFYLISTTYPE = 0;
	
	private PullToRefreshListView acceptno_listview;
	
	/**
	 * The adapter holds this list by reference, so it is only cleared and appended in place and
	 * never reassigned.
	 */
	private List<ObjAcceptNo> acceptno_list = new ArrayList<ObjAcceptNo>();
	
	AcceptNoNotifyAdapter acceptNoNotifyAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interview_notify);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		
		pageindex =1;
		
		initView();
		
		title_tv.setText("简历不合适");
		
		notifyListType("acceptno");
	}
	
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		title_tv = (TextView) findViewById(R.id.title_tv);
		
		acceptno_listview = (PullToRefreshListView) findViewById(R.id.notify_listview);
		
		acceptno_listview.setMode(PullToRefreshBase.Mode.BOTH);
		acceptno_listview.setOnRefreshListener(this);
		
		acceptNoNotifyAdapter = new AcceptNoNotifyAdapter(mContext,acceptno_list);
		acceptno_listview.setAdapter(acceptNoNotifyAdapter);
		
		acceptno_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the pull-to-refresh header takes position 0
				ObjAcceptNo objAcceptNo = acceptno_list.get(position -1);
				
				// These extra keys must match the ones AcceptNoNotifyDetailActivity reads:
				// notifyid, username, created and jobposition.
				Intent intent = new Intent(AcceptNoNotifyActivity.this, AcceptNoNotifyDetailActivity.class);
				intent.putExtra("username", objAcceptNo.username);
				intent.putExtra("avatar", objAcceptNo.avatar);
				intent.putExtra("created", objAcceptNo.created);
				intent.putExtra("uid", objAcceptNo.uid);
				intent.putExtra("jobposition", objAcceptNo.jobposition);
				intent.putExtra("notifyid", objAcceptNo.notifyid);
				intent.putExtra("view", objAcceptNo.view);
				intent.putExtra("type", objAcceptNo.type);
				intent.putExtra("utype", objAcceptNo.utype);
				intent.putExtra("jobid", objAcceptNo.jobid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
	}
	
	private void notifyListType(String type) {
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_NOTIFYLISTTYPE);
		// Requests one page of up to 15 entries of the given type, chosen by the current
		// pageindex. The token and user id come from GlobalVariables.
		service.setUrl("https://api.jobnotify.example/v2/notifyListType?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID +"&type=" + type+ "&pageindex=" + pageindex + "&pagesize=15");
		service.connectGet(this, this, getResources().getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Runs first so the pull indicator stops on every reply, including error statuses and text
		// that fails to parse.
		acceptno_listview.onRefreshComplete();
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			
			if ("200".equalsIgnoreCase(status)) {
				
				JSONArray jsonArray  = jsonObject.getJSONArray("data");
				
				// Page 1 replaces the rows and any later page is appended. For example, after a
				// first page of 15 rows, a pull-up sets pageindex to 2 and the new rows follow
				// those 15.
				if (pageindex ==1) {
					acceptno_list.clear();
				}
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonLetter = jsonArray.optJSONObject(i);
					
					ObjAcceptNo objAcceptNo = new ObjAcceptNo();
					// Every field is read with getString, so a missing key throws and the catch
					// below stops handling the rest of the page.
					objAcceptNo.username = jsonLetter.getString("username");
					objAcceptNo.avatar = jsonLetter.getString("avatar");
					objAcceptNo.created = jsonLetter.getString("created");
					objAcceptNo.uid = jsonLetter.getString("uid");
					objAcceptNo.jobposition = jsonLetter.getString("jobposition");
					objAcceptNo.notifyid = jsonLetter.getString("notifyid");
					objAcceptNo.view = jsonLetter.getString("view");
					objAcceptNo.type = jsonLetter.getString("type");
					objAcceptNo.utype = jsonLetter.getString("utype");
					objAcceptNo.jobid = jsonLetter.getString("jobid");
					
					acceptno_list.add(objAcceptNo);
				}
				
				acceptNoNotifyAdapter.notifyDataSetChanged();
				
			} else if ("407".equalsIgnoreCase(status)) {
				// Status 407 opens LoginActivity; any other non-200 status shows the server's
				// message.
				Intent intent = new Intent(mContext, LoginActivity.class);	
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}else{
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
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
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.isHeaderShown()) {
			// Clearing before the request empties the visible list at once, and the reply then
			// fills page 1.
			pageindex = 1;
			acceptno_list.clear();
			acceptNoNotifyAdapter.notifyDataSetChanged();
			notifyListType("acceptno");
		}else if (refreshView.isFooterShown()) {
			// Moves to the next page before requesting it, so getCallBack sees a value other than
			// 1 and appends.
			pageindex ++;
			notifyListType("acceptno");
		}
	}
}
