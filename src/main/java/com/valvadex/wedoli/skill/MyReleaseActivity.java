/*
 * Shows a paged list of the current user's help-skill entries, fetched over HTTP GET and appended
 * to mHelps, which backs the list adapter. The "type" intent extra chooses the title and is sent
 * to the server as the type filter. Pulling down reloads from page 1 and pulling up asks for the
 * next page. Both paths go through getUserHelpSkill, and its response comes back in getCallBack.
 * Tapping a row opens SkillDetailActivity with that entry's id, type and uid.
 */
package com.valvadex.wedoli.skill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.adapter.HelpRelAttAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.Help;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReleaseActivity extends Activity implements View.OnClickListener, GetCallBack, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>{

	private static final int CONN_GETRELEASE = 1;
	/** 返回图标 */
	private RelativeLayout mBackLayout;
	private TextView mTitleRightTextView,mTitleTextView;
	private HttpConnectService serverConnection;
	private HelpRelAttAdapter mAdapter;
	private List<Help> mHelps = new ArrayList<Help>();
	private PullToRefreshListView mListView;
	/**
	 * 1-based page number sent as pageindex. onCreate and a pull-down set it to 1, and each
	 * pull-up adds one.
	 */
	private int pageindex;
	/**
	 * Read from the "type" intent extra, default 0. Only 1 and 2 set a title; any other value
	 * keeps the layout's text, but the value is still sent as the type query parameter.
	 */
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_skill_release);
		mType = getIntent().getIntExtra("type", 0);
		/** 获得HTTPConnection */
		serverConnection = new HttpConnectService();
		pageindex = 1;
		// initViews must run before the first request, because getCallBack uses mListView and
		// mAdapter.
		initViews();
		getUserHelpSkill();

	}

	/** 初始化 */
	private void initViews() {
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		if (mType == 1){
			mTitleTextView.setText(getResources().getString(R.string.myReleaseSkill));
		}else if (mType == 2){
			mTitleTextView.setText(getResources().getString(R.string.myAttentionQuestionSkill));
		}
		mBackLayout = (RelativeLayout) findViewById(R.id.backLayout);
		mBackLayout.setOnClickListener(this);
		mTitleRightTextView = (TextView) findViewById(R.id.titleRightTextView);
		mTitleRightTextView.setVisibility(View.GONE);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		// BOTH turns on header and footer pulls, which onRefresh tells apart to choose between a
		// reload and the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mAdapter = new HelpRelAttAdapter(this, mHelps);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.backLayout:
			finish();
			break;

		default:
			break;
		}
	}

	/** 查询发布的技能 */
	private void getUserHelpSkill() {

		try {
			// Tags the response so getCallBack only parses it when the code is CONN_GETRELEASE.
			serverConnection.setResultCode(CONN_GETRELEASE);

			StringBuffer urlBuffer = new StringBuffer("");
			// pagesize is fixed at 15 and stypeid at 2. pageindex and mType are read when the URL
			// is built, so the request follows the latest refresh.
			urlBuffer.append("https://api.skillhub.example/v2/getUserHelpSkill"+"?access_token="+GlobalVariables.access_token+"&stypeid=2&type="+mType+"&uid="+GlobalVariables.UID+"&pageindex="+pageindex+"&pagesize=15");  

			/** 设置URL */
			serverConnection.setUrl(urlBuffer.toString());

			/** 设置参数，并连接 */
			serverConnection.connectGet(this, this, getResources().getString(R.string.loading));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Ends the refresh indicator before parsing, so it stops even if parsing throws or the
		// status is not 200.
		mListView.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			    // status is compared as the string "200". Any other status shows the server's
			    // message and changes no rows.
			    if ("200".equalsIgnoreCase(status)){
					if (resultCode == CONN_GETRELEASE){
						JSONArray jsonArray = jsonObject.getJSONArray("datas");
						// Each element is appended to the end of mHelps, so footer pages add up; a
						// header refresh has already cleared the list. If a field is missing,
						// getInt/getString throws. Entries added before that stay in the list, but
						// notifyDataSetChanged is skipped.
						for (int i=0; i<jsonArray.length(); i++) {
							JSONObject jsonHelp = jsonArray.optJSONObject(i);
							Help help = new Help();
							help.answernum = jsonHelp.getInt("answernum");
							help.uid = jsonHelp.getInt("uid");
							help.id = jsonHelp.getInt("id");
							help.username = jsonHelp.getString("username");
							help.title = jsonHelp.getString("title");
							help.typevalue = jsonHelp.getString("typevalue");
							help.avatar = jsonHelp.getString("avatar");
							help.viewnum = jsonHelp.getInt("viewnum");
							help.isaccept = jsonHelp.getInt("isaccept");
							help.follownum = jsonHelp.getInt("follownum");
							// The server's optype field is stored as type and passed on to the
							// detail screen as "type".
							help.type = jsonHelp.getInt("optype");
							help.answer = jsonHelp.getString("comment");
							mHelps.add(help);
						}
						mAdapter.notifyDataSetChanged();
					}
			    }else{
			    	MyToast.showToast(this, jsonObject.getString("message"));
			    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SkillDetailActivity.class);
		// position - 1 treats row 0 as a leading non-data row, so tapping row 1 opens
		// mHelps.get(0).
		intent.putExtra("id", mHelps.get(position - 1).id);
		intent.putExtra("type", mHelps.get(position - 1).type);
		intent.putExtra("uid", mHelps.get(position - 1).uid);
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down clears the rows and redraws at once, so old entries vanish while page 1
		// reloads.
		if(refreshView.isHeaderShown()){
			pageindex =1;
			mHelps.clear();
			mAdapter.notifyDataSetChanged();
			getUserHelpSkill();
		}else if(refreshView.isFooterShown()){
			// A pull-up asks for the following page, and getCallBack appends it below the current
			// rows.
			pageindex+=1;
			getUserHelpSkill();
		}
		
	}

}
