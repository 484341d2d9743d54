/*
 * Shows the blacklist of one circle and lets entries on it be changed. The circle id comes from
 * the launching intent, and the list loads as soon as the activity is created. Every server reply
 * arrives in getCallBack, which uses the result code set on each request to tell a list load from
 * a blacklist change. After a successful change it empties the shown list and reloads it from the
 * server, so the list held here only ever mirrors the latest load. A status of "407" opens
 * LoginActivity instead.
 */
package com.valvadex.wedoli.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.CircleMemberBlackAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjCircleManagerBlack;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleManagerBlackActivity extends Activity implements GetCallBack, View.OnClickListener {
	
	private ImageView back;
	private String circle_cid;
	/**
	 * The two request codes only need to differ from each other, because getCallBack compares
	 * resultCode against the code each HttpConnectService was given.
	 */
	private static final int CODE_GETCIRCLEMANAGEBLACK = 0;
	private static final int CODE_SETCIRCLEMANAGEBLACK = 1;
	private Context mContext;
	private Intent intent;
	private ListView circle_black_member_listview;
	CircleMemberBlackAdapter circleMemberBlackAdapter;
	/**
	 * Created once and never replaced, because the adapter keeps this same list object; updates
	 * must clear and refill it in place and then notify the adapter.
	 */
	private List<ObjCircleManagerBlack> circleManagerBlackList = new ArrayList<ObjCircleManagerBlack>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_manager_black);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		intent = getIntent();
		// Read before initView because the adapter is constructed with this id; reading it later
		// would hand the adapter null.
		circle_cid = intent.getStringExtra("circle_cid");
		initView();
		// Called after initView, since the reply handler refreshes circleMemberBlackAdapter and
		// would hit a null adapter otherwise.
		getCircleManageBlack();
	}
	private void initView() {
		circle_black_member_listview = (ListView) findViewById(R.id.circle_black_member_listview);
		// The activity and mContext are the same instance, passed twice.
		circleMemberBlackAdapter = new CircleMemberBlackAdapter(CircleManagerBlackActivity.this,mContext,circle_cid,circleManagerBlackList);
		circle_black_member_listview.setAdapter(circleMemberBlackAdapter);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	
	/**
	 * 圈子管理黑名单列表
	 */
	public void getCircleManageBlack(){
		// Builds a GET request carrying the token, the current user and this circle.
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl("https://api.circle.example/v2/getCircleManageBlack" + "?access_token=" + GlobalVariables.access_token 
				+ "&uid=" + GlobalVariables.UID + "&cid=" + circle_cid);
		// This code comes back as resultCode in getCallBack and selects the list-parsing branch.
		httpConnectService.setResultCode(CODE_GETCIRCLEMANAGEBLACK);
		httpConnectService.connectGet(mContext, this, getResources().getString(R.string.loading));
	}
	/**
	 * 圈子管理-设置黑名单
	 */
	public void setCircleManageBlack(String bid,String uided){
		// Sends bid and uided exactly as given. On a "200" reply the list is cleared and
		// getCircleManageBlack runs again, so the screen shows the server's new state rather than
		// a local edit.
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl("https://api.circle.example/v2/setCircleManageBlack" + "?access_token=" + GlobalVariables.access_token 
				+ "&uid=" + GlobalVariables.UID + "&cid=" + circle_cid + "&bid=" + bid + "&uided=" + uided);
		System.out.println("https://api.circle.example/v2/setCircleManageBlack" 
				+ "?uid=" + GlobalVariables.UID + "&cid=" + circle_cid + "&bid=" + bid + "&uided=" + uided);
		httpConnectService.setResultCode(CODE_SETCIRCLEMANAGEBLACK);
		httpConnectService.connectGet(mContext, this, getResources().getString(R.string.loading));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			// Runs after finish so the closing uses the slide-left animation.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
@Override
public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			// Status is compared as a string, ignoring case; any status other than "200" or "407"
			// ends in a toast of the server's message.
			if ("200".equalsIgnoreCase(status)) {
				// 查询成功!
				if(resultCode == CODE_GETCIRCLEMANAGEBLACK){
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Cleared before parsing so a reload replaces rows rather than appending. If
					// any entry lacks a key, getString or getInt throws and the catch only prints
					// it, so the adapter is not notified and only the rows parsed so far stay in
					// the list.
					circleManagerBlackList.clear();
					for(int i = 0;i < jsonArray.length();i++){
						ObjCircleManagerBlack circleManagerBlack = new ObjCircleManagerBlack();
						JSONObject jsonCircle = jsonArray.optJSONObject(i);
						circleManagerBlack.cid = jsonCircle.getString("cid");
						circleManagerBlack.uid = jsonCircle.getString("uid");
						circleManagerBlack.compscho = jsonCircle.getString("compscho");
						circleManagerBlack.avatar = jsonCircle.getString("avatar");
						circleManagerBlack.posspec = jsonCircle.getString("posspec");
						circleManagerBlack.created = jsonCircle.getString("created");
						circleManagerBlack.username = jsonCircle.getString("username");
						// sex is read as an int here, so a non-numeric value throws and leaves the
						// loop through the catch.
						circleManagerBlack.sex = jsonCircle.getInt("sex");
						circleManagerBlack.bid = jsonCircle.getString("bid");
						circleManagerBlackList.add(circleManagerBlack);
					}
					circleMemberBlackAdapter.notifyDataSetChanged();
				}else if(resultCode == CODE_SETCIRCLEMANAGEBLACK){
					// Empties the list at once so old rows vanish while the reload is in flight.
					circleManagerBlackList.clear();
					circleMemberBlackAdapter.notifyDataSetChanged();
					getCircleManageBlack();
				}
			}else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				// Refreshes the rows from the current list before the message toast is shown.
				circleMemberBlackAdapter.notifyDataSetChanged();
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			// Parse errors, including a reply that is not JSON, are only printed, and nothing on
			// screen changes.
			e.printStackTrace();
		}
}

}
