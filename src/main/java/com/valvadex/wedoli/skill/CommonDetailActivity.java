/*
 * Shows one answer in detail, filled from JSON that the launching screen already fetched. onCreate
 * reads the title, uid, raw result and answer id from the Intent extras. initViews then binds the
 * widgets, and initFirstData parses the result into the shared mCommon object and calls setData to
 * fill the screen. getCallBack parses a server reply into mCommon the same way and also ends in
 * setData. onClick reads mCommon to pass the image URL or the answer id on to the next screen.
 */
package com.valvadex.wedoli.skill;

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
import com.valvadex.wedoli.help.ImageViewActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.Common;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.util.VeDate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class CommonDetailActivity extends Activity implements OnClickListener,GetCallBack {
	
	/**
	 * Tag set on the request so getCallBack can pick out this reply; it must equal the value
	 * checked there.
	 */
	private static final int CONN_ANSWERHELPDETAIL = 1;
	private RelativeLayout mBackLayout,mCommonLayout;
	private TextView mTitleTextView,mTitleCompleteTextView,mContentTextView,mUerNameTextView,mJobTextView,mCompanyNameTextView,mTimeTextView,mXxTextView;
	private ImageView mAvatorImageView,mImageView;
	private FrameLayout mTitleDetailLayout;
	/**
	 * firstResult is the raw JSON string passed under "result". It is parsed once in onCreate, so
	 * the screen fills without making a request of its own.
	 */
	private String mTitle,firstResult;
	private int mUid;
	private HttpConnectService mServerConnection;
	/**
	 * Shared between parsing and display: comid comes from the extras, the parse steps overwrite
	 * the other fields, and setData and onClick read them.
	 */
	private Common mCommon = new Common();
	/**
	 * options is used for the avatar and options2 for the attached image, both in setData.
	 */
	DisplayImageOptions options = MyApplication.getDisplayOption();
	DisplayImageOptions options2 = MyApplication.getDisplayDefaultOption();
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_skill_common_detail);
		Bundle bundle = getIntent().getExtras();
		// Without extras, mTitle and firstResult stay null and comid keeps its initial value. The
		// parse in initFirstData then throws, the error is caught, and the detail views stay
		// unfilled.
		if (bundle != null)
		{
			mTitle = bundle.getString("title");
			mUid = bundle.getInt("uid");
			firstResult = bundle.getString("result");
			mCommon.comid = bundle.getInt("comid");
		}
		
		mServerConnection = new HttpConnectService();
		// initViews has to run before initFirstData, because setData writes into the views that
		// initViews looks up.
		initViews();
		initFirstData(firstResult);
	}
	
	private void initViews()
	{
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		// The same title goes into a short view and a complete view; only the complete one is
		// toggled by the title click.
		mTitleTextView.setText(mTitle);
		mTitleDetailLayout = (FrameLayout) findViewById(R.id.titleDetailLayout);
		mTitleDetailLayout.setOnClickListener(this);
		mTitleCompleteTextView = (TextView) findViewById(R.id.titleCompleteTextView);
		mTitleCompleteTextView.setText(mTitle);
		mBackLayout = (RelativeLayout) findViewById(R.id.backLayout);
		mBackLayout.setOnClickListener(this);
		mContentTextView = (TextView) findViewById(R.id.contentTextView);
		mXxTextView = (TextView) findViewById(R.id.xxTextView);
		mXxTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mAvatorImageView = (ImageView) findViewById(R.id.avatorImageView);
		mUerNameTextView = (TextView) findViewById(R.id.userNameTextView);
		mJobTextView = (TextView) findViewById(R.id.jobTextView);
		mCompanyNameTextView = (TextView) findViewById(R.id.companyNameTextView);
		mCommonLayout = (RelativeLayout) findViewById(R.id.commonLayout);
		mCommonLayout.setOnClickListener(this);
		mTimeTextView = (TextView) findViewById(R.id.timeTextView);
		mImageView = (ImageView) findViewById(R.id.imageView);
		mImageView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId)
		{
		case R.id.backLayout:
			finish();
			break;
		case R.id.titleDetailLayout:
			// Each tap flips the complete title between shown and gone, and swaps the bottom
			// drawable of the short title between help_open and help_close to match.
			if (mTitleCompleteTextView.getVisibility() == View.VISIBLE)
			{
				mTitleCompleteTextView.setVisibility(View.GONE);
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.help_open));
			} else {
				mTitleCompleteTextView.setVisibility(View.VISIBLE);
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.help_close));
			}
			break;
		case R.id.imageView:
			Intent intent = new Intent(this, ImageViewActivity.class);
			// Sends the imageurl stored by the last parse; setData only makes this view visible,
			// and so clickable, when that URL is non-empty.
			intent.putExtra("url", mCommon.imageurl);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.commonLayout:
			Intent intent2 = new Intent(this, CommonReplayActivity.class);
			// The reply screen gets only the answer id, and it loads its own data from that.
			intent2.putExtra("comid", mCommon.comid);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	
	private void answerHelpDetail()
	{
		try
		{
			mServerConnection.setResultCode(CONN_ANSWERHELPDETAIL);
			StringBuffer urlBuffer = new StringBuffer("");
			urlBuffer.append("https://api.service.example/v2/answerHelpDetail?access_token=" + GlobalVariables.access_token + "&uid=" + mUid 
					+ "&stypeid=2&answerid=" + mCommon.comid);
			mServerConnection.setUrl(urlBuffer.toString());
			mServerConnection.connectGet(this, this, getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status))
			{
				if (resultCode == CONN_ANSWERHELPDETAIL)
				{
					JSONObject jsonCommon = jsonObject.getJSONObject("datas");
					mCommon.agreenum = jsonCommon.getInt("agreenum");
					mCommon.uid = jsonCommon.getInt("uid");
					mCommon.content = jsonCommon.getString("content");
					mCommon.position = jsonCommon.getString("position");
					mCommon.username = jsonCommon.getString("username");
					mCommon.company = jsonCommon.getString("company");
					mCommon.avatar = jsonCommon.getString("avatar");
					// changed arrives as a long and is stored already formatted by
					// VeDate.formatHelpReplyTime, so setData can show it as is.
					mCommon.changed = VeDate.formatHelpReplyTime(jsonCommon.getLong("changed"));
					mCommon.imageurl = jsonCommon.getString("imageurl");
					setData();
				}
			} else {
				MyToast.showToast(this, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills every view from mTitle and mCommon, so it must run after a parse has completed.
	 */
	private void setData()
	{
		mTitleTextView.setText(mTitle);
		mTitleCompleteTextView.setText(mTitle);
		mContentTextView.setText(mCommon.content);
		ImageLoader.getInstance().displayImage(mCommon.avatar, mAvatorImageView, options);
		mUerNameTextView.setText(mCommon.username);
		mJobTextView.setText(mCommon.position);
		mCompanyNameTextView.setText(mCommon.company);
		// An empty imageurl hides the image entirely; any other value shows the view and loads it
		// with options2.
		if (!"".equals(mCommon.imageurl))
		{
			mImageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mCommon.imageurl, mImageView, options2);
		} else {
			mImageView.setVisibility(View.GONE);
		}
		
		// The formatted time is shown after a fixed prefix.
		mTimeTextView.setText("发布于" + mCommon.changed);
	}
	
	/**
	 * Reads the same keys as getCallBack but skips the status check, so a reply with no "datas"
	 * object ends up in the catch.
	 */
	private void initFirstData(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			JSONObject jsonCommon = jsonObject.getJSONObject("datas");
			mCommon.agreenum = jsonCommon.getInt("agreenum");
			mCommon.uid = jsonCommon.getInt("uid");
			mCommon.content = jsonCommon.getString("content");
			mCommon.position = jsonCommon.getString("position");
			mCommon.username = jsonCommon.getString("username");
			mCommon.company = jsonCommon.getString("company");
			mCommon.avatar = jsonCommon.getString("avatar");
			mCommon.changed = VeDate.formatHelpReplyTime(jsonCommon.getLong("changed"));
			mCommon.imageurl = jsonCommon.getString("imageurl");
			setData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
