/*
 * Searches circles by keyword with paged results and lets the user open, join or quit a circle. A
 * search starts from the keyboard action on the edit box. Pulling down reloads page one and
 * pulling up fetches the next page, with pageindex shared between these paths and getCallBack. A
 * page-1 reply replaces the list and later pages are appended. A successful join or quit shows the
 * server message and reloads from page 1, which drops any later pages. Every reply first ends the
 * pull-to-refresh animation.
 */
package com.valvadex.wedoli.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.SearchCircleListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjCircleSearch;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleSearchActivity extends Activity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>,GetCallBack {
	
	private TextView cancel_text;
	private EditText circle_search_edit;
	private Context mContext;
	private PullToRefreshListView circle_listview;
	private SearchCircleListAdapter circleListAdapter;
	private List<ObjCircleSearch> circle_list = new ArrayList<ObjCircleSearch>();
	/**
	 * Current page, starting at 1. A new search, a pull-down, or a join or quit sets it back to 1,
	 * and each pull-up raises it by one.
	 */
	private int pageindex;
	private static final int CODE_SEARCHCIRCLE = 0;
	private static final int CODE_JOINCIRCLE = 1;
	private static final int CODE_QUITCIRCLE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_search_layout);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		cancel_text = (TextView) findViewById(R.id.cancel_text);
		cancel_text.setOnClickListener(this);
		//底栏的加载更多
		circle_listview = (PullToRefreshListView) findViewById(R.id.circle_list);
		// BOTH enables pull-down and pull-up, which onRefresh tells apart.
		circle_listview.setMode(PullToRefreshBase.Mode.BOTH);
		circle_listview.setOnRefreshListener(this);
		
		circleListAdapter = new SearchCircleListAdapter(CircleSearchActivity.this,mContext,circle_list);
		circle_listview.setAdapter(circleListAdapter);
		circle_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, CircleMainActivity.class);
				// The code subtracts one from position, so tapping position 1 opens circle_list
				// entry 0.
				intent.putExtra("circle_cid", circle_list.get(position - 1).cid);
				intent.putExtra("circle_logo", circle_list.get(position - 1).logo);
				intent.putExtra("circle_name", circle_list.get(position - 1).name);
				// isjoin is passed on as the string "true" or "false"; any value other than 0 or 1
				// adds no isjoin extra.
				if(circle_list.get(position - 1).isjoin == 0){
					intent.putExtra("isjoin", "false");
				}else if(circle_list.get(position - 1).isjoin == 1){
					intent.putExtra("isjoin", "true");
				}
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		pageindex = 1;
		circle_search_edit = (EditText) findViewById(R.id.search_circle_edit);
		circle_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		        // Any editor action, whatever its actionId, starts a fresh search from page 1 and
		        // is consumed by returning true.
		        pageindex = 1;
		        // 获取圈子列表
		        getCircleList();
		        return true;  
		    }  
		});  
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_text:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	/**
	 * 按关键字搜索圈子列表
	 */
	public void getCircleList() {
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl("https://api.circle.example/v2/getCircleList" + "?access_token=" + GlobalVariables.access_token
				+ "&uid=" + GlobalVariables.UID + "&pageindex=" + pageindex + "&pagesize=" + 15
				+ "&keywords=" + Uri.encode(circle_search_edit.getText().toString()));
		httpConnectService.setResultCode(CODE_SEARCHCIRCLE);
		httpConnectService.connectGet(mContext, this, getResources().getString(R.string.loading));
	}
	/*
	 * 加入圈子
	 */
	public void joinCircle(String uid,String cid){
		// Uses the uid passed in rather than GlobalVariables.UID. A successful reply reloads the
		// search from page 1.
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl("https://api.circle.example/v2/joinCircle" + "?access_token=" + GlobalVariables.access_token
				+ "&uid=" + uid + "&cid=" + cid);
		httpConnectService.setResultCode(CODE_JOINCIRCLE);
		httpConnectService.connectGet(mContext, this, getResources().getString(R.string.loading));
	}
	/*
	 * 退出圈子
	 */
	public void quitCircle(String uid,String cid){
		// Same pattern as joinCircle, but tagged CODE_QUITCIRCLE so getCallBack handles it in its
		// own branch.
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl("https://api.circle.example/v2/quitCircle" + "?access_token=" + GlobalVariables.access_token
				+ "&uid=" + uid + "&cid=" + cid);
		httpConnectService.setResultCode(CODE_QUITCIRCLE);
		httpConnectService.connectGet(mContext, this, getResources().getString(R.string.loading));
	}
	@Override
	public void getCallBack(int resultCode, String result) {
		// Called before parsing so the refresh indicator stops for every reply, including errors
		// and join or quit replies.
		circle_listview.onRefreshComplete();
		try {
			System.out.println(result);
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				// 查询成功!
				if(resultCode == CODE_SEARCHCIRCLE){
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Only page 1 clears. After a pull-up to page 2, the 15 new circles follow the
					// first 15. A missing key throws mid-loop, so items added earlier stay but
					// notifyDataSetChanged is skipped.
					if(pageindex == 1){
						circle_list.clear();
					}
					for(int i = 0;i < jsonArray.length();i++){
						JSONObject jsonCircle = jsonArray.optJSONObject(i);
						ObjCircleSearch cirlce = new ObjCircleSearch();
						cirlce.cid = jsonCircle.getString("cid");
						cirlce.name = jsonCircle.getString("name");
						cirlce.logo = jsonCircle.getString("logo");
						cirlce.topicnum = jsonCircle.getString("topicnum");
						cirlce.membnum = jsonCircle.getString("membnum");
						cirlce.isjoin = jsonCircle.getInt("isjoin");
						circle_list.add(cirlce);
					}
					circleListAdapter.notifyDataSetChanged();
				}else if(resultCode == CODE_QUITCIRCLE){
					MyToast.showToast(mContext, jsonObject.getString("message"));
					// Resetting to page 1 makes the reload replace the list rather than append to
					// it.
					pageindex = 1;
					getCircleList();
				}else if(resultCode == CODE_JOINCIRCLE){
					MyToast.showToast(mContext, jsonObject.getString("message"));
					pageindex = 1;
					getCircleList();
				}
			}else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				// Any other status shows the server's message and leaves the list as it is.
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A header pull restarts at page 1; a footer pull asks for the next page.
		if(refreshView.isHeaderShown()){//头部下拉刷新
			pageindex = 1;
			getCircleList();
		}else if(refreshView.isFooterShown()){
			// Incremented before the request, so getCallBack sees a value above 1 and appends.
			pageindex++;
			getCircleList();
		}
	}

}
