/*
 * Shows one help question with its publisher, body, tags and a paged list of answers, and lets the
 * viewer follow it, answer it, invite others to answer, or share it. The first page comes either
 * from JSON passed in the launching intent (parsed by initFirstData) or from a GET built by
 * getHelpSkillDetail. Every request goes through the single serverConnection, tagged with a CONN_*
 * result code that getCallBack or postCallBack uses to route the reply. Parsed values go into
 * helpDetail, whose commons list backs the answer adapter. Pull-down reloads page 1, pull-up
 * appends the next page, and returning from answer screens reloads from page 1.
 */
package com.valvadex.wedoli.help;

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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.HelpCommonAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, item-click, pull-to-refresh and HTTP callback listener, so one
 * onClick switch handles every button in the header, title bar and share popup.
 */
@SuppressLint({"JavascriptInterface","SetJavaScriptEnabled",
	   "InflateParams",
	   "NewApi"})
public class HelpDetailActivity extends Activity implements View.OnClickListener,
	   GetCallBack,PullToRefreshBase.OnRefreshListener<ListView>,PostCallBack,AdapterView.OnItemClickListener {
	
	private LayoutInflater inflater;
	
	// Kept so the same attributes object can be dimmed when the share popup opens and restored
	// when it is dismissed.
	private WindowManager.LayoutParams lp;
	
	// Result codes passed to serverConnection before each request and handed back in the
	// callbacks, so one connection can serve several request types.
	private static final int CONN_GETHELPDETAIL=1;
	private static final int CONN_ADDHELPSKILLFOLLOW=2;
	private static final int CONN_ADDHELPSKILLINVITE=3;
	
	// 1-based page of answers; reset to 1 on pull-down or after returning from an answer screen,
	// and increased on pull-up.
	private int pageindex;
	
	// When non-empty, onCreate renders this JSON directly and makes no first network request.
	private String firstResult;//接收第一个页面传过来的第一页结果
	
	// Set only inside getHelpSkillDetail, right before the URL is built.
	private int mPageSize;//分页大小//显示评论时,需要进行分页
	
	private View firstLineView;
	
	private PopupWindow popuShare;
	
	private View shareView;
	private RelativeLayout popWechatMoments;
	private RelativeLayout popWechat;
	private RelativeLayout popQQ;
	private RelativeLayout popSinaWeibo;
	private TextView popcancel;
	
	private RelativeLayout mBackLayout;
	private RelativeLayout mTitleRightLayout;
	
	private TextView mTitleTextView;
	
	private View mHeaderView;
	private LayoutInflater mInflater;
	
	private RoundedImageView publishAvatorView;
	private TextView publishNameView;
	private TextView publishPositionView;
	private TextView publishDateView;
	
	private WebView mContentWebView;
	private TextView mContentTextView;
	private ImageView mImageView;
	private FlowLayout mFlowLayout;
	
	private TextView mQueTitleTextView;
	private View mXxTextView;
	private TextView mLookedTextView;
	private TextView mAnswerNumTextView;//回答
	private TextView mAttentionTextView;//关注
	private RelativeLayout mInvitedAnswerLayout;//邀请回答
	private RelativeLayout mAddAnswerLayout;//添加回答
	private TextView mAddAnswerTextView;//添加回答
	
	private PullToRefreshListView mListView;
	private HelpCommonAdapter mAdapter;
	
	/**
	 * 宿主页传进来的值
	 */
	private int mId;
	// Read from the intent and sent unchanged as the type query parameter.
	private int type;
	
	// Holds the state shared by the whole screen; its commons list is what the adapter was built
	// over, so every change to that list is followed by notifyDataSetChanged.
	private HelpDetail helpDetail=new HelpDetail();
	
	private HttpConnectService serverConnection;
	// Optional extra; it is appended to the detail URL only when non-null and non-empty.
	private String notifyid;
	
	// Request codes for startActivityForResult, matched in onActivityResult; they share values
	// with the CONN_* codes but are a separate namespace.
	private static final int CODE_ADDANSWER=1;
	private static final int CODE_ANSWERDETAIL=2;
	private static final int CODE_INVITEDANSWER=3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window feature can't be changed after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_detail);
		
		inflater=LayoutInflater.from(this);
		lp=getWindow().getAttributes();
		
		// Missing extras give null strings and 0 ints.
		firstResult=getIntent().getStringExtra("result");
		mId=getIntent().getIntExtra("id", 0);
		type=getIntent().getIntExtra("type", 0);
		notifyid=getIntent().getStringExtra("notifyid");
		
		pageindex=1;
		
		serverConnection=new HttpConnectService();
		mInflater=LayoutInflater.from(this);
		
		initViews();
		
		// Both branches fill the same views; the only difference is where the JSON comes from.
		if((firstResult!=null)&&(!"".equals(firstResult))){
			
			initFirstData(firstResult);
			
		}else{
			
			getHelpSkillDetail();
		}
		
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		
		// Inflated once and reused: each showPopShare wraps this same view in a new PopupWindow.
		shareView=inflater.inflate(R.layout.popu_share, null);
		popWechatMoments=(RelativeLayout)shareView.findViewById(R.id.WechatMoments);
		popWechat=(RelativeLayout)shareView.findViewById(R.id.Wechat);
		popQQ=(RelativeLayout)shareView.findViewById(R.id.QQ);
		popSinaWeibo=(RelativeLayout)shareView.findViewById(R.id.SinaWeibo);
		popcancel=(TextView)shareView.findViewById(R.id.cancel);
		
		popWechatMoments.setOnClickListener(this);
		popWechat.setOnClickListener(this);
		popQQ.setOnClickListener(this);
		popSinaWeibo.setOnClickListener(this);
		popcancel.setOnClickListener(this);
		
		mTitleTextView=(TextView)findViewById(R.id.titleTextView);
		
		mBackLayout=(RelativeLayout)findViewById(R.id.backLayout);
		mBackLayout.setOnClickListener(this);
		
		mTitleRightLayout=(RelativeLayout)findViewById(R.id.titleRightLayout);
		mTitleRightLayout.setOnClickListener(this);
		
		// The question itself is a list header, so it scrolls together with the answers below it.
		mHeaderView=mInflater.inflate(R.layout.header_help_detail, null);
		
		publishAvatorView=(RoundedImageView)mHeaderView.findViewById(R.id.publishavator);
		publishNameView=(TextView)mHeaderView.findViewById(R.id.publishname);
		publishPositionView=(TextView)mHeaderView.findViewById(R.id.publishposition);
		publishDateView=(TextView)mHeaderView.findViewById(R.id.publishdate);
		firstLineView=mHeaderView.findViewById(R.id.firstxuxian);
		// Software layers on the dashed line views, as also done for mXxTextView below.
		firstLineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		
		mContentWebView=(WebView)mHeaderView.findViewById(R.id.contentWebView);
		initWebView();
		
		mContentTextView=(TextView)mHeaderView.findViewById(R.id.contentTextView);
		mImageView=(ImageView)mHeaderView.findViewById(R.id.imageView);
		mImageView.setOnClickListener(this);
		mFlowLayout=(FlowLayout)mHeaderView.findViewById(R.id.flowLayout);
		
		
		mQueTitleTextView=(TextView)mHeaderView.findViewById(R.id.queTitleTextView);
		mXxTextView=mHeaderView.findViewById(R.id.xxTextView);
		mXxTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mLookedTextView=(TextView)mHeaderView.findViewById(R.id.answerLookedTextView);
		mAnswerNumTextView=(TextView)mHeaderView.findViewById(R.id.answerNumTextView);
		mAttentionTextView=(TextView)mHeaderView.findViewById(R.id.attentionTextView);
		mAttentionTextView.setOnClickListener(this);
		mInvitedAnswerLayout=(RelativeLayout)mHeaderView.findViewById(R.id.invitedAnswerLayout);
		mInvitedAnswerLayout.setOnClickListener(this);
		mAddAnswerLayout=(RelativeLayout)mHeaderView.findViewById(R.id.addsAnswerLayout);
		mAddAnswerLayout.setOnClickListener(this);
		mAddAnswerTextView=(TextView)mHeaderView.findViewById(R.id.addAnswerTextView);
		
		mListView=(PullToRefreshListView)findViewById(R.id.listView);
		// BOTH enables pull-down (reload) and pull-up (next page); onRefresh tells them apart with
		// isHeaderShown/isFooterShown.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		
		// The adapter is created before any data arrives, so the list starts empty and fills
		// through notifyDataSetChanged.
		mAdapter=new HelpCommonAdapter(this, helpDetail.commons);
		mListView.setAdapter(mAdapter);
		// Adding this header shifts answer rows down in the list; onItemClick accounts for that
		// with an offset.
		mListView.getRefreshableView().addHeaderView(mHeaderView);
		mListView.setOnItemClickListener(this);
		
	}
	
	@SuppressLint("JavascriptInterface") 
	private void initWebView() {
		WebSettings settings=mContentWebView.getSettings();
		// JavaScript is turned on so HTML bodies can run scripts, including the image-click script
		// injected by addImageClickListner.
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	@Override
	public void onClick(View v) {
		// Tag views from setFlowLayout carry ids 0..n-1, which match none of these cases and end
		// in default.
		int id=v.getId();
		switch (id) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.titleRightLayout:
			showPopShare();
			break;
		case R.id.imageView:
			Intent intent=new Intent(this,ImageViewActivity.class);
			intent.putExtra("url", helpDetail.imageurl);
			startActivity(intent);
			break;
		case R.id.cancel:
			popuShare.dismiss();
			break;
		case R.id.invitedAnswerLayout:
			Intent intent2=new Intent(this,InviteAnswerActivity.class);
			intent2.putExtra("id", mId);
			intent2.putExtra("title", helpDetail.title);
			startActivityForResult(intent2,CODE_INVITEDANSWER);
			break;
		case R.id.attentionTextView:
			// An empty UID means nobody is logged in, so the login screen opens instead of the
			// follow request.
			if(GlobalVariables.UID.equals("")){
				
				Intent intent3=new Intent(this,LoginActivity.class);
				startActivity(intent3);
				
			}else{
				
				addHelpSkillFollow();
			}
			break;
		case R.id.addsAnswerLayout:
			if(GlobalVariables.UID.equals("")){
				
				Intent intent4=new Intent(this,LoginActivity.class);
				startActivity(intent4);
				
			}else{
				
				// isAnswer 0 opens the editor for a new answer; 1 means the viewer already
				// answered, so their answer is looked up and opened instead.
				if(helpDetail.isAnswer==0){
					
					Intent intent3=new Intent(this,WriteAnswerActivity.class);
					intent3.putExtra("id", mId);
					intent3.putExtra("title", helpDetail.title);
					startActivityForResult(intent3,CODE_ADDANSWER);
					
				}else if(helpDetail.isAnswer==1){
					
					// Linear search of the answers loaded so far for the first one whose uid
					// equals the viewer's UID, parsed as an int.
					int i=0;
					for(i=0;i<helpDetail.commons.size();i++){
						
						if(helpDetail.commons.get(i).uid==Integer.valueOf(GlobalVariables.UID)){
							
							break;
						}
					}
					// 当前已加载的回答中没有自己的回答
					if(i>=helpDetail.commons.size()){
						// If the viewer's own answer is on a page not yet loaded, the loop ends
						// with i == size and the click does nothing.
						break;
					}
					Common common=helpDetail.commons.get(i);
					Intent intent3=new Intent(this,AnswerDetailActivity.class);
					intent3.putExtra("title", helpDetail.title);
					intent3.putExtra("comid", common.comid);
					intent3.putExtra("publishUserid", helpDetail.uid);
					startActivityForResult(intent3,CODE_ANSWERDETAIL);
				}
				
				
			}
			break;
			
		// Each share target passes its platform name to showShare and then closes the popup.
		case R.id.WechatMoments:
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

	/**
	 * 获取帮助详情
	 */
	private void getHelpSkillDetail() {
		
		try {
			
			// The result code must be set before connectGet, because getCallBack uses it to pick
			// how the reply is parsed.
			serverConnection.setResultCode(CONN_GETHELPDETAIL);
			
			StringBuffer urlBuffer=new StringBuffer("");
			/**
			 * 每页为15条
			 */
			mPageSize=15;
			// Page size and page index are sent together; for example, pageindex 2 with size 15
			// asks for answers 16 to 30.
			urlBuffer.append("https://api.qa-platform.example/v2/getHelpSkillDetail?access_token="+GlobalVariables.access_token+"&id="+mId+"&type="+type+"&uid="
			+GlobalVariables.UID+"&stypeid="+1+"&pageindex="+pageindex+"&pagesize="+mPageSize);
			
			if((notifyid!=null)&&(!"".equals(notifyid))){
				
				urlBuffer.append("&notifyid="+notifyid);
				
			}
			serverConnection.setUrl(urlBuffer.toString());
			
			// Both the context and the GetCallBack are this activity, so the reply comes back to
			// getCallBack.
			serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void showShar() {
		
		// Uses the library's one-click share dialog with only a notification icon and fixed text,
		// and shows it without naming a platform.
		ShareSDK.initSDK(this);
		OnekeyShare oks=new OnekeyShare();
		
		oks.setNotification(com.makeramen.R.drawable.ic_launcher, getString(com.makeramen.R.string.app_name));
		
		oks.setText("真才实聘");
		
		oks.show(this);
	}
	
	/**
	 * 1.弹出popupwindow,分享
	 */
	private void showPopShare() {
		// A new popup is created on every call around the shared shareView.
		popuShare=new PopupWindow(shareView);
		popuShare.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popuShare.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popuShare.setOutsideTouchable(true);
		popuShare.setFocusable(true);
		
		// Dims the activity to 40% while the popup is open; the dismiss listener sets alpha back
		// to 1.0 on the same lp object.
		lp.alpha=0.4f;
		getWindow().setAttributes(lp);
		
		popuShare.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				lp.alpha=1.0f;
				getWindow().setAttributes(lp);
			}
		});
		
		popuShare.setBackgroundDrawable(new ColorDrawable());
		popuShare.showAtLocation(shareView,Gravity.BOTTOM, 0, 0);
		
	}
	
	// Shares the question's url, title and image; silent and captureView are passed as false by
	// every caller, and captureView isn't read.
	private void showShare(boolean silent, String platform, boolean captureView) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("【真才实聘】职位分享");
		oks.setTitleUrl(helpDetail.url);
		oks.setText("标题："+helpDetail.title+"\n"+"公司：");
		oks.setImageUrl(helpDetail.imageurl);
		
		// A null platform leaves the platform choice to the share dialog.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setSilent(silent);

		oks.show(this);
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Called first so the pull indicator stops even when the reply fails to parse or reports
		// an error.
		mListView.onRefreshComplete();
		try {
			JSONObject jsonObject=new JSONObject(result);
			
			String status=jsonObject.getString("status");
			// The status is compared as a string, so the JSON value "200" and the number 200 both
			// match.
			if("200".equalsIgnoreCase(status)){
				// Mirrors initFirstData, except that this path does not hide the invite layout and
				// it can append a later page.
				if(resultCode==CONN_GETHELPDETAIL){
					JSONObject datasJson=jsonObject.getJSONObject("datas");
					helpDetail.uid=datasJson.getInt("uid");
					helpDetail.content=datasJson.getString("content");
					helpDetail.title=datasJson.getString("title");
					helpDetail.viewnum=datasJson.getInt("viewnum");
					helpDetail.imageurl=datasJson.getString("imageurl");
					helpDetail.comnum=datasJson.getInt("comnum");
					helpDetail.isFollow=datasJson.getInt("isfollow");
					helpDetail.isAnswer=datasJson.getInt("isanswer");
					
					helpDetail.url=datasJson.getString("url");
					helpDetail.avator=datasJson.getString("avatar");
					if(!"".equals(helpDetail.avator)){
						ImageLoader.getInstance().displayImage(helpDetail.avator, publishAvatorView, MyApplication.getDisplayDefaultOption());
					}
					helpDetail.username=datasJson.getString("username");
					publishNameView.setText(helpDetail.username);
					helpDetail.position=datasJson.getString("position");
					publishPositionView.setText(helpDetail.position);
					helpDetail.changed=datasJson.getString("changed");
					// changed is parsed as a long and formatted by VeDate.
					publishDateView.setText("发布于"+VeDate.formatHelpReplyTime(Long.valueOf(helpDetail.changed)));
					
					// The viewer is the publisher, so the follow button is hidden; otherwise, if
					// already followed, it turns grey and ignores clicks.
					if(GlobalVariables.UID.equals(String.valueOf(helpDetail.uid))){
						mAttentionTextView.setVisibility(View.GONE);
					}else if(helpDetail.isFollow==1){
						mAttentionTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_attention_grey));
						mAttentionTextView.setClickable(false);
						mAttentionTextView.setText(R.string.hasAttention);
					}
					
					if(helpDetail.isAnswer==1){
						
						mAddAnswerTextView.setText(getResources().getString(R.string.lookAnswer));
					}
					
					if(!"".equals(helpDetail.imageurl)){
						mImageView.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(helpDetail.imageurl, mImageView,MyApplication.getDisplayDefaultOption());
					}
					mQueTitleTextView.setText(helpDetail.title);
					
					/**
					 * 判断还是否包含html标签,是否用WebView替换TextView
					 */
					if(CheckTextFormatUtil.checkHtmlTag(helpDetail.content)){
						
						// Text that checkHtmlTag reports as HTML is shown in the WebView; plain
						// text goes to the TextView, and the other view is hidden.
						mContentWebView.setVisibility(View.VISIBLE);
						mContentTextView.setVisibility(View.GONE);
						Handler handler=new Handler();
						// The HTML is loaded 300 ms later on the main thread through a Handler,
						// not at once.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mContentWebView.loadDataWithBaseURL(null, helpDetail.content, "text/html", "utf-8", null);
							}
						}, 300);
						
					}else{
						
						mContentTextView.setText(helpDetail.content);
						mContentWebView.setVisibility(View.GONE);
						mContentTextView.setVisibility(View.VISIBLE);
					}
					mLookedTextView.setText(String.valueOf(helpDetail.viewnum));
					mAnswerNumTextView.setText(String.valueOf(helpDetail.comnum));
					mTitleTextView.setText(String.valueOf(helpDetail.comnum)+"个答案");
					
					// New answers are added to the end of commons, so pages build up until a
					// pull-down or onActivityResult clears the list.
					JSONArray comArray=datasJson.getJSONArray("coms");
					
					// Page 1 always renders, even with no answers; a later page with an empty coms
					// array shows a short "no more" toast instead, and pageindex stays increased.
					if((comArray.length()!=0)||(pageindex<=1)){
						for(int i=0;i<comArray.length();i++){
							JSONObject jsonCommon=comArray.optJSONObject(i);
							Common common=new Common();
							common.agreenum=jsonCommon.getInt("agreenum");
							common.uid=jsonCommon.getInt("uid");
							common.comid=jsonCommon.getInt("comid");
							common.content=jsonCommon.getString("content");
							common.position=jsonCommon.getString("position");
							common.username=jsonCommon.getString("username");
							common.company=jsonCommon.getString("company");
							common.avatar=jsonCommon.getString("avatar");
							common.ismy=jsonCommon.getInt("ismy");
							common.accept=jsonCommon.getInt("accept");
							common.islaud=jsonCommon.getInt("islaud");
							common.comnum=jsonCommon.getInt("comnum");
							
							helpDetail.commons.add(common);
						}
						mAdapter.notifyDataSetChanged();
					}else{
						
						Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
					}
					
					// Tags are cleared first so that reloading or paging doesn't repeat them.
					helpDetail.tags.clear();
					JSONArray tagArray=datasJson.getJSONArray("tags");
					for(int i=0;i<tagArray.length();i++){
						JSONObject jsonTag=tagArray.optJSONObject(i);
						Tag tag=new Tag();
						tag.id=jsonTag.getInt("id");
						tag.name=jsonTag.getString("name");
						
						helpDetail.tags.add(tag);
					}
					setFlowLayout();
					
				}else if(resultCode==CONN_ADDHELPSKILLFOLLOW){
					
					MyToast.showToast(this, jsonObject.getString("message"));
				}
			}else{
				// Any non-200 status only shows the server's message; helpDetail and the views
				// stay as they were.
				MyToast.showToast(this, jsonObject.getString("message"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * flowLayout动态添加标签
	 */
	private void setFlowLayout() {
		// Removes old chips so each call shows exactly helpDetail.tags.
		mFlowLayout.removeAllViews();
		for(int i=0;i<helpDetail.tags.size();i++){
			TextView textView=(TextView)mInflater.inflate(R.layout.textview_help_detail_label, mFlowLayout,false);
			textView.setText(helpDetail.tags.get(i).name);
			// The id is the tag's index, so two chips never share an id, and clicks on them reach
			// the default case in onClick.
			textView.setId(i);
			textView.setOnClickListener(this);
			mFlowLayout.addView(textView);
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		
		// The header side clears the answers before reloading page 1, so the reply doesn't append
		// to the old list.
		if(refreshView.isHeaderShown()){
			pageindex=1;
			helpDetail.commons.clear();
			mAdapter.notifyDataSetChanged();
			getHelpSkillDetail();
			
		}else if (refreshView.isFooterShown()) {
			// Next page; the reply is added below the answers already loaded.
			pageindex++;
			getHelpSkillDetail();
		}
		
	}

	/**
	 * 添加关注
	 */
	private void addHelpSkillFollow() {
		try {
			
			// The shared connection is tagged with the follow code, which postCallBack uses to
			// update the follow button.
			serverConnection.setResultCode(CONN_ADDHELPSKILLFOLLOW);
			
			StringBuffer urlBuffer=new StringBuffer("");
			urlBuffer.append("https://api.qa-platform.example/v2/addHelpSkillFollow?access_token="+GlobalVariables.access_token);
			
			// The question id, the fixed stypeid and the viewer's UID go in the POST body; the
			// token goes in the URL.
			RequestParams params=new RequestParams();
			params.addBodyParameter("id", String.valueOf(mId));
			params.addBodyParameter("stypeid", String.valueOf(1));
			params.addBodyParameter("uid", GlobalVariables.UID);
			
			serverConnection.setUrl(urlBuffer.toString());
			serverConnection.connectPost(this,this, params, getResources().getString(R.string.loading));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject=new JSONObject(result);
			
			String status=jsonObject.getString("status");
			// Follow success turns the button grey and non-clickable with the "has attention"
			// text, as the detail parse does for isfollow 1.
			if("200".equalsIgnoreCase(status)){
				if(resultCode==CONN_ADDHELPSKILLFOLLOW){
					
					MyToast.showToast(this, jsonObject.getString("message"));
					mLookedTextView.setText(String.valueOf(Integer.valueOf(mLookedTextView.getText().toString())+1));
					mAttentionTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_attention_grey));
					mAttentionTextView.setClickable(false);
					mAttentionTextView.setText(R.string.hasAttention);
					
				}else if(resultCode==CONN_ADDHELPSKILLINVITE){
					
					MyToast.showToast(this, jsonObject.getString("message"));
				}
			}else{
				MyToast.showToast(this, jsonObject.getString("message"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 给网页中的图片添加点击监听的js函数
	 */
	private void addImageClickListner() {
		
	// Sets onclick on every img in the loaded page to call window.imagelistner.openImage with that
	// image's src.
	mContentWebView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);      }  }})()");  
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// The code treats list positions 0 and 1 as header rows; position 2 maps to
		// commons.get(0), position 3 to commons.get(1), and so on.
		if(position>1){
			Common common=helpDetail.commons.get(position-2);
			
			Intent intent=new Intent(this,AnswerDetailActivity.class);
			intent.putExtra("title", helpDetail.title);
			intent.putExtra("comid", common.comid);
			intent.putExtra("isaccept", common.accept);
			intent.putExtra("publishUserid", helpDetail.uid);
			startActivityForResult(intent,CODE_ANSWERDETAIL);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from an answer's detail or from writing an answer always reloads page 1,
		// whatever resultCode is, so counts and answers are fetched fresh.
		if(requestCode==CODE_ANSWERDETAIL){
			
			pageindex=1;
			helpDetail.commons.clear();
			mAdapter.notifyDataSetChanged();
			getHelpSkillDetail();
			
		}else if(requestCode==CODE_ADDANSWER){
			pageindex=1;
			helpDetail.commons.clear();
			mAdapter.notifyDataSetChanged();
			getHelpSkillDetail();
			
		}else if(requestCode==CODE_INVITEDANSWER){
			// For invites, a null data means no selection came back; otherwise the followsId
			// string is posted as-is.
			if(data!=null){
				String uids=data.getExtras().getString("followsId");
				
				addHelpSkillInvite(uids);
			}
		}
		
	}
	
	/**
	 * 邀请回答
	 * @param uids
	 */
	private void addHelpSkillInvite(String uids) {
		try {
			
			// The uid sent is the question publisher's (helpDetail.uid), and uids holds the
			// invited users from InviteAnswerActivity.
			serverConnection.setResultCode(CONN_ADDHELPSKILLINVITE);
			RequestParams params=new RequestParams();
			params.addBodyParameter("id", String.valueOf(mId));
			params.addBodyParameter("stypeid", String.valueOf(1));
			params.addBodyParameter("uid", String.valueOf(helpDetail.uid));
			params.addBodyParameter("uids", String.valueOf(uids));
			
			serverConnection.setUrl("https://api.qa-platform.example/v2/addHelpSkillInvite?access_token="+GlobalVariables.access_token);
			serverConnection.connectPost(this,this, params, getResources().getString(R.string.loading));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 直接使用从第一个页面的第一页数据
	 * @param result
	 */
	private void initFirstData(String result) {
		
		try {
			// Renders the JSON passed from the previous screen in the same shape getCallBack
			// expects; unlike that path, it hides the invite layout for anyone but the publisher.
			JSONObject jsonObject=new JSONObject(result);
			JSONObject datasJson=jsonObject.getJSONObject("datas");
			helpDetail.uid=datasJson.getInt("uid");
			helpDetail.content=datasJson.getString("content");
			helpDetail.title=datasJson.getString("title");
			helpDetail.viewnum=datasJson.getInt("viewnum");
			helpDetail.imageurl=datasJson.getString("imageurl");
			helpDetail.comnum=datasJson.getInt("comnum");
			helpDetail.isFollow=datasJson.getInt("isfollow");
			helpDetail.isAnswer=datasJson.getInt("isanswer");
			
			helpDetail.url=datasJson.getString("url");
			helpDetail.avator=datasJson.getString("avatar");
			if(!"".equals(helpDetail.avator)){
				ImageLoader.getInstance().displayImage(helpDetail.avator, publishAvatorView, MyApplication.getDisplayDefaultOption());
			}
			helpDetail.username=datasJson.getString("username");
			publishNameView.setText(helpDetail.username);
			helpDetail.position=datasJson.getString("position");
			publishPositionView.setText(helpDetail.position);
			helpDetail.changed=datasJson.getString("changed");
			publishDateView.setText("发布于"+VeDate.formatHelpReplyTime(Long.valueOf(helpDetail.changed)));
			
			// Only the publisher sees the invite-to-answer row.
			if(!GlobalVariables.UID.equals(String.valueOf(helpDetail.uid))){
				
				mInvitedAnswerLayout.setVisibility(View.GONE);
			}
			
			if(GlobalVariables.UID.equals(String.valueOf(helpDetail.uid))){
				mAttentionTextView.setVisibility(View.GONE);
			}else if(helpDetail.isFollow==1){
				mAttentionTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_attention_grey));
				mAttentionTextView.setClickable(false);
				mAttentionTextView.setText(R.string.hasAttention);
			}
			
			if(helpDetail.isAnswer==1){
				
				mAddAnswerTextView.setText(getResources().getString(R.string.lookAnswer));
			}
			
			if(!"".equals(helpDetail.imageurl)){
				mImageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(helpDetail.imageurl, mImageView,MyApplication.getDisplayDefaultOption());
			}
			mQueTitleTextView.setText(helpDetail.title);
			
			/**
			 * 判断还是否包含html标签,是否用WebView替换TextView
			 */
			if(CheckTextFormatUtil.checkHtmlTag(helpDetail.content)){
				
				mContentWebView.setVisibility(View.VISIBLE);
				mContentTextView.setVisibility(View.GONE);
				Handler handler=new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mContentWebView.loadDataWithBaseURL(null, helpDetail.content, "text/html", "utf-8", null);
					}
				}, 300);
				
			}else{
				
				mContentTextView.setText(helpDetail.content);
				mContentWebView.setVisibility(View.GONE);
				mContentTextView.setVisibility(View.VISIBLE);
			}
			mLookedTextView.setText(String.valueOf(helpDetail.viewnum));
			mAnswerNumTextView.setText(String.valueOf(helpDetail.comnum));
			mTitleTextView.setText(String.valueOf(helpDetail.comnum)+"个答案");
			
			/**
			 * 直接复制第一页
			 */
			JSONArray comArray=datasJson.getJSONArray("coms");
			
			// The passed page is always treated as page 1; pageindex stays 1, so the first pull-up
			// asks for page 2.
			for(int i=0;i<comArray.length();i++){
				JSONObject jsonCommon=comArray.optJSONObject(i);
				Common common=new Common();
				common.agreenum=jsonCommon.getInt("agreenum");
				common.uid=jsonCommon.getInt("uid");
				common.comid=jsonCommon.getInt("comid");
				common.content=jsonCommon.getString("content");
				common.position=jsonCommon.getString("position");
				common.username=jsonCommon.getString("username");
				common.company=jsonCommon.getString("company");
				common.avatar=jsonCommon.getString("avatar");
				common.ismy=jsonCommon.getInt("ismy");
				common.accept=jsonCommon.getInt("accept");
				common.islaud=jsonCommon.getInt("islaud");
				common.comnum=jsonCommon.getInt("comnum");
				
				helpDetail.commons.add(common);
			}
			mAdapter.notifyDataSetChanged();
			
			helpDetail.tags.clear();
			JSONArray tagArray=datasJson.getJSONArray("tags");
			for(int i=0;i<tagArray.length();i++){
				JSONObject jsonTag=tagArray.optJSONObject(i);
				Tag tag=new Tag();
				tag.id=jsonTag.getInt("id");
				tag.name=jsonTag.getString("name");
				
				helpDetail.tags.add(tag);
			}
			setFlowLayout();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	// compareData is in seconds and is multiplied by 1000 to compare with the current time in
	// milliseconds.
	private String countdownDay(Long compareData) {
		String s="";
		Date nowDate =new Date();
		Calendar cal1 =Calendar.getInstance();//得到一个Calendar的实例
		cal1.setTime(nowDate);
		
		// The subtraction and division are done in long arithmetic before the result becomes a
		// double, so fractions are lost: 90,000,000 ms ahead gives 1, and any past time gives 0 or
		// less.
		double daycount=(compareData*1000-cal1.getTimeInMillis())/(1000*24*60*60);
		// Values under 1, including all past times, show the HH:mm:ss time of compareData;
		// otherwise the whole number of days is shown.
		if(daycount<1){
			SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
			String date=sdf.format(new Date(compareData*1000));
			s="发布于今天"+date;
		}else{
			s="发布于"+(int)daycount+"天前";
		}
		return s;
	}
	
	// JavaScript is turned on again at the start and the end of every page load, and after each
	// load the image-click script is injected.
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// html加载完成之后，添加监听图片的点击js函数
			addImageClickListner();
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	// openImage is the method the injected script calls by name; it shows the image's src in a
	// toast.
	public class JavaScriptInterface {

		private Context mContext = null;

		public JavaScriptInterface(Context ctx) {
			mContext = ctx;
		}

		public void openImage(String src) {
			MyToast.showToast(mContext, src);
		}
	}
	
	// Downloads the image at source on the calling thread and returns it at its natural size; a
	// bad URL or a failed read returns null.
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
	        // Bounds must be set or Html won't draw the drawable; here they use the image's
	        // intrinsic width and height.
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
	                drawable.getIntrinsicHeight());  
	        return drawable;  
	    }   
	};
	
}
