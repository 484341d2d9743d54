/*
 * Shows a job feed with an ad banner and shortcut tiles, and lets the user pull to refresh, page
 * through jobs and open job details. After the view is built, a handler message starts the banner
 * request, and its response triggers the first job-list request. Every HTTP reply arrives in
 * getCallBack, which picks the handler by the result code set on the request. The job list, paging
 * index and selected job id are fields shared between the list callbacks, the refresh listener and
 * the network callback.
 */
package com.valvadex.wedoli.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.SaveCommonDictService;
import com.valvadex.wedoli.ShowUnReadReceiver;
import com.valvadex.wedoli.adapter.RecruitmentListAdapter;
import com.valvadex.wedoli.adapter.ViewPagerAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.job.CollectedJobActivity;
import com.valvadex.wedoli.job.JobDetailActivity;
import com.valvadex.wedoli.job.SearchJobActivity;
import com.valvadex.wedoli.object.Job;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位搜索页面
 */
public class JobFragment extends Fragment implements View.OnClickListener,
		GetCallBack, PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Result codes set on each request and handed back to getCallBack to tell which request
	 * answered; the first two also serve as handler message codes.
	 */
	private final static int CONN_GETADIMG = -1;
	private final static int CONN_GETJOBLIST = 0;
	private final static int CODE_JOBDETAIL = 1;
	/**
	 * Taken from getActivity in onCreateView, so it is null until the view is first created.
	 */
	private Context mContext;
	// data
	private List<Job> jobs = new ArrayList<Job>(); // Job 类: 工作

	/**
	 * Set from the tapped row just before getJobDetail runs, and read again when the detail reply
	 * arrives.
	 */
	private String jobId;

	private RecruitmentListAdapter recruitmentListAdapter;
	/**
	 * Reused for the banner and job-list requests, so its URL and result code are overwritten
	 * before each send.
	 */
	private HttpConnectService serverConnection;

	// layout控件
	private FrameLayout internship_layout, // 实习
			full_time_layout, // 全职
			subscribe_layout, // 我的订阅
			all_layout; // 搜索所有职位
	private ImageView[] dots;
	private ImageView job_search_image;
	private LinearLayout dotLayout; // 小圆点布局
	private FrameLayout layout_banner_viewpager; // 广告条布局
	private PullToRefreshListView job_fragment_recruitment_listview;

	/**
	 * One-based page of the job list: 1 replaces the list, and higher values append to it.
	 */
	private int pageindex;
	private int wagecode;
	private int industry;
	private int provcode;
	private int citycode;
	private String key;
	private int workexpcode;
	private int jobtype;

	/**
	 * Index of the dot that is currently enabled; setCurrentDot keeps it in step with the banner
	 * page.
	 */
	private int currentIndex; // viewpage滚动计数器
	private ViewPager bannerViewPager; // 顶部活动
	private ArrayList<View> bannerListView; // 加载在广告条中的布局
	private ViewPagerAdapter bannerPageAdapter; // 广告条的适配器

	// 广告条中显示的页面
	private List<View> views = new ArrayList<View>();

	// 广告页的图片地址
	private String[] imgurls;
	// 广告页的链接
	private List<String> imglinkList = new ArrayList<String>();
	/**
	 * Runs in parallel with imgurls: both are sized from the same data array, so index i links to
	 * the image at index i.
	 */
	private String[] imglink;
	// 登陆注册广播监听
	private ShowUnReadReceiver readReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private IntentFilter intentFilter;
	// 未读消息的监听器
	private ShowUnReadReceiver.UnReadNewsListener unReadNewsListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every later request and activity launch uses this context.
		mContext = getActivity();
		serverConnection = new HttpConnectService();

		mContext.startService(new Intent(mContext,
				SaveCommonDictService.class));

		View view = inflater.inflate(R.layout.job_fragment_layout, null);

		job_search_image = (ImageView) view.findViewById(R.id.job_search_image);
		job_search_image.setOnClickListener(this);

		job_fragment_recruitment_listview = (PullToRefreshListView) view
				.findViewById(R.id.job_fragment_recruitment_listview);

		// The adapter holds the jobs list itself, so the list is changed in place and the adapter
		// is then notified.
		recruitmentListAdapter = new RecruitmentListAdapter(mContext, jobs);

		View headView = inflater.inflate(R.layout.job_fragment_header, null);

		job_fragment_recruitment_listview.getRefreshableView().addHeaderView(
				headView);

		// / 设置 PullToRefreshListView 在上拉或者下拉状态
		job_fragment_recruitment_listview.setMode(PullToRefreshBase.Mode.BOTH);

		// / 设置刷新监听
		job_fragment_recruitment_listview.setOnRefreshListener(this);

		// The header is added before the adapter is set.
		job_fragment_recruitment_listview.setAdapter(recruitmentListAdapter);

		job_fragment_recruitment_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 前两项是刷新头和广告头
						if (position < 2 || position - 2 >= jobs.size()) {
							return;
						}
						// Tapping list position 3 skips the two header rows and opens jobs.get(1).
						jobId = jobs.get(position - 2).jid + "";
						getJobDetail();
					}
				});

		dotLayout = (LinearLayout) headView.findViewById(R.id.dotLayout); // 取得小圆点布局
		layout_banner_viewpager = (FrameLayout) headView
				.findViewById(R.id.layout_banner_viewpager); // 取得广告条布局

		bannerViewPager = (ViewPager) headView
				.findViewById(R.id.banner_viewpager);
		// Not read anywhere in this class; the banner pages are built in views instead.
		bannerListView = new ArrayList<View>();

		bannerViewPager.setCurrentItem(0);
		// viewpage 设置监听器
		bannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentDot(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		full_time_layout = (FrameLayout) headView
				.findViewById(R.id.full_time_layout);
		internship_layout = (FrameLayout) headView
				.findViewById(R.id.internship_layout);
		subscribe_layout = (FrameLayout) headView
				.findViewById(R.id.subscribe_layout);
		all_layout = (FrameLayout) headView.findViewById(R.id.all_layout);

		full_time_layout.setOnClickListener(this);
		internship_layout.setOnClickListener(this);
		subscribe_layout.setOnClickListener(this);
		all_layout.setOnClickListener(this);

		// Only the banner is requested here; the job list follows from its callback, whether that
		// call succeeds or returns 400.
		pageindex = 1;
		if (!"".equals(GlobalVariables.UID)) {
			handler.sendEmptyMessage(CONN_GETADIMG);
		} else {
			// With no user id, no request is sent and the login screen opens, so the list stays
			// empty.
			mContext.startActivity(new Intent(mContext, LoginActivity.class));
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		return view;
	}

	/**
	 * Turns message codes into requests on the main thread; any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case CONN_GETADIMG:
				getAdImage();
				break;

			case CONN_GETJOBLIST:
				getJobList();
				break;
			}
		}

	};

	/**
	 * Builds one banner page and one dot per image URL. The last image uses the guide layout with
	 * its enter button hidden, and the others are plain centre-cropped ImageViews.
	 */
	private void initViewPaper() {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		views.clear();
		// Both lists are cleared so a repeated banner load does not stack pages or links.
		imglinkList.clear();
		for (int i = 0; i < imgurls.length; i++) { // imgurls数组内存储了图片的url
			if (i == imgurls.length - 1) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.layout_guideview, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.imageView);
				ImageView intoAppTextView = (ImageView) view
						.findViewById(R.id.intoAppTextView);
				intoAppTextView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(imgurls[i], imageView);
				views.add(view);
				String imglist = imglink[i];
				imglinkList.add(imglist);

			} else {
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(mParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(imgurls[i], imageView);
				views.add(imageView);

				String imglist = imglink[i];
				imglinkList.add(imglist);

			}
			// 绑定点点
			ImageView imageView2 = new ImageView(mContext);
			imageView2.setBackgroundResource(R.drawable.selectour_dot);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(8, 0, 8, 0);
			dotLayout.addView(imageView2, layoutParams);
		}

		// 添加适配器
		if (imglinkList.size() == 0) {
			layout_banner_viewpager.setVisibility(View.GONE);
		} else {
			bannerPageAdapter = new ViewPagerAdapter(mContext, views,imglinkList);
			bannerViewPager.setAdapter(bannerPageAdapter);
		}

	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("JobFragment");
		super.onResume();
	}

	@Override
	// 页面onPause方法
	public void onPause() {
		MobclickAgent.onPageEnd("JobFragment");

		System.out.println("save json");
		super.onPause();
	}

	/**
	 * Sends the display width and height in pixels as query parameters on the ad request.
	 */
	private void getAdImage() {
		try {

			int width = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();
			int height = getActivity().getWindowManager().getDefaultDisplay()
					.getHeight();
			serverConnection.setResultCode(CONN_GETADIMG);
			StringBuffer urlBuffer = new StringBuffer("");
			urlBuffer
					.append("https://api.jobboard.example/v2/getAdImg?type="
							+ 2 + "&width=" + width + "&height=" + height);
			serverConnection.setUrl(urlBuffer.toString());

			// getResources needs an attached fragment, so the request is skipped when the fragment
			// is detached.
			if (isAdded()) {
				serverConnection.connectGet(mContext, this, getResources()
						.getString(R.string.loading));
			}
		} catch (Exception e) {
			// A failure, such as getActivity returning null, is only printed, so neither the
			// banner nor the list loads.
			e.printStackTrace();
		}
	}

	/**
	 * Expects initViewPaper to have run first, because it reads the dots back as dotLayout
	 * children 0 to n-1.
	 */
	private void initDots() {
		dots = new ImageView[imgurls.length]; // 每张广告图对应一个点点
		for (int i = 0; i < imgurls.length; i++) {
			dots[i] = (ImageView) dotLayout.getChildAt(i); // 取得点点ImageView的实例
			dots[i].setEnabled(false); // 默认设置为false
			dots[i].setTag(i);
		}

		currentIndex = 0;// 默认为第1张图片被选中
		if (dots.length > 0) {
			dots[currentIndex].setEnabled(true); // 设置为true，既选中状态
		}
	}

	/**
	 * Ignores pages outside the image range and reselection of the current page. For example, with
	 * currentIndex 0, selecting page 2 enables dots[2], disables dots[0] and sets currentIndex to
	 * 2.
	 */
	private void setCurrentDot(int positon) {
		if (positon < 0 || positon > imgurls.length - 1
				|| currentIndex == positon) {
			return;
		}

		dots[positon].setEnabled(true);
		dots[currentIndex].setEnabled(false);
		currentIndex = positon;

	}

	/**
	 * Uses the current pageindex with a fixed page size of 15, so pageindex 3 asks for the third
	 * batch of 15.
	 */
	private void getJobList() {
		try {

			serverConnection.setResultCode(CONN_GETJOBLIST);
			StringBuffer urlBuffer = new StringBuffer("");
			urlBuffer
					.append("https://api.jobboard.example"
							+ "/v2/getJobList?access_token="
							+ GlobalVariables.access_token + "&pageindex="
							+ pageindex + "&pagesize=15" + "&uid="
							+ GlobalVariables.UID);
			serverConnection.setUrl(urlBuffer.toString());

			if (isAdded()) {
				serverConnection.connectGet(mContext, this, getResources()
						.getString(R.string.loading));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 网络请求回调：广告图、工作列表、工作详情
	@Override
	public void getCallBack(int resultCode, String result) {

		// Runs first on every reply, so the pull indicator stops even when the status is an error
		// or the JSON fails to parse.
		job_fragment_recruitment_listview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			if ("200".equalsIgnoreCase(status)) {
				if (resultCode == CONN_GETJOBLIST) {
					analyzeJobList(jsonObject);
				} else if (resultCode == CODE_JOBDETAIL) {

					// Passes the job id and the raw detail reply on, so the detail screen gets the
					// data already fetched.
					Intent intent = new Intent(mContext, JobDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("jid", jobId);
					bundle.putString("result", result);
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else if (resultCode == CONN_GETADIMG) {
					analyzeAdvImg(jsonObject);
					// The job list is requested only after the banner has been parsed, which keeps
					// the two requests on serverConnection from overlapping.
					getJobList();
				}
			} else if ("400".equalsIgnoreCase(status)) {
				// A 400 status on the ad request hides the banner but still loads jobs; for other
				// request codes it does nothing.
				if (resultCode == CONN_GETADIMG) {
					layout_banner_viewpager.setVisibility(View.GONE);
					getJobList();
				}
			} else if ("407".equalsIgnoreCase(status)) {
				// A 407 status opens the login screen for any request.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				// Any other status shows the server's message, and a missing message key ends in
				// the catch block.
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when data is null or absent, so the banner keeps its previous state.
	 */
	private void analyzeAdvImg(JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("data")) {
			JSONArray datas = jsonObject.getJSONArray("data");
			System.out.println(datas.length());
			imgurls = new String[datas.length()];
			imglink = new String[datas.length()];
			for (int i = 0; i < datas.length(); i++) {
				JSONObject json = datas.optJSONObject(i);
				// getString throws when an entry lacks imgurl or link; parsing then stops before
				// the pages and dots are built.
				imgurls[i] = json.getString("imgurl");
				imglink[i] = json.getString("link");
			}
			initViewPaper();
			initDots();
		}
	}

	private void analyzeJobList(JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("data")) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");

			// The first page replaces the list, and later pages append to what is already shown.
			if (pageindex == 1) {
				jobs.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonJob = jsonArray.optJSONObject(i);
				Job job = new Job();
				// These fields are required: a missing key throws, later rows are skipped, and
				// rows added so far stay without an adapter refresh.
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
				// amount and astatus are optional and stay unset when absent.
				if (jsonJob.has("amount"))
					job.amount = jsonJob.getString("amount");
				if (jsonJob.has("astatus"))
					job.astatus = jsonJob.getString("astatus");

				jobs.add(job);
			}

			recruitmentListAdapter.notifyDataSetChanged();
		}
	}

	// 刷新加载的下拉监听
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		// Pulling down clears the list at once and reloads page 1; pulling up requests the next
		// page.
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

	private void getJobDetail() {
		// A separate connection is used, so this request leaves the shared serverConnection's URL
		// and result code untouched.
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.jobboard.example"
				+ "/v2/getJobDetail?access_token=" + GlobalVariables.access_token
				+ "&jid=" + jobId + "&uid=" + GlobalVariables.UID);
		service.setResultCode(CODE_JOBDETAIL);
		if (isAdded()) {
			service.connectGet(mContext, this, getResources().getString(
					R.string.loading));
		}
	}

	/**
	 * The full-time and internship tiles pass a search_key to the search screen; the all-jobs tile
	 * and the search icon open it with no key; the subscribe tile opens the collected-jobs screen.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		String key;
		switch (v.getId()) {
		// 搜索全职工作
		case R.id.full_time_layout:
			intent = new Intent(mContext, SearchJobActivity.class);
			key = "全职";
			intent.putExtra("search_key", key);
			mContext.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		// 搜索实习工作
		case R.id.internship_layout:
			intent = new Intent(mContext, SearchJobActivity.class);
			key = "实习";
			intent.putExtra("search_key", key);
			mContext.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		// 搜索订阅工作
		case R.id.subscribe_layout:
			intent = new Intent(mContext, CollectedJobActivity.class);
			mContext.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.all_layout:
			// 搜索所有工作
			intent = new Intent(mContext, SearchJobActivity.class);
			mContext.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.job_search_image:
			// 搜索框
			intent = new Intent(mContext, SearchJobActivity.class);
			mContext.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			break;
		}
	}
}
