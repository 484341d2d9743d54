/*
 * Searches relations by keyword and shows the results in a pull-to-refresh list, asking for 15
 * rows per page. The editor action or a header pull resets pageindex to 1 before calling
 * getRelationList, while a footer pull increments it first. pageindex is the shared state that
 * decides both the page in the request URL and whether getCallBack clears person_list before
 * appending. requestFriend and delDoubleFriend post through their own HttpConnectService
 * instances, and postCallBack then empties the list and repeats the search.
 */
package com.valvadex.wedoli.relation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.RelationSearchListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.object.ObjGetRelation;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关系搜索
 * */
public class RelationSearchActivity extends Activity implements
		View.OnClickListener, GetCallBack,
		PullToRefreshBase.OnRefreshListener<ListView>,PostCallBackWithMessageId {
	/**
	 * Set on serverConnection before each GET and matched in getCallBack's switch.
	 */
	private static final int CONN_GETRELATIONLIST = 0;
	private ImageView back;
	/**
	 * One-based page number sent with each request.
	 */
	private int pageindex;
	PullToRefreshListView person_listview;
	RelationSearchListAdapter relationSearchListAdapter;
	Context mContext;
	HttpConnectService serverConnection;
	/**
	 * The same list object is handed to the adapter in initView, and each change made to it here
	 * is followed by notifyDataSetChanged.
	 */
	List<ObjGetRelation> person_list = new ArrayList<ObjGetRelation>();
	EditText search_relation_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relation_search);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		serverConnection = new HttpConnectService();
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		person_listview = (PullToRefreshListView) findViewById(R.id.person_list);
		// BOTH enables header and footer pulls, which onRefresh tells apart.
		person_listview.setMode(PullToRefreshBase.Mode.BOTH);
		person_listview.setOnRefreshListener(this);
		relationSearchListAdapter = new RelationSearchListAdapter(this,
				mContext, person_list);
		person_listview.setAdapter(relationSearchListAdapter);
		person_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		pageindex = 1;
		search_relation_edit = (EditText) findViewById(R.id.search_relation_edit);
		// Any editor action starts a new search from page 1, since actionId is not checked;
		// returning true consumes the event.
		search_relation_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
                pageindex = 1;
        		getRelationList();
                return true;
            } 
        });
	}

	private void getRelationList() {
		try {
			serverConnection.setResultCode(CONN_GETRELATIONLIST);
			StringBuffer urlBuffer = new StringBuffer("");
			// The keyword is URL-encoded as UTF-8, so "a b" is sent as "a+b". Any exception is
			// only printed, and no request is made.
			urlBuffer
					.append("https://api.service.example/v2/getRelation?access_token="
							+ GlobalVariables.access_token
							+ "&keywords="+URLEncoder.encode(search_relation_edit.getText().toString(), "UTF-8")+"&pageindex="
							+ pageindex + "&pagesize=15");
			serverConnection.setUrl(urlBuffer.toString());
			serverConnection.connectGet(mContext, this,
					getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A header pull reloads from page 1, and a footer pull fetches the next page.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			getRelationList();
		} else if (refreshView.isFooterShown()) {
			pageindex = pageindex + 1;
			getRelationList();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Stops the pull indicator first, so it ends even when parsing below throws.
		person_listview.onRefreshComplete();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				case CONN_GETRELATIONLIST:
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Page 1 replaces the list, and later pages append: 15 rows from page 1 plus
					// 15 from page 2 gives 30.
					if (pageindex == 1) {
						person_list.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						// A missing key makes getString throw and jump to the catch, so rows
						// already added stay in the list but notifyDataSetChanged is not reached.
						JSONObject jsonAttention = jsonArray.optJSONObject(i);
						ObjGetRelation person = new ObjGetRelation();
						person.uid = jsonAttention.getString("uid");
						person.username = jsonAttention.getString("username");
						person.logourl = jsonAttention.getString("logourl");
						person.sjname = jsonAttention.getString("sjname");
						person.scname = jsonAttention.getString("scname");
						person.prov = jsonAttention.getString("prov");
						person.city = jsonAttention.getString("city");
						// 好友标记决定行内按钮是加好友还是解除好友
						person.isfriend = jsonAttention.optInt("isfriend");
						person_list.add(person);
					}
					relationSearchListAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);  
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				// Any other status shows the server's message and leaves the list unchanged.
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
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	
	/**
	 * Posts the id as fuid through a separate connection, so serverConnection's URL and result
	 * code are left untouched.
	 */
	public void requestFriend(String fid){
		RequestParams params = new RequestParams();
		params.addBodyParameter("fuid", fid);
		HttpConnectService serverConnection2=new HttpConnectService();
		serverConnection2.setUrl("https://api.service.example/v2/requestFriend?access_token="+GlobalVariables.access_token);
		serverConnection2.connectPost(this, this, params, getResources().getString(R.string.loading), "");
	}
	
	/**
	 * Same pattern as requestFriend, but the id goes in the uid field.
	 */
	public void delDoubleFriend(String fid){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", fid);
		HttpConnectService serverConnection2=new HttpConnectService();
		serverConnection2.setUrl("https://api.service.example/v2/delDoubleFriend?access_token="+GlobalVariables.access_token);
		serverConnection2.connectPost(this, this, params, getResources().getString(R.string.loading), "");
	}

	@Override
	public void postCallBack(int resultCode, String result, String messageId) {
		// Every reply is routed here whatever its resultCode, so both friend actions share this
		// handling.
		try {
			JSONObject jsonObject=new JSONObject(result);	
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				MyToast.showToast(mContext, jsonObject.getString("message"));
				// Clearing and notifying empties the view at once, before getRelationList refills
				// it with the current pageindex.
				person_list.clear();
				relationSearchListAdapter.notifyDataSetChanged();
				getRelationList();
			}else{
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
