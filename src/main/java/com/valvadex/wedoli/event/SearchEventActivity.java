/*
 * Lets the user search events either by typed keywords or by tapping an event style from a grid
 * loaded from the local database, and shows the server's paged results in a pull-to-refresh list.
 * The search box, the style grid and the pull gestures all work the same way: they set the shared
 * fields pageindex, keywords and eventStyleID, then call getEventList, which builds the GET
 * request from those fields. The response arrives in getCallBack, which clears the list on page 1
 * and appends otherwise, so pageindex must be set before each request. Tapping a result opens its
 * detail screen by eid.
 */
package com.valvadex.wedoli.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.EventListAdapter;
import com.valvadex.wedoli.adapter.EventStyleGridAdapter;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.DictEventStyle;
import com.valvadex.wedoli.object.ObjEvent;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/* 活动搜索界面
 */
public class SearchEventActivity extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,GetCallBack {
	/**
	 * Result code attached to the request and matched in getCallBack; it is the only request this
	 * screen sends.
	 */
	private static final int CODE_SEARCHEVENT = 0;
	private Context mContext;
	private PullToRefreshListView event_listview;
	private EventListAdapter eventListAdapter;
	private ArrayList<ObjEvent> event_list;
	private EditText search_event_edit;
	private GridView event_style_gridview;
	private EventStyleGridAdapter eventStyleGridAdapter;
	private List<DictEventStyle> eventStyleList = new ArrayList<DictEventStyle>();
	/**
	 * 1-based page of results; 1 means a fresh search whose response replaces the list.
	 */
	private int pageindex;
	private TextView cancel_text;
	private DbUtils dbUtils;
	/**
	 * Keyword filter; null or empty sends no keywords parameter. A style tap sets this to null and
	 * a typed search sets eventStyleID to 0, so only one filter is active at a time.
	 */
	private String keywords = null;
	/**
	 * Style filter; 0 means no style parameter is sent.
	 */
	private int eventStyleID = 0;
	public SearchEventActivity() {
		this.eventStyleList = new ArrayList<DictEventStyle>();
		this.event_list = new ArrayList<ObjEvent>();
		this.keywords = null;
		this.eventStyleID = 0;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_event);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		dbUtils = DBHelp.getInstance(mContext);
		try {
			eventStyleList = dbUtils.findAll(Selector.from(DictEventStyle.class));
			// A null result becomes an empty list so the grid adapter always receives a list.
			if(eventStyleList==null){
				eventStyleList = new ArrayList<DictEventStyle>();
			}else if(eventStyleList.size()>0){
				// The first stored style is dropped before the grid sees it, so grid position 0
				// shows the second stored row.
				eventStyleList.remove(eventStyleList.get(0));
			}
			
		} catch (DbException e) {
			// If the query throws, eventStyleList keeps the empty list made in the constructor and
			// the grid shows nothing.
			e.printStackTrace();
		}
		initView();
	}
	private void initView() {
		cancel_text = (TextView)findViewById(R.id.cancel_text);
		cancel_text.setOnClickListener(this);
		
		pageindex = 1;
		event_listview = (PullToRefreshListView)findViewById(R.id.event_listview);
		// BOTH enables pull-down (reload page 1) and pull-up (next page); onRefresh tells them
		// apart.
		event_listview.setMode(PullToRefreshBase.Mode.BOTH);
		event_listview.setOnRefreshListener(this);
		// The adapter shares the same event_list that getCallBack fills, so notifyDataSetChanged
		// is enough to redraw it.
		eventListAdapter = new EventListAdapter(mContext, event_list);
		event_listview.setAdapter(eventListAdapter);
		event_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,EventDetailActivity.class);
				// The refresh header occupies row 0 of the list, so row position 1 maps to
				// event_list index 0.
				intent.putExtra("event_eid", event_list.get(position-1).eid);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		search_event_edit = (EditText)findViewById(R.id.search_event_edit);
		search_event_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs for any editor action, including the keyboard's search key; the typed text
				// replaces any style filter and the search restarts at page 1.
				pageindex = 1;
				keywords = search_event_edit.getText().toString();
				eventStyleID = 0;
				getEventList();
				return true;
			}
		});
		event_style_gridview = (GridView) findViewById(R.id.event_theme_gridview);
		eventStyleGridAdapter = new EventStyleGridAdapter(mContext,
				eventStyleList);
		event_style_gridview.setAdapter(eventStyleGridAdapter);
		
		event_style_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pageindex = 1;
				keywords = null;
				// The style's value string is parsed as the numeric id sent in the style
				// parameter.
				eventStyleID = Integer.parseInt(eventStyleList.get(position).getValue());
				// The search field shows the style name plus a suffix as a label. The grid is then
				// hidden, and nothing on this screen shows it again.
				search_event_edit.setText(eventStyleList.get(position).getName()+"形式");
				event_style_gridview.setVisibility(View.GONE);
				getEventList();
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
	// 获得活动列表
		private void getEventList() {
			event_listview.setVisibility(View.VISIBLE);
			HttpConnectService client = new HttpConnectService();
			// Page size is fixed at 15. For example, pageindex 2 with style 3 and no keywords ends
			// the URL with &pageindex=2&pagesize=15&style=3.
			String url = "https://api.app.example/v2/getEventList?access_token=" + GlobalVariables.access_token + "&" + "uid="
					+ GlobalVariables.UID + "&pageindex=" + pageindex + "&pagesize=15";
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append(url);
			if(eventStyleID!=0){
				urlBuffer.append("&style="+eventStyleID);
			}
			if(keywords!=null&&!keywords.equals("")){
				try {
					// Keywords are URL-encoded as UTF-8 so spaces and non-ASCII text survive in
					// the query string.
					urlBuffer.append("&keywords="+URLEncoder.encode(keywords, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			client.setUrl(urlBuffer.toString());
			client.setResultCode(CODE_SEARCHEVENT);
			client.connectGet(mContext, this,
					getResources().getString(R.string.loading));
		}
	@Override
	public void getCallBack(int resultCode, String result) {
		// Stops the refresh indicator first, so it ends whatever the response holds, even when
		// parsing later throws.
		event_listview.onRefreshComplete();
		try {
			System.out.println(result);
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				JSONArray jsonArray;
				switch (resultCode) {
				case CODE_SEARCHEVENT:
					jsonArray = jsonObject.getJSONArray("data");
					// Page 1 replaces the list; later pages append to it.
					if (pageindex == 1) {
						event_list.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonEvent = jsonArray.optJSONObject(i);
						ObjEvent objEvent = new ObjEvent();
						objEvent.uid = jsonEvent.getString("uid");
						objEvent.logo = jsonEvent.getString("logo");
						objEvent.prov = jsonEvent.getString("prov");
						objEvent.title = jsonEvent.getString("title");
						objEvent.price = jsonEvent.getString("price");
						objEvent.address = jsonEvent.getString("address");
						objEvent.ended = jsonEvent.getString("ended");
						objEvent.started = jsonEvent.getString("started");
						objEvent.eventprice = jsonEvent.getString("eventprice");
						objEvent.eid = jsonEvent.getString("eid");
						objEvent.city = jsonEvent.getString("city");
						event_list.add(objEvent);
					}
					eventListAdapter.notifyDataSetChanged();
					break;	
				}
			} else if("407".equalsIgnoreCase(status)){
				// Status 407 opens the login screen and leaves the current list unchanged.
				Intent intent=new Intent(mContext,LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			// Malformed JSON or a missing field ends up here; the error is only printed.
			e.printStackTrace();
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts at page 1; pull-up requests the next page with the current filters.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			getEventList();
		} else if (refreshView.isFooterShown()) {
			pageindex += 1;
			getEventList();
		}
	}
}
