/*
 * Shows two paged lists of the user's events, joined events and collected events, with only one
 * visible at a time. Both lists fetch pages of 15 through HttpConnectService, and every reply
 * comes back to getCallBack, which uses the result code to pick the list to fill. The page
 * counters joinPageindex and collectPageindex are shared by the refresh handler, the tab clicks,
 * onResume and the callback. A request for page 1 makes the callback clear the list first, and any
 * later page is appended. showCollect records which tab is visible, so onResume reloads only that
 * list.
 */
package com.valvadex.wedoli.event;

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
import com.valvadex.wedoli.adapter.MyCollectEventListAdapter;
import com.valvadex.wedoli.adapter.MyJoinEventListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjCollectEvent;
import com.valvadex.wedoli.object.ObjJoinEvent;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的活动：我报名的（点开订单详情）和我收藏的（点开活动详情），由两个标签切换。
 */
public class MyEventActivity extends Activity implements View.OnClickListener,
		GetCallBack, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Result codes given to HttpConnectService and handed back to getCallBack. They must differ so
	 * that a reply can be matched to the list that asked for it.
	 */
	private static final int CODE_GETJOINEVENT = 1;
	private static final int CODE_GETCOLLECTEVENT = 2;

	private Context mContext;
	private ImageView back;
	private TextView tv_my_join_event, tv_my_collect_event;
	private PullToRefreshListView my_join_event_list, my_collect_event_list;
	private ArrayList<ObjJoinEvent> join_list = new ArrayList<ObjJoinEvent>();
	private ArrayList<ObjCollectEvent> collect_list = new ArrayList<ObjCollectEvent>();
	private MyJoinEventListAdapter myJoinEventListAdapter;
	private MyCollectEventListAdapter myCollectEventListAdapter;
	/**
	 * The next page to request for each list. A value of 1 means the next reply replaces the list
	 * instead of adding to it.
	 */
	private int joinPageindex = 1, collectPageindex = 1;
	/**
	 * True while the collected tab is shown. Only showTab sets it, and onResume reads it.
	 */
	private boolean showCollect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_event);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 返回时刷新当前列表（付款状态、收藏可能已变化）
		if (showCollect) {
			// Resetting to page 1 makes getCallBack clear the list, so the reload replaces the
			// rows already shown instead of duplicating them.
			collectPageindex = 1;
			getCollectEventList();
		} else {
			joinPageindex = 1;
			getJoinEventList();
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_my_join_event = (TextView) findViewById(R.id.tv_my_join_event);
		tv_my_join_event.setOnClickListener(this);
		tv_my_collect_event = (TextView) findViewById(R.id.tv_my_collect_event);
		tv_my_collect_event.setOnClickListener(this);

		my_join_event_list = (PullToRefreshListView) findViewById(R.id.my_join_event_list);
		// BOTH turns on both gestures: pull-down shows the header and reloads page 1, and pull-up
		// shows the footer and loads the next page. onRefresh tells them apart with isHeaderShown
		// and isFooterShown.
		my_join_event_list.setMode(PullToRefreshBase.Mode.BOTH);
		my_join_event_list.setOnRefreshListener(this);
		// The adapter is given join_list, the same list that getCallBack clears and fills before
		// it calls notifyDataSetChanged.
		myJoinEventListAdapter = new MyJoinEventListAdapter(mContext, join_list);
		my_join_event_list.setAdapter(myJoinEventListAdapter);
		my_join_event_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, EventOrderDetailActivity.class);
				// The position is shifted by one because the pull-to-refresh list counts its
				// header as the first row. This tab opens the order detail, so the order id is
				// passed, not the event id.
				intent.putExtra("orderid", join_list.get(position - 1).orderid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		my_collect_event_list = (PullToRefreshListView) findViewById(R.id.my_collect_event_list);
		my_collect_event_list.setMode(PullToRefreshBase.Mode.BOTH);
		my_collect_event_list.setOnRefreshListener(this);
		myCollectEventListAdapter = new MyCollectEventListAdapter(mContext,
				collect_list);
		my_collect_event_list.setAdapter(myCollectEventListAdapter);
		my_collect_event_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, EventDetailActivity.class);
				// The same one-row header shift applies here. The collected tab opens the event
				// detail by eid.
				intent.putExtra("event_eid", collect_list.get(position - 1).eid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}

	// 切换标签
	private void showTab(boolean collect) {
		// Only visibility and text colour change here. Callers reset the page counter and request
		// the list themselves.
		showCollect = collect;
		my_join_event_list.setVisibility(collect ? View.GONE : View.VISIBLE);
		my_collect_event_list.setVisibility(collect ? View.VISIBLE : View.GONE);
		tv_my_join_event.setTextColor(getResources().getColor(
				collect ? R.color.unselected : R.color.base));
		tv_my_collect_event.setTextColor(getResources().getColor(
				collect ? R.color.base : R.color.unselected));
	}

	private void getJoinEventList() {
		HttpConnectService service = new HttpConnectService();
		// The query carries the session token, the user id, the join page number, a page size of
		// 15 and filter=join. Each call builds a new HttpConnectService, so requests running at
		// the same time do not share a url or result code.
		service.setUrl("https://api.events.example/v2/getEventList?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&pageindex=" + joinPageindex + "&pagesize=15&filter=join");
		service.setResultCode(CODE_GETJOINEVENT);
		service.connectGet(mContext, this,
				getResources().getString(R.string.loading));
	}

	private void getCollectEventList() {
		HttpConnectService service = new HttpConnectService();
		// Same request as the join list, but with the collect page counter and filter=collect.
		service.setUrl("https://api.events.example/v2/getEventList?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&pageindex=" + collectPageindex + "&pagesize=15&filter=collect");
		service.setResultCode(CODE_GETCOLLECTEVENT);
		service.connectGet(mContext, this,
				getResources().getString(R.string.loading));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Both lists share this listener, so the view is compared by identity to choose which
		// counter and which request to use.
		if (refreshView == my_collect_event_list) {
			// Pull-down restarts at page 1. Pull-up moves the counter one page on, for example
			// from 2 to 3. If neither indicator is shown, the current page is requested again.
			if (refreshView.isHeaderShown()) {
				collectPageindex = 1;
			} else if (refreshView.isFooterShown()) {
				collectPageindex++;
			}
			getCollectEventList();
		} else {
			if (refreshView.isHeaderShown()) {
				joinPageindex = 1;
			} else if (refreshView.isFooterShown()) {
				joinPageindex++;
			}
			getJoinEventList();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Both lists are told the refresh is over, because the result code is only checked later.
		// A failed request also arrives here, as an empty string, which fails the JSON parse and
		// ends in the catch.
		my_join_event_list.onRefreshComplete();
		my_collect_event_list.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			// Status 200 carries a data array. Status 407 opens the login screen. Any other status
			// shows the server's message as a toast.
			if ("200".equalsIgnoreCase(status)) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				switch (resultCode) {
				case CODE_GETJOINEVENT:
					// Page 1 clears the list before adding, so a pull-down, tab switch or resume
					// replaces the rows. Later pages append.
					if (joinPageindex == 1) {
						join_list.clear();
					}
					// Every field is read with getString, so a missing key throws and ends the
					// loop. Rows added before that point stay in the list, and the adapter is not
					// notified.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonEvent = jsonArray.optJSONObject(i);
						ObjJoinEvent event = new ObjJoinEvent();
						event.eid = jsonEvent.getString("eid");
						event.orderid = jsonEvent.getString("orderid");
						event.logo = jsonEvent.getString("logo");
						event.title = jsonEvent.getString("title");
						event.prov = jsonEvent.getString("prov");
						event.city = jsonEvent.getString("city");
						event.started = jsonEvent.getString("started");
						event.ended = jsonEvent.getString("ended");
						event.price = jsonEvent.getString("price");
						event.status = jsonEvent.getString("status");
						event.paystatus = jsonEvent.getString("paystatus");
						join_list.add(event);
					}
					myJoinEventListAdapter.notifyDataSetChanged();
					break;
				case CODE_GETCOLLECTEVENT:
					if (collectPageindex == 1) {
						collect_list.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonEvent = jsonArray.optJSONObject(i);
						ObjCollectEvent event = new ObjCollectEvent();
						event.eid = jsonEvent.getString("eid");
						event.logo = jsonEvent.getString("logo");
						event.title = jsonEvent.getString("title");
						event.prov = jsonEvent.getString("prov");
						event.city = jsonEvent.getString("city");
						event.started = jsonEvent.getString("started");
						event.ended = jsonEvent.getString("ended");
						event.price = jsonEvent.getString("price");
						collect_list.add(event);
					}
					myCollectEventListAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} else if ("407".equalsIgnoreCase(status)) {
				// The login screen is started on top without finishing this screen.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			// Parse errors and missing keys are only printed. The user sees no message.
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
		case R.id.tv_my_join_event:
			// Switching tabs always reloads the chosen list from page 1, even when it already
			// holds rows.
			showTab(false);
			joinPageindex = 1;
			getJoinEventList();
			break;
		case R.id.tv_my_collect_event:
			showTab(true);
			collectPageindex = 1;
			getCollectEventList();
			break;
		default:
			break;
		}
	}
}
