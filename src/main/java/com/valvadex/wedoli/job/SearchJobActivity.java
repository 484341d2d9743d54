/*
 * Runs the job search screen. It loads dictionary tables for industries, cities, work years,
 * salaries and position categories from the local database, then queries a paged job-list endpoint
 * using a keyword and a set of integer filter codes. With a "search_key" extra the results list is
 * shown at once; without one, an industry picker pops up first. Each filter popup sets one code
 * and a label, resets pageindex to 1 and calls getJobList. getCallBack parses the JSON reply and
 * either fills the list or opens the detail screen. The last two search terms are saved to
 * SharedPreferences in onStop and reloaded as history.
 */
package com.valvadex.wedoli.job;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.JobAdapter;
import com.valvadex.wedoli.adapter.RecruitmentListAdapter;
import com.valvadex.wedoli.adapter.SearchHistoryAdapter;
import com.valvadex.wedoli.adapter.SelectAdapter;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.DictCity;
import com.valvadex.wedoli.object.DictIndustry;
import com.valvadex.wedoli.object.DictPositionCate;
import com.valvadex.wedoli.object.DictSalary;
import com.valvadex.wedoli.object.DictWorkYear;
import com.valvadex.wedoli.object.Job;
import com.valvadex.wedoli.util.GlobalUtil;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.view.FlowLayout;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity handles button clicks, HTTP replies for both list and detail requests (told apart
 * by result code) and the pull-to-refresh gestures of the results list.
 */
public class SearchJobActivity extends Activity implements OnClickListener,
		GetCallBack, OnRefreshListener<ListView> {
	/**
	 * Result code set on the list connection and checked in getCallBack to route list replies.
	 */
	private static final int CONN_GETJOBLIST = 0;
	/**
	 * Message code for the handler that opens the industry popup after a delay.
	 */
	protected static final int SHOWPOPWINDOW = 1;
	private TextView cancelTextView;
	private Context mContext;
	private HttpConnectService serverConnection;
	private EditText searchJobEditText;
	private TextView selectIndustryTextView;
	private FlowLayout flowLayout;
	private LayoutInflater inflater;
	private RelativeLayout industryLayout;
	private LinearLayout selectLayout;
	/**
	 * Current search term; null means none yet, and getJobList then reads it from the edit text.
	 * The values "全职" and "实习" become a type parameter instead of keywords.
	 */
	private String key;
	private PullToRefreshListView mListView;
	private JobAdapter mAdapter;
	/**
	 * 1-based page number sent as pageindex. A reply handled while it is 1 replaces jobs; any
	 * later page is appended.
	 */
	private int pageindex;
	private RecruitmentListAdapter recruitmentListAdapter;
	/**
	 * Result code for detail requests. It must differ from CONN_GETJOBLIST (0) because both
	 * replies arrive in the same getCallBack.
	 */
	private final int CODE_JOBDETAIL = 1;
	/**
	 * Set from the tapped row before getJobDetail, and read again in getCallBack to pass jid on to
	 * the detail screen.
	 */
	private String jobId;
	private RelativeLayout backLayout;
	private RelativeLayout alreadyChooseLayout;
	private TextView alreadyChooseTextView;
	private RelativeLayout addressLayout;
	private RelativeLayout expLayout;
	private RelativeLayout salaryLayout;
	private RelativeLayout typeLayout;
	private View typeView;
	private RelativeLayout searchLayout;
	private ListView search_history_list;

	/**
	 * 筛选pop显示区域
	 */
	private View selectIndustry;
	private View selectAddress;
	private View selectExp;
	private View selectSalary;
	private View selectType;
	private PopupWindow popuIndustry;
	private PopupWindow popuAddress;
	private PopupWindow popuExp;
	private PopupWindow popuSalary;
	private PopupWindow popuType;
	private ListView listViewIndustry;
	private ListView listViewSecondIndustry;
	private ListView listViewAddressOne;
	private ListView listViewAddressTwo;
	private ListView listViewExp;
	private ListView listViewSalary;
	private ListView listViewType;
	/** 顶部按钮添加显示部分 */
	private View expView;
	private View salaryView;
	private View addressView;
	private TextView expTextView;
	private TextView salaryTextView;
	private TextView addressTextView;
	private TextView typeTextView;
	private RelativeLayout firstTitleLayout;
	private RelativeLayout secondTitleLayout;
	private TextView titleTextView;
	/**
	 * Window attributes reused for dimming: alpha drops to 0.4 while a filter popup shows and goes
	 * back to 1 on dismiss.
	 */
	private android.view.WindowManager.LayoutParams lp;
	/** 选择器Adapter */
	private SelectAdapter<DictIndustry> adapterIndustry;
	private SelectAdapter<DictIndustry> adapterSecondIndustry;
	private SelectAdapter<DictCity> adapterCityOne;
	private SelectAdapter<DictCity> adapterCityTwo;
	private SelectAdapter<DictWorkYear> adapterExp;
	private SelectAdapter<DictSalary> adapterWage;
	private SelectAdapter<DictCity> adapterFirstAddress;
	private SelectAdapter<DictCity> adapterSecondAddress;
	private SelectAdapter<DictPositionCate> adapterPositionCate;

	/** 选择器筛选参数 */
	private int industry;
	/**
	 * Province code; 0 means no filter, and zero codes are left out of the query URL.
	 */
	private int provcode;
	/**
	 * City code under provcode; 0 means the whole province or no filter.
	 */
	private int citycode;
	/**
	 * Zero-valued codes mean "not chosen", and getJobList skips each of them.
	 */
	private int workexpcode;
	private int jobtype;
	private int wagecode;
	/**
	 * Label for the chosen industry. It ends in "; ", unlike the other labels, which end in ";".
	 */
	private String industryString = "";
	/**
	 * The filter labels each end in a separator, which isAlreadyChooseNull strips by one character
	 * before showing them on the tabs.
	 */
	private String addressString = "";
	private String expString = "";
	private String salaryString = "";
	private String typeString = "";

	/** 选择器数据 */
	private List<Job> jobs = new ArrayList<Job>();
	/**
	 * Level-1 industries from the database, shown in the left column of the industry popup.
	 */
	private List<DictIndustry> firstDataIndustry = new ArrayList<DictIndustry>();
	/**
	 * Every level-2 industry; they are filtered by upid into secondDataIndustryShow.
	 */
	private List<DictIndustry> secondDataIndustry = new ArrayList<DictIndustry>();
	/**
	 * Level-2 industries whose upid equals the id of the chosen level-1 industry; this list feeds
	 * the right column.
	 */
	private List<DictIndustry> secondDataIndustryShow = new ArrayList<DictIndustry>();
	private List<DictCity> firstDataAddress = new ArrayList<DictCity>();
	private List<DictCity> secondDataAddress = new ArrayList<DictCity>();
	private List<DictWorkYear> dataExp = new ArrayList<DictWorkYear>();
	private List<DictSalary> dataSalary = new ArrayList<DictSalary>();
	/**
	 * All city rows from the database. onCreate copies level-1 rows into dataCity1 and level-2
	 * rows into dataCity2.
	 */
	private List<DictCity> dataCity = new ArrayList<DictCity>();
	private List<DictCity> dataCity1 = new ArrayList<DictCity>();
	private List<DictCity> dataCity2 = new ArrayList<DictCity>();
	/**
	 * Right column of the city popup for the current province. It is rebuilt on every province
	 * click and starts with a synthetic entry of id 0.
	 */
	private List<DictCity> dataCity3 = new ArrayList<DictCity>();
	private List<DictPositionCate> dataPositionCate = new ArrayList<DictPositionCate>();
	/**
	 * Index into dataCity1 of the province last tapped; the city-column click handler uses it to
	 * get provcode.
	 */
	private int dataCity1position;

	private List<Integer> labelIds = new ArrayList<Integer>();
	private List<Integer> labelSelectIds = new ArrayList<Integer>();
	/**
	 * In-memory history list. It is seeded with up to two saved entries and grows with every
	 * search, and onStop keeps only its last two.
	 */
	private ArrayList<String> search_history_array = new ArrayList<String>();
	private SearchHistoryAdapter search_history_adapter;
	/** 数据库查询 */
	private DbUtils dbUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.job_search_layout);
		// Registers the activity in the application-wide list kept by MyApplication.
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		serverConnection = new HttpConnectService();
		GlobalUtil.hideSoftKeyboard(SearchJobActivity.this);

		/** 窗口属性，弹出筛选浮层时用于调暗背景 */
		lp = getWindow().getAttributes();
		/** 连接数据库数据 */
		dbUtils = DBHelp.getInstance(SearchJobActivity.this);

		inflater = LayoutInflater.from(SearchJobActivity.this);

		// All dictionary reads share one try block, so a DbException stops the remaining reads and
		// leaves those lists at their earlier values.
		try {
			/** 一级行业 */
			firstDataIndustry = dbUtils.findAll(Selector.from(
					DictIndustry.class).where("level", "=", 1));
			/** 二级行业 */
			secondDataIndustry = dbUtils.findAll(Selector.from(
					DictIndustry.class).where("level", "=", 2));
			/** 工作经验 */
			dataExp = dbUtils.findAll(Selector.from(DictWorkYear.class));
			/** 期望月薪 */
			dataSalary = dbUtils.findAll(Selector.from(DictSalary.class));
			/** 城市 */
			dataCity = dbUtils.findAll(Selector.from(DictCity.class));
			// Position categories feed the type popup, and their id is used as the jobtype code.
			dataPositionCate = dbUtils
					.findAll(Selector.from(DictPositionCate.class));
			// The null check covers findAll returning null. Rows are copied by level: a level-1
			// row with id 10 goes to dataCity1, a level-2 row with upid 10 goes to dataCity2, and
			// other levels are dropped.
			for (int i = 0; dataCity != null && i < dataCity.size(); i++) {
				if (dataCity.get(i).getLevel() == 1) {
					DictCity dictCity = new DictCity();
					dictCity.setId(dataCity.get(i).getId());
					dictCity.setLevel(dataCity.get(i).getLevel());
					dictCity.setName(dataCity.get(i).getName());
					dictCity.setUpid(dataCity.get(i).getUpid());
					dataCity1.add(dictCity);
				} else if (dataCity.get(i).getLevel() == 2) {
					DictCity dictCity = new DictCity();
					dictCity.setId(dataCity.get(i).getId());
					dictCity.setLevel(dataCity.get(i).getLevel());
					dictCity.setName(dataCity.get(i).getName());
					dictCity.setUpid(dataCity.get(i).getUpid());
					dataCity2.add(dictCity);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Must run before the branches below, which use layouts and lists that initViews looks up.
		initViews();
		String search_key = getIntent().getStringExtra("search_key");
		// With an extra the results appear at once. Only the three listed values are copied into
		// key; any other value leaves key null, so getJobList reads the edit text instead.
		if (search_key != null) {
			if (search_key.equals("全职")) {
				key = search_key.toString().trim();

			} else if (search_key.equals("实习")) {
				key = search_key.toString().trim();
			} else if (search_key.equals("收藏")) {
				key = search_key.toString().trim();

			}
			industryLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.VISIBLE);
			flowLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// Starts at page 1 and sends the request before the filter popups are built, because
			// the popups depend only on views and the dictionary lists, not on the reply.
			pageindex = 1;
			getJobList();
			// 工作经验筛选
			initExpPopu();
			// 薪资筛选
			initSalaryPopu();
			// 岗位类别筛选
			initPositionCate();
			// 城市筛选
			initCity();
		} else {
			// Without an extra, the industry chooser is shown and the results list stays hidden
			// until an industry is picked.
			firstTitleLayout.setVisibility(View.GONE);
			secondTitleLayout.setVisibility(View.VISIBLE);
			flowLayout.setVisibility(View.GONE);
			industryLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			// 行业类别筛选
			initIndustryPopu();
			// The popup is shown 100 ms later through the handler, because showAsDropDown needs
			// its anchor view to be attached to a window, which is not yet the case during
			// onCreate.
			handler.sendEmptyMessageDelayed(SHOWPOPWINDOW, 100);
		}
	}

	/**
	 * Looks up the title, history and result views and restores the saved history before the
	 * result list and search box are set up.
	 */
	private void initViews() {
		firstTitleLayout = (RelativeLayout) findViewById(R.id.firstTitle);
		secondTitleLayout = (RelativeLayout) findViewById(R.id.secondTitle);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.position));
		alreadyChooseLayout = (RelativeLayout) findViewById(R.id.alreadyChooseLayout);
		alreadyChooseTextView = (TextView) findViewById(R.id.alreadyChooseTextView);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		searchLayout.setOnClickListener(this);
		// Uses the same preference file and keys that onStop writes.
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"search_history", Activity.MODE_PRIVATE);
		String last_history = mySharedPreferences.getString("last_history", "");
		String last_second_history = mySharedPreferences.getString(
				"last_second_history", "");
		search_history_list = (ListView) findViewById(R.id.search_history_list);
		search_history_list.setDividerHeight(0);
		// The second-to-last entry is added first so the most recent term ends up last, matching
		// the order onStop reads back.
		if (!last_second_history.equals("")) {
			search_history_array.add(last_second_history);
		}
		if (!last_history.equals("")) {
			search_history_array.add(last_history);
		}
		// An adapter is created only when history exists; otherwise the list has none until the
		// first search sets one.
		if (search_history_array.size() > 0) {
			search_history_adapter = new SearchHistoryAdapter(mContext,
					search_history_array);
			search_history_list.setAdapter(search_history_adapter);
		}

		search_history_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping a history entry only fills the search box; the search itself
						// starts from the editor action.
						searchJobEditText.setText(search_history_array.get(
								position).toString());
					}
				});
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		initListView();
		initJobChoiceViews();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The click position counts one leading row ahead of the jobs list, so subtracting
				// one maps it to the jobs index: position 1 is jobs[0].
				jobId = jobs.get(position - 1).jid + "";
				getJobDetail();
			}

		});
	}

	/** 选择器初始化 */
	private void initJobChoiceViews() {
		// Wires the cancel button, the search box and the industry views used by both entry modes.
		cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		cancelTextView.setOnClickListener(this);
		searchJobEditText = (EditText) findViewById(R.id.searchJobEditText);
		searchJobEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Runs for any editor action id. An empty term shows a toast and returns
						// false, so the default action handling still happens.
						key = searchJobEditText.getText().toString().trim();
						if ("".equals(key)) {
							MyToast.showToast(
									SearchJobActivity.this,
									getResources().getString(R.string.keyEmpty));
						} else {
							System.out.println(key);
							industryLayout.setVisibility(View.GONE);
							selectLayout.setVisibility(View.VISIBLE);
							flowLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							// Each search is appended to the history and the history adapter is
							// rebuilt over the same list.
							search_history_array.add(key);
							search_history_adapter = new SearchHistoryAdapter(
									mContext, search_history_array);
							search_history_list
									.setAdapter(search_history_adapter);
							search_history_adapter.notifyDataSetChanged();
							// A new search always starts at page 1, so getCallBack replaces the
							// current results.
							pageindex = 1;
							getJobList();
							// 工作经验筛选
							initExpPopu();
							// 薪资筛选
							initSalaryPopu();
							// 岗位类别筛选
							initPositionCate();
							// 城市筛选
							initCity();
							// Returning true consumes the action once a search has been sent.
							return true;
						}

						return false;

					}
				});
		selectIndustryTextView = (TextView) findViewById(R.id.selectIndustryTextView);
		selectIndustryTextView.setOnClickListener(this);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		industryLayout = (RelativeLayout) findViewById(R.id.industryLayout);
		selectLayout = (LinearLayout) findViewById(R.id.selectLayout);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
	}

	/** 列表初始化 */
	void initListView() {
		// BOTH enables pull-down, which reaches onRefresh with the header shown and reloads page
		// 1, and pull-up, which reaches it with the footer shown and loads the next page.
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(this);
		// The adapter wraps the same jobs list that getCallBack changes in place, so
		// notifyDataSetChanged is enough to show new rows.
		recruitmentListAdapter = new RecruitmentListAdapter(mContext, jobs);
		mListView.setAdapter(recruitmentListAdapter);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id. The four filter tabs all dim the window, show their popup
		// under selectLayout and highlight themselves.
		switch (v.getId()) {
		case R.id.cancelTextView:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.backLayout:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// The industry popup is anchored under its own text view, not under the filter bar.
		case R.id.selectIndustryTextView:
			popuIndustry.showAsDropDown(selectIndustryTextView);
			break;
		case R.id.addressLayout:
			// Dims the activity window while the popup is open.
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			// The dismiss listener is set again on each click; it restores full opacity however
			// the popup closes.
			popuAddress.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			popuAddress.showAsDropDown(selectLayout);
			// The active tab gets the base color and a visible underline view, while the other
			// three go back to job_select_text and hide their underline.
			expTextView.setTextColor(getResources().getColor(
					R.color.job_select_text));
			salaryTextView.setTextColor(getResources().getColor(
					R.color.job_select_text));
			typeTextView.setTextColor(getResources().getColor(
					R.color.job_select_text));
			addressTextView.setTextColor(getResources().getColor(
					R.color.base));
			expView.setVisibility(View.GONE);
			salaryView.setVisibility(View.GONE);
			typeView.setVisibility(View.GONE);
			addressView.setVisibility(View.VISIBLE);
			break;
		case R.id.expLayout:
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			popuExp.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			popuExp.showAsDropDown(selectLayout);
			expTextView.setTextColor(getResources()
					.getColor(R.color.base));
			salaryTextView.setTextColor(getResources().getColor(
					R.color.job_select_text));
			typeTextView.setTextColor(getResources().getColor(
					R.color.job_select_text));
			addressTextView.setTextColor(getResources().getColor(
					R.color.job_select_text));
			expView.setVisibility(View.VISIBLE);
			salaryView.setVisibility(View.GONE);
			typeView.setVisibility(View.GONE);
			addressView.setVisibility(View.GONE);
			break;
		case R.id.salaryLayout:
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			popuSalary.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			popuSalary.showAsDropDown(selectLayout);
			expTextView.setTextColor(getResources().getColor(
					R.color.job_select_text));
			salaryTextView.setTextColor(getResources()
					.getColor(R.color.base));
			typeTextView.setTextColor(getResources().getColor(
					R.color.job_select_text));
			addressTextView.setTextColor(getResources().getColor(
					R.color.job_select_text));
			expView.setVisibility(View.GONE);
			salaryView.setVisibility(View.VISIBLE);
			typeView.setVisibility(View.GONE);
			addressView.setVisibility(View.GONE);
			break;
		case R.id.typeLayout:
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			popuType.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			popuType.showAsDropDown(selectLayout);
			expTextView.setTextColor(getResources().getColor(
					R.color.job_select_text));
			salaryTextView.setTextColor(getResources().getColor(
					R.color.job_select_text));
			typeTextView.setTextColor(getResources()
					.getColor(R.color.base));
			addressTextView.setTextColor(getResources().getColor(
					R.color.job_select_text));
			expView.setVisibility(View.GONE);
			salaryView.setVisibility(View.GONE);
			typeView.setVisibility(View.VISIBLE);
			addressView.setVisibility(View.GONE);
			break;
		}
	}

	/** 判断是否已经选择筛选条件 */
	private void isAlreadyChooseNull() {
		if (!addressString.equals("")) {
			// Removes the last character, so a label "A;" appears on its tab as "A".
			addressTextView.setText(addressString.substring(0,
					addressString.length() - 1));
		}
		if (!expString.equals("")) {
			expTextView.setText(expString.substring(0,
					expString.length() - 1));
		}
		if (!salaryString.equals("")) {
			salaryTextView.setText(salaryString.substring(0,
					salaryString.length() - 1));
		}
		if (!typeString.equals("")) {
			typeTextView.setText(typeString.substring(0,
					typeString.length() - 1));
		}
		// The labels are joined in a fixed order: industry "X; " plus experience "Y;" gives the
		// summary "X; Y;".
		if (IsNullUtils.isNull(industryString + addressString + expString
				+ salaryString + typeString)) {
			alreadyChooseLayout.setVisibility(View.GONE);
		} else {
			alreadyChooseLayout.setVisibility(View.VISIBLE);
			alreadyChooseTextView.setText(industryString + addressString
					+ expString + salaryString + typeString);
		}
	}

	/**
	 * Builds the list URL from the page, a fixed page size of 15, the key and every non-zero
	 * filter code, then sends it on the shared list connection.
	 */
	private void getJobList() {
		try {
			// The result code is set before connecting so the reply can be routed in getCallBack.
			serverConnection.setResultCode(CONN_GETJOBLIST);
			StringBuffer urlBuffer = new StringBuffer("");
			urlBuffer.append("https://api.sample.example/v2/getJobList");
			urlBuffer.append("?access_token=" + GlobalVariables.access_token
					+ "&pageindex=" + pageindex + "&pagesize=15");
			// A null key is taken from the search box and also added to the history.
			if (key == null) {
				key = searchJobEditText.getText().toString().trim();
				search_history_array.add(key);
				search_history_adapter = new SearchHistoryAdapter(mContext,
						search_history_array);
				search_history_list.setAdapter(search_history_adapter);
				search_history_adapter.notifyDataSetChanged();
			}
			// 拼接key、type
			if (!IsNullUtils.isNull(key)) {
				if (key.equals("全职")) {
					urlBuffer.append("&type=1");
				} else if (key.equals("实习")) {
					urlBuffer.append("&type=2");
				} else {
					urlBuffer.append("&keywords=" + URLEncoder.encode(key, "UTF-8"));
				}
			}
			// 拼接行业类型
			if (industry != 0) {
				urlBuffer.append("&tradecode=" + industry);
			}

			// 拼接城市
			if (provcode != 0) {
				urlBuffer.append("&provcode=" + provcode);
			}
			// 拼接城市
			if (citycode != 0) {
				urlBuffer.append("&citycode=" + citycode);
			}
			// 拼接工作经验
			if (workexpcode != 0) {
				urlBuffer.append("&workexpcode=" + workexpcode);
			}
			// 拼接岗位类型
			if (jobtype != 0) {
				urlBuffer.append("&jobtype=" + jobtype);
			}
			// 拼接薪资
			if (wagecode != 0) {
				urlBuffer.append("&wagecode=" + wagecode);
			}
			serverConnection.setUrl(urlBuffer.toString());
			// The activity acts as both context and callback, and the loading string is passed
			// along with them.
			serverConnection.connectGet(SearchJobActivity.this,
					SearchJobActivity.this,
					getResources().getString(R.string.loading));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// The refresh indicator is reset before parsing, so it stops even when the reply cannot be
		// parsed.
		mListView.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			// Only a status string of "200" counts as success; the data is then handled according
			// to which request the result code names.
			if ("200".equalsIgnoreCase(status)) {
				if (resultCode == CONN_GETJOBLIST) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Page 1 replaces the list; later pages append, so page 2 with 15 items grows
					// jobs from 15 to 30.
					if (pageindex == 1) {
						jobs.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonJob = jsonArray.optJSONObject(i);
						Job job = new Job();
						// getInt and getString throw when a field is missing. The exception ends
						// the loop, keeps the jobs already added and skips the label and adapter
						// updates.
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
						job.published = jsonJob.getString("published");
						job.amount = jsonJob.getString("amount");
						job.astatus = jsonJob.getString("astatus");
						jobs.add(job);
					}
					// Filter labels and the summary are refreshed with every list reply, before
					// the adapter is told about the new rows.
					isAlreadyChooseNull();
					recruitmentListAdapter.notifyDataSetChanged();
				} else if (resultCode == CODE_JOBDETAIL) {
					// For a detail reply, the raw response text is passed to the detail screen as
					// "result", together with the jid of the tapped job.
					Intent intent = new Intent(SearchJobActivity.this,
							JobDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("jid", jobId);
					bundle.putString("result", result);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
					
				}
			} else {
				// Status "407" opens the login screen; any other non-200 status shows the server's
				// message field as a toast.
				if ("407".equalsIgnoreCase(status)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);

				} else {
					MyToast.showToast(SearchJobActivity.this,
							jsonObject.getString("message"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down clears the list at once and reloads page 1; pull-up increments the page before
		// requesting, and that page's reply is appended.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			jobs.clear();
			recruitmentListAdapter.notifyDataSetChanged();
			getJobList();
		} else if (refreshView.isFooterShown()) {
			pageindex++;
			getJobList();
		}
	}

	/** 动态加载label */
	private void setFlowLayout(int uid) {

		flowLayout.removeAllViews();
		labelIds.clear();
		labelSelectIds.clear();
		secondDataIndustryShow.clear();
		// Only level-2 industries whose upid matches the given parent id are kept.
		for (int i = 0; i < secondDataIndustry.size(); i++) {
			if (secondDataIndustry.get(i).getUpid() == uid) {
				secondDataIndustryShow.add(secondDataIndustry.get(i));
			}
		}
		for (int i = 0; i < secondDataIndustryShow.size(); i++) {
			TextView textView = (TextView) inflater.inflate(
					R.layout.textview_label, flowLayout, false);
			textView.setText(secondDataIndustryShow.get(i).getName());
			textView.setId(secondDataIndustryShow.get(i).getId());
			textView.setOnClickListener(this);
			labelIds.add(secondDataIndustryShow.get(i).getId());
			flowLayout.addView(textView);
		}
	}

	/**
	 * 行业类别筛选popu
	 */
	private void initIndustryPopu() {
		// Builds the two-column industry popup: level-1 industries on the left, and on the right
		// the children of whichever left entry was tapped last.
		selectIndustry = inflater.inflate(R.layout.pop_selector_two, null);
		listViewIndustry = (ListView) selectIndustry
				.findViewById(R.id.list_two_left);
		listViewIndustry.setDividerHeight(0);
		listViewSecondIndustry = (ListView) selectIndustry
				.findViewById(R.id.list_two_right);
		listViewSecondIndustry.setDividerHeight(0);
		listViewSecondIndustry.setVisibility(View.VISIBLE);
		if (firstDataIndustry != null) {
			adapterIndustry = new SelectAdapter<DictIndustry>(
					SearchJobActivity.this, firstDataIndustry);
		}
		// 行业类型
		listViewIndustry.setAdapter(adapterIndustry);
		// The right column starts with the children of the first level-1 industry, which requires
		// firstDataIndustry to have at least one entry.
		int uid = firstDataIndustry.get(0).getId();
		secondDataIndustryShow.clear();
		adapterIndustry.notifyDataSetChanged();
		for (int i = 0; i < secondDataIndustry.size(); i++) {
			if (secondDataIndustry.get(i).getUpid() == uid) {
				secondDataIndustryShow.add((secondDataIndustry.get(i)));
			}
		}
		adapterSecondIndustry = new SelectAdapter<DictIndustry>(mContext,
				secondDataIndustryShow);
		listViewSecondIndustry.setAdapter(adapterSecondIndustry);
		listViewIndustry.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Highlights the tapped parent, rebuilds secondDataIndustryShow from rows with a
				// matching upid, and binds a new adapter to the right column.
				adapterIndustry.setSelectPosition(position);
				int uid = firstDataIndustry.get(position).getId();
				secondDataIndustryShow.clear();
				adapterIndustry.notifyDataSetChanged();
				for (int i = 0; i < secondDataIndustry.size(); i++) {
					if (secondDataIndustry.get(i).getUpid() == uid) {
						secondDataIndustryShow.add((secondDataIndustry.get(i)));
					}
				}
				adapterSecondIndustry = new SelectAdapter<DictIndustry>(
						mContext, secondDataIndustryShow);
				listViewSecondIndustry.setAdapter(adapterSecondIndustry);

			}
		});

		listViewSecondIndustry.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a child closes the popup, stores its id as the trade code, switches to
				// the results view, records its name in the history and requests page 1.
				popuIndustry.dismiss();
				industry = secondDataIndustryShow.get(position).getId();
				industryLayout.setVisibility(View.GONE);
				selectLayout.setVisibility(View.VISIBLE);
				flowLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				System.out.println(secondDataIndustryShow.get(position)
						.getName().toString());
				// The "; " suffix is stripped by one character only for the summary text, since
				// industry has no tab label.
				industryString = secondDataIndustryShow.get(position).getName()
						.toString() + "; ";
				search_history_array.add(secondDataIndustryShow.get(position)
						.getName().toString());
				// Clearing jobs first removes old rows before the page-1 reply arrives.
				jobs.clear();
				pageindex = 1;
				getJobList();
				// 工作经验筛选
				initExpPopu();
				// 薪资筛选
				initSalaryPopu();
				initPositionCate();
				// 城市筛选
				initCity();
				adapterSecondIndustry.notifyDataSetChanged();
			}
		});
		// Full width and content height. Outside touch, focus and a background drawable are set
		// together so that a tap outside or the back key dismisses the popup.
		popuIndustry = new PopupWindow(selectIndustry);
		popuIndustry.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popuIndustry.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popuIndustry.setOutsideTouchable(true);
		popuIndustry.setFocusable(true);
		popuIndustry.setBackgroundDrawable(new ColorDrawable());
	}

	/** 工作经验筛选浮层 */
	private void initExpPopu() {
		// 工作经验
		expView = findViewById(R.id.expView);
		expTextView = (TextView) findViewById(R.id.expTextView);
		expLayout = (RelativeLayout) findViewById(R.id.expLayout);
		expLayout.setOnClickListener(this);
		selectExp = inflater.inflate(R.layout.pop_selector_one, null);
		listViewExp = (ListView) selectExp.findViewById(R.id.list_one);
		listViewExp.setDividerHeight(0);
		adapterExp = new SelectAdapter<DictWorkYear>(SearchJobActivity.this,
				dataExp);
		listViewExp.setAdapter(adapterExp);

		listViewExp.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterExp.setSelectPosition(position);
				adapterExp.notifyDataSetChanged();
				// The code comes from the entry's value string parsed as an int; a non-numeric
				// value throws NumberFormatException.
				workexpcode = Integer.valueOf(dataExp.get(position).getValue());
				expString = dataExp.get(position).getName() + ";";
				popuExp.dismiss();
				// Every filter change restarts at page 1, so the reply replaces the list.
				pageindex = 1;
				getJobList();
			}
		});

		popuExp = new PopupWindow(selectExp);
		popuExp.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popuExp.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popuExp.setOutsideTouchable(true);
		popuExp.setFocusable(true);
		popuExp.setBackgroundDrawable(new ColorDrawable());
	}

	/**
	 * 薪资筛选popu
	 */
	private void initSalaryPopu() {
		// 薪资
		salaryView = findViewById(R.id.salaryView);
		salaryTextView = (TextView) findViewById(R.id.salaryTextView);
		salaryLayout = (RelativeLayout) findViewById(R.id.salaryLayout);
		salaryLayout.setOnClickListener(this);
		selectSalary = inflater.inflate(R.layout.pop_selector_one, null);
		listViewSalary = (ListView) selectSalary.findViewById(R.id.list_one);
		listViewSalary.setDividerHeight(0);
		adapterWage = new SelectAdapter<DictSalary>(SearchJobActivity.this,
				dataSalary);
		listViewSalary.setAdapter(adapterWage);

		listViewSalary.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterWage.setSelectPosition(position);
				adapterWage.notifyDataSetChanged();
				wagecode = Integer.valueOf(dataSalary.get(position).getValue());
				salaryString = dataSalary.get(position).getName() + ";";
				popuSalary.dismiss();
				pageindex = 1;
				getJobList();
			}

		});
		popuSalary = new PopupWindow(selectSalary);
		popuSalary.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popuSalary.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popuSalary.setOutsideTouchable(true);
		popuSalary.setFocusable(true);
		popuSalary.setBackgroundDrawable(new ColorDrawable());
	}

	/** 岗位类别 */
	private void initPositionCate() {
		// Binds the position-category tab and builds a one-column popup over dataPositionCate.
		typeView = findViewById(R.id.typeView);
		typeTextView = (TextView) findViewById(R.id.typeTextView);
		typeLayout = (RelativeLayout) findViewById(R.id.typeLayout);
		typeLayout.setOnClickListener(this);
		selectType = inflater.inflate(R.layout.pop_selector_one, null);
		listViewType = (ListView) selectType.findViewById(R.id.list_one);
		listViewType.setDividerHeight(0);
		adapterPositionCate = new SelectAdapter<DictPositionCate>(
				SearchJobActivity.this, dataPositionCate);
		listViewType.setAdapter(adapterPositionCate);

		listViewType.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterPositionCate.setSelectPosition(position);
				adapterPositionCate.notifyDataSetChanged();
				// jobtype uses the entry id, whereas experience and salary parse their value
				// field.
				jobtype = dataPositionCate.get(position).getId();
				typeString = dataPositionCate.get(position).getName() + ";";
				popuType.dismiss();
				pageindex = 1;
				getJobList();
			}

		});
		popuType = new PopupWindow(selectType);
		popuType.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popuType.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popuType.setOutsideTouchable(true);
		popuType.setFocusable(true);
		popuType.setBackgroundDrawable(new ColorDrawable());
	}

	/** 城市筛选 */
	private void initCity() {
		// Builds the city popup: provinces on the left, and cities on the right, hidden until a
		// province is tapped.
		addressView = findViewById(R.id.addressView);
		addressTextView = (TextView) findViewById(R.id.addressTextView);
		addressLayout = (RelativeLayout) findViewById(R.id.addressLayout);
		addressLayout.setOnClickListener(this);
		// 城市
		selectAddress = inflater.inflate(R.layout.pop_selector_two, null);
		listViewAddressOne = (ListView) selectAddress
				.findViewById(R.id.list_two_left);
		listViewAddressOne.setDividerHeight(0);
		adapterCityOne = new SelectAdapter<DictCity>(SearchJobActivity.this,
				dataCity1);
		listViewAddressOne.setAdapter(adapterCityOne);

		listViewAddressTwo = (ListView) selectAddress
				.findViewById(R.id.list_two_right);
		listViewAddressTwo.setDividerHeight(0);
		listViewAddressTwo.setVisibility(View.GONE);
		// The right adapter wraps dataCity3, which each province click clears and refills.
		adapterCityTwo = new SelectAdapter<DictCity>(SearchJobActivity.this,
				dataCity3);
		listViewAddressTwo.setAdapter(adapterCityTwo);

		listViewAddressOne.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listViewAddressTwo.setVisibility(View.VISIBLE);
				// Stored so the right-column handler knows which province its cities belong to.
				dataCity1position = position;
				adapterCityOne.setSelectPosition(position);
				int idOne = dataCity1.get(position).getId();
				dataCity3.clear();
				// The first province row means no location filter: both codes are cleared and the
				// list reloads right away without a city choice.
				if (position == 0) {
					provcode = 0;
					citycode = 0;
					popuAddress.dismiss();
					addressString = dataCity1.get(position).getName() + ";";
					pageindex = 1;
					getJobList();
				} else {
					// Otherwise dataCity3 gets a "不限" entry with id 0 first, then the copied
					// children. Province 10 with two cities gives [不限, c1, c2].
					DictCity dictCity0 = new DictCity();
					dictCity0.setId(0);
					dictCity0.setUpid(idOne);
					dictCity0.setLevel(2);
					dictCity0.setName("不限");
					dataCity3.add(dictCity0);

					for (int i = 0; i < dataCity2.size(); i++) {
						if (dataCity2.get(i).getUpid() == idOne) {
							DictCity dictCity = new DictCity();
							dictCity.setId(dataCity2.get(i).getId());
							dictCity.setLevel(dataCity2.get(i).getLevel());
							dictCity.setName(dataCity2.get(i).getName());
							dictCity.setUpid(dataCity2.get(i).getUpid());
							dataCity3.add(dictCity);
						}
					}
				}
				adapterCityTwo = new SelectAdapter<DictCity>(
						SearchJobActivity.this, dataCity3);
				listViewAddressTwo.setAdapter(adapterCityTwo);
				adapterCityOne.notifyDataSetChanged();
				adapterCityTwo.notifyDataSetChanged();
			}
		});

		listViewAddressTwo.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterCityTwo.setSelectPosition(position);
				adapterCityTwo.notifyDataSetChanged();
				// Row 0 selects the whole province (citycode 0, label = province name). Any other
				// row sets both codes: province 10 and city 1001 give
				// "&provcode=10&citycode=1001".
				if (position == 0) {
					provcode = dataCity1.get(dataCity1position).getId();
					citycode = 0;
					addressString = dataCity1.get(dataCity1position).getName()
							+ ";";
				} else {
					provcode = dataCity1.get(dataCity1position).getId();
					citycode = dataCity3.get(position).getId();
					addressString = dataCity3.get(position).getName() + ";";
				}
				popuAddress.dismiss();
				pageindex = 1;
				getJobList();
			}
		});
		popuAddress = new PopupWindow(selectAddress);
		popuAddress.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popuAddress.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popuAddress.setOutsideTouchable(true);
		popuAddress.setFocusable(true);
		popuAddress.setBackgroundDrawable(new ColorDrawable());
	}

	@Override
	protected void onStop() {
		// Saves the last two history terms. The newest goes to last_history and the one before it
		// to last_second_history, matching the reload order in initViews.
		super.onStop();
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"search_history", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		System.out.println("onstop search_history_array。size()="
				+ search_history_array.size());
		// With [a, b, c], last_history becomes c and last_second_history becomes b.
		if (search_history_array.size() >= 2) {
			editor.putString("last_history",
					search_history_array.get(search_history_array.size() - 1));
			System.out.println("save last_history="
					+ search_history_array
							.get(search_history_array.size() - 1));
			editor.putString("last_second_history",
					search_history_array.get(search_history_array.size() - 2));
			System.out.println("save last_second_history="
					+ search_history_array
							.get(search_history_array.size() - 2));
			editor.commit();
		} else if (search_history_array.size() == 1) {
			System.out.println("save last_history="
					+ search_history_array
							.get(search_history_array.size() - 1));
			editor.putString("last_history",
					search_history_array.get(search_history_array.size() - 1));
			editor.putString("last_second_history", "");
			editor.commit();

		} else {
			// With no history, both keys are reset to empty strings.
			search_history_array.clear();
			editor.putString("last_history", "");
			editor.putString("last_second_history", "");
			editor.commit();
		}
	}

	/**
	 * Runs on the main thread; SHOWPOPWINDOW opens the industry popup after the delayed send in
	 * onCreate.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWPOPWINDOW:
				// 行业类别筛选
				popuIndustry.showAsDropDown(selectIndustryTextView);
				break;

			}
		};
	};

	/**
	 * Uses its own HttpConnectService so the list connection's result code is left unchanged. The
	 * reply comes back tagged CODE_JOBDETAIL.
	 */
	private void getJobDetail() {
		/**
		 * 添加接口调用
		 */
		HttpConnectService serverConnection = new HttpConnectService();
		// The request carries the access token, the tapped job's jid and the user's UID.
		serverConnection.setUrl("https://api.sample.example/v2/getJobDetail" + "?access_token="
				+ GlobalVariables.access_token + "&jid=" + jobId + "&uid="
				+ GlobalVariables.UID);
		serverConnection.setResultCode(CODE_JOBDETAIL);
		serverConnection.connectGet(SearchJobActivity.this,
				SearchJobActivity.this, getResources()
						.getString(R.string.loading));
	}
}
