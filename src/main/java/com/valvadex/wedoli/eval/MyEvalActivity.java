/*
 * Shows the signed-in user's own evaluations in a pull-to-refresh list, fetched 15 at a time.
 * Pulling down reloads page 1 and pulling up requests the next page. getCallBack adds each page's
 * entries to my_eval_list, which the adapter displays, and clears the list first only when the
 * page is 1. When the list ends up empty, the activity swaps to a placeholder layout whose links
 * open EvalMainActivity.
 */
package com.valvadex.wedoli.eval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.MyEvalListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjEval;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEvalActivity extends Activity implements View.OnClickListener,
		GetCallBack, PullToRefreshBase.OnRefreshListener<ListView> {

	private Context mContext;
	private ImageView back;
	private static final int CODE_GETMYJOINEVAL = 1;
	private PullToRefreshListView my_eval_listview;
	private ArrayList<ObjEval> my_eval_list = new ArrayList<ObjEval>();
	private MyEvalListAdapter myEvalListAdapter;
	/**
	 * Page number starting at 1, sent with each request; it is set before a request and read again
	 * in the callback to decide whether to clear the list.
	 */
	private int pageindex;
	private TextView more_eval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_eval);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		initView();
		pageindex = 1;
		getMyEvalList();
	}

	private void initView() {
		more_eval = (TextView) findViewById(R.id.more_eval);
		more_eval.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		my_eval_listview = (PullToRefreshListView) findViewById(R.id.my_eval_list);
		// BOTH turns on both the header and the footer pull, and onRefresh tells the two apart.
		my_eval_listview.setMode(PullToRefreshBase.Mode.BOTH);
		my_eval_listview.setOnRefreshListener(this);
		// The adapter is built on my_eval_list itself, so later changes to that list appear once
		// notifyDataSetChanged is called.
		myEvalListAdapter = new MyEvalListAdapter(mContext, my_eval_list);
		my_eval_listview.setAdapter(myEvalListAdapter);
	}

	public void getMyEvalList() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.evalcenter.example/v2/getEvalList?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&pageindex=" + pageindex + "&pagesize=15&filter=mine");
		service.setResultCode(CODE_GETMYJOINEVAL);
		service.connectGet(mContext, this,
				getResources().getString(R.string.loading));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			getMyEvalList();
		} else if (refreshView.isFooterShown()) {
			// A footer pull moves to the next page, and its results are appended instead of
			// replacing the list.
			pageindex++;
			getMyEvalList();

		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// The refresh indicator is stopped before parsing, so it stops even when the response
		// cannot be parsed.
		my_eval_listview.onRefreshComplete();
		System.out.println(result);

		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				case CODE_GETMYJOINEVAL:
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Only page 1 clears the list: a header refresh replaces the contents, while
					// page 2 and later append to them.
					if (pageindex == 1) {
						my_eval_list.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonEval = jsonArray.optJSONObject(i);
						ObjEval myEval = new ObjEval();
						myEval.id = jsonEval.getString("id");
						myEval.title = jsonEval.getString("title");
						myEval.descp = jsonEval.getString("descp");
						myEval.pic = jsonEval
								.getString("pic");
						myEval.picsmall = jsonEval.getString("picsmall");
						myEval.joinum = jsonEval.getString("joinum");
						myEval.sid = jsonEval.getString("sid");
						my_eval_list.add(myEval);
					}
					myEvalListAdapter.notifyDataSetChanged();
					// If the list is still empty after this response, for example when page 1
					// returns no items, the whole content view is replaced; its views are looked
					// up and wired again because the earlier references belong to the discarded
					// layout.
					if (my_eval_list.size() == 0) {
						setContentView(R.layout.item_my_eval_no);
						TextView eval_title = (TextView) findViewById(R.id.eval_title);
						eval_title.getPaint()
								.setFlags(Paint.UNDERLINE_TEXT_FLAG);// 设置文字下划线
						eval_title.getPaint().setAntiAlias(true);// 抗锯齿
						eval_title.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										EvalMainActivity.class);
								mContext.startActivity(intent);
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
							}
						});
						ImageView back = (ImageView) findViewById(R.id.back);
						back.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						});
						TextView more_eval = (TextView) findViewById(R.id.more_eval);
						more_eval.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										EvalMainActivity.class);
								mContext.startActivity(intent);
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
							}
						});

					}
					break;
				}
			} else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext,
						LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}

		} catch (Exception e) {
			// Parse failures are only logged, and the list keeps its previous contents.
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
		case R.id.more_eval:
			// Opens EvalMainActivity with the forward slide animation and leaves this screen on
			// the back stack.
			Intent intent = new Intent(mContext, EvalMainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}
}
