/*
 * Builds the circle home screen: a horizontal strip of recommended circles above a pull-to-refresh
 * list of recommended topics, plus buttons that open other screens. onCreateView posts a handler
 * message, which starts the circle request. A successful circle response then starts the first
 * topic request, so topics always load after circles. Pulling the list resets pageindex to 1 or
 * advances it, and the topic response either replaces or extends recommend_topic_list. Both
 * requests report back through getCallBack, which tells them apart by result code.
 */
package com.valvadex.wedoli.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.RecommendCircleListAdapter;
import com.valvadex.wedoli.adapter.TopicListAdapter;
import com.valvadex.wedoli.circle.CircleMainActivity;
import com.valvadex.wedoli.circle.CircleSearchActivity;
import com.valvadex.wedoli.circle.MyCircleActivity;
import com.valvadex.wedoli.eval.EvalMainActivity;
import com.valvadex.wedoli.help.HelpActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjRecommendCircle;
import com.valvadex.wedoli.object.ObjTopic;
import com.valvadex.wedoli.skill.SkillActivity;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.HorizontalListView;
import com.valvadex.wedoli.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleFragment extends Fragment implements View.OnClickListener, GetCallBack,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private View view;
	private Context mContext;
	private ImageView my_circle;// 我的圈子
	private ImageView circle_search;// 搜索圈子
	private PullToRefreshListView circle_main_topic_listview;// 圈子
	private HorizontalListView recommend_listview;// 推荐圈子
	/**
	 * Backs the recommended-circle adapter; it is cleared and refilled on every successful circle
	 * response.
	 */
	private List<ObjRecommendCircle> recommend_circle_list = new ArrayList<ObjRecommendCircle>();
	private RecommendCircleListAdapter recommendCircleListAdapter;
	/**
	 * Backs the topic adapter; page 1 replaces its contents and later pages append to it.
	 */
	private List<ObjTopic> recommend_topic_list = new ArrayList<ObjTopic>();

	private TopicListAdapter topicListAdapter;

	/**
	 * Current topic page, starting at 1. The circle request also sends it, so a circle reload
	 * after paging would ask for that later page.
	 */
	private int pageindex;

	/**
	 * Result codes handed to HttpConnectService and returned in getCallBack to tell the two
	 * responses apart.
	 */
	private static final int CODE_GETRECOMMENDCIRCLE = 0;
	private static final int CODE_GETRECOMMENDTOPIC = 1;

	/**
	 * Message codes for the handler; they are kept apart from the result codes above.
	 */
	private static final int CONN_GETRECOMMENDCIRCLE = 2;
	private static final int CONN_GETRECOMMENDTOPIC = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		view = inflater.inflate(R.layout.circle_main_layout, null);
		initView();
		// The request runs on a later pass of the main message queue, after this method has
		// returned the inflated view.
		handler.sendEmptyMessage(CONN_GETRECOMMENDCIRCLE);
		return view;
	}

	private void initView() {
		my_circle = (ImageView) view.findViewById(R.id.my_circle);
		circle_search = (ImageView) view.findViewById(R.id.circle_search);
		my_circle.setOnClickListener(this);
		circle_search.setOnClickListener(this);
		view.findViewById(R.id.circle_help).setOnClickListener(this);
		view.findViewById(R.id.circle_skill).setOnClickListener(this);
		// Set before the first request is posted, so the first circle and topic requests both ask
		// for page 1.
		pageindex = 1;

		recommend_listview = (HorizontalListView) view.findViewById(R.id.recommend_listview);
		circle_main_topic_listview = (PullToRefreshListView) view
				.findViewById(R.id.circle_main_topic_list);
		recommendCircleListAdapter = new RecommendCircleListAdapter(this,
				mContext, recommend_circle_list);
		recommend_listview.setAdapter(recommendCircleListAdapter);
		recommend_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 opens the evaluation screen rather than a circle. Any other position
				// p reads circle p-1; for example, position 3 uses list entry 2.
				if (position == 0) {
					// 跳转到量表
					Intent intent = new Intent(mContext,
							EvalMainActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				} else {
					// 跳转到圈子主页
					Intent intent = new Intent(mContext,
							CircleMainActivity.class);
					intent.putExtra("circle_cid", recommend_circle_list.get(
							position - 1).cid);
					intent.putExtra("circle_logo", recommend_circle_list.get(
							position - 1).logo);
					intent.putExtra("circle_name", recommend_circle_list.get(
							position - 1).name);
					mContext.startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				}

			}
		});

		// BOTH enables the header pull, which reloads, and the footer pull, which loads the next
		// page; onRefresh tells them apart.
		circle_main_topic_listview.setMode(PullToRefreshBase.Mode.BOTH);
		circle_main_topic_listview.setOnRefreshListener(this);
		// 推荐话题列表
		topicListAdapter = new TopicListAdapter(mContext, recommend_topic_list);
		circle_main_topic_listview.setAdapter(topicListAdapter);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_search:// 搜索圈子
			Intent intent = new Intent(mContext, CircleSearchActivity.class);
			mContext.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.my_circle:// 我的圈子
			intent = new Intent(mContext, MyCircleActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.circle_help:// 求助
			intent = new Intent(mContext, HelpActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.circle_skill:// 技能
			intent = new Intent(mContext, SkillActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A header pull clears the list and shows the empty list at once, before the request goes
		// out. A footer pull keeps the rows and asks for the next page, so page 2 follows page 1.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			recommend_topic_list.clear();
			topicListAdapter.notifyDataSetChanged();
			getRecommendTopic();
		} else if (refreshView.isFooterShown()) {
			pageindex++;
			getRecommendTopic();
		}
	}

	/**
	 * The page size is fixed at 15, and the token comes from GlobalVariables at call time.
	 */
	public void getRecommendCircle() {
		HttpConnectService connService = new HttpConnectService();
		connService.setUrl("https://api.circle-app.example/v2/getRecommendCircle"
				+ "?access_token=" + GlobalVariables.access_token
				+ "&pageindex=" + pageindex + "&pagesize="
				+ 15);
		connService.setResultCode(CODE_GETRECOMMENDCIRCLE);
		// getResources needs an attached fragment, so a detached fragment silently sends no
		// request.
		if (isAdded()) {
			connService.connectGet(mContext, this,
					getResources().getString(R.string.loading));
		}
	}

	/**
	 * Same request shape as getRecommendCircle, with recommend=1 added. Its response goes to
	 * analyzeRecommendTopic.
	 */
	public void getRecommendTopic() {
		HttpConnectService connService = new HttpConnectService();
		connService.setUrl("https://api.circle-app.example/v2/getCircleTopic"
				+ "?access_token=" + GlobalVariables.access_token
				+ "&pageindex=" + (pageindex) + "&pagesize="
				+ 15 + "&recommend=1");
		connService.setResultCode(CODE_GETRECOMMENDTOPIC);
		if (isAdded()) {
			connService.connectGet(mContext, this,
					getResources().getString(R.string.loading));
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Ends the refresh indicator for every response, including circle responses and failures,
		// so a pull never stays stuck.
		circle_main_topic_listview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			// Only status "200" is parsed. Chaining getRecommendTopic here is what makes topics
			// load after the circle strip.
			if ("200".equalsIgnoreCase(status)) {
				if (resultCode == CODE_GETRECOMMENDCIRCLE) {
					analyzeRecommendCircle(jsonObject);
					getRecommendTopic();
				} else if (resultCode == CODE_GETRECOMMENDTOPIC) {
					analyzeRecommendTopic(jsonObject);
				}
			} else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			// JSON errors, including missing keys in any item, end handling here without showing a
			// message to the user.
			e.printStackTrace();
		}
	}

	private void analyzeRecommendCircle(JSONObject jsonObject)
			throws JSONException {
		// The strip is replaced as a whole, never paged, so a repeated response does not duplicate
		// circles.
		recommend_circle_list.clear();
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonCircle = jsonArray.optJSONObject(i);
			ObjRecommendCircle cirlce = new ObjRecommendCircle();
			cirlce.cid = jsonCircle.getString("cid");
			cirlce.name = jsonCircle.getString("name");
			cirlce.logo = jsonCircle.getString("logo");
			recommend_circle_list.add(cirlce);
		}
		recommendCircleListAdapter.notifyDataSetChanged();
	}

	private void analyzeRecommendTopic(JSONObject jsonObject)
			throws JSONException {
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		// Reads pageindex at response time, not request time. A header pull sets it to 1 before
		// the request, so the reply replaces the list; a footer reply is appended.
		if (pageindex == 1) {
			recommend_topic_list.clear();
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonTopic = jsonArray.optJSONObject(i);
			ObjTopic topic = new ObjTopic();
			topic.tid = jsonTopic.getString("tid");
			topic.uid = jsonTopic.getString("uid");
			topic.title = jsonTopic.getString("title");
			topic.type = jsonTopic.getString("type");
			topic.cid = jsonTopic.getString("cid");
			topic.summary = jsonTopic.getString("summary");
			topic.viewnum = jsonTopic.getString("viewnum");
			topic.laudnum = jsonTopic.getString("laudnum");
			topic.replynum = jsonTopic.getString("replynum");
			topic.created = jsonTopic.getString("created");
			topic.name = jsonTopic.getString("name");
			topic.avatar = jsonTopic.getString("avatar");
			topic.username = jsonTopic.getString("username");
			topic.compscho = jsonTopic.getString("compscho");
			topic.posspec = jsonTopic.getString("posspec");
			// islaud is optional in the response and defaults to 0 when absent. All other topic
			// fields are required strings, and getString throws if one is missing.
			if (jsonTopic.has("islaud")) {
				topic.islaud = jsonTopic.getInt("islaud");
			} else {
				topic.islaud = 0;
			}
			// Each imgurl entry adds its "m" value to the thumbnail list and its "o" value to the
			// original list. The two lists stay index-aligned; for example, three images give
			// three entries in each.
			if (jsonTopic.has("imgurl")) {
				topic.thumbimgurllist.clear();
				topic.origimgurllist.clear();
				JSONArray imgurlArray = jsonTopic.getJSONArray("imgurl");
				for (int j = 0; j < imgurlArray.length(); j++) {
					JSONObject imgurl = imgurlArray.optJSONObject(j);
					topic.thumbimgurllist.add(imgurl.getString("m"));
					topic.origimgurllist.add(imgurl.getString("o"));
				}
			}
			recommend_topic_list.add(topic);
		}
		topicListAdapter.notifyDataSetChanged();
	}

	/**
	 * Public helper that sizes the given layout to two ninths of the screen width, using integer
	 * division. For example, 1080 px gives 2*1080/9 = 240 px. The layout must already have layout
	 * params, which it overwrites.
	 */
	@SuppressWarnings("deprecation")
	public void initHorListWidth(LinearLayout layout) {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		ViewGroup.LayoutParams para = layout.getLayoutParams();
		para.width = 2 * width / 9;
		System.out.println(para.width);
		layout.setLayoutParams(para);
	}

	/**
	 * Handler created on the thread that builds the fragment, so handleMessage runs the requests
	 * on that thread. CONN_GETRECOMMENDTOPIC is handled but is never sent within this class.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONN_GETRECOMMENDCIRCLE:
				getRecommendCircle();
				break;
			case CONN_GETRECOMMENDTOPIC:
				getRecommendTopic();
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause under the same name, so analytics
		// count time while the fragment is visible.
		MobclickAgent.onPageStart("CircleFragment"); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CircleFragment");
	}
}
