/*
 * Shows one interview invitation from values passed in the launching Intent and lets the user
 * answer it. initData fills the text views from the extras, formats the creation and interview
 * times, and computes the time left until the interview. Either answer button posts the choice
 * together with the notification id. postCallBack then relabels the chosen button and disables
 * both once the server reports the recorded answer.
 */
package com.valvadex.wedoli.notifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjNotifySeeDetail;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.VeDate;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面试通知详情页
 *
 */
public class InterViewNotifyDetaiActivity extends Activity implements View.OnClickListener, PostCallBack {
	private Context mContext;
	private ImageView back;
	private Intent intent;
	private TextView time_and_recommend;
	private TextView interview_adress;
	private TextView interview_time;
	private TextView contact_phone;
	private TextView contact_mobile;
	private TextView contact_name;
	private TextView rest_time;
	// 不能去的
	private TextView i_cannot_go;
	// 一定去的
	private TextView i_can_go;
	//面试邀请消息的Id
	String notifyid;
	private ObjNotifySeeDetail objSeeDetail = new ObjNotifySeeDetail();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interview_notify_detai);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		// Kept in a field because initData reads every extra from it after initView has run.
		intent = getIntent();
		initView();
		initData();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		time_and_recommend = (TextView) findViewById(R.id.time_and_recommend);
		interview_adress = (TextView) findViewById(R.id.interview_adress);
		interview_time = (TextView) findViewById(R.id.interview_time);
		contact_phone = (TextView) findViewById(R.id.contact_phone);
		contact_mobile = (TextView) findViewById(R.id.contact_mobile);
		contact_name = (TextView) findViewById(R.id.contact_name);
		rest_time = (TextView) findViewById(R.id.rest_time);
		i_cannot_go = (TextView) findViewById(R.id.i_cannot_go);
		i_can_go = (TextView) findViewById(R.id.i_can_go);
		back.setOnClickListener(this);
		i_cannot_go.setOnClickListener(this);
		i_can_go.setOnClickListener(this);
	}

	/**
	 * 数据
	 */
	private void initData() {
		String username = intent.getStringExtra("username");
		String jobposition = intent.getStringExtra("jobposition");
		String seeaddress = intent.getStringExtra("seeaddress");
		String seetime = intent.getStringExtra("seetime");
		String tel = intent.getStringExtra("tel");
		String mobile = intent.getStringExtra("mobile");
		String created = intent.getStringExtra("created");
		notifyid = intent.getStringExtra("notifyid");
		String contact = intent.getStringExtra("contact");
		// The summary sentence is set only when username, jobposition and created are all present.
		// created must be a numeric string, because parseLong throws on anything else.
		if (username != null && jobposition != null && created != null) {
			String create_time = VeDate.formatDetailTime(Long.parseLong(created));
			time_and_recommend.setText("您在 " + create_time + " 时投递我司的 " + jobposition + " 职位的简历通过HR审核，现邀请你参加面试.");
		}
		if(seeaddress != null){
			interview_adress.setText(seeaddress);
		}
		if(seetime != null){
			// The interview time is formatted directly from the extra's value, and that value must
			// also be numeric.
			interview_time.setText(VeDate.formatDetailTime(Long.parseLong(seetime)));
		}
		if(tel != null){
			contact_phone.setText(tel);
		}
		if(mobile != null){
			contact_mobile.setText(mobile);
		}
		if(contact != null){
			contact_name.setText(contact);
		}
		// Seconds are scaled to milliseconds before the day count; for example, a seetime of 90
		// becomes 90000. getDayCount takes that value as a string together with the current time,
		// and formatTime1 renders the result.
		if(seetime != null){
			// 传过来的时间，单位是秒，这里转成毫秒
			Long  x= Long.parseLong(seetime) * (long) 1000;
			// 计算面试时间与当前时间的差值
			long timeCount = VeDate.getDayCount(x.toString(), System.currentTimeMillis());
			System.out.println(x.toString());
			System.out.println(System.currentTimeMillis());
			String time_rest = VeDate.formatTime1(timeCount);
			rest_time.setText("剩余时间:" + time_rest);
		}
	}

	/**
	 * 邀请面试选择
	 * @param type (0表示不能去，1表示能去)
	 */
	private void notifySeeOperate(String type) {
		// post请求用RequestParams
		RequestParams params = new RequestParams();
		// 用户ID
		params.addBodyParameter("uid", GlobalVariables.UID);
		// 邀请通知ID
		params.addBodyParameter("notifyid", notifyid);
		// 选择（0/1）
		params.addBodyParameter("res", type);
		// The body carries uid, notifyid and res ("0" cannot go, "1" can go). No result code is
		// set, and the reply arrives in postCallBack.
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setUrl("https://api.notify-service.example/v2/notifySeeOperate" + "?access_token=" + GlobalVariables.access_token);
		servicepost.connectPost(InterViewNotifyDetaiActivity.this, InterViewNotifyDetaiActivity.this, params, getResources().getString(R.string.loading));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// Each answer button sends its own fixed res value through the same request.
		case R.id.i_cannot_go:
			notifySeeOperate("0");
			break;
		case R.id.i_can_go:
			notifySeeOperate("1");
			break;
		default:
			break;
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		// An empty reply is ignored. Otherwise the server message is toasted whether or not status
		// is "200".
		if(!result.equals("")){
			try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			String message = jsonObject.getString("message");
			if(status.equals("200")){
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				// res is optional; when it is absent or null, both buttons keep their text and
				// stay clickable.
				if(!jsonObject.isNull("res")){
					String res = jsonObject.getString("res");
					if(res.equals("1")){
						// 已经响应过邀请通知,将响应的按钮字段改为相应的，能去或者不能去
						i_can_go.setText("已接收");
						// Both buttons are disabled so the same invitation cannot be answered
						// again from this screen.
						i_cannot_go.setClickable(false);
						i_can_go.setClickable(false);
					} else if(res.equals("0")){
						// The declined case mirrors the accepted one but relabels the other
						// button.
						i_cannot_go.setText("已放弃");
						i_can_go.setClickable(false);
						i_cannot_go.setClickable(false);
					}
				}
			}else{
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// Only JSONException is caught here; any other error from the reply is not handled in
			// this method.
			e.printStackTrace();
		}
		}
	}
}
