/*
 * Lists the jobs the user applied for, filtered by the state passed in the job_state_flag extra,
 * in pages of 15, and opens a job's detail on tap. The flag chooses the title and goes unchanged
 * into the state query parameter; a missing flag is sent as an empty value. The list request and
 * the detail request both report to getCallBack, which uses the result code to either fill the
 * shared jobs list or start JobDetailActivity with the raw reply. pageindex is shared between
 * onRefresh and getCallBack: page 1 replaces the rows and later pages append.
 */
package com.valvadex.wedoli.job;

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
import com.valvadex.wedoli.adapter.MyJobStateAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.Job;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的求职状态：按 job_state_flag（delivered 已投递、seed 被查看、wait_interview 待面试、
 * accept_no 不合适，空为全部）列出我申请的职位，点击打开职位详情。
 */
public class MyJobStateActivity extends Activity implements View.OnClickListener,
		GetCallBack, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Result codes for the list request and the detail request, checked in getCallBack.
	 */
	private static final int CODE_GETJOBLIST = 1;
	private static final int CODE_JOBDETAIL = 2;
	private Context mContext;
	private ImageView back;
	private TextView job_state_title;
	private PullToRefreshListView job_state_listview;
	private ArrayList<Job> jobs = new ArrayList<Job>();
	private MyJobStateAdapter myJobStateAdapter;
	private int pageindex;
	/**
	 * Never null after onCreate, so it can be compared and added to the URL directly.
	 */
	private String job_state_flag;
	/**
	 * The id of the tapped job, kept as a string. It is read again when the detail reply arrives.
	 */
	private String jobId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_job_state);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		job_state_flag = getIntent().getStringExtra("job_state_flag");
		// A missing extra becomes "", which selects the "all" title and sends an empty state.
		if (job_state_flag == null) {
			job_state_flag = "";
		}
		initView();
		pageindex = 1;
		getJobStateList();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		job_state_title = (TextView) findViewById(R.id.job_state_title);
		// Unknown flags fall through to the "all" title but are still sent to the server as given.
		if ("delivered".equals(job_state_flag)) {
			job_state_title.setText(R.string.jobStateDelivered);
		} else if ("seed".equals(job_state_flag)) {
			job_state_title.setText(R.string.jobStateSeed);
		} else if ("wait_interview".equals(job_state_flag)) {
			job_state_title.setText(R.string.jobStateWaitInterview);
		} else if ("accept_no".equals(job_state_flag)) {
			job_state_title.setText(R.string.jobStateAcceptNo);
		} else {
			job_state_title.setText(R.string.jobStateAll);
		}
		job_state_listview = (PullToRefreshListView) findViewById(R.id.job_state_list);
		job_state_listview.setMode(PullToRefreshBase.Mode.BOTH);
		job_state_listview.setOnRefreshListener(this);
		myJobStateAdapter = new MyJobStateAdapter(mContext, jobs);
		job_state_listview.setAdapter(myJobStateAdapter);
		job_state_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第一项是刷新头
				if (position < 1 || position - 1 >= jobs.size()) {
					// Taps on the header or past the last row are ignored. For example, position 0
					// is the header, and position jobs.size() + 1 is past the last row.
					return;
				}
				// The header shifts every row by one, so position 3 is jobs.get(2).
				jobId = jobs.get(position - 1).jid + "";
				getJobDetail();
			}
		});
	}

	private void getJobStateList() {
		HttpConnectService service = new HttpConnectService();
		// The state value is appended as is. apiUrl escapes spaces and non-ASCII characters before
		// the request is sent.
		service.setUrl("https://api.jobshare.example/v2/getJobList?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&pageindex=" + pageindex + "&pagesize=15&filter=apply&state="
				+ job_state_flag);
		service.setResultCode(CODE_GETJOBLIST);
		service.connectGet(mContext, this, getResources().getString(R.string.loading));
	}

	private void getJobDetail() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.jobshare.example/v2/getJobDetail?access_token="
				+ GlobalVariables.access_token + "&jid=" + jobId + "&uid=" + GlobalVariables.UID);
		service.setResultCode(CODE_JOBDETAIL);
		service.connectGet(mContext, this, getResources().getString(R.string.loading));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads page 1, and pull-up asks for the next page. If neither indicator is
		// shown, nothing is requested.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			getJobStateList();
		} else if (refreshView.isFooterShown()) {
			pageindex++;
			getJobStateList();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// The refresh indicator is stopped for every reply, including the detail reply.
		job_state_listview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				case CODE_GETJOBLIST:
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Page 1 clears the list first, so a pull-down replaces the rows. Later pages
					// append.
					if (pageindex == 1) {
						jobs.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonJob = jsonArray.optJSONObject(i);
						Job job = new Job();
						// getInt throws if jid, wagemax or wagemin is missing or not a number.
						// Rows parsed before that point remain, and the adapter is not notified.
						job.jid = jsonJob.getInt("jid");
						job.wagemax = jsonJob.getInt("wagemax");
						job.wagemin = jsonJob.getInt("wagemin");
						// 适配器显示 wage，拼成 8K-12K
						job.wage = job.wagemin + "K-" + job.wagemax + "K";
						job.position = jsonJob.getString("position");
						job.prov = jsonJob.getString("prov");
						job.avatar = jsonJob.getString("avatar");
						job.company = jsonJob.getString("company");
						// 适配器把它显示为申请时间
						job.published = jsonJob.getString("published");
						jobs.add(job);
					}
					myJobStateAdapter.notifyDataSetChanged();
					break;
				case CODE_JOBDETAIL:
					Intent intent = new Intent(mContext, JobDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("jid", jobId);
					// The detail reply is passed whole, as the result extra, together with jid.
					bundle.putString("result", result);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				}
			} else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			// Errors, including the empty reply of a failed request, are only printed. The user
			// sees no message.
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
		}
	}
}
