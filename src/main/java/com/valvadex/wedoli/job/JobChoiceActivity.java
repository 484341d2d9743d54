/*
 * Lets the user search jobs by keyword, narrow the search by second-level industry tags and a
 * work-experience level, and page through the results in a pull-to-refresh list. Industry and
 * experience dictionaries come from the local database. Picking a first-level industry in a popup
 * rebuilds the tag cloud with its children, and tapping a tag toggles it in labelSelectIds. A
 * non-empty keyword resets paging and clears the list, then getJobList sends a GET request built
 * from the keyword, the selected tags, pageindex and workexpcode. Replies arrive in getCallBack,
 * which appends the parsed jobs to the jobs list behind the adapter.
 */
package com.valvadex.wedoli.job;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.JobAdapter;
import com.valvadex.wedoli.adapter.SelectAdapter;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.DictCity;
import com.valvadex.wedoli.object.DictIndustry;
import com.valvadex.wedoli.object.DictWorkYear;
import com.valvadex.wedoli.object.Job;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.view.FlowLayout;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click handler for buttons and tags, the HTTP callback and the list's refresh
 * listener, so all these paths read and write the same fields below.
 */
public class JobChoiceActivity extends Activity implements OnClickListener, GetCallBack,
		OnRefreshListener<ListView>
{
	private HttpConnectService serverConnection;
	/**
	 * Set on the connection before each request and checked in getCallBack, so only replies tagged
	 * with it are parsed as job lists.
	 */
	private final static int CONN_GETJOBLIST = 0;
	/**
	 * Backing list shared with mAdapter; it is cleared for a new search or a pull-down and
	 * appended to by each reply, and each change is followed by notifyDataSetChanged.
	 */
	private List<Job> jobs = new ArrayList<Job>();
	private JobAdapter mAdapter;
	private PullToRefreshListView mListView;
	private Context mContext;

	private EditText searchJobEditText;
	private TextView cancelTextView;
	private TextView selectIndustryTextView;

	/**
	 * Zero-based page number sent with each request; a new search or a pull-down sets it to 0, and
	 * a pull-up increments it.
	 */
	private int pageindex;

	// 数据库
	private DbUtils dbUtils;
	// 行业数据
	private List<DictIndustry> firstDataIndustry = new ArrayList<DictIndustry>();
	private List<DictIndustry> secondDataIndustry = new ArrayList<DictIndustry>();
	/**
	 * Holds the level-2 industries whose upid equals the chosen level-1 id; it is refilled on
	 * every parent change.
	 */
	private List<DictIndustry> secondDataIndustryShow = new ArrayList<DictIndustry>();
	// 地址数据
	private List<DictCity> firstDataAddress = new ArrayList<DictCity>();
	private List<DictCity> secondDataAddress = new ArrayList<DictCity>();
	// 资历数据
	private List<DictWorkYear> dataExp = new ArrayList<DictWorkYear>();
	// 行业页面元素
	private RelativeLayout industryLayout;
	private FlowLayout flowLayout;
	private View selectIndustry;
	private ListView listViewIndustry;
	private PopupWindow popuIndustry;
	private SelectAdapter<DictIndustry> adapterIndustry;

	// 地址页面元素
	private ListView listViewAddress;
	private PopupWindow popuAddress;
	private SelectAdapter<DictCity> adapterFirstAddress;
	private SelectAdapter<DictCity> adapterSecondAddress;

	private PopupWindow popuSalary;
	private PopupWindow popuType;

	// 经验页面元素
	private TextView expTextView;
	private RelativeLayout expLayout;
	private View expView;
	private View selectExp;
	private ListView listViewExp;
	private PopupWindow popuExp;
	private SelectAdapter<DictWorkYear> adapterExp;

	private LinearLayout selectLayout;

	private LayoutInflater inflater;

	private TextView oldExp;

	/**
	 * labelIds holds the ids of the tag views now in flowLayout, which are also the industry ids;
	 * labelSelectIds is the subset toggled on and is sent as tradecode.
	 */
	private List<Integer> labelIds = new ArrayList<Integer>();
	private List<Integer> labelSelectIds = new ArrayList<Integer>();

	private int industry;
	private int cityCode;
	private int wagecode;
	private int jobtype;
	private String key;
	private int workexpcode;// 工作年限。
	/**
	 * Stays true until the first non-empty search, so the switch from the industry picker to the
	 * filter bar and result list happens once.
	 */
	private boolean mFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_job_choice);
		MyApplication.getInstance().addActivity(this);
		mContext = this;

		serverConnection = new HttpConnectService();
		dbUtils = DBHelp.getInstance(this);
		inflater = LayoutInflater.from(this);
		// Both industry levels load on the UI thread because initViews needs the first level-1
		// entry to build the initial tag cloud.
		try {
			firstDataIndustry =
					dbUtils.findAll(Selector.from(DictIndustry.class).where("level",
							"=", 1));
			secondDataIndustry =
					dbUtils.findAll(Selector.from(DictIndustry.class).where("level",
							"=", 2));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Experience years load on a background thread; dataExp is only read when initExpPopu runs
		// after a search.
		new Thread(new Runnable()
		{

			@Override
			public void run() {
				try {
					dataExp = dbUtils.findAll(Selector.from(DictWorkYear.class));
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).start();

		initViews();
	}

	private void initViews() {
		cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		cancelTextView.setOnClickListener(this);
		searchJobEditText = (EditText) findViewById(R.id.searchJobEditText);
		// Any editor action, such as the keyboard's search or done key, runs a search with the
		// current text.
		searchJobEditText.setOnEditorActionListener(new OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				key = searchJobEditText.getText().toString();
				// An empty keyword shows a toast and sends no request.
				if ("".equals(key)) {
					MyToast.showToast(JobChoiceActivity.this, getResources().getString(R.string.keyEmpty));
				} else {
					if(mFlag){
						industryLayout.setVisibility(View.GONE);
						selectLayout.setVisibility(View.VISIBLE);
						flowLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mFlag = false;
					}
					// Paging restarts and old results are cleared before the request, so page 0 of
					// the new search does not mix with earlier rows.
					pageindex = 0;
					jobs.clear();
					mAdapter.notifyDataSetChanged();
					getJobList();
					// Wires expLayout and builds the experience popup from dataExp as it stands at
					// this search.
					initExpPopu();
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		selectIndustryTextView = (TextView) findViewById(R.id.selectIndustryTextView);
		selectIndustryTextView.setOnClickListener(this);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		industryLayout = (RelativeLayout) findViewById(R.id.industryLayout);
		selectLayout = (LinearLayout) findViewById(R.id.selectLayout);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		initListView();
		initIndustryPopu();
		// Shows the children of the first level-1 industry before the user picks one.
		setFlowLayout(firstDataIndustry.get(0).getId());

	}

	/**
	 * Rebuilds the tag cloud for parent uid: it clears the views and both id lists, so earlier tag
	 * selections are dropped, then adds one label per matching child. For example, uid 3 with
	 * children 31 and 32 gives two tags, labelIds [31, 32] and an empty labelSelectIds.
	 */
	private void setFlowLayout(int uid) {
		flowLayout.removeAllViews();
		labelIds.clear();
		labelSelectIds.clear();
		secondDataIndustryShow.clear();
		for (int i = 0; i < secondDataIndustry.size(); i++) {
			if (secondDataIndustry.get(i).getUpid() == uid) {
				secondDataIndustryShow.add(secondDataIndustry.get(i));
			}
		}
		for (int i = 0; i < secondDataIndustryShow.size(); i++) {
			TextView textView =
					(TextView) inflater.inflate(R.layout.textview_label,
							flowLayout, false);
			textView.setText(secondDataIndustryShow.get(i).getName());
			// Using the industry id as the view id lets onClick map a tapped tag back to its
			// industry.
			textView.setId(secondDataIndustryShow.get(i).getId());
			textView.setOnClickListener(this);
			labelIds.add(secondDataIndustryShow.get(i).getId());
			flowLayout.addView(textView);
		}

	}

	/**
	 * Builds the dropdown of level-1 industries; a pick relabels the header, rebuilds the tags and
	 * closes the popup without sending a request.
	 */
	private void initIndustryPopu() {
		selectIndustry = inflater.inflate(R.layout.pop_selector_one, null);
		listViewIndustry = (ListView) selectIndustry.findViewById(R.id.list_one);
		adapterIndustry =
				new SelectAdapter<DictIndustry>(JobChoiceActivity.this,
						firstDataIndustry);
		listViewIndustry.setAdapter(adapterIndustry);
		listViewIndustry.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int uid = firstDataIndustry.get(position).getId();
				selectIndustryTextView.setText(firstDataIndustry.get(position)
						.getName() + "  ");
				setFlowLayout(uid);
				popuIndustry.dismiss();
			}
		});
		popuIndustry = new PopupWindow(selectIndustry);
		popuIndustry.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popuIndustry.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Outside-touchable and focusable together with a background drawable let taps outside the
		// popup close it.
		popuIndustry.setOutsideTouchable(true);
		popuIndustry.setFocusable(true);
		popuIndustry.setBackgroundDrawable(new ColorDrawable());
	}

	private void initExpPopu() {
		expView = findViewById(R.id.expView);
		expTextView = (TextView) findViewById(R.id.expTextView);
		expLayout = (RelativeLayout) findViewById(R.id.expLayout);
		expLayout.setOnClickListener(this);
		selectExp = inflater.inflate(R.layout.pop_selector_one, null);
		listViewExp = (ListView) selectExp.findViewById(R.id.list_one);
		adapterExp =
				new SelectAdapter<DictWorkYear>(JobChoiceActivity.this,
						dataExp);
		listViewExp.setAdapter(adapterExp);
		listViewExp.setOnItemClickListener(new OnItemClickListener()
		{
			// Colors the tapped row, restores the previous row's color through oldExp, and stores
			// the row's value as workexpcode. For example, value "2" gives 2, which goes into the
			// next request only.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) view).setTextColor(getResources().getColor(
						R.color.base));
				if (oldExp != null) {
					oldExp.setTextColor(getResources().getColor(
							R.color.job_select_content));
				}
				oldExp = (TextView) view;
				workexpcode = Integer.valueOf(dataExp.get(position).getValue());
				popuExp.dismiss();
			}
		});
		popuExp = new PopupWindow(selectExp);
		popuExp.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popuExp.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popuExp.setOutsideTouchable(true);
		popuExp.setFocusable(true);
		popuExp.setBackgroundDrawable(new ColorDrawable());
	}

	private void initListView() {
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mAdapter = new JobAdapter(this, jobs);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.cancelTextView:
				finish();
				overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
				break;
			case R.id.backLayout:
				finish();
				overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
				break;
			case R.id.selectIndustryTextView:
				popuIndustry.showAsDropDown(selectIndustryTextView);
				break;
			case R.id.expLayout:
				popuExp.showAsDropDown(selectLayout);
				expTextView.setTextColor(getResources()
						.getColor(R.color.base));
				expView.setVisibility(View.VISIBLE);
				break;
		}
		if (labelIds.contains(id)) {
			if (labelSelectIds.contains(id)) {
				// The cast to Integer selects remove(Object); remove(int) would remove by
				// position, so tag 31 would remove index 31 instead of the value 31.
				labelSelectIds.remove((Integer) id);
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_job_label));
			} else {
				labelSelectIds.add(id);
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_job_label_select));
			}

		}

	}

	/**
	 * Builds the query with a fixed page size of 15 and a URL-encoded keyword. Selected tags are
	 * comma-joined, so [31, 32] becomes "31,32" and no selection sends an empty tradecode.
	 * Toggling tags or experience does not call this, so filters apply on the next search or
	 * refresh.
	 */
	private void getJobList() {
		try {
			serverConnection.setResultCode(CONN_GETJOBLIST);
			serverConnection.setUrl("https://api.jobsite.example/v2/getJobList?access_token=" + GlobalVariables.access_token + "&pageindex="
					+ pageindex + "&pagesize=15&keywords=" + Uri.encode(key) + "&tradecode="
					+ TextUtils.join(",", labelSelectIds) + "&workexpcode=" + workexpcode);
			serverConnection.connectGet(this, this,
					getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refills secondDataIndustryShow with the children of uid using the same filter as
	 * setFlowLayout, but leaves the tag views and id lists alone.
	 */
	private void getShowData(int uid) {
		secondDataIndustryShow.clear();
		for (int i = 0; i < secondDataIndustry.size(); i++) {
			if (secondDataIndustry.get(i).getUpid() == uid) {
				secondDataIndustryShow.add(secondDataIndustry.get(i));
			}
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Ends the refresh animation first, so it stops even when parsing fails below.
		mListView.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			// Status "200" appends a page of jobs, "407" opens LoginActivity, and any other status
			// shows the server's message.
			if("200".equalsIgnoreCase(status)){
				if (resultCode == CONN_GETJOBLIST) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonJob = jsonArray.optJSONObject(i);
						Job job = new Job();
						// getInt and getString throw on a missing field; the exception is caught
						// below, so jobs added before it stay in the list but the adapter is not
						// notified.
						job.uid = jsonJob.getInt("uid");
						job.jid = jsonJob.getInt("jid");
						job.type = jsonJob.getInt("type");
						job.wagemax = jsonJob.getInt("wagemax");
						job.wagemin = jsonJob.getInt("wagemin");
						job.position = jsonJob.getString("position");
						job.prov = jsonJob.getString("prov");
						job.companyen = jsonJob.getString("companyen");
						job.avatar = jsonJob.getString("avatar");
						job.city = jsonJob.getString("city");
						job.company = jsonJob.getString("company");
						jobs.add(job);
					}
					mAdapter.notifyDataSetChanged();
				}
			}else if("407".equalsIgnoreCase(status)){
				Intent intent = new Intent(mContext,LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition (R.anim.push_right_in, R.anim.push_right_out);
			}else{
				MyToast.showToast(JobChoiceActivity.this, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down restarts at page 0 with an empty list; pulling up appends the next page.
		// For example, after pages 0 and 1 have loaded, a pull-up sends pageindex=2.
		if (refreshView.isHeaderShown()) {
			// 下拉刷新
			pageindex = 0;
			jobs.clear();
			mAdapter.notifyDataSetChanged();
			getJobList();
		}
		else if (refreshView.isFooterShown()) {
			// 上提加载
			pageindex++;
			getJobList();
		}
	}

}
