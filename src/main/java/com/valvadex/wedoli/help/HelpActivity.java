/*
 * Shows a paged list of help posts and lets the user move on to search, post, tag browsing and
 * detail screens. One HttpConnectService instance carries all three requests (post list, tag list,
 * post detail). Each request sets its own result code before connectGet, and getCallBack uses that
 * code to decide how to parse the reply. The pull-to-refresh list reloads from page 1 when its
 * header is pulled and appends the next page when its footer is pulled. The title-bar button swaps
 * the list for a tag menu. Tapping a tag opens HelpSearchActivity, and returning from it resets
 * the list. Tapping a post first fetches its detail, then forwards the raw JSON to
 * HelpDetailActivity.
 */
package com.valvadex.wedoli.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.HelpAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.Help;
import com.valvadex.wedoli.object.Tag;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.view.FlowLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpActivity extends Activity implements View.OnClickListener, GetCallBack,
		PullToRefreshBase.OnRefreshListener<ListView>, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
	/**
	 * The single connection object shared by every request here, so its result code must be set
	 * right before each connectGet for getCallBack to route the reply correctly.
	 */
	private HttpConnectService serverConnection;
	private RelativeLayout mBackLayout;
	private RelativeLayout mTitleRightLayout;
	private RelativeLayout mFirstTitleLayout;
	private TextView mTitleTextView;
	private TextView cancelTextView;
	private ImageView mTitleRightImageView;
	private LinearLayout mSecondTitleLayout;
	private LinearLayout mReleaseHelpLayout;
	private LinearLayout mSelectMenu;
	private TextView mSelectByLableTV;
	private TextView mReleaseTV;
	private TextView mAnswerTV;
	private TextView mAttentionTV;
	private FlowLayout mFlowLayout;
	private PullToRefreshListView mListView;
	private HelpAdapter mAdapter;
	private EditText searchEditText;
	/**
	 * Backs mAdapter directly, so every change is followed by notifyDataSetChanged. Refreshes
	 * clear it, and each page response appends to it.
	 */
	private List<Help> mHelps = new ArrayList<Help>();
	/**
	 * The index of each tag in this list doubles as its chip's view id in setFlowLayout, and
	 * onClick's default branch maps the id back through this list.
	 */
	private List<Tag> mTags = new ArrayList<Tag>();
	private LayoutInflater mInflater;
	/**
	 * Null or empty selects the general list endpoint in getHelpSkill; any other value selects the
	 * keyword endpoint and is sent URL-encoded.
	 */
	private String keywords;
	/**
	 * Request codes for startActivityForResult; these are separate from the CONN_ codes below, so
	 * the shared value 1 does not collide.
	 */
	private static final int CODE_RELEASEHELP = 1;
	private static final int CODE_HELPDETAIL = 2;
	private static final int CODE_HELPSEARCH = 4;
	/**
	 * Values passed to setResultCode and echoed back as getCallBack's resultCode.
	 */
	private static final int CONN_GETHELP = 1;
	private static final int CONN_GETHELPTAG = 2;
	private static final int CONN_GETHELPDETAIL = 5;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		serverConnection = new HttpConnectService();
		mInflater = LayoutInflater.from(this);
		initViews();
		// Must run after initViews, because it touches mListView, mSelectMenu and mAdapter.
		firstGetHelpList();
	}

	private void initViews() {
		mFirstTitleLayout = (RelativeLayout) findViewById(R.id.firstTitle);
		mSecondTitleLayout = (LinearLayout) findViewById(R.id.secondTitle);
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mTitleTextView.setText(getResources().getString(R.string.help));
		mBackLayout = (RelativeLayout) findViewById(R.id.backLayout);
		mBackLayout.setOnClickListener(this);
		mTitleRightLayout = (RelativeLayout) findViewById(R.id.titleRightLayout);
		mTitleRightLayout.setOnClickListener(this);
		mTitleRightImageView = (ImageView) findViewById(R.id.titleRightIV);
		mTitleRightImageView.setImageResource(R.drawable.sideslip_icon);
		cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		cancelTextView.setOnClickListener(this);
		mReleaseHelpLayout = (LinearLayout) findViewById(R.id.releaseHelpLayout);
		mReleaseHelpLayout.setOnClickListener(this);
		mFlowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		mSelectMenu = (LinearLayout) findViewById(R.id.selectMenuLayout);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.setOnEditorActionListener(this);

		mSelectByLableTV = (TextView) findViewById(R.id.selectByLableTV);
		mSelectByLableTV.setOnClickListener(this);
		mReleaseTV = (TextView) findViewById(R.id.myReleaseTV);
		mReleaseTV.setOnClickListener(this);
		mAttentionTV = (TextView) findViewById(R.id.myAttentionTV);
		mAttentionTV.setOnClickListener(this);
		mAnswerTV = (TextView) findViewById(R.id.myAnswerTV);
		mAnswerTV.setOnClickListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		// BOTH enables the header pull (reload from page 1) and the footer pull (next page), and
		// onRefresh tells the two apart.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		// The adapter is given the same mHelps list object, so mutating mHelps and notifying is
		// enough to redraw.
		mAdapter = new HelpAdapter(this, mHelps, true);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 1-based page number sent to the server; set to 1 by firstGetHelpList and header pulls, and
	 * increased by footer pulls.
	 */
	private int pageindex;

	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		switch (id) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.cancelTextView:
			// Leaves the tag menu. The keyword is cleared before firstGetHelpList so getHelpSkill
			// falls back to the general endpoint.
			mFirstTitleLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mSecondTitleLayout.setVisibility(View.GONE);
			mSelectMenu.setVisibility(View.GONE);
			keywords = "";
			searchEditText.setText("");
			firstGetHelpList();
			break;
		case R.id.titleRightLayout:
			// Opens the tag menu and refetches the tags every time, so the chips reflect the
			// latest server list.
			mFirstTitleLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mSecondTitleLayout.setVisibility(View.VISIBLE);
			mSelectMenu.setVisibility(View.VISIBLE);
			getHelpSkillTag();
			break;
		case R.id.releaseHelpLayout:
			// An empty UID routes to LoginActivity instead of the release screen. The same gate
			// guards the other "my" entries and item taps.
			if (GlobalVariables.UID.equals("")) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, ReleaseHelpActivity.class);
				startActivityForResult(intent, CODE_RELEASEHELP);
			}
			break;
		case R.id.selectByLableTV:
			// Present as a case only so this id does not fall into the default tag-index branch.
			break;
		case R.id.myReleaseTV:
			if (GlobalVariables.UID.equals("")) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, MyReleaseActivity.class);
				// The same activity is opened with type 1 here and type 2 from myAttentionTV.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
			break;
		case R.id.myAttentionTV:
			if (GlobalVariables.UID.equals("")) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, MyReleaseActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
			break;
		case R.id.myAnswerTV:
			if (GlobalVariables.UID.equals("")) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, MyAnswerActivity.class);
				startActivity(intent);
			}
			break;
		default:
			// tag labels use their list index as view id
			if (id < mTags.size() && id >= 0) {
				keywords = mTags.get(id).name;
				intent = new Intent(this, HelpSearchActivity.class);
				intent.putExtra("keywords", keywords);
				// Started for result so onActivityResult (CODE_HELPSEARCH) can restore the list
				// and clear keywords when the search screen closes.
				startActivityForResult(intent, CODE_HELPSEARCH);
			}
			break;
		}
	}

	private void getHelpSkill() {
		try {
			serverConnection.setResultCode(CONN_GETHELP);
			StringBuffer urlBuffer = new StringBuffer("");
			// Picks the endpoint: with keywords the user endpoint also sends uid and the encoded
			// keywords; otherwise only token, page and page size of 15 are sent.
			if (!IsNullUtils.isNull(keywords)) {
				urlBuffer.append("https://api.sportshelp.example/v2/getUserHelpSkill?access_token="
						+ GlobalVariables.access_token + "&stypeid=1&uid="
						+ GlobalVariables.UID + "&pageindex=" + pageindex + "&pagesize=15");
				// Encoded as UTF-8 form data, e.g. "a b" becomes "a+b".
				urlBuffer.append("&keywords=" + URLEncoder.encode(keywords, "UTF-8"));
			} else {
				urlBuffer.append("https://api.sportshelp.example/v2/getHelpSkill?access_token=" + GlobalVariables.access_token
						+ "&stypeid=1&pageindex=" + pageindex + "&pagesize=15");
			}
			serverConnection.setUrl(urlBuffer.toString());
			serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getHelpSkillTag() {
		try {
			serverConnection.setResultCode(CONN_GETHELPTAG);
			StringBuffer urlBuffer = new StringBuffer("");
			urlBuffer.append("https://api.sportshelp.example/v2/getHelpSkillTag?access_token=" + GlobalVariables.access_token
					+ "&stypeid=1");
			serverConnection.setUrl(urlBuffer.toString());
			serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Called for every response, including tag and detail replies, so a pending pull indicator
		// always stops.
		mListView.onRefreshComplete();
		try {
			// A reply that is not a JSON object, or has no status, throws here; the outer catch
			// prints it and nothing else changes.
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if (resultCode == CONN_GETHELP) {
				if ("200".equalsIgnoreCase(status)) {
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					JSONObject jsonHelp;
					Help help;
					// The server field optype is stored as help.type and comment as help.answer. A
					// missing field throws and ends the loop, keeping the items added before it.
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonHelp = jsonArray.optJSONObject(i);
						help = new Help();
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
				} else {
					MyToast.showToast(this, jsonObject.getString("message"));
				}
				// Runs for both success and error status, so a header reload that cleared the list
				// is redrawn even when no data comes back.
				mAdapter.notifyDataSetChanged();
			} else if (resultCode == CONN_GETHELPTAG) {
				if ("200".equalsIgnoreCase(status)) {
					// Cleared only on success, so a failed fetch leaves the previous tags in
					// place.
					mTags.clear();
					JSONArray jsonArray = jsonObject.getJSONArray("tags");
					JSONObject jsonTag;
					Tag tag;
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonTag = jsonArray.optJSONObject(i);
						tag = new Tag();
						tag.id = jsonTag.getInt("id");
						tag.name = jsonTag.getString("name");
						mTags.add(tag);
					}
				} else {
					MyToast.showToast(this, jsonObject.getString("message"));
					// Returns early, so the flow layout keeps its old chips.
					return;
				}
				setFlowLayout();
			} else if (resultCode == CONN_GETHELPDETAIL) {
				if ("200".equalsIgnoreCase(status)) {
					Intent intent = new Intent(this, HelpDetailActivity.class);
					// helpId, type and uid were stored by onItemClick before the request was sent;
					// the raw reply is forwarded so the detail screen need not fetch it again.
					intent.putExtra("id", helpId);
					intent.putExtra("type", type);
					intent.putExtra("uid", uid);
					intent.putExtra("result", result);
					startActivityForResult(intent, CODE_HELPDETAIL);
				} else {
					MyToast.showToast(this, jsonObject.getString("message"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFlowLayout() {
		// Rebuilt from scratch each time so chip ids stay equal to their current mTags index.
		mFlowLayout.removeAllViews();
		for (int i = 0; i < mTags.size(); i++) {
			TextView textView = (TextView) mInflater.inflate(R.layout.textview_label, mFlowLayout, false);
			textView.setText(mTags.get(i).name);
			// The chip's id is its list index; onClick's default branch relies on this to find the
			// tag.
			textView.setId(i);
			textView.setOnClickListener(this);
			mFlowLayout.addView(textView);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Header pull: reset to page 1 and clear before fetching. Footer pull: fetch the next page
		// and append it.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			mHelps.clear();
			mAdapter.notifyDataSetChanged();
			getHelpSkill();
		} else if (refreshView.isFooterShown()) {
			// E.g. after the first load (page 1), two footer pulls request pages 2 and 3, each
			// appended to mHelps.
			pageindex++;
			getHelpSkill();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Reads the field on any editor action. An empty string shows a toast; otherwise the text
		// goes to HelpSearchActivity.
		keywords = searchEditText.getText().toString();
		if ("".equals(keywords)) {
			MyToast.showToast(this, getResources().getString(R.string.keyEmpty));
		} else {
			Intent intent = new Intent(this, HelpSearchActivity.class);
			intent.putExtra("keywords", keywords);
			startActivity(intent);
		}
		// Returning false leaves the event unconsumed, so the keyboard's default handling still
		// runs.
		return false;
	}

	private void firstGetHelpList() {
		// Forces the list view back and hides the tag menu, so a reload always ends on the list
		// screen.
		if (mListView.getVisibility() == View.GONE) {
			mListView.setVisibility(View.VISIBLE);
		}
		if (mSelectMenu.getVisibility() == View.VISIBLE) {
			mSelectMenu.setVisibility(View.GONE);
		}
		pageindex = 1;
		mHelps.clear();
		mAdapter.notifyDataSetChanged();
		getHelpSkill();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (GlobalVariables.UID.equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			// The code subtracts 1 from position because it treats row 0 as the pull-to-refresh
			// header, so the index lines up with mHelps.
			helpId = mHelps.get(position - 1).id;
			type = mHelps.get(position - 1).type;
			uid = mHelps.get(position - 1).uid;
			getHelpSkillDetail();
		}
	}

	/**
	 * Set by onItemClick and read both when building the detail URL and when forwarding to
	 * HelpDetailActivity in getCallBack.
	 */
	private int helpId;
	private int type;
	private int uid;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CODE_RELEASEHELP) {
			// Only result code 1 from the release screen triggers a full reload with keywords
			// cleared.
			if (resultCode == 1) {
				keywords = "";
				searchEditText.setText("");
				firstGetHelpList();
			}
		} else if (requestCode == CODE_HELPDETAIL) {

		} else if (requestCode == CODE_HELPSEARCH) {
			// Any return from the search screen, whatever its result code, restores the list
			// screen and reloads the general list.
			mFirstTitleLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mSecondTitleLayout.setVisibility(View.GONE);
			mSelectMenu.setVisibility(View.GONE);
			keywords = "";
			searchEditText.setText("");
			firstGetHelpList();
		}
	}

	private void getHelpSkillDetail() {
		try {
			serverConnection.setResultCode(CONN_GETHELPDETAIL);
			StringBuffer urlBuffer = new StringBuffer("");
			// The uid in this request is the signed-in user's GlobalVariables.UID, not the post
			// author's uid. Page is fixed at 1 with size 15.
			urlBuffer.append("https://api.sportshelp.example/v2/getHelpSkillDetail?access_token=" + GlobalVariables.access_token
					+ "&id=" + helpId + "&type=" + type + "&uid=" + GlobalVariables.UID
					+ "&stypeid=1&pageindex=1&pagesize=15");
			serverConnection.setUrl(urlBuffer.toString());
			serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
