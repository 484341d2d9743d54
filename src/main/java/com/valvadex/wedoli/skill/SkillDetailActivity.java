/*
 * Shows one post with its author, title, HTML or plain-text content, tags, counters and a paged
 * list of comments, and lets the user follow it, answer it, open comments and share it. Data comes
 * either from a JSON reply passed in the launching intent or from a GET request. The shared
 * HttpConnectService carries a result code that routes each reply to the matching branch of
 * getCallBack or postCallBack. Every reply writes into helpDetail and the header views. The same
 * helpDetail.commons list feeds the adapter, so pull-to-refresh, returning from child screens and
 * page loads all work by clearing or appending that list and then notifying the adapter.
 */
package com.valvadex.wedoli.skill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.SkillCommonAdapter;
import com.valvadex.wedoli.help.ImageViewActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.Common;
import com.valvadex.wedoli.object.HelpDetail;
import com.valvadex.wedoli.object.Tag;
import com.valvadex.wedoli.util.CheckTextFormatUtil;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.util.VeDate;
import com.valvadex.wedoli.view.FlowLayout;
import com.lidroid.xutils.http.RequestParams;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, GET/POST callback, pull-to-refresh and list-item listener, so
 * every view event and every HTTP reply comes back to this one instance and is told apart by view
 * id or result code.
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "InflateParams",
		"NewApi" })
public class SkillDetailActivity extends Activity implements OnClickListener,
		GetCallBack, OnRefreshListener<ListView>, PostCallBack,
		OnItemClickListener {

	// Result codes set on serverConnection before each request; the same code is handed back to
	// getCallBack or postCallBack and selects the branch that parses the reply.
	private static final int CONN_GETHELPDETAIL = 1;
	private static final int CONN_ADDHELPSKILLFOLLOW = 2;
	private static final int CONN_ADDHELPSKILLINVITE = 3;
	private static final int CONN_ANSWERHELPDETAIL = 5;

	// Model for the whole page. Its commons list is given to the adapter at creation and
	// afterwards only added to or cleared in place, each time followed by notifyDataSetChanged.
	private HelpDetail helpDetail = new HelpDetail();

	// Request codes for startActivityForResult; onActivityResult reloads page 1 for either of
	// them, whatever result the child screen returns.
	private final static int CODE_ADDANSWER = 1;
	private final static int CODE_ANSWERDETAIL = 2;

	private LayoutInflater inflater;
	private View shareView;
	// Rebuilt on every showPopShare call around the same shareView; the share and cancel buttons
	// dismiss whichever instance was built last.
	private PopupWindow popuShare;
	private RelativeLayout popWechatMoments, popWechat, popQQ, popSinaWeibo;
	private TextView popcancel;
	private HttpConnectService serverConnection;

	// Window attributes kept so that showing the share popup can dim the activity to alpha 0.4 and
	// the dismiss listener can restore alpha 1.
	private WindowManager.LayoutParams lp;

	private PullToRefreshListView mListView;

	private LayoutInflater mInflater;
	private TextView mTitleTextView;
	private RelativeLayout mBackLayout, mAddAnswerLayout;
	// Read from the launching intent, defaulting to 0. mId and type go into the detail request;
	// uid is compared with GlobalVariables.UID to hide the follow button when they match, and is
	// sent with answer requests and passed on to CommonDetailActivity.
	private int mId, type, uid;
	private RelativeLayout mTitleRightLayout;

	private WebView mContentWebView;

	private RoundedImageView publishAvatorView;
	private TextView publishNameView, publishPositionView, publishDateView,
			mQueTitleTextView, mContentTextView, mLookedTextView,
			mAnswerNumTextView, mAttentionTextView, mAddAnswerTextView;
	private View mXxTextView, firstLineView;
	private ImageView mImageView;
	private FlowLayout mFlowLayout;
	// 1-based page of comments, 15 per page, sent with each detail request; reset to 1 on
	// pull-down and on return from a child screen, incremented on pull-up.
	private int pageindex;
	private SkillCommonAdapter mAdapter;
	private View mHeaderView;
	// Optional JSON reply supplied by the launching screen; when it is non-empty it is parsed
	// directly and no first request is made.
	private String firstResult;
	// Id of the comment last tapped in the list. It is kept in a field because the answer-detail
	// reply arrives later in getCallBack and must pass the id on.
	private int comid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features can no longer be requested
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_skill_detail);
		inflater = LayoutInflater.from(this);
		lp = this.getWindow().getAttributes();
		firstResult = getIntent().getStringExtra("result");
		mId = getIntent().getIntExtra("id", 0);
		type = getIntent().getIntExtra("type", 0);
		uid = getIntent().getIntExtra("uid", 0);
		pageindex = 1;
		serverConnection = new HttpConnectService();
		mInflater = LayoutInflater.from(this);
		initViews();
		// initViews has already run, so both paths can fill the header views. initFirstData parses
		// the reply already in hand; getHelpSkillDetail fetches page 1 and leaves the parsing to
		// getCallBack.
		if (firstResult != null && !"".equals(firstResult)) {
			initFirstData(firstResult);
		} else {
			getHelpSkillDetail();
		}
	}

	private void initViews() {
		// The share panel is inflated once and its button listeners are set only here; every
		// PopupWindow built later wraps this same view.
		shareView = inflater.inflate(R.layout.popu_share, null);
		popWechatMoments = (RelativeLayout) shareView
				.findViewById(R.id.WechatMoments);
		popWechat = (RelativeLayout) shareView.findViewById(R.id.Wechat);
		popQQ = (RelativeLayout) shareView.findViewById(R.id.QQ);
		popSinaWeibo = (RelativeLayout) shareView.findViewById(R.id.SinaWeibo);
		popcancel = (TextView) shareView.findViewById(R.id.cancel);

		popWechatMoments.setOnClickListener(this);
		popWechat.setOnClickListener(this);
		popQQ.setOnClickListener(this);
		popSinaWeibo.setOnClickListener(this);
		popcancel.setOnClickListener(this);

		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mBackLayout = (RelativeLayout) findViewById(R.id.backLayout);
		mBackLayout.setOnClickListener(this);
		mTitleRightLayout = (RelativeLayout) findViewById(R.id.titleRightLayout);
		mTitleRightLayout.setOnClickListener(this);

		// The post itself lives in a separately inflated list header so that it scrolls with the
		// comments; its child views have to be looked up on mHeaderView, not on the activity
		// layout.
		mHeaderView = mInflater.inflate(R.layout.header_skill_detail, null);
		mContentWebView = (WebView) mHeaderView
				.findViewById(R.id.contentWebView);
		initWebView();

		publishAvatorView = (RoundedImageView) mHeaderView
				.findViewById(R.id.publishavator);
		publishNameView = (TextView) mHeaderView
				.findViewById(R.id.publishname);
		publishPositionView = (TextView) mHeaderView
				.findViewById(R.id.publishposition);
		publishDateView = (TextView) mHeaderView
				.findViewById(R.id.publishdate);

		mImageView = (ImageView) mHeaderView.findViewById(R.id.imageView);
		mImageView.setOnClickListener(this);
		mFlowLayout = (FlowLayout) mHeaderView.findViewById(R.id.flowLayout);
		mQueTitleTextView = (TextView) mHeaderView
				.findViewById(R.id.queTitleTextView);
		mContentTextView = (TextView) mHeaderView
				.findViewById(R.id.contentTextView);

		mXxTextView = mHeaderView.findViewById(R.id.xxTextView);
		mXxTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		firstLineView = mHeaderView.findViewById(R.id.firstxuxian);
		firstLineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mLookedTextView = (TextView) mHeaderView
				.findViewById(R.id.answerLookedTextView);
		mAnswerNumTextView = (TextView) mHeaderView
				.findViewById(R.id.answerNumTextView);
		mAttentionTextView = (TextView) mHeaderView
				.findViewById(R.id.attentionTextView);
		mAttentionTextView.setOnClickListener(this);

		// Hides the follow button when the uid from the intent matches the signed-in UID, e.g. uid
		// 42 and UID "42".
		if (GlobalVariables.UID.equals(String.valueOf(uid))) {
			mAttentionTextView.setVisibility(View.GONE);
		}

		mAddAnswerLayout = (RelativeLayout) mHeaderView
				.findViewById(R.id.addsAnswerLayout);
		mAddAnswerLayout.setOnClickListener(this);
		mAddAnswerTextView = (TextView) mHeaderView
				.findViewById(R.id.addAnswerTextView);

		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		// BOTH enables pull-down (reload page 1) and pull-up (next page); onRefresh tells the two
		// apart by which loading view is shown.
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(this);

		mAdapter = new SkillCommonAdapter(this, helpDetail.commons,
				R.layout.item_help_common);
		mListView.setAdapter(mAdapter);
		// With this header and the list's own refresh header above the comments, the first comment
		// sits at position 2, which onItemClick relies on.
		mListView.getRefreshableView().addHeaderView(mHeaderView);
		mListView.setOnItemClickListener(this);

	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		// Content reaches this WebView only as an HTML string with a null base URL. JavaScript and
		// file access start off, and single-column layout fits the content to the header width.
		mContentWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings settings = mContentWebView.getSettings();
		settings.setJavaScriptEnabled(false);
		settings.setAllowFileAccess(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.titleRightLayout:
			showPopShare();
			break;
		case R.id.imageView:
			intent = new Intent(this, ImageViewActivity.class);
			intent.putExtra("url", helpDetail.imageurl);
			startActivity(intent);
			break;
		case R.id.cancel:
			popuShare.dismiss();
			break;
		case R.id.attentionTextView: // 关注
			// With no signed-in UID the login screen opens instead; otherwise the follow is sent
			// by POST and its reply is handled in postCallBack.
			if (GlobalVariables.UID.equals("")) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				addHelpSkillFollow();
			}
			break;
		case R.id.addsAnswerLayout: // 写评论或看评论
			if (GlobalVariables.UID.equals("")) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// isAnswer comes from the last detail reply. A value of 0 opens AddCommonActivity
				// to write an answer; 1 looks for the signed-in user's own comment and opens its
				// detail; any other value does nothing.
				if (helpDetail.isAnswer == 0) { // 未发表帮助
					intent = new Intent(this, AddCommonActivity.class);
					intent.putExtra("id", mId);
					intent.putExtra("title", helpDetail.title);
					startActivityForResult(intent, CODE_ADDANSWER);
				} else if (helpDetail.isAnswer == 1) { // 已发表帮助
					// Linear search by uid over the comments loaded so far. For example, with 15
					// loaded comments and the user's at index 3, i stops at 3; if the comment is
					// on a page not yet loaded, i reaches size and the tap is ignored.
					int i = 0;
					while (i < helpDetail.commons.size()) {
						Common common = helpDetail.commons.get(i);
						if (common.uid == Integer
								.valueOf(GlobalVariables.UID).intValue()) {
							break;
						}
						i++;
					}
					// 自己的评论不在已加载的列表中
					if (i >= helpDetail.commons.size()) {
						break;
					}
					Common common = helpDetail.commons.get(i);
					intent = new Intent(this, CommonDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", helpDetail.title);
					bundle.putInt("uid", uid);
					// The comment travels as a Serializable extra; after the detail screen
					// returns, onActivityResult reloads the list from the server.
					bundle.putSerializable("common", common);
					intent.putExtras(bundle);
					startActivityForResult(intent, CODE_ANSWERDETAIL);
				}
			}
			break;
		case R.id.WechatMoments:
			// Each platform button opens the one-click share preset to that platform, not silent,
			// then closes the panel, whose dismiss listener restores the window alpha.
			showShare(false, "WechatMoments", false);
			popuShare.dismiss();
			break;
		case R.id.Wechat:
			showShare(false, "Wechat", false);
			popuShare.dismiss();
			break;
		case R.id.QQ:
			showShare(false, "QQ", false);
			popuShare.dismiss();
			break;
		case R.id.SinaWeibo:
			showShare(false, "SinaWeibo", false);
			popuShare.dismiss();
			break;
		default:
			break;
		}
	}

	// Fetches one page of the post and its comments with a GET. Any exception while building or
	// sending the request is only printed, leaving the screen as it was. The logged copy of the
	// query masks the access token.
	private void getHelpSkillDetail() {
		try {
			// The result code and URL live on the one shared connection object, so both must be
			// set before connectGet sends the request.
			serverConnection.setResultCode(CONN_GETHELPDETAIL);
			StringBuffer urlBuffer = new StringBuffer("");
			urlBuffer.append("https://api.jobs-platform.example/v2/"
					+ "getHelpSkillDetail?access_token="
					+ GlobalVariables.access_token + "&id=" + mId + "&type="
					+ type + "&uid=" + GlobalVariables.UID
					+ "&stypeid=2&pageindex=" + pageindex
					+ "&pagesize=15");
			serverConnection.setUrl(urlBuffer.toString());
			serverConnection.connectGet(this, this,
					getResources().getString(R.string.loading));
			System.out.println("param is "
					+ "https://api.jobs-platform.example/v2/"
					+ "getHelpSkillDetail?access_token=***"
					+ "&id=" + mId + "&type="
					+ type + "&uid=" + GlobalVariables.UID
					+ "&stypeid=2&pageindex=" + pageindex
					+ "&pagesize=15");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showShare() {
		// Initialises ShareSDK and opens the share dialog with fixed text and no preset platform.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(com.makeramen.R.drawable.ic_launcher,
				getString(com.makeramen.R.string.app_name));
		// text是分享文本，所有平台都需要这个字段
		oks.setText("真才实聘");
		oks.show(SkillDetailActivity.this);
	}

	@SuppressWarnings("deprecation")
	private void showPopShare() {
		// Outside-touchable plus focusable, together with the background drawable set below, lets
		// a tap outside the popup or the Back key dismiss it.
		popuShare = new PopupWindow(shareView);
		popuShare.setWidth(LayoutParams.MATCH_PARENT);
		popuShare.setHeight(LayoutParams.WRAP_CONTENT);
		popuShare.setOutsideTouchable(true);
		popuShare.setFocusable(true);
		// Dims the activity while the popup is open; every way of closing the popup runs
		// onDismiss, which sets alpha back to 1.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuShare.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popuShare.setBackgroundDrawable(new ColorDrawable());
		popuShare.showAtLocation(shareView, Gravity.BOTTOM, 0, 0);
	}

	// Fills the share from the loaded helpDetail (url, title, imageurl). A null platform leaves
	// the choice of target to the share dialog, and silent is passed through unchanged.
	private void showShare(boolean silent, String platform, boolean captureView) {

		OnekeyShare oks = new OnekeyShare();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("【真才实聘】职位分享");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(helpDetail.url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText("标题：" + helpDetail.title + "\n" + "公司：");
		oks.setImageUrl(helpDetail.imageurl);

		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setSilent(silent);
		oks.show(this);
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Ends the refresh animation first, for every reply, so a non-200 reply or a parse failure
		// still completes the pull gesture.
		mListView.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			// The status field decides success; for any other status the server's message is shown
			// and nothing is parsed.
			if ("200".equalsIgnoreCase(status)) {
				// Every header field is overwritten from datas on each page, so loading page 2
				// also refreshes counters and author. getString and getInt throw on a missing key;
				// the catch then stops the parse, and fields already set keep their new values.
				if (resultCode == CONN_GETHELPDETAIL) {
					System.out.println("resulst is " + result);
					JSONObject datasJson = jsonObject.getJSONObject("datas");
					helpDetail.content = datasJson.getString("content");
					helpDetail.title = datasJson.getString("title");
					helpDetail.viewnum = datasJson.getInt("viewnum");
					helpDetail.imageurl = datasJson.getString("imageurl");
					helpDetail.comnum = datasJson.getInt("comnum");
					helpDetail.isFollow = datasJson.getInt("isfollow");
					helpDetail.isAnswer = datasJson.getInt("isanswer");
					helpDetail.url = datasJson.getString("url");
					helpDetail.avator = datasJson.getString("avatar");
					if (!"".equals(helpDetail.avator)) {
						ImageLoader.getInstance().displayImage(
								helpDetail.avator, publishAvatorView,
								MyApplication.getDisplayDefaultOption());
					}
					helpDetail.username = datasJson.getString("username");
					publishNameView.setText(helpDetail.username);
					helpDetail.position = datasJson.getString("position");
					publishPositionView.setText(helpDetail.position);
					helpDetail.changed = datasJson.getString("changed");
					// changed must be a numeric string; Long.valueOf throws on anything else and
					// ends the parse at this point.
					publishDateView.setText("发布于"
							+ VeDate.formatHelpReplyTime(Long
									.valueOf(helpDetail.changed)));
					// Marks the post as followed by greying the button and disabling clicks;
					// nothing in this branch switches it back.
					if (helpDetail.isFollow == 1) {
						mAttentionTextView
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.bg_attention_grey));
						mAttentionTextView.setText(R.string.hasAttention);
						mAttentionTextView.setClickable(false);
					}
					// Relabels the answer button for viewing one's own comment; onClick branches
					// on the same isAnswer value.
					if (helpDetail.isAnswer == 1) {
						mAddAnswerTextView.setText(getResources().getString(
								R.string.lookCommon));
					}
					if (!"".equals(helpDetail.imageurl)) {
						mImageView.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								helpDetail.imageurl, mImageView,
								MyApplication.getDisplayDefaultOption());
					}
					mQueTitleTextView.setText(helpDetail.title);
					// Loads the HTML 300 ms later on the main thread, after the visibility choice
					// below has run.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mContentWebView.loadDataWithBaseURL(null,
									helpDetail.content, "text/html", "utf-8",
									null);
						}
					}, 300);
					// checkHtmlTag chooses between rendering in the WebView and showing plain text
					// in the TextView; only one of the two stays visible.
					if (CheckTextFormatUtil.checkHtmlTag(helpDetail.content)) {
						mContentWebView.setVisibility(View.VISIBLE);
						mContentTextView.setVisibility(View.GONE);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mContentWebView.loadDataWithBaseURL(null,
										helpDetail.content, "text/html",
										"utf-8", null);
							}
						}, 300);
					} else {
						mContentTextView.setText(helpDetail.content);
						mContentWebView.setVisibility(View.GONE);
						mContentTextView.setVisibility(View.VISIBLE);
					}
					mLookedTextView
							.setText(String.valueOf(helpDetail.viewnum));
					mAnswerNumTextView
							.setText(String.valueOf(helpDetail.comnum));
					mTitleTextView.setText(helpDetail.comnum + "个评论");

					JSONArray comArray = datasJson.getJSONArray("coms");
					// Appends the page's comments when it has any, or when it is page 1, so an
					// empty first page still refreshes the adapter. An empty later page, e.g. page
					// 3 with no rows, shows a "no more" toast instead.
					if (comArray.length() != 0 || pageindex <= 1) {
						for (int i = 0; i < comArray.length(); i++) {
							JSONObject jsonCommon = comArray.optJSONObject(i);
							Common common = new Common();
							common.agreenum = jsonCommon.getInt("agreenum");
							common.uid = jsonCommon.getInt("uid");
							common.comid = jsonCommon.getInt("comid");
							common.content = jsonCommon.getString("content");
							common.position = jsonCommon.getString("position");
							common.username = jsonCommon.getString("username");
							common.company = jsonCommon.getString("company");
							common.avatar = jsonCommon.getString("avatar");
							common.ismy = jsonCommon.getInt("ismy");
							common.accept = jsonCommon.getInt("accept");
							common.islaud = jsonCommon.getInt("islaud");
							common.comnum = jsonCommon.getInt("comnum");
							// Comments are only appended, never merged, so callers clear the list
							// before reloading page 1 to avoid duplicates, as onRefresh and
							// onActivityResult do.
							helpDetail.commons.add(common);
						}
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
					}
					// Tags are replaced rather than appended on every page, and setFlowLayout
					// rebuilds the tag views from them.
					helpDetail.tags.clear();
					JSONArray tagArray = datasJson.getJSONArray("tags");
					for (int i = 0; i < tagArray.length(); i++) {
						JSONObject jsonTag = tagArray.optJSONObject(i);
						Tag tag = new Tag();
						tag.id = jsonTag.getInt("id");
						tag.name = jsonTag.getString("name");
						helpDetail.tags.add(tag);
					}
					setFlowLayout();
				} else if (resultCode == CONN_ADDHELPSKILLFOLLOW) {
					MyToast.showToast(this, jsonObject.getString("message"));
				} else if (resultCode == CONN_ANSWERHELPDETAIL) {
					Intent intent = new Intent(this,
							CommonDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", helpDetail.title);
					bundle.putInt("uid", uid);
					bundle.putString("result", result);
					bundle.putInt("comid", comid);
					intent.putExtras(bundle);
					startActivityForResult(intent, CODE_ANSWERDETAIL);
				}
			} else {
				MyToast.showToast(this, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private String countdownDay(Long compareData) {
		String s = "";
		Date nowDate = new Date(); // 当前时间
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(nowDate);
		double daycount = (compareData * 1000 - cal1.getTimeInMillis())
				/ (1000 * 3600L * 24);
		if (daycount < 1) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String date = sdf.format(new Date(compareData * 1000));
			s = "发布于今天" + date;
		} else {
			s = "发布于" + (int) (daycount) + "天前";
		}
		return s;
	}

	// Clears and rebuilds one view per tag. Each is inflated with FlowLayout as parent but not
	// attached, so it gets FlowLayout's layout params, and is then added explicitly. The ids are
	// the tag indexes 0, 1, 2 and so on.
	private void setFlowLayout() {
		mFlowLayout.removeAllViews();
		for (int i = 0; i < helpDetail.tags.size(); i++) {
			TextView textView = (TextView) mInflater.inflate(
					R.layout.textview_help_detail_label, mFlowLayout, false);
			textView.setText(helpDetail.tags.get(i).name);
			textView.setId(i);
			textView.setOnClickListener(this);
			mFlowLayout.addView(textView);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			helpDetail.commons.clear();
			mAdapter.notifyDataSetChanged();
			getHelpSkillDetail();
		} else if (refreshView.isFooterShown()) {
			pageindex++;
			getHelpSkillDetail();
		}
	}

	// POSTs the follow with id, stypeid 2 and the signed-in UID in the body and the token in the
	// query; postCallBack handles the reply under CONN_ADDHELPSKILLFOLLOW.
	private void addHelpSkillFollow() {
		try {
			serverConnection.setResultCode(CONN_ADDHELPSKILLFOLLOW);
			StringBuffer urlBuffer = new StringBuffer("");
			urlBuffer
					.append("https://api.jobs-platform.example/v2/"
							+ "addHelpSkillFollow?access_token="
							+ GlobalVariables.access_token);
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", String.valueOf(mId));
			params.addBodyParameter("stypeid", String.valueOf(2));
			params.addBodyParameter("uid", GlobalVariables.UID);
			serverConnection.setUrl(urlBuffer.toString());
			serverConnection.connectPost(this, this, params,
					getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				if (resultCode == CONN_ADDHELPSKILLFOLLOW) {
					MyToast.showToast(this, jsonObject.getString("message"));
					mLookedTextView.setText(String.valueOf(Integer
							.valueOf(mLookedTextView.getText().toString())
							.intValue() + 1));
					mAttentionTextView.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bg_attention_grey));
					mAttentionTextView.setText(R.string.hasAttention);
					mAttentionTextView.setClickable(false);
				} else if (resultCode == CONN_ADDHELPSKILLINVITE) {
					MyToast.showToast(this, jsonObject.getString("message"));
				}
			} else {
				MyToast.showToast(this, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Turns JavaScript on when a page starts and when it finishes loading, then injects the
	// image-click script once loading has ended.
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			addImageClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	// Runs as a javascript: URL inside the loaded page, so it belongs after onPageFinished, when
	// the img elements exist.
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
		mContentWebView
				.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++)  " + "{"
						+ "    objs[i].onclick=function()  " + "    {  "
						+ "        window.imagelistner.openImage(this.src);"
						+ "      }  " + "}" + "})()");
	}

	/**
	 * 注入js函数监听,图片点击操作
	 */
	public class JavaScriptInterface {
		private Context mContext;

		/**
		 * Keeps the given context; openImage only shows the received src as a toast with it.
		 */
		public JavaScriptInterface(Context c) {
			mContext = c;
		}

		public void openImage(String src) { // 此处src即为从js中传递过来的图片url。
			MyToast.showToast(mContext, src);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are header rows, so position 2 maps to commons index 0 and taps on the
		// headers are ignored. The comid is stored before the request because the reply handler
		// needs it.
		if (position > 1) {
			Common common = helpDetail.commons.get(position - 2);
			comid = common.comid;
			answerHelpDetail();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CODE_ANSWERDETAIL) {
			pageindex = 1;
			helpDetail.commons.clear();
			mAdapter.notifyDataSetChanged();
			getHelpSkillDetail();
		} else if (requestCode == CODE_ADDANSWER) {
			pageindex = 1;
			helpDetail.commons.clear();
			mAdapter.notifyDataSetChanged();
			getHelpSkillDetail();
		}
	}

	// Same parse as the detail branch of getCallBack, applied to a reply passed in by the
	// launching screen. No status field is checked and comments are always appended, since this is
	// page 1. A missing key or a bad value stops the parse there, and fields already set stay set.
	private void initFirstData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject datasJson = jsonObject.getJSONObject("datas");
			helpDetail.content = datasJson.getString("content");
			helpDetail.title = datasJson.getString("title");
			helpDetail.viewnum = datasJson.getInt("viewnum");
			helpDetail.imageurl = datasJson.getString("imageurl");
			helpDetail.comnum = datasJson.getInt("comnum");
			helpDetail.isFollow = datasJson.getInt("isfollow");
			helpDetail.isAnswer = datasJson.getInt("isanswer");
			helpDetail.url = datasJson.getString("url");
			helpDetail.avator = datasJson.getString("avatar");
			if (!"".equals(helpDetail.avator)) {
				ImageLoader.getInstance().displayImage(helpDetail.avator,
						publishAvatorView,
						MyApplication.getDisplayDefaultOption());
			}
			helpDetail.username = datasJson.getString("username");
			publishNameView.setText(helpDetail.username);
			helpDetail.position = datasJson.getString("position");
			publishPositionView.setText(helpDetail.position);
			helpDetail.changed = datasJson.getString("changed");
			publishDateView.setText("发布于"
					+ VeDate.formatHelpReplyTime(Long
							.valueOf(helpDetail.changed)));
			if (helpDetail.isFollow == 1) {
				mAttentionTextView.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.bg_attention_grey));
				mAttentionTextView.setText(R.string.hasAttention);
				mAttentionTextView.setClickable(false);
			}
			if (helpDetail.isAnswer == 1) {
				mAddAnswerTextView.setText(getResources().getString(
						R.string.lookCommon));
			}
			if (!"".equals(helpDetail.imageurl)) {
				mImageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(helpDetail.imageurl,
						mImageView, MyApplication.getDisplayDefaultOption());
			}
			mQueTitleTextView.setText(helpDetail.title);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mContentWebView.loadDataWithBaseURL(null,
							helpDetail.content, "text/html", "utf-8", null);
				}
			}, 300);
			if (CheckTextFormatUtil.checkHtmlTag(helpDetail.content)) {
				mContentWebView.setVisibility(View.VISIBLE);
				mContentTextView.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mContentWebView.loadDataWithBaseURL(null,
								helpDetail.content, "text/html", "utf-8", null);
					}
				}, 300);
			} else {
				mContentTextView.setText(helpDetail.content);
				mContentWebView.setVisibility(View.GONE);
				mContentTextView.setVisibility(View.VISIBLE);
			}
			mLookedTextView.setText(String.valueOf(helpDetail.viewnum));
			mAnswerNumTextView.setText(String.valueOf(helpDetail.comnum));
			mTitleTextView.setText(helpDetail.comnum + "个评论");

			JSONArray comArray = datasJson.getJSONArray("coms");
			for (int i = 0; i < comArray.length(); i++) {
				JSONObject jsonCommon = comArray.optJSONObject(i);
				Common common = new Common();
				common.agreenum = jsonCommon.getInt("agreenum");
				common.uid = jsonCommon.getInt("uid");
				common.comid = jsonCommon.getInt("comid");
				common.content = jsonCommon.getString("content");
				common.position = jsonCommon.getString("position");
				common.username = jsonCommon.getString("username");
				common.company = jsonCommon.getString("company");
				common.avatar = jsonCommon.getString("avatar");
				common.ismy = jsonCommon.getInt("ismy");
				common.accept = jsonCommon.getInt("accept");
				common.islaud = jsonCommon.getInt("islaud");
				common.comnum = jsonCommon.getInt("comnum");
				helpDetail.commons.add(common);
			}
			mAdapter.notifyDataSetChanged();
			helpDetail.tags.clear();
			JSONArray tagArray = datasJson.getJSONArray("tags");
			for (int i = 0; i < tagArray.length(); i++) {
				JSONObject jsonTag = tagArray.optJSONObject(i);
				Tag tag = new Tag();
				tag.id = jsonTag.getInt("id");
				tag.name = jsonTag.getString("name");
				helpDetail.tags.add(tag);
			}
			setFlowLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// GET for the tapped comment's detail, with answerid set to the stored comid; getCallBack
	// handles the reply under CONN_ANSWERHELPDETAIL and opens CommonDetailActivity with it.
	private void answerHelpDetail() {
		try {
			serverConnection.setResultCode(CONN_ANSWERHELPDETAIL);
			StringBuffer urlBuffer = new StringBuffer("");
			urlBuffer.append("https://api.jobs-platform.example/v2/"
					+ "answerHelpDetail?access_token="
					+ GlobalVariables.access_token + "&uid=" + uid
					+ "&stypeid=2&answerid=" + comid);
			serverConnection.setUrl(urlBuffer.toString());
			serverConnection.connectGet(this, this,
					getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Html.ImageGetter that downloads each source URL synchronously with URL.openStream and sizes
	// the drawable to its intrinsic dimensions; a bad URL or an I/O error returns null. It blocks
	// on the network, so it must not be called on the main thread.
	final Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

}
