/*
 * Shows a notification that another user gave the current user a new tag, and lets the user accept
 * or decline it. onCreate fetches the detail by the "Notifyid" extra. getCallBack stores tagname,
 * uid and username in objAddSkillDetail, using "-" for missing fields, and then initData renders
 * them. The sure and cancel buttons post res "1" or "0" for the same notifyid. postCallBack reads
 * the res returned in the reply and replaces both buttons with a single disabled label.
 */
package com.valvadex.wedoli.notifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.valvadex.wedoli.object.ObjNotifyAddSkillDetail;
import com.valvadex.wedoli.util.GlobalVariables;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 新标签
 */
public class AddSkillActivity extends BaseActivity implements GetCallBack, View.OnClickListener, PostCallBack {

	private TextView nameTextView, newtag, cancel, sure;
	private String Notifyid;
	/**
	 * Filled by getCallBack before initData reads it.
	 */
	private ObjNotifyAddSkillDetail objAddSkillDetail = new ObjNotifyAddSkillDetail();
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifi_addskill);
		setTitle("有新标签");
		mContext = this;
		Notifyid = getIntent().getStringExtra("Notifyid");
		initView();
		notifyTagDetail();
	}

	private void initView() {
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		newtag = (TextView) findViewById(R.id.newtag);
		cancel = (TextView) findViewById(R.id.cancel);
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	private void initData() {

		String username = objAddSkillDetail.getUsername();
		// A missing username is stored as "-", so styling is skipped only when the server sends an
		// empty string.
		if (!username.equals("")) {
			String usernameApprove = username + " 给你贴了一个新标签";
			SpannableStringBuilder style = new SpannableStringBuilder(usernameApprove);

			// The name gets the highlight colour over [0, name length) and the fixed suffix gets
			// the plain colour after it. For example, a 5-character name spans [0,5) and the
			// suffix spans [5, end).
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.help_username)), 0, username.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.black_four)), username.length(), usernameApprove.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			nameTextView.setText(style);
		}
		newtag.setText(objAddSkillDetail.getTagname().toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// cancel sends "0" and sure sends "1" as the res body parameter, matching the two labels
		// set in postCallBack.
		case R.id.cancel:
			notifyOperateTag("0");
			break;
		case R.id.sure:
			notifyOperateTag("1");
			break;
		}

	}

	/**
	 * Posts uid, notifyid and the chosen res as form fields, with the token in the query string.
	 * The reply arrives in postCallBack.
	 */
	private void notifyOperateTag(String type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("notifyid", Notifyid);
		params.addBodyParameter("res", type);
		System.out.println(GlobalVariables.UID);
		System.out.println(Notifyid);

		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setUrl("https://api.jobnotify.example/v2/notifyOperateTag?access_token=" + GlobalVariables.access_token);
		servicepost.connectPost(this, this, params, getResources().getString(R.string.loading));
	}

	private void notifyTagDetail() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.jobnotify.example/v2/notifyTagDetail?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&notifyid=" + Notifyid);
		service.connectGet(this, this, getResources().getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		if (!result.equals(""))
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				// 200 parses data, 407 opens LoginActivity, and any other status shows the
				// server's message.
				if (status.equals("200")) {
					JSONObject jsonInfo = new JSONObject(jsonObject.getString("data"));
					if (!jsonInfo.isNull("tagname"))
						objAddSkillDetail.setTagname(jsonInfo.getString("tagname"));
					else
						objAddSkillDetail.setTagname("-");
					if (!jsonInfo.isNull("uid"))
						objAddSkillDetail.setUid(jsonInfo.getString("uid"));
					else
						objAddSkillDetail.setUid("-");
					if (!jsonInfo.isNull("username"))
						objAddSkillDetail.setUsername(jsonInfo.getString("username"));
					else
						objAddSkillDetail.setUsername("-");

					initData();
				} else if ("407".equalsIgnoreCase(status)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else {

					Toast.makeText(AddSkillActivity.this, message, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					// res is read from the top level of the reply, not from data. If it is absent
					// or is neither "1" nor "0", the buttons stay as they are.
					if (!jsonObject.isNull("res")) {
						String res = jsonObject.getString("res");
						if (res.equals("1")) {
							// Both results leave only cancel visible, relabelled and made
							// unclickable, so no further click sends another request.
							cancel.setVisibility(View.VISIBLE);
							sure.setVisibility(View.GONE);
							cancel.setText("已添加");
							cancel.setClickable(false);
						} else if (res.equals("0")) {
							cancel.setVisibility(View.VISIBLE);
							sure.setVisibility(View.GONE);
							cancel.setText("已拒绝添加");
							cancel.setClickable(false);
						}
					}
				} else {

					// Any non-200 reply to the post only shows the server's message.
					Toast.makeText(AddSkillActivity.this, message, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
