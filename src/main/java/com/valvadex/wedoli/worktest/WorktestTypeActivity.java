/*
 * Shows a paged list of tests for the category chosen by the caller. onCreate reads the two
 * category ids from the launching Intent and requests page 1. Pulling down resets pageindex to 1,
 * pulling up increments it, and each pull issues the same GET whose reply arrives in getCallBack.
 * The callback turns the data array into ObjWorkTest items in worktest_list, which the adapter
 * shares, and clears the list first only for page 1. Status 407 opens LoginActivity and any other
 * non-200 status shows the server message as a toast.
 */
package com.valvadex.wedoli.worktest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.WorkTestListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjWorkTest;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//测评列表
public class WorktestTypeActivity extends Activity implements OnClickListener, GetCallBack,
		OnRefreshListener<ListView> {

	/**
	 * Tag set on the request and checked in getCallBack so that only replies to the list request
	 * are parsed as list data.
	 */
	private static final int CODE_GETWORKTESTBYTYPE = 3;
	private Context mContext;
	private ImageView back;
	private TextView tv_myorktest;
	/**
	 * Page number starting at 1, sent as pageindex with a fixed pagesize of 15, so page 3 asks for
	 * items 31 to 45.
	 */
	private int pageindex;
	private PullToRefreshListView my_worktest_listview;
	private WorkTestListAdapter workTestListAdapter;
	private Intent intent;
	// 测评类型的id
	private String ceping_select_firstid;
	// 测评类型children的id
	private String ceping_select_secondid;

	/**
	 * The adapter holds this same instance, so the list is only cleared and appended to, never
	 * reassigned; a new list would leave the adapter showing the old one.
	 */
	private ArrayList<ObjWorkTest> worktest_list = new ArrayList<ObjWorkTest>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_worktest);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		initView();
		tv_myorktest.setText("测评列表");
		pageindex = 1;
		intent = getIntent();
		ceping_select_firstid = intent.getStringExtra("ceping_select_firstid");
		ceping_select_secondid = intent.getStringExtra("ceping_select_secondid");
		getWorktestListByType(ceping_select_firstid, ceping_select_secondid);

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_myorktest = (TextView) findViewById(R.id.tv_myorktest);
		my_worktest_listview = (PullToRefreshListView) findViewById(R.id.my_worktest_list);
		// BOTH turns on pull-down and pull-up, and onRefresh tells them apart by which indicator
		// is shown.
		my_worktest_listview.setMode(Mode.BOTH);
		my_worktest_listview.setOnRefreshListener(this);
		workTestListAdapter = new WorkTestListAdapter(mContext,
				worktest_list);
		my_worktest_listview.setAdapter(workTestListAdapter);
	}

	/*
	 * 获取列表内容
	 */
	public void getWorktestListByType(String firstId, String secondId) {
		// The query reads the current pageindex, so callers must set the page before calling.
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.quizhost.example/v2/getCepingList?access_token=" + GlobalVariables.access_token
						+ "&uid=" + GlobalVariables.UID + "&pageindex=" + pageindex + "&pagesize=15&secid="
						+ secondId);
		System.out.println("https://api.quizhost.example/v2/getCepingList?access_token=***"
				+ "&uid=" + GlobalVariables.UID + "&pageindex=" + pageindex + "&pagesize=15&secid="
				+ secondId);
		service.setResultCode(CODE_GETWORKTESTBYTYPE);
		// The reply comes back asynchronously through getCallBack on this activity, tagged with
		// the code set above.
		service.connectGet(mContext, this, getResources().getString(R.string.loading));

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts at page 1 so the reply replaces the list; pull-up moves to the next
		// page, for example from 2 to 3, and the reply is appended.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			getWorktestListByType(ceping_select_firstid, ceping_select_secondid);
		} else if (refreshView.isFooterShown()) {
			pageindex++;
			getWorktestListByType(ceping_select_firstid, ceping_select_secondid);
		}

	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Ends the refresh indicator before parsing, so it stops even when parsing below throws.
		my_worktest_listview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				if (resultCode == CODE_GETWORKTESTBYTYPE) {

					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Page 1 replaces the current items; later pages are appended after them.
					if (pageindex == 1) {
						worktest_list.clear();
					}

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonWorkTest = jsonArray.optJSONObject(i);
						ObjWorkTest hotWorkTest = new ObjWorkTest();
						// getString throws if a key is missing, and the outer catch only prints
						// it, so items added before the bad entry stay in the list without an
						// adapter refresh.
						hotWorkTest.cid = jsonWorkTest.getString("cid");
						hotWorkTest.title = jsonWorkTest.getString("title");
						hotWorkTest.descp = jsonWorkTest.getString("descp");
						hotWorkTest.picsmall = jsonWorkTest.getString("picsmall");
						hotWorkTest.joinum = jsonWorkTest.getString("joinum");
						worktest_list.add(hotWorkTest);

					}
					workTestListAdapter.notifyDataSetChanged();

				}
			} else if ("407".equalsIgnoreCase(status)) {
				// Opens the login screen while this activity stays on the back stack.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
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
			// Called right after finish so the slide-out animation plays for this close.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}

	}

}
