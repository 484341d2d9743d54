/*
 * Lists the replies to one answer, identified by the comid extra, in a pull-to-refresh list that
 * loads 15 replies per page. helpSkillAnswerReply requests the page held in pageindex, and
 * getCallBack appends each returned reply to mCommonReplays, which the adapter renders. Pulling
 * from the top resets to page 1 and clears the list. Pulling from the bottom advances pageindex
 * and appends the next page. Tapping the right title text opens AddCommonReplayActivity, and a
 * return with result code 1 reloads from page 1.
 */
package com.valvadex.wedoli.skill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.adapter.BaseCommonAdapter;
import com.valvadex.wedoli.adapter.ViewHolder;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.CommonReplay;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.util.VeDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonReplayActivity extends Activity implements OnClickListener,GetCallBack,OnRefreshListener<ListView> {
	
	/**
	 * Checked only in onActivityResult, apart from the network tag below, which also uses 1.
	 */
	private static final int CODE_WRITECOMMONREPLAY = 1;
	private static final int CONN_HELPSKILLANSWERREPLY = 1;
	private RelativeLayout mBackLayout;
	private TextView mTitleTextView,mTitleRightTextView;
	private PullToRefreshListView mListView;
	private BaseCommonAdapter<CommonReplay> mAdapter;
	private List<CommonReplay> mCommonReplays = new ArrayList<CommonReplay>();
	private HttpConnectService serverConnection;
	private int mComid,pageindex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_skill_common_replay);
		// The answer id defaults to 0 when the extra is absent, and that 0 is sent in the request.
		mComid = getIntent().getIntExtra("comid", 0);
		serverConnection = new HttpConnectService();
		// Paging starts at 1; onRefresh and onActivityResult set it back to 1 whenever the list is
		// rebuilt.
		pageindex = 1;
		initViews();
		helpSkillAnswerReply();
	}
	
	private void initViews()
	{
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mTitleTextView.setText(getResources().getString(R.string.commonReplay));
		mBackLayout = (RelativeLayout) findViewById(R.id.backLayout);
		mBackLayout.setOnClickListener(this);
		mTitleRightTextView = (TextView) findViewById(R.id.titleRightTextView);
		mTitleRightTextView.setText(getResources().getString(R.string.writeReplay));
		mTitleRightTextView.setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		// Mode.BOTH turns on both the top pull (reload) and the bottom pull (next page), which
		// onRefresh tells apart.
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(this);
		// The adapter wraps the mCommonReplays instance itself, so any change to that list must be
		// followed by notifyDataSetChanged.
		mListView.setAdapter(mAdapter = new BaseCommonAdapter<CommonReplay>(this, mCommonReplays, R.layout.item_list_skill_answer_replay) {
			@Override
			public void convert(ViewHolder viewHolder, CommonReplay commonReplay, int position) {
				viewHolder.setTextView(R.id.userNameTextView, commonReplay.username);
				viewHolder.setTextView(R.id.contentTextView, commonReplay.content);
				viewHolder.setTextView(R.id.timeTextView, commonReplay.created);
				viewHolder.setRoundImageView(R.id.avatorImageView, commonReplay.avatar);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId)
		{
		case R.id.backLayout:
			finish();
			break;
		case R.id.titleRightTextView:
			Intent intent = new Intent(this, AddCommonReplayActivity.class);
			intent.putExtra("comid", mComid);
			startActivityForResult(intent, CODE_WRITECOMMONREPLAY);
			break;
		default:
			break;
		}
	}
	
	
	private void helpSkillAnswerReply()
	{
		try
		{
			serverConnection.setResultCode(CONN_HELPSKILLANSWERREPLY);
			StringBuffer urlBuffer = new StringBuffer("");
			// Both the page number and comid are read when the URL is built, so pageindex must be
			// set before this is called.
			urlBuffer.append("https://api.service.example/v2/helpSkillAnswerReply?access_token=" + GlobalVariables.access_token + "&stypeid=2&comid=" + mComid 
					+ "&pageindex=" + pageindex + "&pagesize=15");
			serverConnection.setUrl(urlBuffer.toString());
			serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Ends the pull animation before parsing, so the indicator stops even when the reply fails
		// to parse.
		mListView.onRefreshComplete();
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status))
			{
				if (resultCode == CONN_HELPSKILLANSWERREPLY)
				{
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					for (int i=0; i<jsonArray.length(); i++)
					{
						// optJSONObject gives null for a non-object entry. The next line then
						// throws, and the catch below ends the loop with the rest of the page
						// unread.
						JSONObject jsonCommonReplay = jsonArray.optJSONObject(i);
						CommonReplay commonReplay = new CommonReplay();
						commonReplay.content = jsonCommonReplay.getString("content");
						commonReplay.uid = jsonCommonReplay.getInt("uid");
						commonReplay.username = jsonCommonReplay.getString("username");
						commonReplay.avatar = jsonCommonReplay.getString("avatar");
						commonReplay.created = VeDate.formatHelpReplyTime(jsonCommonReplay.getLong("created"));
						// Rows are appended, not replaced: after pages 1 and 2 the list can hold
						// up to 30 replies.
						mCommonReplays.add(commonReplay);
					}
					mAdapter.notifyDataSetChanged();
				}
			} else {
				MyToast.showToast(this, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A top pull clears the list before the request, so stale rows don't stay on screen while
		// it loads.
		if (refreshView.isHeaderShown())
		{
			pageindex = 1;
			mCommonReplays.clear();
			mAdapter.notifyDataSetChanged();
			helpSkillAnswerReply();
		} else if (refreshView.isFooterShown())
		{
			// A bottom pull asks for the next page, e.g. 1 becomes 2, and getCallBack appends its
			// rows under the existing ones.
			pageindex++;
			helpSkillAnswerReply();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the write screen returns 1, a custom code that is neither RESULT_OK
		// (-1) nor RESULT_CANCELED (0).
		if (requestCode == CODE_WRITECOMMONREPLAY && resultCode == 1)
		{
			pageindex = 1;
			mCommonReplays.clear();
			mAdapter.notifyDataSetChanged();
			helpSkillAnswerReply();
		}
	}
	
}
