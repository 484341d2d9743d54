/*
 * Shows one answer to a help question and lets the user laud it, open its image, read its replies
 * and, if they published the question, accept it. onCreate reads the answer id, title, publisher
 * id and accept state from the intent and requests the answer detail. getCallBack fills mCommon
 * from the reply, and setData pushes it into the views. Laud and accept are POSTs through the same
 * mServerConnection, each tagged with its own result code, and postCallBack updates the matching
 * button once the server returns 200. Laud, accept and the reply screen all read mCommon.comid,
 * which is filled in when the detail arrives.
 */
package com.valvadex.wedoli.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.Common;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.util.VeDate;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 问答详情2
 * 
 */
@SuppressLint("NewApi")
public class AnswerDetailActivity extends Activity implements OnClickListener,GetCallBack,PostCallBack{

	/**
	 * Optional; when present it is added to the detail request.
	 */
	private String notifyid;// 通知ID
	private String mTitle;// 标题
	/**
	 * Answer id from the intent, -1 if missing; sent as answerid and copied into mCommon.comid.
	 */
	private int mComid;// 评论ID
	/**
	 * Compared with the current user id in setData to decide whether the accept button is shown.
	 */
	private int publishUserid;// 发布用户ID
	/**
	 * 1 means the answer is already accepted; any other value, including the -1 default, leaves
	 * the accept button active.
	 */
	private int isaccept ;// 是否采纳
	private HttpConnectService mServerConnection;
	private RelativeLayout mBackLayout;// 返回布局
	private FrameLayout mTitleDetailLayout;
	private TextView mTitleTextView;// 标题
	private TextView mTitleCompleteTextView;// 完整标题
	private TextView mContentTextView;// 内容
	private TextView mXxTextView;
	private ImageView mImageView;// 图片
	private TextView mTimeTextView;// 发布时间
	private RelativeLayout mCommonLayout;// 评论布局
	private RelativeLayout mZanLayout;// 赞布局
	private RelativeLayout mAdoptLayout;// 采纳布局
	private ImageView mAvatorImageView;// 头像ImageView
	private TextView mUerNameTextView;// 用户昵称
	private TextView mJobTextView;// 职位
	private TextView mZanNumTextView;// 赞数
	private TextView mCompanyNameTextView;// 公司
	private TextView mZanTextView;// 赞文字
	private TextView mAdoptTextView;// 采纳文字
	
	/**
	 * Codes set on mServerConnection before each request; the callbacks compare the returned code
	 * with them to tell the detail, laud and accept replies apart.
	 */
	private static final int CONN_ANSWERHELPDETAIL = 1;
	private static final int CONN_LAUDHELPANSWER = 2;
	private static final int CONN_ACCEPTHELPANSWER = 3;
	/**
	 * Holds the parsed answer; one instance for the activity's life, overwritten field by field by
	 * the detail reply.
	 */
	private Common mCommon = new Common();
	
	//图片显示选项
	DisplayImageOptions options = MyApplication.getDisplayOption();
	/**
	 * options is used for the avatar and options2 for the answer image.
	 */
	DisplayImageOptions options2 = MyApplication.getDisplayDefaultOption();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_help_answer_detail);
		
		notifyid = this.getIntent().getStringExtra("notifyid");
		mTitle = this.getIntent().getStringExtra("title");
		mComid = this.getIntent().getIntExtra("comid", -1);
		publishUserid = this.getIntent().getIntExtra("publishUserid", -1);
		isaccept = this.getIntent().getIntExtra("isaccept", -1);
		mServerConnection = new HttpConnectService();
		
		initViews();
		answerHelpDetail();
	}
	
	private void initViews(){
		mTitleTextView = (TextView)findViewById(R.id.titleTextView);
		// The title comes from the intent and is shown at once, before the detail request returns.
		mTitleTextView.setText(mTitle);
		
		mTitleDetailLayout = (FrameLayout)findViewById(R.id.titleDetailLayout);
		mTitleDetailLayout.setOnClickListener(this);
		
		mTitleCompleteTextView = (TextView)findViewById(R.id.titleCompleteTextView);
		mTitleCompleteTextView.setText(mTitle);
		
		mBackLayout = (RelativeLayout)findViewById(R.id.backLayout);
		mBackLayout.setOnClickListener(this);
		
		mContentTextView = (TextView)findViewById(R.id.contentTextView);
		
		mXxTextView = (TextView)findViewById(R.id.xxTextView);
		// 软件渲染图层
		mXxTextView.setLayerType(1, null);
		
		mAvatorImageView = (ImageView)findViewById(R.id.avatorImageView);
		mUerNameTextView = (TextView)findViewById(R.id.userNameTextView);
		mJobTextView = (TextView)findViewById(R.id.jobTextView);
		mZanNumTextView = (TextView)findViewById(R.id.zanNumTextView);
	    mCompanyNameTextView = (TextView)findViewById(R.id.companyNameTextView);
	    
	    mCommonLayout = (RelativeLayout)findViewById(R.id.commonLayout);
	    mCommonLayout.setOnClickListener(this);
	    
	    mZanLayout = (RelativeLayout)findViewById(R.id.zanLayout);
	    mZanLayout.setOnClickListener(this);
	    
	    mZanTextView = (TextView)findViewById(R.id.zanTextView);
	    
	    mAdoptLayout = (RelativeLayout)findViewById(R.id.adoptLayout);
	    mAdoptLayout.setOnClickListener(this);
	    
	    mAdoptTextView = (TextView)findViewById(R.id.adoptTextView);
	    mTimeTextView = (TextView)findViewById(R.id.timeTextView);
	    mImageView = (ImageView)findViewById(R.id.imageView);
	    mImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		/**返回键返回**/
		case R.id.backLayout:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		// Toggles the full title below the short one and swaps the arrow drawable under the short
		// title to match.
		case R.id.titleDetailLayout:
			if(mTitleCompleteTextView.getVisibility() == View.VISIBLE){
				mTitleCompleteTextView.setVisibility(View.GONE);
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
        				getResources().getDrawable(R.drawable.help_open)); 
			}else {
				mTitleCompleteTextView.setVisibility(View.VISIBLE);
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
        				getResources().getDrawable(R.drawable.help_close)); 
			}
			break;
			
		case R.id.imageView:
			Intent intent3 = new Intent(this, ImageViewActivity.class);
			// Passes the image url from the loaded detail; the image view is only visible when
			// that url is non-empty.
			intent3.putExtra("url", mCommon.imageurl);
			startActivity(intent3);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.zanLayout:
			laudHelpAnswer();
			break;
			
		case R.id.commonLayout:
			Intent intent = new Intent(this, AnswerReplayActivity.class);
			// The reply screen loads its list by this id.
			intent.putExtra("comid", mCommon.comid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.adoptLayout:
			acceptHelpAnswer();
			break;
		}	
	}
	
	 /** 
     * 赞回答
     */
    private void laudHelpAnswer() {
    	try {
    		RequestParams params = new RequestParams();
    		// Sends the current user and the answer id as body parameters; the token goes in the
    		// query string.
    		params.addBodyParameter("uid",GlobalVariables.UID);
    		params.addBodyParameter("comid", String.valueOf(mCommon.comid));
    		mServerConnection.setResultCode(CONN_LAUDHELPANSWER);
    		mServerConnection.setUrl("https://api.qa-service.example/v2/laudHelpAnswer"
                    + "?access_token=" + GlobalVariables.access_token);
            mServerConnection.connectPost(this, this, params,getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /** 
     * 采纳回答
     */
    private void acceptHelpAnswer() {
    	// Same body as laudHelpAnswer, sent to the accept endpoint under CONN_ACCEPTHELPANSWER so
    	// postCallBack takes the accept branch.
    	RequestParams params = new RequestParams();
		params.addBodyParameter("uid",GlobalVariables.UID);
		params.addBodyParameter("comid", String.valueOf(mCommon.comid));
		mServerConnection.setResultCode(CONN_ACCEPTHELPANSWER);
		mServerConnection.setUrl("https://api.qa-service.example/v2/acceptHelpAnswer"
                + "?access_token=" + GlobalVariables.access_token);
        mServerConnection.connectPost(this, this, params,getResources().getString(R.string.loading));
    }
	
	/** 
     * 回答详情
     */
    private void answerHelpDetail() {
    	try {
    		mServerConnection.setResultCode(CONN_ANSWERHELPDETAIL);
            StringBuffer urlBuffer = new StringBuffer("");
            urlBuffer.append("https://api.qa-service.example/v2/answerHelpDetail"
                    + "?access_token=" + GlobalVariables.access_token
                    + "&uid=" + GlobalVariables.UID +"&stypeid=1&answerid="+mComid);
            // notifyid is appended only when it is non-null and non-empty.
            if (notifyid != null && !"".equals(notifyid)) {
                urlBuffer.append("&notifyid=" + notifyid);
            }
            mServerConnection.setUrl(urlBuffer.toString());
            mServerConnection.connectGet(this, this,getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				if (resultCode == CONN_ANSWERHELPDETAIL) {
					JSONObject jsonCommon = jsonObject.getJSONObject("datas");
						mCommon.agreenum = jsonCommon.getInt("agreenum");
						mCommon.uid = jsonCommon.getInt("uid");
						mCommon.content = jsonCommon.getString("content");
						mCommon.position = jsonCommon.getString("position");
						mCommon.username = jsonCommon.getString("username");
						mCommon.company = jsonCommon.getString("company");
						mCommon.avatar = jsonCommon.getString("avatar");
						// The id comes from the intent, not the response, so later laud, accept
						// and reply calls use the id this screen was opened with.
						mCommon.comid = mComid;
						// The "changed" timestamp is turned into display text here, so setData
						// shows it as is.
						mCommon.changed = VeDate.formatHelpReplyTime(jsonCommon.getLong("changed"));
						mCommon.imageurl = jsonCommon.getString("imageurl");
						// optInt gives 0 when "islaud" is absent, which setData treats as not
						// lauded; the other fields use getInt/getString, and a missing one throws,
						// so setData is skipped.
						mCommon.islaud = jsonCommon.optInt("islaud");
						setData();
				} 
			} else {
				MyToast.showToast(this, jsonObject.getString("message"));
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
			if ("200".equalsIgnoreCase(status)) {
				if (resultCode == CONN_LAUDHELPANSWER) {
					MyToast.showToast(this, jsonObject.getString("message"));
					mZanTextView.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.answer_praise01),
							null, null, null);
					// Disabling the layout after success stops a second laud from this screen.
					mZanLayout.setClickable(false);
					// Adds one to the shown count instead of reloading, e.g. "12" becomes "13";
					// this relies on the text being the plain number that setData wrote.
					mZanNumTextView.setText(String.valueOf(Integer.valueOf(mZanNumTextView.getText().toString()) + 1));
				}else if(resultCode == CONN_ACCEPTHELPANSWER){
					MyToast.showToast(this, jsonObject.getString("message"));
					mAdoptTextView.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.adopted_icon),
							null, null, null);
					mAdoptTextView.setText(R.string.hasAdopt);
					// Disables the button so the answer cannot be accepted again from this screen.
					mAdoptLayout.setClickable(false);
				}
		}else{
			// Any non-200 status, for either request, shows the server's message.
			MyToast.showToast(this, jsonObject.getString("message"));
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

	private void setData(){
		mTitleTextView.setText(mTitle);
		mTitleCompleteTextView.setText(mTitle);
		mContentTextView.setText(mCommon.content);
		
		ImageLoader.getInstance().displayImage(mCommon.avatar, mAvatorImageView, options);
		mUerNameTextView.setText(mCommon.username);
		mJobTextView.setText(mCommon.position);
		mZanNumTextView.setText(String.valueOf(mCommon.agreenum));
		mCompanyNameTextView.setText(mCommon.company);
		
		// islaud 1 means the user already lauded, so the button is disabled and drawn in its
		// lauded state.
		if(mCommon.islaud == 1){
			mZanLayout.setClickable(false);
			mZanLayout.setClickable(false);
			mZanTextView.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.answer_praise01),
					null, null, null);
		}
			
		
		if(GlobalVariables.UID.equals(String.valueOf(publishUserid))){
			// setOnClickListener makes the view clickable again, so the setClickable(false) below
			// has to come after it to keep an accepted answer from being accepted twice.
			mAdoptLayout.setOnClickListener(this);
			if(isaccept == 1){
				/**更改文字和图片**/
				mAdoptTextView.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.adopted_icon),
						null, null, null);
				mAdoptLayout.setClickable(false);
				mAdoptTextView.setText(R.string.hasAdopt);
			}
		}else{
			// Users other than the question's publisher never see the accept button.
			mAdoptLayout.setVisibility(View.GONE);
		}
		
		// The image view is shown only when the answer has an image url; otherwise it is hidden so
		// it takes no space.
		if(!"".equals(mCommon.imageurl)){
			mImageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mCommon.imageurl, mImageView, options2);
		}else{
			mImageView.setVisibility(View.GONE);
		}
		
		mTimeTextView.setText("发布于"+mCommon.changed);
	}
}
