/*
 * Lists the members of one circle for management and sends changes back to the server. The circle
 * id arrives in the launching intent. onCreate builds the list view, then requests the members.
 * getCallBack decides by the request's result code whether to fill the list or, after a successful
 * change, to clear it and fetch it again. The adapter shares circleManagerMemberList with this
 * activity, so every change is made to that one list and followed by notifyDataSetChanged. A "407"
 * status sends the user to LoginActivity.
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
import com.valvadex.wedoli.adapter.CircleManagerMemberAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjCircleManagerMember;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleManagerMemberSettingActivity extends Activity implements GetCallBack, View.OnClickListener {
	
	private ImageView back;
	private String circle_cid;
	/**
	 * Used only inside this activity; getCallBack needs just the two codes to be distinct.
	 */
	private static final int CODE_GETCIRCLEMANAGEMEMBER = 0;
	private static final int CODE_SETCIRCLEMANAGEMEMBER = 1;
	private Context mContext;
	private Intent intent;
	private ListView circle_member_listview;
	private CircleManagerMemberAdapter circleManagerMemberAdapter;
	/**
	 * Shared by reference with circleManagerMemberAdapter; assigning a new list to the field
	 * instead of clearing it would leave the adapter showing the old one.
	 */
	private ArrayList<ObjCircleManagerMember> circleManagerMemberList = new ArrayList<ObjCircleManagerMember>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_manager_member);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		intent = getIntent();
		// Must be set before initView, because circle_cid is passed into the adapter's
		// constructor.
		circle_cid = intent.getStringExtra("circle_cid");
		initView();
		// Issued last so the adapter already exists when the reply is handled.
		getCircleManageMember();
	}
	private void initView() {
		circle_member_listview = (ListView) findViewById(R.id.circle_member_listview);
		circleManagerMemberAdapter = new CircleManagerMemberAdapter(CircleManagerMemberSettingActivity.this,mContext,circle_cid,circleManagerMemberList);
		circle_member_listview.setAdapter(circleManagerMemberAdapter);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	
	/**
	 * 圈子管理-成员列表
	 */
	public void getCircleManageMember(){
		// Builds a GET request with the token, the current user and this circle; the result code
		// tags the reply for getCallBack.
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl("https://api.circle.example/v2/getCircleManageMember" + "?access_token=" + GlobalVariables.access_token 
				+ "&uid=" + GlobalVariables.UID + "&cid=" + circle_cid);
		httpConnectService.setResultCode(CODE_GETCIRCLEMANAGEMEMBER);
		httpConnectService.connectGet(mContext, this, getResources().getString(R.string.loading));
	}
	/**
	 * 圈子管理-设置成员
	 */
	public void setCircleManageMember(String uided, String op,int black){
		// op, uided and black are appended as they are, black as its decimal value, so 1 gives
		// "&black=1". A successful reply triggers a full reload.
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl("https://api.circle.example/v2/setCircleManageMember" + "?access_token=" + GlobalVariables.access_token 
				+ "&uid=" + GlobalVariables.UID + "&cid=" + circle_cid + "&op=" + op + "&uided=" + uided + "&black=" + black);
		httpConnectService.setResultCode(CODE_SETCIRCLEMANAGEMEMBER);
		httpConnectService.connectGet(mContext, this, getResources().getString(R.string.loading));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			// Applies the closing animation right after finish.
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
			if ("200".equalsIgnoreCase(status)) {
				// 查询成功!
				if(resultCode == CODE_GETCIRCLEMANAGEMEMBER){
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Each load replaces the whole list. A missing key in any entry throws out of
					// the loop and the catch only prints it, so notifyDataSetChanged is skipped.
					circleManagerMemberList.clear();
					for(int i = 0;i < jsonArray.length();i++){
						ObjCircleManagerMember circleManagerMember = new ObjCircleManagerMember();
						JSONObject jsonCircle = jsonArray.optJSONObject(i);
						circleManagerMember.cid = jsonCircle.getString("cid");
						circleManagerMember.uid = jsonCircle.getString("uid");
						circleManagerMember.compscho = jsonCircle.getString("compscho");
						circleManagerMember.avatar = jsonCircle.getString("avatar");
						circleManagerMember.posspec = jsonCircle.getString("posspec");
						circleManagerMember.created = jsonCircle.getString("created");
						circleManagerMember.username = jsonCircle.getString("username");
						// Unlike the blacklist screen, sex and every other field are kept as
						// strings, so no numeric parse can fail here.
						circleManagerMember.sex = jsonCircle.getString("sex");
						circleManagerMember.mid = jsonCircle.getString("mid");
						circleManagerMember.redhot = jsonCircle.getString("redhot");
						circleManagerMember.status = jsonCircle.getString("status");
						circleManagerMemberList.add(circleManagerMember);
					}
					circleManagerMemberAdapter.notifyDataSetChanged();
				}else if(resultCode == CODE_SETCIRCLEMANAGEMEMBER){
					// The list goes empty before the reload request, so removed or changed members
					// do not linger on screen.
					circleManagerMemberList.clear();
					circleManagerMemberAdapter.notifyDataSetChanged();
					getCircleManageMember();
				}
			}else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				// Other statuses only show the server message and leave the list untouched.
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			// Malformed replies are only logged.
			e.printStackTrace();
		}
}

}
