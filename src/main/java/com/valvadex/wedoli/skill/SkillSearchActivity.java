/*
 * Shows the search results for one keyword, taken from the keywords extra, as a pull-to-refresh
 * list that pages through the user-scoped help endpoint 15 rows at a time. A fresh load clears
 * mHelps and restarts at page 1, a footer pull appends the next page, and getCallBack parses each
 * reply into Help rows that HelpAdapter shows from the same list. Typing a new keyword reruns the
 * search in place, and tapping a row opens SkillDetailActivity directly with that row's id, type
 * and uid.
 */
package com.valvadex.wedoli.skill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.HelpAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.Help;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillSearchActivity extends Activity implements OnClickListener, GetCallBack, OnRefreshListener<ListView>, OnEditorActionListener,OnItemClickListener {

	private PullToRefreshListView mListView;
	private HelpAdapter mAdapter;
	/**
	 * Page sent with the next request: 1 after a fresh load, then 2, 3 and so on for each footer
	 * pull.
	 */
	private int pageindex;

	private HttpConnectService serverConnection;//网络连接
	private List<Help> mHelps=new ArrayList<Help>();

	private String keywords;
	private EditText searchEditText;
	private TextView cancelTextView;

	private static final int CODE_RELEASEHELP=1;
	private static final int CONN_GETHELP=1;
	private static final int CODE_HELPDETAIL=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_search);
		serverConnection=new HttpConnectService();
		// The extra can be absent, in which case keywords is null until the user types a keyword.
		keywords=getIntent().getStringExtra("keywords");
		initViews();
		firstGetHelpList();
	}

	private void initViews() {
		cancelTextView=(TextView) findViewById(R.id.cancelTextView);
		cancelTextView.setOnClickListener(this);
		searchEditText=(EditText) findViewById(R.id.searchEditText);
		searchEditText.setOnEditorActionListener(this);
		mListView=(PullToRefreshListView) findViewById(R.id.listView);
		//设置模式可以是下拉，也可以是上拉
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter=new HelpAdapter(this, mHelps, false);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancelTextView:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 联网获取求助列表
	 * */
	private void getHelpSkill(){
		try{
			serverConnection.setResultCode(CONN_GETHELP);
			//url
			StringBuffer urlBuffer=new StringBuffer("");
			urlBuffer.append("https://api.service.example/v2/getUserHelpSkill?access_token="+GlobalVariables.access_token
					+"&stypeid=2&uid="+GlobalVariables.UID+"&pageindex="+pageindex+"&pagesize=15");
			// A null keyword is sent as the literal text "null" rather than being left out; other
			// text is URL-encoded as UTF-8.
			urlBuffer.append("&keywords="+URLEncoder.encode(keywords == null ? "null" : keywords, "UTF-8"));

			serverConnection.setUrl(urlBuffer.toString());
			//执行网络连接操作
			serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Stops the pull indicator for every reply before parsing, so a bad body does not leave it
		// spinning.
		mListView.onRefreshComplete();
		try {
			JSONObject jsonObject=new JSONObject(result);
			String status=jsonObject.getString("status");
			if(resultCode==CONN_GETHELP){
				if ("200".equalsIgnoreCase(status)) {
					JSONArray jsonArray=jsonObject.getJSONArray("datas");
					// Appends to rows kept from earlier pages; only firstGetHelpList and a header
					// pull clear them first.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonHelp=jsonArray.optJSONObject(i);
						Help help=new Help();
						// A missing or mistyped field throws and ends the loop; rows added before
						// it stay in mHelps.
						help.answernum=jsonHelp.getInt("answernum");
						help.uid=jsonHelp.getInt("uid");
						help.id=jsonHelp.getInt("id");
						help.username=jsonHelp.getString("username");
						help.title=jsonHelp.getString("title");
						help.typevalue=jsonHelp.getString("typevalue");
						help.avatar=jsonHelp.getString("avatar");
						help.viewnum=jsonHelp.getInt("viewnum");
						help.isaccept=jsonHelp.getInt("isaccept");
						help.follownum=jsonHelp.getInt("follownum");
						help.type=jsonHelp.getInt("optype");
						help.answer=jsonHelp.getString("comment");
						mHelps.add(help);
					}
				}else{
					MyToast.showToast(this, jsonObject.getString("message"));
				}
				// The adapter is notified even when the status is not 200, so a cleared list shows
				// as empty.
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A header pull clears the rows before asking for page 1; a footer pull keeps them and
		// asks for the following page.
		if (refreshView.isHeaderShown()) {
			pageindex=1;
			mHelps.clear();
			mAdapter.notifyDataSetChanged();
			getHelpSkill();
		}else if (refreshView.isFooterShown()) {
			pageindex++;
			getHelpSkill();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// An empty entry only shows a toast and keeps the current results; any other text replaces
		// keywords and reloads this screen from page 1.
		keywords=searchEditText.getText().toString();
		if ("".equals(keywords)) {
			MyToast.showToast(this, getResources().getString(R.string.keyEmpty));
		}else {
			firstGetHelpList();
		}
		// Returning false leaves the editor's default action handling in place.
		return false;
	}

	/**
	 * 清空数据
	 * */
	private void firstGetHelpList(){
		// Resets paging and empties the list before requesting, so the reply fills it from the
		// top.
		pageindex=1;
		mHelps.clear();
		mAdapter.notifyDataSetChanged();
		getHelpSkill();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//判断有否登录
		if(GlobalVariables.UID.equals("")){
			Intent LoginIntent=new Intent(SkillSearchActivity.this, LoginActivity.class);
			startActivity(LoginIntent);
		}else{
			Intent intent=new Intent(this, SkillDetailActivity.class);
			// Position 0 is taken as the list's header row, so position-1 indexes mHelps.
			intent.putExtra("id", mHelps.get(position-1).id);
			intent.putExtra("type", mHelps.get(position-1).type);
			intent.putExtra("uid", mHelps.get(position-1).uid);
			startActivityForResult(intent, CODE_HELPDETAIL);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==CODE_RELEASEHELP) {
			if (resultCode==1) {
				keywords="";
				searchEditText.setText("");
				firstGetHelpList();
			}
		}
	}

}
