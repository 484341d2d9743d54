/*
 * Shows the current user's answers as a paged list that can be sorted by time or by likes, and
 * opens the detail screen for a tapped entry. Every load goes through getUserHelpSkill, which
 * sends a request built from mSort and pageindex on the shared serverConnection. getCallBack turns
 * the datas array into Help objects appended to mHelps, then restyles the two sort buttons to
 * match mSort. The sort buttons and the pull-down gesture reset to page 1 and empty the list
 * before requesting, while pull-up only advances the page. As a result, appending in getCallBack
 * yields either a fresh list or the next page.
 */
package com.valvadex.wedoli.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.adapter.HelpAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.Help;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAnswerActivity extends Activity implements OnClickListener, GetCallBack, OnRefreshListener<ListView>,
		OnItemClickListener {

	/**
	 * One connection object reused for every request. setResultCode tags each request so that
	 * getCallBack can tell which call answered.
	 */
	private HttpConnectService serverConnection;
	private PullToRefreshListView mListView;
	private HelpAdapter mAdapter;
	private RelativeLayout mBackLayout;
	private TextView mOrderByTimeTextView;
	private TextView mOrderByZanTextView;
	/**
	 * mSort is 1 for time order and 2 for like order, and is sent as the sort parameter.
	 */
	private int mSort, mType;
	private int pageindex;

	private List<Help> mHelps = new ArrayList<Help>();
	/**
	 * Result code for the answer-list request, matched by the switch in getCallBack.
	 */
	private static final int CONN_GETMYANSWER = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title bar is removed before setContentView, since requestWindowFeature must be
		// called before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_myanswer);

		mType = getIntent().getIntExtra("type", 0);
		serverConnection = new HttpConnectService();
		mSort = 1;// 默认按时间排序
		pageindex = 1;
		initViews();
		getUserHelpSkill();
	}

	private void initViews() {
		mBackLayout = (RelativeLayout) findViewById(R.id.backLayout);
		mBackLayout.setOnClickListener(this);

		mOrderByTimeTextView = (TextView) findViewById(R.id.orderByTimeTextView);
		mOrderByTimeTextView.setOnClickListener(this);
		mOrderByZanTextView = (TextView) findViewById(R.id.orderByZanTextView);
		mOrderByZanTextView.setOnClickListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mAdapter = new HelpAdapter(this, mHelps, true);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.orderByTimeTextView:
			// Switching sort restarts from page 1 with an empty list, so rows from the old order
			// are not mixed with the new.
			mSort = 1;
			pageindex = 1;
			mHelps.clear();
			mAdapter.notifyDataSetChanged();
			getUserHelpSkill();
			break;
		case R.id.orderByZanTextView:
			mSort = 2;
			pageindex = 1;
			mHelps.clear();
			mAdapter.notifyDataSetChanged();
			getUserHelpSkill();
			break;
		}
	}

	/*
	 * 获取回答列表
	 */
	private void getUserHelpSkill() {
		try {
			// The tag is set before connectGet so that the reply arrives carrying
			// CONN_GETMYANSWER.
			serverConnection.setResultCode(CONN_GETMYANSWER);
			StringBuffer urlBuffer = new StringBuffer("");
			// stypeid and type are fixed at 1 and 3. Only sort, uid and pageindex vary between
			// requests, with 15 entries per page.
			urlBuffer.append("https://api.service.example/v2/" + "getUserHelpSkill?access_token="
					+ GlobalVariables.access_token + "&stypeid=" + 1 + "&sort=" + mSort + "&type=" + 3 + "&uid="
					+ GlobalVariables.UID + "&pageindex=" + pageindex + "&pagesize=15");
			serverConnection.setUrl(urlBuffer.toString());
			serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// The refresh indicator is stopped before parsing, so it ends even when the reply reports
		// a failure or cannot be parsed.
		mListView.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				case CONN_GETMYANSWER:
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					// Rows are always appended, so getting page 1 alone depends on the caller
					// having cleared mHelps first. The server's optype field goes into type and
					// comment goes into answer.
					for (int i = 0; i < jsonArray.length(); i++) {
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
						help.type = jsonHelp.getInt("optype");
						help.answer = jsonHelp.getString("comment");
						mHelps.add(help);
					}
					mAdapter.notifyDataSetChanged();
					// Sort-button styling is updated only here, after a successful list reply, so
					// the highlighted button matches the data actually shown.
					selectOrderKey();
					break;
				default:
					break;
				}
			} else {
				// A non-200 status shows the server's message field.
				MyToast.showToast(this, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down empties the list and reloads page 1. Pull-up requests the next page, which
		// getCallBack appends below the current rows.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			mHelps.clear();
			mAdapter.notifyDataSetChanged();
			getUserHelpSkill();
		} else if (refreshView.isFooterShown()) {
			pageindex++;
			getUserHelpSkill();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, HelpDetailActivity.class);
		// List positions are one past mHelps indexes (position 1 is mHelps[0]). The entry's id,
		// type and uid are what HelpDetailActivity receives.
		intent.putExtra("id", mHelps.get(position - 1).id);
		intent.putExtra("type", mHelps.get(position - 1).type);
		intent.putExtra("uid", mHelps.get(position - 1).uid);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void selectOrderKey() {
		// mSort 1 marks the time button selected and the like button normal. Any other value does
		// the reverse.
		if (mSort == 1) {
			mOrderByTimeTextView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_help_myanwer_left_select));
			mOrderByTimeTextView.setTextColor(getResources().getColor(R.color.help_username));
			mOrderByZanTextView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_help_myanwer_right_normal));
			mOrderByZanTextView.setTextColor(getResources().getColor(R.color.white));
		} else {
			mOrderByTimeTextView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_help_myanwer_left_normal));
			mOrderByTimeTextView.setTextColor(getResources().getColor(R.color.white));
			mOrderByZanTextView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_help_myanwer_right_select));
			mOrderByZanTextView.setTextColor(getResources().getColor(R.color.help_username));
		}
	}
}
