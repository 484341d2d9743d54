/*
 * Shows the signed-in user's circles and followed topics in three pull-to-refresh lists, with only
 * one visible at a time. onClick switches tabs through showTab and reloads the chosen tab from
 * page 1 through loadTab. onResume reloads whichever tab is current, which also does the first
 * load after onCreate. Every GET reply comes back to getCallBack, which tells the lists apart by
 * result code and either replaces or appends to the backing list, depending on that tab's page
 * index. Unfollowing a topic stores it in delTopic and sends a POST; postCallBack then removes
 * that same object from topic_list on success.
 */
package com.valvadex.wedoli.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.MyCircleListAdapter;
import com.valvadex.wedoli.adapter.MyCreateCircleListAdapter;
import com.valvadex.wedoli.adapter.MyFollowTopicAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjCircleSearch;
import com.valvadex.wedoli.object.ObjTopic;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的圈子：我加入的圈子（可退出）、我创建的圈子（审核状态）和我关注的话题（侧滑取消关注），由三个标签切换。
 */
public class MyCircleActivity extends Activity implements View.OnClickListener,
		GetCallBack, PostCallBack, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Result codes handed to HttpConnectService and passed back to getCallBack or postCallBack so
	 * replies can be told apart; all five must stay distinct.
	 */
	private static final int CODE_GETJOINCIRCLE = 1;
	private static final int CODE_GETCREATECIRCLE = 2;
	private static final int CODE_GETFOLLOWTOPIC = 3;
	private static final int CODE_QUITCIRCLE = 4;
	private static final int CODE_DELTOPICFOLLOW = 5;
	/**
	 * Tab ids used by currentTab, showTab and loadTab; loadTab treats any value other than
	 * TAB_CREATE or TAB_TOPIC as the join tab.
	 */
	private static final int TAB_JOIN = 0;
	private static final int TAB_CREATE = 1;
	private static final int TAB_TOPIC = 2;

	private Context mContext;
	private ImageView back;
	private TextView tv_my_join_circle, tv_my_create_circle, tv_my_follow_topic;
	private PullToRefreshListView my_join_circle_list, my_create_circle_list, my_follow_topic_list;
	/**
	 * Backing lists handed to the adapters below; getCallBack clears and fills them in place and
	 * then notifies the matching adapter.
	 */
	private List<ObjCircleSearch> join_list = new ArrayList<ObjCircleSearch>();
	private List<ObjCircleSearch> create_list = new ArrayList<ObjCircleSearch>();
	private List<ObjTopic> topic_list = new ArrayList<ObjTopic>();
	private MyCircleListAdapter myCircleListAdapter;
	private MyCreateCircleListAdapter myCreateCircleListAdapter;
	private MyFollowTopicAdapter myFollowTopicAdapter;
	/**
	 * One page counter per tab, each starting at 1; a counter of 1 makes the next reply replace
	 * its list, and anything higher makes it append. Every request asks for 15 items per page.
	 */
	private int joinPageindex = 1, createPageindex = 1, topicPageindex = 1;
	/**
	 * The tab that onResume reloads; only showTab changes it.
	 */
	private int currentTab = TAB_JOIN;
	// 正在取消关注的话题
	private ObjTopic delTopic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		// No list is requested here, because onResume runs next and loads the current tab.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 返回时刷新当前列表（在圈子主页、话题页可能已退出圈子或取消关注）
		loadTab(currentTab);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_my_join_circle = (TextView) findViewById(R.id.tv_my_join_circle);
		tv_my_join_circle.setOnClickListener(this);
		tv_my_create_circle = (TextView) findViewById(R.id.tv_my_create_circle);
		tv_my_create_circle.setOnClickListener(this);
		tv_my_follow_topic = (TextView) findViewById(R.id.tv_my_follow_topic);
		tv_my_follow_topic.setOnClickListener(this);

		my_join_circle_list = (PullToRefreshListView) findViewById(R.id.my_join_circle_list);
		// BOTH enables pull-down at the top (reload page 1) and pull-up at the bottom (next page);
		// onRefresh tells the two apart.
		my_join_circle_list.setMode(PullToRefreshBase.Mode.BOTH);
		my_join_circle_list.setOnRefreshListener(this);
		myCircleListAdapter = new MyCircleListAdapter(this, mContext, join_list);
		my_join_circle_list.setAdapter(myCircleListAdapter);
		my_join_circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is one more than the index in join_list, so position 1
				// opens join_list.get(0).
				openCircle(join_list.get(position - 1));
			}
		});

		my_create_circle_list = (PullToRefreshListView) findViewById(R.id.my_create_circle_list);
		my_create_circle_list.setMode(PullToRefreshBase.Mode.BOTH);
		my_create_circle_list.setOnRefreshListener(this);
		myCreateCircleListAdapter = new MyCreateCircleListAdapter(this, mContext, create_list);
		my_create_circle_list.setAdapter(myCreateCircleListAdapter);
		my_create_circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 审核通过的圈子才有主页
				if ("2".equals(create_list.get(position - 1).status)) {
					openCircle(create_list.get(position - 1));
				}
			}
		});

		my_follow_topic_list = (PullToRefreshListView) findViewById(R.id.my_follow_topic_list);
		my_follow_topic_list.setMode(PullToRefreshBase.Mode.BOTH);
		my_follow_topic_list.setOnRefreshListener(this);
		// The screen width in pixels goes to the topic adapter together with an OnClickListen.
		// This list has no item click listener of its own, so taps and deletes arrive through
		// OnClickListen with positions that index topic_list directly, without the -1 used by the
		// other two lists.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		myFollowTopicAdapter = new MyFollowTopicAdapter(mContext, topic_list,
				dm.widthPixels, new OnClickListen());
		my_follow_topic_list.setAdapter(myFollowTopicAdapter);
	}

	/**
	 * Opens a circle's home page from either circle list, always passing isjoin as the string
	 * "true".
	 */
	private void openCircle(ObjCircleSearch circle) {
		Intent intent = new Intent(mContext, CircleMainActivity.class);
		intent.putExtra("circle_cid", circle.cid);
		intent.putExtra("circle_logo", circle.logo);
		intent.putExtra("circle_name", circle.name);
		intent.putExtra("isjoin", "true");
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	// 切换标签
	private void showTab(int tab) {
		// Only updates visibility and title colours; callers must call loadTab separately to get
		// fresh data.
		currentTab = tab;
		my_join_circle_list.setVisibility(tab == TAB_JOIN ? View.VISIBLE : View.GONE);
		my_create_circle_list.setVisibility(tab == TAB_CREATE ? View.VISIBLE : View.GONE);
		my_follow_topic_list.setVisibility(tab == TAB_TOPIC ? View.VISIBLE : View.GONE);
		tv_my_join_circle.setTextColor(getResources().getColor(
				tab == TAB_JOIN ? R.color.base : R.color.unselected));
		tv_my_create_circle.setTextColor(getResources().getColor(
				tab == TAB_CREATE ? R.color.base : R.color.unselected));
		tv_my_follow_topic.setTextColor(getResources().getColor(
				tab == TAB_TOPIC ? R.color.base : R.color.unselected));
	}

	/**
	 * Resets the chosen tab's page counter to 1 before requesting, so getCallBack clears that list
	 * instead of appending to it.
	 */
	private void loadTab(int tab) {
		if (tab == TAB_CREATE) {
			createPageindex = 1;
			getCreateCircleList();
		} else if (tab == TAB_TOPIC) {
			topicPageindex = 1;
			getFollowTopicList();
		} else {
			joinPageindex = 1;
			getJoinCircleList();
		}
	}

	/**
	 * 我加入的圈子
	 */
	private void getJoinCircleList() {
		// Requests page joinPageindex of the joined circles; the reply arrives in getCallBack
		// under CODE_GETJOINCIRCLE.
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.circle.example/v2/getCircleList?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&pageindex=" + joinPageindex + "&pagesize=15&filter=join");
		service.setResultCode(CODE_GETJOINCIRCLE);
		service.connectGet(mContext, this, getResources().getString(R.string.loading));
	}

	/**
	 * 我创建的圈子
	 */
	private void getCreateCircleList() {
		HttpConnectService service = new HttpConnectService();
		// The same circle list request with filter=create, paged by createPageindex.
		service.setUrl("https://api.circle.example/v2/getCircleList?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&pageindex=" + createPageindex + "&pagesize=15&filter=create");
		service.setResultCode(CODE_GETCREATECIRCLE);
		service.connectGet(mContext, this, getResources().getString(R.string.loading));
	}

	/**
	 * 我关注的话题
	 */
	private void getFollowTopicList() {
		HttpConnectService service = new HttpConnectService();
		// Topics come from a different endpoint than circles, filtered to the followed ones and
		// paged by topicPageindex.
		service.setUrl("https://api.circle-app.example/v2/getCircleTopic?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&pageindex=" + topicPageindex + "&pagesize=15&filter=follow");
		service.setResultCode(CODE_GETFOLLOWTOPIC);
		service.connectGet(mContext, this, getResources().getString(R.string.loading));
	}

	/*
	 * 退出圈子
	 */
	public void quitCircle(String uid, String cid) {
		HttpConnectService service = new HttpConnectService();
		// Uses the uid passed in rather than GlobalVariables.UID. The reply is handled as
		// CODE_QUITCIRCLE in getCallBack, which reloads the join list from page 1.
		service.setUrl("https://api.circle.example/v2/quitCircle?access_token="
				+ GlobalVariables.access_token + "&uid=" + uid + "&cid=" + cid);
		service.setResultCode(CODE_QUITCIRCLE);
		service.connectGet(mContext, this, getResources().getString(R.string.loading));
	}

	/*
	 * 取消关注话题
	 */
	private void delTopicFollow(String tid) {
		// Sent as a POST, so the reply arrives in postCallBack, which removes delTopic from the
		// list; delTopic must therefore be set before this call.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("tid", tid);
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.circle-app.example/v2/delTopicFollow?access_token="
				+ GlobalVariables.access_token);
		service.setResultCode(CODE_DELTOPICFOLLOW);
		service.connectPost(mContext, this, params, getResources().getString(R.string.loading));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The view identity picks the tab: header shown means pull-down, footer shown means
		// pull-up. For example, pulling up on the create list at page 2 requests page 3, and the
		// reply is appended because the counter is not 1.
		if (refreshView == my_create_circle_list) {
			if (refreshView.isHeaderShown()) {
				createPageindex = 1;
			} else if (refreshView.isFooterShown()) {
				createPageindex++;
			}
			getCreateCircleList();
		} else if (refreshView == my_follow_topic_list) {
			if (refreshView.isHeaderShown()) {
				topicPageindex = 1;
			} else if (refreshView.isFooterShown()) {
				topicPageindex++;
			}
			getFollowTopicList();
		} else {
			if (refreshView.isHeaderShown()) {
				joinPageindex = 1;
			} else if (refreshView.isFooterShown()) {
				joinPageindex++;
			}
			getJoinCircleList();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// The result code does not say which list was pulled, so all three end their refresh state
		// on every GET reply.
		my_join_circle_list.onRefreshComplete();
		my_create_circle_list.onRefreshComplete();
		my_follow_topic_list.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			// Only status "200" is parsed as data; "407" opens LoginActivity and any other status
			// shows the server's message.
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				case CODE_GETJOINCIRCLE:
					// Page 1 replaces the joined list, later pages append to it.
					if (joinPageindex == 1) {
						join_list.clear();
					}
					analyzeCircle(jsonObject.getJSONArray("data"), join_list);
					myCircleListAdapter.notifyDataSetChanged();
					break;
				case CODE_GETCREATECIRCLE:
					if (createPageindex == 1) {
						create_list.clear();
					}
					analyzeCircle(jsonObject.getJSONArray("data"), create_list);
					myCreateCircleListAdapter.notifyDataSetChanged();
					break;
				case CODE_GETFOLLOWTOPIC:
					if (topicPageindex == 1) {
						topic_list.clear();
					}
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each topic needs tid, cid, title, name and created. A missing key throws
						// and the catch below swallows it; topics added before that point stay in
						// the list, but notifyDataSetChanged is not called.
						JSONObject jsonTopic = jsonArray.optJSONObject(i);
						ObjTopic topic = new ObjTopic();
						topic.tid = jsonTopic.getString("tid");
						topic.cid = jsonTopic.getString("cid");
						topic.title = jsonTopic.getString("title");
						topic.name = jsonTopic.getString("name");
						topic.created = jsonTopic.getString("created");
						topic_list.add(topic);
					}
					myFollowTopicAdapter.notifyDataSetChanged();
					break;
				case CODE_QUITCIRCLE:
					// After quitting a circle, the joined list is fetched again from page 1 rather
					// than edited locally.
					MyToast.showToast(mContext, jsonObject.getString("message"));
					joinPageindex = 1;
					getJoinCircleList();
					break;
				default:
					break;
				}
			} else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			// Any parse failure, including a reply that is not JSON, is only printed; the lists
			// have already ended their refresh above.
			e.printStackTrace();
		}
	}

	/**
	 * Appends one ObjCircleSearch per array element to the given list without clearing it. isjoin
	 * is read as an int and status as a string. A missing key makes getString or getInt throw, and
	 * the exception reaches getCallBack's catch.
	 */
	private void analyzeCircle(JSONArray jsonArray, List<ObjCircleSearch> list) throws Exception {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonCircle = jsonArray.optJSONObject(i);
			ObjCircleSearch circle = new ObjCircleSearch();
			circle.cid = jsonCircle.getString("cid");
			circle.name = jsonCircle.getString("name");
			circle.logo = jsonCircle.getString("logo");
			circle.topicnum = jsonCircle.getString("topicnum");
			circle.membnum = jsonCircle.getString("membnum");
			circle.isjoin = jsonCircle.getInt("isjoin");
			circle.status = jsonCircle.getString("status");
			list.add(circle);
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				// Removes the exact object stored in onDelItem, so no refetch is needed.
				// resultCode is not checked because delTopicFollow is the only POST this activity
				// sends.
				topic_list.remove(delTopic);
				myFollowTopicAdapter.notifyDataSetChanged();
				MyToast.showToast(mContext, jsonObject.getString("message"));
			} else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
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
		case R.id.tv_my_join_circle:
			// Each tab click both shows and reloads its tab, so tapping the current tab again
			// refetches page 1.
			showTab(TAB_JOIN);
			loadTab(TAB_JOIN);
			break;
		case R.id.tv_my_create_circle:
			showTab(TAB_CREATE);
			loadTab(TAB_CREATE);
			break;
		case R.id.tv_my_follow_topic:
			showTab(TAB_TOPIC);
			loadTab(TAB_TOPIC);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives taps from MyFollowTopicAdapter; the positions it gets are indexes into topic_list.
	 */
	private class OnClickListen implements MyFollowTopicAdapter.OnClickListener {

		@Override
		public void onDelItem(int position) {
			// Stores the topic for postCallBack before the request goes out.
			delTopic = topic_list.get(position);
			delTopicFollow(delTopic.tid);
		}

		@Override
		public void onNormalItem(int position) {
			Intent intent = new Intent(mContext, TopicMainActivity.class);
			intent.putExtra("topic_tid", topic_list.get(position).tid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
