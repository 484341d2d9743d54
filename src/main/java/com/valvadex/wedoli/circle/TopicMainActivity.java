/*
 * Shows one topic and its comments in a single pull-to-refresh list whose non-selectable header
 * holds the topic fields and images. onCreate reads topic_tid from the intent and issues two GETs,
 * one for the topic and one for page 1 of comments. getCallBack routes each reply by result code
 * to analyzeTopic or analyzeComment. The like button posts add or del depending on topic.islaud,
 * and postCallBack flips islaud and adjusts the shown count locally instead of fetching again. The
 * field topic stays null until the first topic reply is parsed, and the like button does nothing
 * until then.
 */
package com.valvadex.wedoli.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.TopicCommentListAdapter;
import com.valvadex.wedoli.help.ImageViewActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjTopic;
import com.valvadex.wedoli.object.ObjTopicComment;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.util.VeDate;
import com.lidroid.xutils.http.RequestParams;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题详情：标题、发帖人、正文、图片、浏览/赞/回复数，下面是评论列表；标题栏可以点赞。
 */
public class TopicMainActivity extends Activity implements
		View.OnClickListener, GetCallBack, PostCallBack,
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Result codes that let getCallBack and postCallBack match each reply to its request.
	 */
	private static final int CODE_GETTOPIC = 0;
	private static final int CODE_GETTOPICCOMMENT = 1;
	private static final int CODE_LAUDTOPIC = 2;

	private Context mContext;
	private String topic_tid;
	/**
	 * Null until analyzeTopic succeeds; it is replaced as a whole on each successful topic reload.
	 */
	private ObjTopic topic;

	private ImageView back;
	private TextView topic_laud;
	private PullToRefreshListView topic_comment_listview;
	private TextView topic_title;
	private RoundedImageView topic_avatar;
	private TextView topic_username;
	private TextView topic_company_position;
	private TextView topic_circle_name;
	private TextView topic_content;
	private LinearLayout topic_img_layout;
	private TextView topic_time;
	private TextView topic_viewnum;
	private TextView topic_laudnum;
	private TextView topic_replynum;

	private List<ObjTopicComment> comment_list = new ArrayList<ObjTopicComment>();
	private TopicCommentListAdapter topicCommentListAdapter;
	/**
	 * Comment page counter. A value of 1 makes analyzeComment clear the list before adding, and
	 * higher values append. Pages hold 15 comments.
	 */
	private int pageindex = 1;

	/**
	 * options is used for the avatar and imageOptions for the topic images.
	 */
	private DisplayImageOptions options = MyApplication.getDisplayOption();
	private DisplayImageOptions imageOptions = MyApplication.getDisplayDefaultOption();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_main);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		topic_tid = getIntent().getStringExtra("topic_tid");
		initView();
		// Each reply is routed by its result code, so the topic request and the comment request do
		// not depend on each other.
		getTopic();
		getTopicComment();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		topic_laud = (TextView) findViewById(R.id.topic_laud);
		topic_laud.setOnClickListener(this);

		topic_comment_listview = (PullToRefreshListView) findViewById(R.id.topic_comment_list);
		topic_comment_listview.setMode(PullToRefreshBase.Mode.BOTH);
		topic_comment_listview.setOnRefreshListener(this);

		// The topic is shown as a list header so it scrolls with the comments; passing false to
		// addHeaderView makes the header unselectable.
		View header = LayoutInflater.from(mContext).inflate(
				R.layout.header_topic_main, null);
		topic_title = (TextView) header.findViewById(R.id.topic_title);
		topic_avatar = (RoundedImageView) header.findViewById(R.id.topic_avatar);
		topic_username = (TextView) header.findViewById(R.id.topic_username);
		topic_company_position = (TextView) header
				.findViewById(R.id.topic_company_position);
		topic_circle_name = (TextView) header.findViewById(R.id.topic_circle_name);
		topic_content = (TextView) header.findViewById(R.id.topic_content);
		topic_img_layout = (LinearLayout) header.findViewById(R.id.topic_img_layout);
		topic_time = (TextView) header.findViewById(R.id.topic_time);
		topic_viewnum = (TextView) header.findViewById(R.id.topic_viewnum);
		topic_laudnum = (TextView) header.findViewById(R.id.topic_laudnum);
		topic_replynum = (TextView) header.findViewById(R.id.topic_replynum);
		topic_comment_listview.getRefreshableView().addHeaderView(header, null,
				false);

		topicCommentListAdapter = new TopicCommentListAdapter(mContext,
				comment_list);
		topic_comment_listview.setAdapter(topicCommentListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.topic_laud:
			// Ignored until the topic has loaded, because islaud decides whether the like is added
			// or removed.
			if (topic != null) {
				laudTopic(topic.islaud == 1 ? "del" : "add");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads both the topic and comment page 1. Pull-up only fetches the next
		// comment page, for example page 2 to 3, which analyzeComment appends.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			getTopic();
			getTopicComment();
		} else if (refreshView.isFooterShown()) {
			pageindex++;
			getTopicComment();
		}
	}

	/**
	 * 话题内容：按 tid 取一条话题
	 */
	private void getTopic() {
		HttpConnectService httpConnectService = new HttpConnectService();
		// pagesize=1 together with a tid asks the topic list endpoint for just this topic;
		// getCallBack uses only the first element of data.
		httpConnectService.setUrl("https://api.circle-app.example/v2/getCircleTopic"
				+ "?access_token=" + GlobalVariables.access_token + "&uid="
				+ GlobalVariables.UID + "&tid=" + topic_tid
				+ "&pageindex=1&pagesize=1");
		httpConnectService.setResultCode(CODE_GETTOPIC);
		httpConnectService.connectGet(mContext, this,
				getResources().getString(R.string.loading));
	}

	/**
	 * 话题的评论
	 */
	private void getTopicComment() {
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl("https://api.circle-app.example/v2/getTopicComment"
				+ "?access_token=" + GlobalVariables.access_token + "&uid="
				+ GlobalVariables.UID + "&tid=" + topic_tid + "&pageindex="
				+ pageindex + "&pagesize=" + 15);
		httpConnectService.setResultCode(CODE_GETTOPICCOMMENT);
		httpConnectService.connectGet(mContext, this,
				getResources().getString(R.string.loading));
	}

	/**
	 * 点赞（add）或取消点赞（del）
	 */
	private void laudTopic(String type) {
		// The type string, add or del, is chosen in onClick from topic.islaud; the reply goes to
		// postCallBack.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("tid", topic_tid);
		params.addBodyParameter("type", type);
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl("https://api.circle-app.example/v2/laudTopic?access_token="
				+ GlobalVariables.access_token);
		httpConnectService.setResultCode(CODE_LAUDTOPIC);
		httpConnectService.connectPost(mContext, this, params, getResources()
				.getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Ends the refresh state for either kind of reply.
		topic_comment_listview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			if ("200".equalsIgnoreCase(status)) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (resultCode == CODE_GETTOPIC) {
					// An empty data array leaves the current topic and header unchanged.
					if (jsonArray.length() > 0) {
						analyzeTopic(jsonArray.getJSONObject(0));
					}
				} else if (resultCode == CODE_GETTOPICCOMMENT) {
					analyzeComment(jsonArray);
				}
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
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			if ("200".equalsIgnoreCase(status)) {
				if (resultCode == CODE_LAUDTOPIC && topic != null) {
					// The reply carries no count, so the shown count is updated locally. A liked
					// topic showing "5" becomes unliked with "4", and an unliked one showing "5"
					// becomes liked with "6". A count that is not a number is treated as 0, and
					// unliking never goes below 0.
					int laudnum = 0;
					try {
						laudnum = Integer.parseInt(topic.laudnum);
					} catch (NumberFormatException e) {
						laudnum = 0;
					}
					if (topic.islaud == 1) {
						topic.islaud = 0;
						laudnum = Math.max(0, laudnum - 1);
					} else {
						topic.islaud = 1;
						laudnum++;
					}
					topic.laudnum = String.valueOf(laudnum);
					showLaud();
				}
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

	/**
	 * Parses into a local ObjTopic and assigns this.topic only after every required key has been
	 * read, so a missing key throws before the field or the header changes. islaud and imgurl are
	 * optional; without islaud the new object keeps whatever ObjTopic starts with.
	 */
	private void analyzeTopic(JSONObject jsonTopic) throws Exception {
		ObjTopic topic = new ObjTopic();
		topic.tid = jsonTopic.getString("tid");
		topic.uid = jsonTopic.getString("uid");
		topic.title = jsonTopic.getString("title");
		topic.cid = jsonTopic.getString("cid");
		topic.content = jsonTopic.getString("content");
		topic.viewnum = jsonTopic.getString("viewnum");
		topic.laudnum = jsonTopic.getString("laudnum");
		topic.replynum = jsonTopic.getString("replynum");
		topic.created = jsonTopic.getString("created");
		topic.name = jsonTopic.getString("name");
		topic.avatar = jsonTopic.getString("avatar");
		topic.username = jsonTopic.getString("username");
		topic.compscho = jsonTopic.getString("compscho");
		topic.posspec = jsonTopic.getString("posspec");
		if (jsonTopic.has("islaud")) {
			topic.islaud = jsonTopic.getInt("islaud");
		}
		if (jsonTopic.has("imgurl")) {
			JSONArray imgurlArray = jsonTopic.getJSONArray("imgurl");
			for (int j = 0; j < imgurlArray.length(); j++) {
				JSONObject imgurl = imgurlArray.optJSONObject(j);
				// The m entries go to thumbimgurllist and the o entries to origimgurllist, in
				// matching order.
				topic.thumbimgurllist.add(imgurl.getString("m"));
				topic.origimgurllist.add(imgurl.getString("o"));
			}
		}
		this.topic = topic;

		topic_title.setText(topic.title);
		ImageLoader.getInstance().displayImage(topic.avatar, topic_avatar, options);
		topic_username.setText(topic.username);
		topic_company_position.setText(topic.compscho + "-" + topic.posspec);
		topic_circle_name.setText(topic.name);
		topic_content.setText(topic.content);
		topic_viewnum.setText(topic.viewnum);
		topic_replynum.setText(topic.replynum);
		// created is skipped when it is empty or the literal string "null". Otherwise it must
		// parse as a long, or the exception stops the rest of this method and the images are not
		// built.
		if (!topic.created.equals("") && !topic.created.equals("null")) {
			topic_time.setText(VeDate.formatHelpReplyTime(Long
					.parseLong(topic.created)));
		}
		// showLaud reads this.topic, which was assigned above.
		showLaud();

		// 图片：每张一行，点开看原图
		topic_img_layout.removeAllViews();
		// The image rows are rebuilt from scratch, because a pull-down reloads the topic. Each
		// image is a full-width row 200dp high with an 8dp top margin, converted to pixels for
		// this screen.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				200, getResources().getDisplayMetrics());
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				8, getResources().getDisplayMetrics());
		for (int i = 0; i < topic.origimgurllist.size(); i++) {
			// Declared final so the click listener can capture it; the original-size URL is both
			// displayed and passed to ImageViewActivity.
			final String url = topic.origimgurllist.get(i);
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			lp.topMargin = margin;
			topic_img_layout.addView(imageView, lp);
			ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImageViewActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			});
		}
	}

	/**
	 * Needs topic to be non-null; it is only called after topic has been set.
	 */
	private void showLaud() {
		topic_laudnum.setText(topic.laudnum);
		topic_laud.setText(topic.islaud == 1 ? R.string.topic_lauded
				: R.string.topic_laud);
	}

	private void analyzeComment(JSONArray jsonArray) throws Exception {
		// Page 1 replaces the comment list, later pages append. A missing key throws partway
		// through, leaving the earlier comments added but the adapter not notified.
		if (pageindex == 1) {
			comment_list.clear();
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonComment = jsonArray.optJSONObject(i);
			ObjTopicComment comment = new ObjTopicComment();
			comment.comid = jsonComment.getString("comid");
			comment.tid = jsonComment.getString("tid");
			comment.uid = jsonComment.getString("uid");
			comment.username = jsonComment.getString("username");
			comment.avatar = jsonComment.getString("avatar");
			comment.compscho = jsonComment.getString("compscho");
			comment.posspec = jsonComment.getString("posspec");
			comment.content = jsonComment.getString("content");
			comment.created = jsonComment.getString("created");
			comment_list.add(comment);
		}
		topicCommentListAdapter.notifyDataSetChanged();
	}
}
