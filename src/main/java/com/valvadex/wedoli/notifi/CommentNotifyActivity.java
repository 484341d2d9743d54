/*
 * Lists the user's comment notifications in a pull-to-refresh list, 15 per page, and opens the
 * related topic when a row is tapped. onCreate loads page 1 of type "comment". getCallBack parses
 * each reply into comment_notify_list, which the adapter reads. Pulling down clears the list and
 * reloads page 1; pulling up requests the next page and appends it.
 */
package com.valvadex.wedoli.notifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.CommentNotifyAdapter;
import com.valvadex.wedoli.circle.TopicMainActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjCommentNotify;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论通知
 *
 */
public class CommentNotifyActivity extends Activity implements View.OnClickListener, GetCallBack, PullToRefreshBase.OnRefreshListener<ListView> {
	private Context mContext;
	private TextView title_tv;
	private ImageView back;
	private final int CODE_NOTIFYLISTTYPE = 0;
	private PullToRefreshListView comment_notify_listview;
	/**
	 * Handed to the adapter at creation and afterwards only cleared or appended to, so this same
	 * instance must be kept for the adapter to see changes.
	 */
	private List<ObjCommentNotify> comment_notify_list = new ArrayList<ObjCommentNotify>();
	CommentNotifyAdapter commentNotifyAdapter;
	/**
	 * 1-based page number. It is set to 1 on create and on pull-down, and goes up by one on
	 * pull-up.
	 */
	private int pageindex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interview_notify);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		pageindex=1;
		initView();
		title_tv.setText("评论通知");
		notifyListType("comment");
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		title_tv=(TextView) findViewById(R.id.title_tv);
		comment_notify_listview = (PullToRefreshListView) findViewById(R.id.notify_listview);
		// BOTH enables pull-down (header) and pull-up (footer), and onRefresh tells the two apart.
		comment_notify_listview.setMode(PullToRefreshBase.Mode.BOTH);
		comment_notify_listview.setOnRefreshListener(this);
		commentNotifyAdapter = new CommentNotifyAdapter(mContext, comment_notify_list);
		comment_notify_listview.setAdapter(commentNotifyAdapter);
		comment_notify_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions here are shifted by one leading row, so position-1 indexes the
				// data list; tapping the first notification gives position 1 and reads index 0.
				Intent intent = new Intent(mContext, TopicMainActivity.class);
				// 传递topicid
				intent.putExtra("topic_tid", comment_notify_list.get(position-1).topicid);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	/**
	 * 加载通知列表
	 * 
	 * @param type 通知类型
	 */
	private void notifyListType(String type) {
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_NOTIFYLISTTYPE);
		// Same query shape as the other notification lists; for example, pageindex 3 with pagesize
		// 15 asks for the third page.
		service.setUrl("https://api.notify-service.example/v2/notifyListType" + "?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID + "&type=" + type + "&pageindex="+pageindex+"&pagesize="+15);
		service.connectGet(CommentNotifyActivity.this, CommentNotifyActivity.this, getResources().getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Ends the refresh animation before parsing, so it stops even if the reply cannot be
		// parsed.
		comment_notify_listview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			if ("200".equalsIgnoreCase(status)) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Only page 1 replaces the list and later pages append to it; for example, two
				// full pages leave 30 rows.
				if(pageindex==1){
					comment_notify_list.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonLetter = jsonArray.optJSONObject(i);
					ObjCommentNotify commentNotify = new ObjCommentNotify();
					// getString throws when a key is missing. The catch only logs it, so rows
					// added before that point remain and notifyDataSetChanged is not reached.
					commentNotify.type = jsonLetter.getString("type");
					commentNotify.topicid = jsonLetter.getString("topicid");
					commentNotify.username = jsonLetter.getString("username");
					commentNotify.avatar = jsonLetter.getString("avatar");
					commentNotify.created = jsonLetter.getString("created");
					commentNotify.uid = jsonLetter.getString("uid");
					commentNotify.notifyid = jsonLetter.getString("notifyid");
					commentNotify.view = jsonLetter.getString("view");
					commentNotify.utype = jsonLetter.getString("utype");
					commentNotify.topic = jsonLetter.getString("topic");
					comment_notify_list.add(commentNotify);
				}
				commentNotifyAdapter.notifyDataSetChanged();
			}else if("407".equalsIgnoreCase(status)){
				// Starts the login screen without finishing this activity, so going back returns
				// here.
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
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down restarts at page 1 and empties the list at once so old rows disappear while
		// the reload runs.
		if(refreshView.isHeaderShown()) {//下拉刷新
			pageindex=1;
			comment_notify_list.clear();
			commentNotifyAdapter.notifyDataSetChanged();
			notifyListType("comment");
		}else{
			// A pull-up requests the following page, which getCallBack appends because pageindex
			// is no longer 1.
			if(refreshView.isFooterShown()) {
				pageindex++;
				notifyListType("comment");
			}
		}
	}
}
