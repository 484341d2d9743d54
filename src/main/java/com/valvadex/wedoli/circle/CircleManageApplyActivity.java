/*
 * Lists pending requests to join one circle, identified by the circle_cid intent extra, and sends
 * decisions on them. getCircleManageApply loads the list with an HTTP GET, and
 * setCircleManageApply sends operation op for one application aid. Both requests deliver to the
 * same getCallBack, which tells them apart by result code. The list object is shared with
 * CircleApplyMemberAdapter, so it is cleared and refilled in place and the adapter notified, never
 * replaced.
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
import com.valvadex.wedoli.adapter.CircleApplyMemberAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjCircleApplyMember;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleManageApplyActivity extends Activity implements GetCallBack, View.OnClickListener {
	private Intent intent;
	// 加入该圈子的申请列表------------------------------------------------------
	private ListView circle_apply_member_listview;
	private CircleApplyMemberAdapter circleApplyMemberAdapter;
	/**
	 * The same instance is handed to the adapter; it is never reassigned, only cleared and
	 * refilled.
	 */
	private List<ObjCircleApplyMember> circleApplyMemberList = new ArrayList<ObjCircleApplyMember>();
	/**
	 * Result codes passed to HttpConnectService so that the shared getCallBack can tell which
	 * request replied.
	 */
	private static final int CODE_GETCIRCLEMANAGEAPPLY = 0;
	private static final int CODE_SETCIRCLEMANAGEAPPLY = 1;
	private Context mContext;
	private String circle_cid;
	private ImageView back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_manager_apply);
		MyApplication.getInstance().addActivity(this);
		mContext = this;

		intent = getIntent();
		circle_cid = intent.getStringExtra("circle_cid");

		initView();
		
        // Loading starts only after initView, because the callback notifies the adapter created
        // there.
        getCircleManageApply();
	}

	private void initView() {
		circle_apply_member_listview = (ListView) findViewById(R.id.circle_apply_member_listview);
		// The adapter receives this activity as well as the context and the circle id.
		circleApplyMemberAdapter = new CircleApplyMemberAdapter(this, mContext,circle_cid, circleApplyMemberList);
		circle_apply_member_listview.setAdapter(circleApplyMemberAdapter);
		back=(ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
	}

	/**
	 * 得到加入该圈子的申请列表
	 */
	public void getCircleManageApply() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.service.example/v2/getCircleManageApply" + "?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&cid=" + circle_cid);

		service.setResultCode(CODE_GETCIRCLEMANAGEAPPLY);
		service.connectGet(mContext, this, getResources().getString(
				R.string.loading));
	}

	/**
	 * 申请处理接口
	 */
	public void setCircleManageApply(String aid, String uid, String uided,
			String cid, String op) {
		HttpConnectService service = new HttpConnectService();
		System.out.println("https://api.service.example/v2/setCircleManageApply" + "?uid=" + uid + "&cid=" + cid
				+ "&uided=" + uided + "&op=" + op + "&aid=" + aid);
		service.setUrl("https://api.service.example/v2/setCircleManageApply" + "?access_token="
				+ GlobalVariables.access_token + "&uid=" + uid + "&cid=" + cid
				+ "&uided=" + uided + "&op=" + op + "&aid=" + aid);
		service.setResultCode(CODE_SETCIRCLEMANAGEAPPLY);
		service.connectGet(mContext, this, getResources().getString(
				R.string.loading));
	}

	/**
	 * resultCode 区分返回的接口；状态 407 表示 Token 过期，需重新登录
	 */
	@Override
	public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			if ("200".equalsIgnoreCase(status)) {

				if (resultCode == CODE_GETCIRCLEMANAGEAPPLY) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					circleApplyMemberList.clear();
					// Every field is read with getString, so a missing key in any entry throws
					// JSONException, which the outer catch only prints. Entries parsed before it
					// stay in the list, but the adapter is not notified.
					for (int i = 0; i < jsonArray.length(); i++) {
						ObjCircleApplyMember circleApplyMember = new ObjCircleApplyMember();
						JSONObject jsonCircle = jsonArray.optJSONObject(i);
						circleApplyMember.cid = jsonCircle.getString("cid");
						circleApplyMember.uid = jsonCircle.getString("uid");
						circleApplyMember.compscho = jsonCircle
								.getString("compscho");
						circleApplyMember.reason = jsonCircle
								.getString("reason");
						circleApplyMember.aid = jsonCircle.getString("aid");
						circleApplyMember.status = jsonCircle
								.getString("status");
						circleApplyMember.avatar = jsonCircle
								.getString("avatar");
						circleApplyMember.posspec = jsonCircle
								.getString("posspec");
						circleApplyMember.note = jsonCircle.getString("note");
						circleApplyMember.created = jsonCircle
								.getString("created");
						circleApplyMember.username = jsonCircle
								.getString("username");
						circleApplyMemberList.add(circleApplyMember);
					}
					circleApplyMemberAdapter.notifyDataSetChanged();
				} else if (resultCode == CODE_SETCIRCLEMANAGEAPPLY) {
					// After an operation succeeds, the list is emptied and reloaded from the
					// server rather than edited locally.
					circleApplyMemberList.clear();
					circleApplyMemberAdapter.notifyDataSetChanged();
					getCircleManageApply();
					
				}
			} else if ("407".equalsIgnoreCase(status)) {
				// Opens login without finishing this activity.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				// For any other status the adapter is refreshed and the server message is shown.
				circleApplyMemberAdapter.notifyDataSetChanged();
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}
}
