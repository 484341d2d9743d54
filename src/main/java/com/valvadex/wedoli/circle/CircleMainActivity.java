/*
 * Shows one circle's header above a single pull-to-refresh list, and selectTab swaps that list's
 * adapter among topics, members and notices. Every server call goes out through get or a POST with
 * a result code, and getCallBack or postCallBack passes the JSON reply, chosen by that code, to a
 * parser that fills the shared lists and notifies their adapter. currentTab, topicPageindex and
 * memberPageindex are the shared state. A page index must be set before its fetch, because the
 * parser reads it to decide whether to replace or append. Circle details, and the notices inside
 * them, are fetched again on every onResume.
 */
package com.valvadex.wedoli.circle;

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
import com.valvadex.wedoli.adapter.CircleNoticeAdapter;
import com.valvadex.wedoli.adapter.CirclePersonListAdapter;
import com.valvadex.wedoli.adapter.TopicListAdapter;
import com.valvadex.wedoli.archives.ArchivesActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjCircleDetail;
import com.valvadex.wedoli.object.ObjCircleNotice;
import com.valvadex.wedoli.object.ObjCirclePerson;
import com.valvadex.wedoli.object.ObjTopic;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子主页：圈子信息，话题、成员、公告三个标签共用一个列表；
 * 非成员可加入圈子，成员可发帖，圈主和管理员可进入圈子管理。
 */
public class CircleMainActivity extends Activity implements
		View.OnClickListener, GetCallBack, PostCallBack,
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * These are result codes for HttpConnectService; the callbacks compare them to tell which
	 * request answered, so each kind of request needs its own value.
	 */
	private static final int CODE_GETCIRCLEDETAIL = 0;
	private static final int CODE_GETCIRCLETOPIC = 1;
	private static final int CODE_GETCIRCLEMEMBER = 2;
	private static final int CODE_JOINCIRCLE = 3;
	private static final int CODE_QUITCIRCLE = 4;
	private static final int CODE_REQUESTFRIEND = 5;
	private static final int CODE_DELDOUBLEFRIEND = 6;

	/**
	 * Request code for startActivityForResult; it only has to differ from other codes this
	 * activity uses when starting activities.
	 */
	private static final int REQUEST_TOPIC_RELEASE = 1;

	private static final int TAB_TOPIC = 0;
	private static final int TAB_MEMBER = 1;
	private static final int TAB_NOTICE = 2;

	private Context mContext;
	private ImageView back;
	private TextView circle_main_title;
	private TextView circle_manage;
	private RoundedImageView circle_main_logo;
	private TextView circle_main_name;
	private TextView circle_main_membnum;
	private TextView circle_main_topicnum;
	private TextView circle_main_owner;
	private TextView circle_main_introduction;
	private TextView circle_join;
	private TextView topic_release;
	private TextView tab_topic;
	private TextView tab_member;
	private TextView tab_notice;
	private PullToRefreshListView circle_main_list;

	/**
	 * Intent extras; the logo and name only fill the header until the first detail reply replaces
	 * them.
	 */
	private String circle_cid;
	private String circle_logo;
	private String circle_name;
	/**
	 * Set only after a full detail reply has parsed; it stays null until then, which keeps the
	 * manage button from opening anything.
	 */
	private ObjCircleDetail circleDetail;

	/**
	 * The adapters hold these same list objects, so the lists are cleared and refilled in place
	 * rather than replaced.
	 */
	private List<ObjTopic> topic_list = new ArrayList<ObjTopic>();
	private List<ObjCirclePerson> person_list = new ArrayList<ObjCirclePerson>();
	private List<ObjCircleNotice> notice_list = new ArrayList<ObjCircleNotice>();
	private TopicListAdapter topicListAdapter;
	private CirclePersonListAdapter circlePersonListAdapter;
	private CircleNoticeAdapter circleNoticeAdapter;

	/**
	 * Starts on TAB_TOPIC, matching the topic adapter that initView sets.
	 */
	private int currentTab = TAB_TOPIC;
	/**
	 * Page indexes start at 1 and each page holds 15 items, so after two footer pulls the topic
	 * list holds up to 45.
	 */
	private int topicPageindex = 1;
	private int memberPageindex = 1;

	/**
	 * Shared display options from MyApplication, used for the circle logo.
	 */
	private DisplayImageOptions options = MyApplication.getDisplayOption();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_main);
		MyApplication.getInstance().addActivity(this);
		mContext = this;

		// The extras are read before initView, which shows the name and logo from them.
		Intent intent = getIntent();
		circle_cid = intent.getStringExtra("circle_cid");
		circle_logo = intent.getStringExtra("circle_logo");
		circle_name = intent.getStringExtra("circle_name");
		initView();
		// 从搜索页进来时已知是否已加入，圈子详情返回前先按它显示按钮
		String isjoin = intent.getStringExtra("isjoin");
		// Until the detail reply arrives, the buttons follow this hint; any other value leaves
		// both as the layout sets them.
		if ("false".equals(isjoin)) {
			circle_join.setVisibility(View.VISIBLE);
		} else if ("true".equals(isjoin)) {
			topic_release.setVisibility(View.VISIBLE);
		}
		// Only topics are loaded here; details follow in onResume, which always runs after
		// onCreate.
		getCircleTopic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都刷新圈子信息（圈子设置保存后名称、logo、介绍随之更新）
		getCircleDetail();
	}

	/**
	 * Looks up every view and registers this activity as the click listener for back, manage,
	 * join, release and the three tabs; onClick switches on the view id.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		circle_main_title = (TextView) findViewById(R.id.circle_main_title);
		circle_manage = (TextView) findViewById(R.id.circle_manage);
		circle_manage.setOnClickListener(this);
		circle_main_logo = (RoundedImageView) findViewById(R.id.circle_main_logo);
		circle_main_name = (TextView) findViewById(R.id.circle_main_name);
		circle_main_membnum = (TextView) findViewById(R.id.circle_main_membnum);
		circle_main_topicnum = (TextView) findViewById(R.id.circle_main_topicnum);
		circle_main_owner = (TextView) findViewById(R.id.circle_main_owner);
		circle_main_introduction = (TextView) findViewById(R.id.circle_main_introduction);
		circle_join = (TextView) findViewById(R.id.circle_join);
		circle_join.setOnClickListener(this);
		topic_release = (TextView) findViewById(R.id.topic_release);
		topic_release.setOnClickListener(this);
		tab_topic = (TextView) findViewById(R.id.tab_topic);
		tab_member = (TextView) findViewById(R.id.tab_member);
		tab_notice = (TextView) findViewById(R.id.tab_notice);
		tab_topic.setOnClickListener(this);
		tab_member.setOnClickListener(this);
		tab_notice.setOnClickListener(this);

		// Without a name extra, the titles stay empty until details arrive.
		if (circle_name != null) {
			circle_main_title.setText(circle_name);
			circle_main_name.setText(circle_name);
		}
		ImageLoader.getInstance().displayImage(circle_logo, circle_main_logo,
				options);

		// All three adapters are built once here; selectTab swaps them on the same list instead of
		// recreating them.
		topicListAdapter = new TopicListAdapter(mContext, topic_list);
		circlePersonListAdapter = new CirclePersonListAdapter(this, mContext,
				circle_cid, person_list);
		circleNoticeAdapter = new CircleNoticeAdapter(this, mContext,
				circle_cid, notice_list);

		circle_main_list = (PullToRefreshListView) findViewById(R.id.circle_main_list);
		// BOTH enables a header refresh and a footer load-more for the starting topic tab.
		circle_main_list.setMode(PullToRefreshBase.Mode.BOTH);
		circle_main_list.setOnRefreshListener(this);
		circle_main_list.setAdapter(topicListAdapter);
		circle_main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 成员行打开其档案（话题行由 TopicListAdapter 自己处理点击）
				if (currentTab == TAB_MEMBER && position >= 1
						&& position - 1 < person_list.size()) {
					// Positions count one row before the data, so position 1 is person_list index
					// 0; the bounds check ignores that row and any position past the list.
					ObjCirclePerson person = person_list.get(position - 1);
					Intent intent = new Intent(mContext, ArchivesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "other");
					bundle.putString("touid", person.uid);
					bundle.putString("username", person.username);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		});
	}

	/**
	 * 切换标签：列表换成该标签的适配器
	 */
	private void selectTab(int tab) {
		// currentTab steers onRefresh and row clicks, so it is set before anything else.
		currentTab = tab;
		int base = getResources().getColor(R.color.base);
		int unselected = getResources().getColor(R.color.unselected);
		tab_topic.setTextColor(tab == TAB_TOPIC ? base : unselected);
		tab_member.setTextColor(tab == TAB_MEMBER ? base : unselected);
		tab_notice.setTextColor(tab == TAB_NOTICE ? base : unselected);
		// Topics keep whatever pages are already loaded. Members are reloaded from page 1 on every
		// visit. Notices only allow pulling from the top, because all of them come with the circle
		// details.
		if (tab == TAB_TOPIC) {
			circle_main_list.setMode(PullToRefreshBase.Mode.BOTH);
			circle_main_list.setAdapter(topicListAdapter);
		} else if (tab == TAB_MEMBER) {
			circle_main_list.setMode(PullToRefreshBase.Mode.BOTH);
			circle_main_list.setAdapter(circlePersonListAdapter);
			memberPageindex = 1;
			getCircleMember();
		} else {
			circle_main_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			circle_main_list.setAdapter(circleNoticeAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tab_topic:
			selectTab(TAB_TOPIC);
			break;
		case R.id.tab_member:
			selectTab(TAB_MEMBER);
			break;
		case R.id.tab_notice:
			selectTab(TAB_NOTICE);
			break;
		case R.id.circle_join:// 加入圈子
			// Joins as the signed-in user; the reply toast and a fresh detail fetch then update
			// the buttons.
			joinCircle(GlobalVariables.UID, circle_cid);
			break;
		case R.id.topic_release:// 发帖
			Intent intent = new Intent(mContext, TopicReleaseActivity.class);
			intent.putExtra("circle_cid", circle_cid);
			// Started for a result so that a successful post can reload the topic list.
			startActivityForResult(intent, REQUEST_TOPIC_RELEASE);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.circle_manage:// 圈子管理
			// A parsed detail is needed to pass the name, logo, owner and counts; before the first
			// reply, the click does nothing.
			if (circleDetail != null) {
				Intent intent1 = new Intent(mContext, CircleManagerActivity.class);
				intent1.putExtra("circle_cid", circle_cid);
				intent1.putExtra("circle_logo", circleDetail.logo);
				intent1.putExtra("circle_name", circleDetail.name);
				intent1.putExtra("circle_owner", circleDetail.owner);
				intent1.putExtra("circle_membnum", circleDetail.membnum);
				intent1.putExtra("circle_topicnum", circleDetail.topicnum);
				startActivity(intent1);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return reloads; cancelling leaves the loaded pages as they are.
		if (requestCode == REQUEST_TOPIC_RELEASE && resultCode == RESULT_OK) {
			// 发帖成功，话题列表回到第一页
			topicPageindex = 1;
			getCircleTopic();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A header pull reloads page 1 of the current tab; on the notice tab it refetches the
		// details, which carry the notices.
		if (refreshView.isHeaderShown()) {
			if (currentTab == TAB_TOPIC) {
				topicPageindex = 1;
				getCircleTopic();
			} else if (currentTab == TAB_MEMBER) {
				memberPageindex = 1;
				getCircleMember();
			} else {
				getCircleDetail();
			}
		} else if (refreshView.isFooterShown()) {
			// A footer pull asks for the next page, and the parser appends it because the index is
			// no longer 1.
			if (currentTab == TAB_TOPIC) {
				topicPageindex++;
				getCircleTopic();
			} else if (currentTab == TAB_MEMBER) {
				memberPageindex++;
				getCircleMember();
			} else {
				// Notices have no further pages, so the footer spinner is just closed.
				circle_main_list.onRefreshComplete();
			}
		}
	}

	/**
	 * Every GET shows the loading text and reports to getCallBack with the given code.
	 */
	private void get(String url, int code) {
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl(url);
		httpConnectService.setResultCode(code);
		httpConnectService.connectGet(mContext, this,
				getResources().getString(R.string.loading));
	}

	/**
	 * 圈子信息和公告
	 */
	public void getCircleDetail() {
		get("https://api.circle.example/v2/getCircleDetail" + "?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&cid=" + circle_cid, CODE_GETCIRCLEDETAIL);
	}

	/**
	 * 圈子的话题
	 */
	public void getCircleTopic() {
		get("https://api.circle-app.example/v2/getCircleTopic"
				+ "?access_token=" + GlobalVariables.access_token + "&uid="
				+ GlobalVariables.UID + "&cid=" + circle_cid + "&pageindex="
				+ topicPageindex + "&pagesize=" + 15, CODE_GETCIRCLETOPIC);
	}

	/**
	 * 圈子的成员
	 */
	public void getCircleMember() {
		get("https://api.circle.example/v2/getCircleMember" + "?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&cid=" + circle_cid + "&pageindex=" + memberPageindex
				+ "&pagesize=" + 15, CODE_GETCIRCLEMEMBER);
	}

	/*
	 * 加入圈子（需要审核的圈子留下申请，等圈主处理）
	 */
	public void joinCircle(String uid, String cid) {
		get("https://api.circle.example/v2/joinCircle" + "?access_token="
				+ GlobalVariables.access_token + "&uid=" + uid + "&cid=" + cid,
				CODE_JOINCIRCLE);
	}

	/*
	 * 退出圈子
	 */
	public void quitCircle(String uid, String cid) {
		get("https://api.circle.example/v2/quitCircle" + "?access_token="
				+ GlobalVariables.access_token + "&uid=" + uid + "&cid=" + cid,
				CODE_QUITCIRCLE);
	}

	/*
	 * 加好友
	 */
	public void requestFriend(String uid) {
		// Friend changes are POSTs that carry the user id in the body and answer through
		// postCallBack.
		RequestParams params = new RequestParams();
		params.addBodyParameter("fuid", uid);
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl("https://api.service.example/v2/requestFriend?access_token="
				+ GlobalVariables.access_token);
		httpConnectService.setResultCode(CODE_REQUESTFRIEND);
		httpConnectService.connectPost(mContext, this, params, getResources()
				.getString(R.string.loading));
	}

	/*
	 * 解除好友
	 */
	public void delDoubleFriend(String uid) {
		// The body key here is uid, where requestFriend uses fuid.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl("https://api.service.example/v2/delDoubleFriend?access_token="
				+ GlobalVariables.access_token);
		httpConnectService.setResultCode(CODE_DELDOUBLEFRIEND);
		httpConnectService.connectPost(mContext, this, params, getResources()
				.getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Closed first so the refresh spinner stops whatever the reply holds, including a reply
		// that cannot be parsed.
		circle_main_list.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			// Status is compared as a string: "200" hands data to the parser chosen by resultCode,
			// "407" opens LoginActivity, and anything else shows the server message.
			if ("200".equalsIgnoreCase(status)) {
				if (resultCode == CODE_GETCIRCLEDETAIL) {
					analyzeCircleDetail(jsonObject.getJSONObject("data"));
				} else if (resultCode == CODE_GETCIRCLETOPIC) {
					analyzeCircleTopic(jsonObject.getJSONArray("data"));
				} else if (resultCode == CODE_GETCIRCLEMEMBER) {
					analyzeCircleMember(jsonObject.getJSONArray("data"));
				} else if (resultCode == CODE_JOINCIRCLE
						|| resultCode == CODE_QUITCIRCLE) {
					// Membership has changed, so details are refetched for the counts and buttons,
					// and the member list restarts at page 1 if it is showing.
					MyToast.showToast(mContext, jsonObject.getString("message"));
					getCircleDetail();
					if (currentTab == TAB_MEMBER) {
						memberPageindex = 1;
						getCircleMember();
					}
				}
			} else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			// Any JSON error, whether from the reply or from a parser, is only logged.
			e.printStackTrace();
		}
	}

	/**
	 * Shared reply handler for the friend POSTs; unlike getCallBack, it does not dispatch on
	 * resultCode.
	 */
	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			if ("200".equalsIgnoreCase(status)) {
				// Every successful POST reloads the members, because each row shows an isfriend
				// state.
				MyToast.showToast(mContext, jsonObject.getString("message"));
				// 好友关系变了，成员列表回到第一页重新加载
				memberPageindex = 1;
				getCircleMember();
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

	private void analyzeCircleDetail(JSONObject jsonDetail) throws Exception {
		// Fills the header, sets button visibility from ismember and ismanager, then rebuilds the
		// notice list from the same reply.
		ObjCircleDetail detail = new ObjCircleDetail();
		detail.cid = jsonDetail.getString("cid");
		detail.uid = jsonDetail.getString("uid");
		detail.name = jsonDetail.getString("name");
		detail.logo = jsonDetail.getString("logo");
		detail.content = jsonDetail.getString("content");
		detail.owner = jsonDetail.getString("owner");
		detail.topicnum = jsonDetail.getString("topicnum");
		detail.membnum = jsonDetail.getString("membnum");
		detail.newtopicnum = jsonDetail.getString("newtopicnum");
		detail.ismember = jsonDetail.getInt("ismember");
		detail.ismanager = jsonDetail.getInt("ismanager");
		// Assigned only after every header field has parsed, so a reply missing one of them leaves
		// the previous detail and the screen untouched.
		circleDetail = detail;

		circle_main_title.setText(detail.name);
		circle_main_name.setText(detail.name);
		circle_main_membnum.setText(detail.membnum);
		circle_main_topicnum.setText(detail.topicnum);
		circle_main_owner.setText(getResources().getString(
				R.string.circle_owner_label)
				+ detail.owner);
		circle_main_introduction.setText(detail.content);
		ImageLoader.getInstance().displayImage(detail.logo, circle_main_logo,
				options);
		// 成员可以发帖，非成员可以加入；圈主和管理员可以进入管理
		circle_join.setVisibility(detail.ismember == 1 ? View.GONE : View.VISIBLE);
		topic_release.setVisibility(detail.ismember == 1 ? View.VISIBLE : View.GONE);
		circle_manage.setVisibility(detail.ismanager == 1 ? View.VISIBLE : View.GONE);

		// Notices are replaced wholesale on every detail reply, which is why a header pull on the
		// notice tab refetches details.
		notice_list.clear();
		JSONArray jsonArray = jsonDetail.getJSONArray("notice");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonNotice = jsonArray.optJSONObject(i);
			ObjCircleNotice notice = new ObjCircleNotice();
			notice.nid = jsonNotice.getString("nid");
			notice.content = jsonNotice.getString("content");
			notice_list.add(notice);
		}
		circleNoticeAdapter.notifyDataSetChanged();
	}

	private void analyzeCircleTopic(JSONArray jsonArray) throws Exception {
		// Page 1 replaces the list and any later page appends to it: page 1 with 15 topics, then
		// page 2 with 7, leaves 22.
		if (topicPageindex == 1) {
			topic_list.clear();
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
			// islaud is optional; when it is absent, the field keeps ObjTopic's own default.
			if (jsonTopic.has("islaud")) {
				topic.islaud = jsonTopic.getInt("islaud");
			}
			// Each image entry feeds both lists at the same index, "m" to the thumbnails and "o"
			// to the originals, so index i in one list matches index i in the other.
			if (jsonTopic.has("imgurl")) {
				JSONArray imgurlArray = jsonTopic.getJSONArray("imgurl");
				for (int j = 0; j < imgurlArray.length(); j++) {
					JSONObject imgurl = imgurlArray.optJSONObject(j);
					topic.thumbimgurllist.add(imgurl.getString("m"));
					topic.origimgurllist.add(imgurl.getString("o"));
				}
			}
			topic_list.add(topic);
		}
		topicListAdapter.notifyDataSetChanged();
	}

	private void analyzeCircleMember(JSONArray jsonArray) throws Exception {
		// Same page rule as for topics, driven by memberPageindex.
		if (memberPageindex == 1) {
			person_list.clear();
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonPerson = jsonArray.optJSONObject(i);
			ObjCirclePerson person = new ObjCirclePerson();
			person.uid = jsonPerson.getString("uid");
			person.username = jsonPerson.getString("username");
			person.avatar = jsonPerson.getString("avatar");
			person.compscho = jsonPerson.getString("compscho");
			person.posspec = jsonPerson.getString("posspec");
			person.status = jsonPerson.getString("status");
			person.sex = jsonPerson.getString("sex");
			// isfriend is read as an int, so unlike the text fields it must be numeric.
			person.isfriend = jsonPerson.getInt("isfriend");
			person_list.add(person);
		}
		circlePersonListAdapter.notifyDataSetChanged();
	}
}
