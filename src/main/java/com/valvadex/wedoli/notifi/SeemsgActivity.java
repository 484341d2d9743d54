/*
 * Shows one interview notification. onCreate reads the notification id from the launching Intent,
 * builds the views, then requests the detail over GET. getCallBack copies the JSON fields into
 * objSeeDetail, writing "-" for null ones, and initData renders them: it colours parts of two
 * sentences and starts a countdown to the interview that steps once a minute. Tapping cancel or
 * sure posts the answer, and postCallBack swaps the buttons for a fixed status label. The shared
 * SimpleDateFormat cuts every time it handles down to the whole minute.
 */
package com.valvadex.wedoli.notifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjNotifySeeDetail;
import com.valvadex.wedoli.util.GlobalVariables;
import com.lidroid.xutils.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SeemsgActivity extends BaseActivity implements GetCallBack, View.OnClickListener,PostCallBack {
	private TextView companyTextView, positionTextView, time, address,
			contacts, phone, countdown, cancel, sure;

	/**
	 * Filled by getCallBack before initData reads it; every field initData reads is set by the
	 * parser, with "-" standing in for a null JSON value.
	 */
	private ObjNotifySeeDetail objSeeDetail = new ObjNotifySeeDetail();

	/**
	 * Sent as notifyid in both the detail GET and the answer POST.
	 */
	private String Notifyid;
	/**
	 * The pattern has minute precision, so formatting a time and then parsing it drops the seconds
	 * and milliseconds, which getDayCount and initData rely on.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Created only when the interview is still ahead; otherwise it stays null.
	 */
	private TimeCount timeCount;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifi_seemsg);
		setTitle("面试通知详情");
		mContext = this;
		Notifyid = getIntent().getStringExtra("Notifyid");
		initView();
		// Must come after initView, because its callback ends in initData, which writes to the
		// views found there.
		notifySeeDetail();
	}

	private void initView() {
		companyTextView = (TextView) findViewById(R.id.companyTextView);
		positionTextView = (TextView) findViewById(R.id.positionTextView);
		time = (TextView) findViewById(R.id.time);
		address = (TextView) findViewById(R.id.address);
		contacts = (TextView) findViewById(R.id.contacts);
		phone = (TextView) findViewById(R.id.phone);
		countdown = (TextView) findViewById(R.id.countdown);
		cancel = (TextView) findViewById(R.id.cancel);
		sure = (TextView) findViewById(R.id.sure);

		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	private void initData() {
		String company = objSeeDetail.getCompany();
		// The first company.length() characters get one colour and the fixed suffix gets another.
		if (!company.equals("")) {

			String companyApprove = company + " 的HR发来面试通知";
			SpannableStringBuilder style = new SpannableStringBuilder(
					companyApprove);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.help_username)), 0, company.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.black_four)), company.length(),
					companyApprove.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			companyTextView.setText(style);
		}

		String position = objSeeDetail.getJobposition();

		// Holds either the "-" placeholder or the applied time, which arrives in seconds since the
		// epoch and is formatted to the minute.
		String applyed;
		if (objSeeDetail.getApplyed().equals("-")) {
			applyed = objSeeDetail.getApplyed();
		} else {
			Date getApplyed = new Date(Long.valueOf(objSeeDetail.getApplyed()) * 1000L);
			applyed = sf.format(getApplyed);
		}

		if (!position.equals("")) {
			String positionApprove = "你在 " + applyed + " 投递我司的 " + position
					+ " 的简历通过HR审核，现邀请你参加面试：";
			SpannableStringBuilder style = new SpannableStringBuilder(
					positionApprove);
			// Index applyed.length() + 10 is where the position starts, since "你在 " is 3
			// characters and " 投递我司的 " is 7. With applyed "-" the position begins at index 11.
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.job_item_company)), 0, applyed.length() + 10,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.help_username)),
					applyed.length() + 10,
					applyed.length() + 10 + position.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.job_item_company)),
					applyed.length() + 10 + position.length(),
					positionApprove.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			positionTextView.setText(style);
		}
		
		// seetime is in seconds, hence the multiplication by 1000.
		if(objSeeDetail.getSeetime().equals("-")){
			time.setText("-");
		}else{
			Date getSeetime = new Date(Long.valueOf(objSeeDetail.getSeetime()) * 1000L);
			time.setText(sf.format(getSeetime));
		}
		
		address.setText(objSeeDetail.getAddress());
		contacts.setText(objSeeDetail.getContact());
		phone.setText(objSeeDetail.getPhone());
		
		// Passes the current time through sf so it is cut to the whole minute, matching what
		// getDayCount does to the interview time. If parsing fails, date keeps the uncut current
		// time.
		String nowDate = sf.format(new Date());
		
		Date date = new Date();
		try {
			date = sf.parse(nowDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long nowDateL = date.getTime();
		
		
		if(objSeeDetail.getSeetime().equals("-")){
			countdown.setText("-");
		}else if(getDayCount(objSeeDetail.getSeetime()+"000", nowDateL) > 0){
			timeCount = new TimeCount(getDayCount(objSeeDetail.getSeetime()+"000", nowDateL), 60000);
			timeCount.start();
		}else{
			countdown.setText("面试时间已过");
		}

		
		// State "0" shows both buttons; states "1" and "2" relabel cancel, make it unclickable
		// and hide sure, as after a fresh answer.
		if (objSeeDetail.getAccept().equals("0")) {
			cancel.setVisibility(View.VISIBLE);
			sure.setVisibility(View.VISIBLE);
		}else if(objSeeDetail.getAccept().equals("1")){
			cancel.setVisibility(View.VISIBLE);
			sure.setVisibility(View.GONE);
			
			cancel.setText("已放弃");
			cancel.setClickable(false);
		}else if(objSeeDetail.getAccept().equals("2")){
			cancel.setVisibility(View.VISIBLE);
			sure.setVisibility(View.GONE);
			
			cancel.setText("已接收");
			cancel.setClickable(false);
		}
	}

	/**
	 * Returns end minus start in milliseconds, after both are cut to the minute by formatting and
	 * parsing with sf. endString must be a decimal count of milliseconds. For example, an
	 * interview at 10:30:45 and a start of 10:00 give 1,800,000.
	 */
	private Long getDayCount(String endString, Long startString) {
		
		Date Ended = new Date(Long.valueOf(endString));
		Date Published = new Date(startString);
		String end = sf.format(Ended);
	    String start = sf.format(Published);
	    Date date1 = null;
	    Date date2= null;
	    try {
	        date1 = sf.parse(end);
	        date2 = sf.parse(start);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }

	    GregorianCalendar cal1 = new GregorianCalendar();
	    GregorianCalendar cal2 = new GregorianCalendar();     
	    cal1.setTime(date1);
	    cal2.setTime(date2);
	     
	    Long msCount = cal1.getTimeInMillis()  - cal2.getTimeInMillis();

	    return msCount;
	}
	
	/**
	 * 毫秒转化为天、小时、分
	 */
	public static String formatTime(Long ms) {
		// Whole days, then hours, then minutes are taken from what remains, and any unit that
		// comes to zero is left out. For example, 90,061,000 ms is 86,400,000 + 3,600,000 + 60,000
		// + 1,000, which gives "1天1小时1分". Anything under one minute yields an empty string.
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;

		StringBuffer sb = new StringBuffer();
		if (day > 0) {
			sb.append(day + "天");
		}
		if (hour > 0) {
			sb.append(hour + "小时");
		}
		if (minute > 0) {
			sb.append(minute + "分");
		}
		return sb.toString();
	}
	@Override
	public void onClick(View v) {
		// cancel posts res "0" and sure posts res "1"; postCallBack then replaces the buttons.
		switch (v.getId()) {
		case R.id.cancel://放弃面试
			notifySeeOperate("0");
			break;
		case R.id.sure://接受面试
			notifySeeOperate("1");
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * POSTs uid, notifyid and the answer; the reply goes to postCallBack.
	 */
	private void notifySeeOperate(String type){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",GlobalVariables.UID);
		params.addBodyParameter("notifyid",Notifyid);
		params.addBodyParameter("res",type);
		
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setUrl("https://api.service.example/v2/notifySeeOperate"+"?access_token="+GlobalVariables.access_token);
		servicepost.connectPost(this,this,params,getResources().getString(R.string.loading));
	}

	
	private void notifySeeDetail(){
		HttpConnectService service = new HttpConnectService();
		// The token, user id and notification id travel as query parameters, and the reply goes to
		// getCallBack.
		service.setUrl("https://api.service.example/v2/notifySeeDetail"+"?access_token="+GlobalVariables.access_token+"&uid="+GlobalVariables.UID+"&notifyid="+Notifyid);
		service.connectGet(this,this,getResources().getString(R.string.loading));
	}

	
	
	@Override
	public void getCallBack(int resultCode, String result) {
		// An empty reply is ignored, and the views keep their layout values.
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					
					JSONObject jsonInfo = new JSONObject(jsonObject.getString("data"));
					
					// accept is read with get and joined to a string, so a number or a string both
					// end up as text for initData's comparisons with "0", "1" and "2".
					if(!jsonInfo.isNull("accept")){
						objSeeDetail.setAccept(""+jsonInfo.get("accept"));
					}else{
						objSeeDetail.setAccept("-");
					}

					if(!jsonInfo.isNull("address")){
						objSeeDetail.setAddress(jsonInfo.getString("address"));
					}else{
						objSeeDetail.setAddress("-");
					}

					if(!jsonInfo.isNull("applyed")){
						objSeeDetail.setApplyed(jsonInfo.getString("applyed"));
					}else{
						objSeeDetail.setApplyed("-");
					}

					if(!jsonInfo.isNull("company")){
						objSeeDetail.setCompany(jsonInfo.getString("company"));
					}else{
						objSeeDetail.setCompany("-");
					}

					if(!jsonInfo.isNull("contact")){
						objSeeDetail.setContact(jsonInfo.getString("contact"));
					}else{
						objSeeDetail.setContact("-");
					}

					if(!jsonInfo.isNull("cuid")){
						objSeeDetail.setCuid(jsonInfo.getString("cuid"));
					}else{
						objSeeDetail.setCuid("-");
					}

					if(!jsonInfo.isNull("jobid")){
						objSeeDetail.setJobid(jsonInfo.getString("jobid"));
					}else{
						objSeeDetail.setJobid("-");
					}

					if(!jsonInfo.isNull("jobposition")){
						objSeeDetail.setJobposition(jsonInfo.getString("jobposition"));
					}else{
						objSeeDetail.setJobposition("-");
					}

					if(!jsonInfo.isNull("phone")){
						objSeeDetail.setPhone(jsonInfo.getString("phone"));
					}else{
						objSeeDetail.setPhone("-");
					}

					if(!jsonInfo.isNull("seetime")){
						objSeeDetail.setSeetime(jsonInfo.getString("seetime"));
					}else{
						objSeeDetail.setSeetime("-");
					}

					initData();
				} else {
					// Status 407 opens the login screen without finishing this activity; any other
					// status shows the server message.
					if ("407".equalsIgnoreCase(status)) {
						Intent intent = new Intent(mContext,LoginActivity.class);
						mContext.startActivity(intent);
						overridePendingTransition( R.anim.push_right_in,R.anim.push_right_out);
					} else {	
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts down from the gap that getDayCount computed, refreshing the text once a minute;
	 * onFinish replaces the text when it reaches zero.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			countdown.setText("面试时间已过");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			countdown.setText("离面试时间剩余："+formatTime(millisUntilFinished));
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		// res is read from the top level of the reply, not from data. "1" shows the accepted label
		// and "0" the declined one, and either choice hides sure and makes cancel unclickable. Any
		// other res leaves the buttons as they are.
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					if(!jsonObject.isNull("res")){
						String res = jsonObject.getString("res");
						if(res.equals("1")){
							cancel.setVisibility(View.VISIBLE);
							sure.setVisibility(View.GONE);
							cancel.setText("已接收");
							cancel.setClickable(false);
						}else if(res.equals("0")){
							cancel.setVisibility(View.VISIBLE);
							sure.setVisibility(View.GONE);
							cancel.setText("已放弃");
							cancel.setClickable(false);
						}
					}
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
