/*
 * Shows a paged, searchable list of the user's friends fetched over HTTP, lets up to three be
 * picked, and returns the picks to the caller. onCreate builds the views and requests page one,
 * and getCallBack fills the shared mFollows list that the adapter displays. The search box,
 * pull-down and pull-up all change pageindex and then call getFollow. The right-hand button joins
 * the chosen uids and names and finishes the screen with them as the result.
 */
package com.valvadex.wedoli.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.adapter.InviteCommentAdapter;
import com.valvadex.wedoli.archives.InviteCommentActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjFollow;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteAnswerActivity extends BaseActivity implements OnClickListener, GetCallBack, OnRefreshListener<ListView> {

	/**
	 * Backing list handed to the adapter, so changes only show after notifyDataSetChanged.
	 */
	private List<ObjFollow> mFollows = new ArrayList<ObjFollow>();
	private List<ObjFollow> mSelectedFllows = new ArrayList<ObjFollow>();
	private PullToRefreshListView mInviteList;
	private InviteCommentAdapter mInviteAdapter;
	private EditText searchFollowEditText;
	private String keywords;
	/**
	 * One-based page number sent to the server; page 1 replaces the list, while later pages append
	 * to it.
	 */
	private int pageindex = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_inviteanswer);
		setTitle(getResources().getString(R.string.invited_answer));

		setRightVisible();
		setRightResource(R.string.complete, "");

		initView();
		// Clears the shared static pick list so picks from an earlier visit are not returned.
		InviteCommentActivity.followIDList.clear();

		// Runs after initView because getFollow reads the search box and the reply fills the
		// adapter.
		getFollow();
	}

	private void initView() {
		searchFollowEditText = (EditText) findViewById(R.id.searchFollowEditText);
		searchFollowEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A new search restarts at page 1, so the reply replaces the old rows instead of
				// appending.
				pageindex = 1;
				getFollow();
				return false;
			}
		});

		mInviteList = (PullToRefreshListView) findViewById(R.id.inviteList);
		mInviteList.setMode(Mode.BOTH);
		mInviteList.setOnRefreshListener(this);

		mInviteAdapter = new InviteCommentAdapter(this, mFollows);
		mInviteList.setAdapter(mInviteAdapter);
		mInviteList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its own header row in position, so subtracting
				// one maps the row to its mFollows index.
				if (!mFollows.get(position - 1).ischoose) {
					// 邀请列表改变之前，判断人数是否达到三人，如果达到了，就不让再加入邀请列表了
					if (mSelectedFllows.size() == 3) {
						MyToast.showToast(InviteAnswerActivity.this, "最多三个人");
						return;
					}
					mFollows.get(position - 1).setIschoose(true);
					mSelectedFllows.add(mFollows.get(position - 1));
				} else {
					mFollows.get(position - 1).setIschoose(false);
					mSelectedFllows.remove(mFollows.get(position - 1));
				}

				mInviteAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRightClick(View view) {
		// Builds comma-joined lists, e.g. uids 7 and 9 become "7,9," and then "7,9" once the
		// trailing comma is cut.
		StringBuffer followsName = new StringBuffer("");
		StringBuffer followsId = new StringBuffer("");
		// the adapter's rows keep the picks in InviteCommentActivity.followIDList
		for (ObjFollow follow : mFollows) {
			if (!InviteCommentActivity.followIDList.contains(follow.uid)) {
				continue;
			}
			followsName.append(follow.username + ",");
			followsId.append(follow.uid + ",");
		}
		// The name and id buffers grow together, so checking only the id buffer covers both; with
		// no picks, both empty strings are returned.
		if (followsId.length() > 0) {
			followsId.deleteCharAt(followsId.length() - 1);
			followsName.deleteCharAt(followsName.length() - 1);
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("followsId", followsId.toString());
		bundle.putString("followsName", followsName.toString());
		intent.putExtras(bundle);
		// Result code 1 and the extras followsId and followsName are what the caller receives.
		setResult(1, intent);
		finish();
	}

	/*
	 * 获取好友列表
	 */
	private void getFollow() {
		// The keyword is reread on every request, so paging keeps the current search.
		keywords = searchFollowEditText.getText().toString();
		HttpConnectService service = new HttpConnectService();
		// Fixed page size of 15; the reply arrives in getCallBack.
		service.setUrl("https://api.service.example/v2/" + "getPersonFriend?access_token=" + GlobalVariables.access_token
				+ "&uid=" + GlobalVariables.UID + "&keywords=" + encodeQueryValue(keywords) + "&pageindex=" + pageindex + "&pagesize=15");
		service.connectGet(this, this, getResources().getString(R.string.loading));
	}

	private static String encodeQueryValue(String value) {
		try {
			// UTF-8 is always supported by Java, so the fallback returning the raw value does not
			// run in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Stops the refresh indicator first, so it also ends on empty or failed replies.
		mInviteList.onRefreshComplete();
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				// The status is compared as a string; any other value shows the server's message
				// and leaves the list unchanged.
				if (status.equals("200")) {
					if (pageindex == 1) {
						mFollows.clear();
					}
					JSONArray arrayFollow = jsonObject.getJSONArray("users");
					for (int i = 0; i < arrayFollow.length(); i++) {
						JSONObject jsonFollow = arrayFollow.optJSONObject(i);
						ObjFollow Follow = new ObjFollow();
						Follow.setAvatar(jsonFollow.getString("avatar"));
						Follow.setUid(jsonFollow.getString("uid"));
						Follow.setUsername(jsonFollow.getString("username"));
						// Every fetched row starts unchosen, even if that user was picked before
						// the reload.
						Follow.setIschoose(false);
						mFollows.add(Follow);
					}
					mInviteAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			// A pull-down clears the rows at once, before the reply arrives.
			mFollows.clear();
			mInviteAdapter.notifyDataSetChanged();
			getFollow();
		} else if (refreshView.isFooterShown()) {
			// A pull-up asks for the next page, which getCallBack appends.
			pageindex++;
			getFollow();
		}
	}
}
