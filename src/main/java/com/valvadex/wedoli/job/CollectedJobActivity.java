/*
 * Lists the user's collected jobs in pages of 15 and lets the user open or uncollect a job through
 * the row callbacks of CollectedJobListAdapter. Three requests share one callback, told apart by
 * result code: the list page, the job detail and the collect toggle. The detail reply is passed
 * whole to JobDetailActivity. To uncollect, the job is remembered in delJob and removed from the
 * list only when the server replies 200. pageindex is shared by onRefresh and getCallBack: page 1
 * replaces the list, later pages append, and a later page that fails is stepped back.
 */
package com.valvadex.wedoli.job;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.CollectedJobListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.Job;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏：收藏的职位列表（侧滑删除即取消收藏），点击打开职位详情。
 */
public class CollectedJobActivity extends Activity implements View.OnClickListener,
		GetCallBack, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Result codes for the list, detail and collect-toggle requests. They let getCallBack tell the
	 * three replies apart.
	 */
	private static final int CODE_GETJOBLIST = 1;
	private static final int CODE_JOBDETAIL = 2;
	private static final int CODE_JOBCOLLECT = 3;
	private Context mContext;
	private ImageView back;
	private PullToRefreshListView collected_job_listview;
	private ArrayList<Job> jobs = new ArrayList<Job>();
	private CollectedJobListAdapter collectedJobListAdapter;
	/**
	 * The next page to request. onCreate sets it to 1 before the first request.
	 */
	private int pageindex;
	/**
	 * The id of the row being opened, kept as a string. It is read again when the detail reply
	 * arrives, to build the Intent.
	 */
	private String jobId;
	// 正在取消收藏的职位
	private Job delJob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collected_job);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		initView();
		// The counter is set after initView and before the request, so the first reply clears the
		// empty list and fills it.
		pageindex = 1;
		getCollectedJobList();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		collected_job_listview = (PullToRefreshListView) findViewById(R.id.collected_job_list);
		collected_job_listview.setMode(PullToRefreshBase.Mode.BOTH);
		collected_job_listview.setOnRefreshListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The adapter gets the screen width in pixels and the listener that reports delete taps
		// and normal taps on a row.
		collectedJobListAdapter = new CollectedJobListAdapter(mContext, jobs,
				dm.widthPixels, new OnClickListen());
		collected_job_listview.setAdapter(collectedJobListAdapter);
	}

	private void getCollectedJobList() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.jobshare.example/v2/getJobList?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&pageindex=" + pageindex + "&pagesize=15&filter=collect");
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

	/** setjobCollect 切换收藏状态，对已收藏的职位即取消收藏 */
	private void setjobCollect(String jid) {
		// This endpoint toggles the collected state. Here it is called only from onDelItem, for
		// jobs that are already in the collected list.
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.jobshare.example/v2/setjobCollect?access_token="
				+ GlobalVariables.access_token + "&jid=" + jid + "&uid=" + GlobalVariables.UID);
		service.setResultCode(CODE_JOBCOLLECT);
		service.connectGet(mContext, this, getResources().getString(R.string.loading));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads page 1, and pull-up asks for the next page. If neither indicator is
		// shown, nothing is requested.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			getCollectedJobList();
		} else if (refreshView.isFooterShown()) {
			pageindex++;
			getCollectedJobList();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// The refresh indicator is stopped for every reply, including detail and collect replies.
		collected_job_listview.onRefreshComplete();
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
						// getInt throws if jid or a wage field is missing or not a number. The
						// catch then shows the network toast.
						job.jid = jsonJob.getInt("jid");
						job.wagemax = jsonJob.getInt("wagemax");
						job.wagemin = jsonJob.getInt("wagemin");
						// 适配器显示 wage，拼成 8K-12K
						job.wage = job.wagemin + "K-" + job.wagemax + "K";
						job.position = jsonJob.getString("position");
						job.prov = jsonJob.getString("prov");
						job.avatar = jsonJob.getString("avatar");
						job.company = jsonJob.getString("company");
						job.published = jsonJob.getString("published");
						jobs.add(job);
					}
					collectedJobListAdapter.notifyDataSetChanged();
					break;
				case CODE_JOBDETAIL:
					// The detail reply is passed whole, as the result extra, together with jid.
					Intent intent = new Intent(mContext, JobDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("jid", jobId);
					bundle.putString("result", result);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				case CODE_JOBCOLLECT:
					// Removal happens only after a 200 reply, so a failed uncollect leaves the row
					// in place.
					jobs.remove(delJob);
					collectedJobListAdapter.notifyDataSetChanged();
					MyToast.showToast(mContext, jsonObject.getString("message"));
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
			e.printStackTrace();
			// A failed later page steps the counter back. For example, a pull-up from page 2 asks
			// for page 3; if that reply cannot be parsed, pageindex returns to 2 and the next
			// pull-up asks for page 3 again.
			if (resultCode == CODE_GETJOBLIST && pageindex > 1) {
				pageindex--;
			}
			// The same toast appears for every exception, including the empty reply of a failed
			// request.
			MyToast.showToast(mContext, "网络异常，请稍后重试");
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

	private class OnClickListen implements CollectedJobListAdapter.OnClickListener {

		@Override
		public void onDelItem(int position) {
			// The adapter's position is used directly as an index into jobs, with no shift for the
			// header.
			delJob = jobs.get(position);
			setjobCollect(delJob.jid + "");
		}

		@Override
		public void onNormalItem(int position) {
			jobId = jobs.get(position).jid + "";
			getJobDetail();
		}
	}
}
