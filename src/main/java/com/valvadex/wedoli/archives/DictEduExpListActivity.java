/*
 * Shows the user's education history as a list, first filled from a JSON payload passed in the
 * launching intent and reloaded from the server each time the screen comes back to the foreground.
 * Tapping a row fetches that entry's detail and only then opens the detail screen with the raw
 * response. Tapping delete posts a removal and drops the row once the server confirms it. The add
 * button opens the same detail screen in add mode. Every list change is pushed to MyCVActivity and
 * then to the adapter, which holds the same list instance, and server replies arrive in
 * getCallBack or postCallBack.
 */
package com.valvadex.wedoli.archives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.DictWorkExpAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.object.ObjGetDictWorkExp;
import com.valvadex.wedoli.util.GlobalVariables;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本信息-教育经历界面
 */

public class DictEduExpListActivity extends BaseActivity implements
		View.OnClickListener, GetCallBack, PostCallBackWithMessageId {

	private TextView workExp;
	private TextView addWorkExp;
	private ListView workExpList;
	private DisplayMetrics dm;
	private DictWorkExpAdapter dictWorkExpAdapter;
	private String firstResult;
	private String schoolId;
	private Context mContext;
	private final int CODE_DELWORKEXP = 0;
	private final int CODE_ADDPERSONTAG = 1;
	/**
	 * Result codes that getCallBack uses to tell a full-list reply from a single-entry reply.
	 */
	private final static int CODE_GETEDUDETAIL = 5;
	private final static int CODE_GETEDU = 6;
	/**
	 * The single list backing the adapter; it is cleared and refilled in place, never replaced, so
	 * the adapter keeps seeing the current rows.
	 */
	private List<ObjGetDictWorkExp> getDictWorkExpLists = new ArrayList<ObjGetDictWorkExp>();
	/**
	 * Skips the reload on the first onResume, because onCreate has already filled the list from
	 * the intent payload.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dict_workexp);
		mContext = this;
		setTitle("个人教育经历");
		firstResult = getIntent().getStringExtra("result");
		initView();
		// Must run after initView, since it calls notifyDataSetChanged on the adapter created
		// there.
		initFirstData(firstResult);

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		workExp = (TextView) findViewById(R.id.workExp);
		addWorkExp = (TextView) findViewById(R.id.addWorkExp);
		workExp.setText("教育经历");
		addWorkExp.setText("新增教育经历");
		workExpList = (ListView) findViewById(R.id.expList);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The adapter gets the screen width in pixels and reports row taps and delete taps back
		// through the inner listener.
		dictWorkExpAdapter = new DictWorkExpAdapter(this, getDictWorkExpLists,
				dm.widthPixels, new onClickListener());
		workExpList.setAdapter(dictWorkExpAdapter);
		addWorkExp.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		} else {
			// Later resumes, such as returning from the detail screen after adding or editing,
			// reload the whole list so it shows those changes.
			getEdu();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.addWorkExp:
			Intent intent = new Intent(this, DictEduExpDetailActivity.class);
			Bundle bundle = new Bundle();
			// "Y" opens the detail screen empty for a new entry; detail opens from getCallBack
			// send "N" along with the fetched data.
			bundle.putString("isAdd", "Y");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求所有的教育经历列表
	 */
	private void getEdu() {
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_GETEDU);
		// The token and uid are read from GlobalVariables at call time, so a later login is picked
		// up on the next request.
		service.setUrl("https://api.sample-host.example/v2/getEdu?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
		service.connectGet(this, this, getResources().getString(R.string.loading));
	}

	/**
	 * 删除个人教育经历
	 * 
	 * @param position
	 */
	public void delEduExp(int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);// 用户id
		params.addBodyParameter("eid", getDictWorkExpLists.get(position)
				.getId());// 删除的教育经历id
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_DELWORKEXP);
		servicepost.setUrl("https://api.sample-host.example/v2/delEdu?access_token="
				+ GlobalVariables.access_token);
		// The row position travels as the message id string, so postCallBack can find the row; for
		// example, position 2 is sent as "2".
		servicepost.connectPost(this, this, params,
				getResources().getString(R.string.loading), position + "");
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// An empty reply is ignored, leaving the list and screen unchanged.
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				// Status "200" means success, "407" sends the user to the login screen, and any
				// other status shows the server's message.
				if (status.equals("200")) {
					if (resultCode == CODE_GETEDU) {
						// Cleared before rebuilding so that repeated refreshes do not duplicate
						// rows.
						getDictWorkExpLists.clear();
						JSONArray arrayinfo = jsonObject.getJSONArray("data");
						for (int i = 0; i < arrayinfo.length(); i++) {
							JSONObject jsoninfo = arrayinfo.optJSONObject(i);
							ObjGetDictWorkExp getDictWorkExp = new ObjGetDictWorkExp();
							// The school name goes into the company field, because this screen
							// reuses the work-experience object and adapter.
							getDictWorkExp.setCompany(jsoninfo
									.getString("school"));
							getDictWorkExp.setDatescope(jsoninfo
									.getString("datescope"));
							getDictWorkExp.setId(jsoninfo.getString("eid"));
							getDictWorkExpLists.add(getDictWorkExp);
						}

						MyCVActivity.setListEdus(getDictWorkExpLists);
						dictWorkExpAdapter.notifyDataSetChanged();

					} else if (resultCode == CODE_GETEDUDETAIL) {
						// The detail reply is not parsed here; the detail screen receives it
						// unchanged, together with the id saved when the row was tapped.
						Intent intent = new Intent(this,
								DictEduExpDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						bundle.putString("schoolId", schoolId);
						bundle.putString("isAdd", "N");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				} else if ("407".equalsIgnoreCase(status)) {
					Intent i = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(i);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void postCallBack(int resultCode, String result, String messageId) {
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					// The message id is turned back into an index, so "2" removes the third row,
					// which is the one whose eid was posted.
					getDictWorkExpLists.remove(getDictWorkExpLists.get(Integer
							.valueOf(messageId)));
					MyCVActivity.setListEdus(getDictWorkExpLists);
					dictWorkExpAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 从上个页面传递过来的教育经历信息，再次做一次列表
	private void initFirstData(String result) {
		try {
			// A payload that is not valid JSON, or that lacks "data", is caught below, and the
			// list stays as it was cleared or empty.
			JSONObject jsonObject = new JSONObject(result);
			getDictWorkExpLists.clear();
			JSONArray arrayinfo = jsonObject.getJSONArray("data");
			for (int i = 0; i < arrayinfo.length(); i++) {
				JSONObject jsoninfo = arrayinfo.optJSONObject(i);
				ObjGetDictWorkExp getDictWorkExp = new ObjGetDictWorkExp();
				getDictWorkExp.setCompany(jsoninfo.getString("school"));
				getDictWorkExp.setDatescope(jsoninfo.getString("datescope"));
				getDictWorkExp.setId(jsoninfo.getString("eid"));
				getDictWorkExpLists.add(getDictWorkExp);
			}

			MyCVActivity.setListEdus(getDictWorkExpLists);
			dictWorkExpAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取单个教育经历详情
	 * 
	 * @param id
	 */
	private void getEduDetail(String id) {
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_GETEDUDETAIL);
		service.setUrl("https://api.sample-host.example/v2/getEduDetail?access_token="
				+ GlobalVariables.access_token + "&id=" + id);

		service.connectGet(this, this,
				getResources().getString(R.string.loading));
	}

	private class onClickListener implements
			DictWorkExpAdapter.OnClickListener {

		@Override
		public void onNormalItem(int position) {
			// Saves the id so that getCallBack can pass it on with the detail reply, which arrives
			// later.
			schoolId = getDictWorkExpLists.get(position).getId();
			getEduDetail(getDictWorkExpLists.get(position).getId());

		}

		@Override
		public void onDelItem(int position) {
			delEduExp(position);
		}
	}
}
