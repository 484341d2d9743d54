/*
 * Shows the details of one job posting, lets a logged-in user apply for it or add it to
 * favourites, and shares it through a bottom share popup. The first render uses a JSON response
 * passed in the Intent, which initFirstData parses with Gson into jobDetail before initData fills
 * the views. Apply, favourite and refresh requests all go through HttpConnectService, and each is
 * tagged with a request code. All their answers arrive in getCallBack, which uses that code to
 * pick the UI update. jobDetail, jid, uid and jobUrl are shared state that the click handlers and
 * share code read after initData has run.
 */
package com.valvadex.wedoli.job;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.JobDetail;
import com.valvadex.wedoli.object.JobDetailTagList;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.view.FlowLayout;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 名称：JobDetailActivity.java
 * 描述：工作职位详细
 */
public class JobDetailActivity extends Activity implements
		View.OnClickListener, GetCallBack {

	/**
	 * Request codes passed to HttpConnectService so the shared getCallBack can tell a detail
	 * refresh, an apply and a favourite response apart.
	 */
	private final int CODE_JOBDETAIL = 1;
	private final int CODE_JOB_APPLY = 2;
	private final int CODE_JOB_COLLECT = 3;

	private RoundedImageView avatar;

	private TextView companyTextView;
	private TextView positionTextView;
	private TextView salaryTextView;
	private TextView astatus_amount; //悬赏金额

	private RelativeLayout popWechatMoments;
	private RelativeLayout popWechat;
	private RelativeLayout popQQ;
	private RelativeLayout popSinaWeibo;
	private TextView popcancel;

	private PopupWindow popuShare;
	private View shareView;
	private LayoutInflater inflater;
	/**
	 * The window's own attributes object, kept so showPopShare can dim the window and its dismiss
	 * listener can restore the same object.
	 */
	private WindowManager.LayoutParams lp;

	private Context mContext;

	private ImageView back;
	private TextView neednum;
	private TextView jobtype;
	private TextView workexp;
	private TextView education_bg;
	private TextView job_youxiaoqi;
	private TextView approve;
	private TextView share;
	private TextView delivery_cv;
	private TextView responsibilities;
	private TextView work_address;
	private TextView nowdaycount;
	private JobDetail jobDetail;
	/**
	 * Copied from jobDetail in initData and used as both the title link and the page link when
	 * sharing.
	 */
	private String jobUrl;
	DisplayImageOptions options = MyApplication.getDisplayOption();
	private LinearLayout job_position_fuli;
	private FlowLayout flowLayout;
	/**
	 * Raw JSON detail response handed over in the Intent; it must hold a "data" object, which
	 * initFirstData parses without a network call.
	 */
	private String firstResult;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started here and stopped in onDestroy, so the share SDK lives exactly as long as this
		// screen.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_job_detail);
		MyApplication.getInstance().addActivity(this);
		mContext = JobDetailActivity.this;
		inflater = LayoutInflater.from(this);
		lp = getWindow().getAttributes();

		// The Intent must carry extras with "jid" and "result"; a missing Bundle makes getString
		// fail here.
		Bundle bundle = getIntent().getExtras();
		jid = bundle.getString("jid");
		firstResult = bundle.getString("result");

		// Views must be bound before initFirstData, because initData writes straight into them.
		initView();
		initFirstData();
	}

	
	private void initView() {
		avatar = (RoundedImageView) findViewById(R.id.avater);
		positionTextView = (TextView) findViewById(R.id.positionTextView);
		companyTextView = (TextView) findViewById(R.id.companyTextView);
		salaryTextView = (TextView) findViewById(R.id.salaryTextView);
		astatus_amount = (TextView) findViewById(R.id.astatus_amount);
		back = (ImageView) findViewById(R.id.back);
		neednum = (TextView) findViewById(R.id.neednum);
		jobtype = (TextView) findViewById(R.id.jobtype);
		workexp = (TextView) findViewById(R.id.workexp);
		education_bg = (TextView) findViewById(R.id.education_bg);
		job_youxiaoqi = (TextView) findViewById(R.id.job_youxiaoqi);
		approve = (TextView) findViewById(R.id.approve);
		share = (TextView) findViewById(R.id.share);
		delivery_cv = (TextView) findViewById(R.id.delivery_cv);
		responsibilities = (TextView) findViewById(R.id.responsibilities);
		work_address = (TextView) findViewById(R.id.work_address);
		work_address.setOnClickListener(this);
		job_position_fuli = (LinearLayout) findViewById(R.id.job_position_fuli);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		nowdaycount=(TextView)findViewById(R.id.nowdaycount);
		shareView = inflater.inflate(R.layout.popu_share, null);

		popWechatMoments = (RelativeLayout) shareView.findViewById(R.id.WechatMoments);
		popWechat = (RelativeLayout) shareView.findViewById(R.id.Wechat);
		popQQ = (RelativeLayout) shareView.findViewById(R.id.QQ);
		popSinaWeibo = (RelativeLayout) shareView.findViewById(R.id.SinaWeibo);
		popcancel = (TextView) shareView.findViewById(R.id.cancel);

		back.setOnClickListener(this);
		popWechatMoments.setOnClickListener(this);
		popWechat.setOnClickListener(this);
		popQQ.setOnClickListener(this);
		popSinaWeibo.setOnClickListener(this);
		popcancel.setOnClickListener(this);
		approve.setOnClickListener(this);
		share.setOnClickListener(this);
		delivery_cv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.approve://收藏

			// Both favourite and apply are sent only when IsNullUtils.isNull does not flag
			// GlobalVariables.USERNAME; otherwise a short login prompt appears and no request is
			// made.
			if (!IsNullUtils.isNull(GlobalVariables.USERNAME)) {
				setjobCollect();
			} else {
				Toast.makeText(this, "请先登陆", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.delivery_cv:// 投递简历

			if (!IsNullUtils.isNull(GlobalVariables.USERNAME)) {
				addjobApply();
			} else {
				Toast.makeText(this, "请先登陆", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.work_address:
            // Reads jobDetail directly, so it relies on initFirstData having parsed a detail
            // before the address can be tapped.
            Intent intent  =new Intent(this,JobAdressMapActivity.class);
            System.out.println(jobDetail.getCity()+"  "+jobDetail.getAddress());
			intent.putExtra("city", jobDetail.getCity());
            intent.putExtra("address", jobDetail.getAddress());
            startActivity(intent);
            overridePendingTransition(R.anim.push_buttom_in,
					R.anim.push_buttom_out);
			break;


		case R.id.share:
			showPopShare();
			break;

		// The popup's cancel and platform rows live in shareView, so their clicks also arrive
		// here; each platform choice dismisses the popup after starting the share.
		case R.id.cancel:
			popuShare.dismiss();
			break;

		case R.id.WechatMoments:// 朋友圈
			showShare(false, "WechatMoments", false);
			popuShare.dismiss();
			break;

		case R.id.Wechat:// 微信好友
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

    private void initData(){
		// Fills every view from jobDetail; it runs once from initFirstData and again whenever
		// getCallBack receives a CODE_JOBDETAIL response.
		ImageLoader.getInstance().displayImage(jobDetail.getAvatar(), avatar, options);

		companyTextView.setText(jobDetail.getCompany().toString());
		positionTextView.setText(jobDetail.getPosition().toString());
		// Salary bounds are shown in thousands, e.g. wagemin 8 and wagemax 12 give "8K-12K".
		salaryTextView.setText(jobDetail.getWagemin()+"K-"+jobDetail.getWagemax()+"K");
		if (jobDetail.getAstatus() != null && jobDetail.getAstatus() != null) {
			// A bounty is shown for any astatus except "0", "2" and "3", e.g. "1" with amount 50
			// gives "悬赏50元". When astatus is null the view keeps its layout visibility.
			if(!jobDetail.getAstatus().equals("0") && !jobDetail.getAstatus().equals("2") && !jobDetail.getAstatus().equals("3")){
				astatus_amount.setVisibility(View.VISIBLE);
				astatus_amount.setText("悬赏"+jobDetail.getAmount()+"元");
			}else{
				astatus_amount.setVisibility(View.GONE);
			}
		}

		// published and ended are timestamps in seconds (the helpers multiply by 1000);
		// Long.valueOf throws NumberFormatException on non-numeric text.
		long published=Long.valueOf(jobDetail.getPublished());
		long ended =Long.valueOf(jobDetail.getEnded());
		nowdaycount.setText(countDay(published));
		neednum.setText(jobDetail.getNeednum());
		jobtype.setText(jobDetail.getJobtype());
		workexp.setText(jobDetail.getWorkexp());
		education_bg.setText(jobDetail.getEdu());
		job_youxiaoqi.setText(countdownDay(ended)+"天");
		responsibilities.setText(Html.fromHtml(jobDetail.getDescp()));

		String workAddress = jobDetail.getAddress();
		if(workAddress!=null&&!workAddress.equals("")){
			SpannableString ss = new SpannableString(workAddress);
			work_address.setText(ss);
		}else{
			work_address.setText("暂无地址信息");
			// With no address the row is made unclickable, so the map screen is never opened with
			// an empty address.
			work_address.setClickable(false);
		}

		jobUrl = jobDetail.getUrl();

		setFlowLayout()  ;
		// uid is only filled here, so the apply and favourite URLs carry an empty uid until a
		// detail has been rendered.
		uid=GlobalVariables.UID;

		// The apply and favourite buttons start in the server's state: an already applied or
		// favourited job gets the done text and icon and stops taking clicks.
		if (!jobDetail.isIsapply()) {
			delivery_cv.setClickable(true);
		}else {
			delivery_cv.setClickable(false);
			delivery_cv.setText("已投递");
			Drawable drawable = getResources().getDrawable(R.drawable.job_applyed_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			delivery_cv.setCompoundDrawables(drawable, null, null, null);
		}

		if (!jobDetail.isIscolloect()) {
			approve.setClickable(true);
		}else {
			approve.setClickable(false);
			approve.setText("已收藏");
			Drawable drawable = getResources().getDrawable(R.drawable.postion_collected_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			approve.setCompoundDrawables(null, drawable, null, null);
			ColorStateList  csl = getBaseContext().getResources().getColorStateList(R.color.zaned);
			if (csl != null) {
				approve.setTextColor(csl);
			}
		}

	}
	
	  /** 
     * 相差天  时间戳转天
     */  
    private String countDay (Long compareData){
        // The difference is taken in milliseconds and divided as long values before being widened
        // to double, so it is truncated to whole days. For example, 36 hours ago gives 129600000 /
        // 86400000 = 1, which shows "1天前", and anything under 24 hours gives 0, which shows "今天".
        long  datetime = 86400000;//一天的毫秒数
        String daycount = "";  

        Date nowDate = new Date();
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(nowDate);
        double day = (cal1.getTimeInMillis() - compareData * 1000) / datetime;      
        if(day==0){
        	daycount="今天"; 
        }else{
        	daycount=(int) day+"天前"; 	
        }
        return   daycount ;
    }
    
    /** 
     * 相差天  时间戳转天
     */  
    private String countdownDay (Long compareData){
        long  datetime = 86400000;//一天的毫秒数
        Date nowDate = new Date();
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(nowDate);
        // Days left until ended, truncated toward zero. For example, 2.5 days ahead gives 2, and
        // half a day past the end also gives 0; a deadline 1.5 days past gives -1.
        double day = (compareData * 1000-cal1.getTimeInMillis()) / datetime;      
        return ""+(int) day; 
    }

	private void setFlowLayout() {
		// Old tags are cleared first because initData can run again after a refresh, and re-adding
		// without clearing would duplicate labels.
		flowLayout.removeAllViews();
		// With no tags the benefits header and the flow layout are both hidden, so no empty
		// section is shown.
		if (jobDetail.getTaglist().size() == 0) {
			job_position_fuli.setVisibility(View.GONE);
			flowLayout.setVisibility(View.GONE);
		} else {
			job_position_fuli.setVisibility(View.VISIBLE);
			flowLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < jobDetail.getTaglist().size(); i++) {
				TextView textView = (TextView) inflater.inflate(R.layout.textview_jobdetail_label,  flowLayout, false);
				textView.setText(((JobDetailTagList) jobDetail.getTaglist().get(i)).getName());
				// The tag id text becomes the view id through Integer.valueOf, so a non-numeric
				// tagid throws NumberFormatException here.
				textView.setId(Integer.valueOf(((JobDetailTagList) jobDetail.getTaglist().get(i)).getTagid()));
				textView.setOnClickListener(this);
				flowLayout.addView(textView);
			}
		}
	}
	


	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	private void showPopShare() {
		// A new PopupWindow is built around the same inflated shareView on each share tap;
		// dismissal restores the window alpha from 0.4 back to 1.0.
		popuShare = new PopupWindow(shareView);
		popuShare.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popuShare.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置在弹窗外是否可以触摸
		popuShare.setOutsideTouchable(true);
		popuShare.setFocusable(true);
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);

		popuShare.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		// A non-null background drawable is set so that outside touches and the back key can
		// dismiss the popup on older Android releases.
		popuShare.setBackgroundDrawable(new ColorDrawable());
		popuShare.showAtLocation(shareView, Gravity.BOTTOM, 0, 0);

	}

	private void showShare(boolean silent, String platform,
			boolean captureView) {
		final OnekeyShare oks = new OnekeyShare();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("【真才实聘】职位分享");
		// TitleUrl是标题的网络链接，QQ和QQ空间等使用
		oks.setTitleUrl(jobUrl);
		// url在微信、Facebook等平台中使用
		oks.setUrl(jobUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(
				"职位："+jobDetail.getPosition()+"\n公司："+jobDetail.getCompany());
		oks.setImageUrl(jobDetail.getAvatar());

		// A named platform limits the share to that platform; with null the share sheet lists
		// every configured platform.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setSilent(silent);

		oks.show(this);

	}
	
	private String jid ;
	private String uid="";
	private void getJobDetail() {

		HttpConnectService happly = new HttpConnectService();

		// Unlike apply and favourite, this refresh reads GlobalVariables.UID directly instead of
		// the uid field.
		happly.setUrl("https://api.jobshare.example/v2/getJobDetail" + "?access_token="+GlobalVariables.access_token+"&jid=" + jid + "&uid=" +GlobalVariables.UID);
		
		happly.setResultCode(CODE_JOBDETAIL);
		happly.connectGet(this, this,
				getResources().getString(R.string.loading));

	}
	
	
	/**
	 * 投递简历
	 */
	private void addjobApply() {

		HttpConnectService happly = new HttpConnectService();
				
		// Apply and favourite send jid and uid as GET parameters; their responses come back to
		// getCallBack tagged CODE_JOB_APPLY or CODE_JOB_COLLECT.
		happly.setUrl("https://api.jobshare.example/v2/addjobApply" + "?access_token="+GlobalVariables.access_token+"&jid=" + jid + "&uid=" +uid);
		
		happly.setResultCode(CODE_JOB_APPLY);
		happly.connectGet(this, this,
				getResources().getString(R.string.loading));
	}
	
	
	/**
	 * 职位收藏
	 */
	private void setjobCollect() {
		HttpConnectService hdel = new HttpConnectService();
		
		hdel.setUrl("https://api.jobshare.example/v2/setjobCollect" + "?access_token="+GlobalVariables.access_token+"&jid=" + jid + "&uid=" +uid);

		hdel.setResultCode(CODE_JOB_COLLECT);
		hdel.connectGet(this, this,
				getResources().getString(R.string.loading));
	}
	
	
	

	@SuppressLint("ResourceAsColor")
	@Override
	public void getCallBack(int resultCode, String result) {

		try {
			// An empty body is ignored without feedback. Missing "status" or "message" keys throw
			// JSONException, which is caught and only printed.
			if (!result.equals("")) {
				final JSONObject jsonObject = new JSONObject(result);

				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				System.out.println(jsonObject);
				// Status "200" is sent to the handler for the request code, "407" opens the login
				// screen, and any other status shows the server message.
				if (status.equals("200")) {
					if (resultCode == CODE_JOBDETAIL) {
						JSONObject jsoninfo = new JSONObject(jsonObject.getString("data"));
						Gson gson = new Gson();
						jobDetail = gson.fromJson(jsoninfo.toString(), JobDetail.class);
						
						// 成功，初始化数据
						initData(); 

					} else if (resultCode == CODE_JOB_APPLY) {
						// After a successful apply the button is switched to the applied state
						// locally, matching what initData shows for isIsapply.
						delivery_cv.setClickable(false);
						delivery_cv.setText("已投递");
						Drawable drawable = getResources().getDrawable(R.drawable.job_applyed_icon);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						delivery_cv.setCompoundDrawables(drawable, null, null, null);
						
						MyToast.showToast(this, message);

					} else if (resultCode == CODE_JOB_COLLECT) {

						approve.setClickable(false);
						approve.setText("已收藏");
						ColorStateList  csl = getBaseContext().getResources().getColorStateList(R.color.zaned);
						if (csl != null) {
							approve.setTextColor(csl);
						}
						Drawable drawable = getResources().getDrawable(R.drawable.postion_collected_icon);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						approve.setCompoundDrawables(null, drawable, null, null);
						
						MyToast.showToast(this, message);
						
						// After a successful favourite the detail is fetched again, and its
						// CODE_JOBDETAIL response re-runs initData with the server's current
						// flags.
						getJobDetail() ;

					} 
				} else if ("407".equalsIgnoreCase(status)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					MyToast.showToast(this, message);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	  private void initFirstData(){

			try {
				// firstResult must be a JSON object whose "data" field parses as a JSON object. If
				// parsing fails the exception is only printed, so jobDetail stays null and the
				// views keep their layout defaults.
				JSONObject jsonObject = new JSONObject(firstResult);
				JSONObject jsoninfo = new JSONObject(jsonObject.getString("data"));
				Gson gson = new Gson();
				jobDetail = gson.fromJson(jsoninfo.toString(), JobDetail.class);
				
				// 成功，初始化数据
				initData() ;
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
	  }
	
}
