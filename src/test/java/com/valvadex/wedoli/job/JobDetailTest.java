/*
 * Drives the job detail screen through Robolectric against the test server. Each test logs in (or
 * stays logged out), opens a job from the job tab, the search screen or a saved list, acts on it,
 * and then checks both the screen and the server's stored tables. The screen helpers build each
 * started activity from the intent the previous one recorded, waiting for replies first. The view
 * helpers turn list rows into plain strings by walking their visible text views. The server
 * helpers look up rows in server.table(...) for uid 1.
 */
package com.valvadex.wedoli.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MainActivity;
import com.valvadex.wedoli.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * A job's detail and what is done from it. Jobs changed here, as zhangsan (uid 1): jid 8 "课程产品经理" is
 * collected (and deleted again), jid 10 "客户运营专员" is applied to. Only opened: jid 7, 5, 1, 2, 6.
 */
@RunWith(RobolectricTestRunner.class)
public class JobDetailTest {

	/**
	 * The test server started before each test; tests read its tables and request counts through
	 * it.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
	}

	/**
	 * Both entry points must open the same detail screen with the jid extra, and fill position,
	 * company, salary, tags and duties from the reply.
	 */
	@Test
	public void openJobFromTabAndFromSearch() {
		MainActivity main = jobTab();
		PullToRefreshListView jobs = (PullToRefreshListView) main.findViewById(R.id.job_fragment_recruitment_listview);
		tap(jobs, "数据分析师");
		// The detail intent is taken through next, which polls until the row click has started an
		// activity.
		JobDetailActivity fromTab = open(JobDetailActivity.class, next(main));
		assertEquals("7", fromTab.getIntent().getStringExtra("jid"));
		assertEquals("数据分析师", text(fromTab, R.id.positionTextView));
		assertEquals("深圳前海证券股份有限公司", text(fromTab, R.id.companyTextView));
		assertEquals("12K-18K", text(fromTab, R.id.salaryTextView));
		// tags reads the flow layout's children in order, so comparing toString also checks the
		// tag order.
		assertEquals("[五险一金, 年终奖, 股票期权]", tags(fromTab).toString());
		assertEquals("负责交易与客户数据的分析建模，熟悉SQL和Python，有金融行业数据分析经验者优先。", text(fromTab, R.id.responsibilities).trim());

		// the internships, as the tab's header opens them
		main.findViewById(R.id.internship_layout).performClick();
		// The tab header's entry has already started the search screen here, so its intent is
		// taken directly rather than through next.
		SearchJobActivity search = open(SearchJobActivity.class, shadowOf(main).getNextStartedActivity());
		PullToRefreshListView found = (PullToRefreshListView) search.findViewById(R.id.listView);
		// The search list loads asynchronously; row returns 0 until the title appears.
		TestServer.waitUntil(() -> row(found, "新媒体运营实习生") > 0);
		tap(found, "新媒体运营实习生");
		JobDetailActivity fromSearch = open(JobDetailActivity.class, next(search));
		assertEquals("5", fromSearch.getIntent().getStringExtra("jid"));
		assertEquals("新媒体运营实习生", text(fromSearch, R.id.positionTextView));
		assertEquals("深圳青禾教育科技有限公司", text(fromSearch, R.id.companyTextView));
		assertEquals("2K-3K", text(fromSearch, R.id.salaryTextView));
		assertEquals("[餐补, 交通补贴]", tags(fromSearch).toString());
		assertEquals("负责公众号和短视频账号的内容编辑与日常运营。", text(fromSearch, R.id.responsibilities).trim());
	}

	/**
	 * Collecting relabels the button and adds a jobcollects row for uid 1 and jid 8; deleting from
	 * the collected list removes both the list row and the stored entry.
	 */
	@Test
	public void collectJobThenOpenAndDeleteItInCollectedJobs() {
		JobDetailActivity detail = openFromTab("课程产品经理");
		detail.findViewById(R.id.approve).performClick();
		TestServer.waitUntil(() -> text(detail, R.id.approve).equals("已收藏"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(has(server.table("jobcollects"), 8));

		// Built without an intent; it lists the collections of the session that openFromTab logged
		// in.
		CollectedJobActivity collected = Robolectric.buildActivity(CollectedJobActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) collected.findViewById(R.id.collected_job_list);
		TestServer.waitUntil(() -> row(list, "课程产品经理") > 0);
		// row returns a list position that counts header views, while rows holds data rows only,
		// so subtracting 1 maps it back. With one header, a match at rows index 0 gives position 1
		// and then get(0).
		assertTrue(rows(list).get(row(list, "课程产品经理") - 1).startsWith("课程产品经理 10K-15K 北京博学教育科技有限公司 北京 "));

		// Clicking ll_content in the matching row view opens the detail, which must already show
		// the collected label.
		rowView(list, "课程产品经理").findViewById(R.id.ll_content).performClick();
		JobDetailActivity again = open(JobDetailActivity.class, next(collected));
		assertEquals("8", again.getIntent().getStringExtra("jid"));
		assertEquals("已收藏", text(again, R.id.approve));

		rowView(list, "课程产品经理").findViewById(R.id.delButton).performClick();
		// row returning 0 means the title is gone from the refreshed list.
		TestServer.waitUntil(() -> row(list, "课程产品经理") == 0);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(has(server.table("jobcollects"), 8));
	}

	/**
	 * Applying stores a jobapplies row with state delivered. The application then appears under
	 * the all and delivered filters of MyJobStateActivity, but not under a state it is not in.
	 */
	@Test
	public void applyToJobThenSeeItInMyApplications() {
		JobDetailActivity detail = openFromTab("客户运营专员");
		detail.findViewById(R.id.delivery_cv).performClick();
		TestServer.waitUntil(() -> text(detail, R.id.delivery_cv).equals("已投递"));
		assertEquals("投递成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = find(server.table("jobapplies"), 10);
		assertEquals("delivered", stored.optString("state"));

		// as the "me" tab's rows open them: all, delivered, and one the application is not in
		MyJobStateActivity all = applications("");
		// An empty job_state_flag shows the all-states title from the string resources.
		assertEquals(all.getString(R.string.jobStateAll), text(all, R.id.job_state_title));
		TestServer.waitUntil(() -> row(list(all), "客户运营专员") > 0);
		MyJobStateActivity delivered = applications("delivered");
		assertEquals("已投递", text(delivered, R.id.job_state_title));
		TestServer.waitUntil(() -> row(list(delivered), "客户运营专员") > 0);
		// startsWith is used because the row ends with the application time, which differs on
		// every run.
		assertTrue(rows(list(delivered)).get(row(list(delivered), "客户运营专员") - 1).startsWith("客户运营专员 4K-6K 上海浦江银行  上海  申请时间："));
		MyJobStateActivity seen = applications("seed");
		// Captured before waiting: for a state the application is not in, no row will ever appear,
		// so the loading dialog closing is the only sign that the list has finished loading.
		Dialog loading = ShadowDialog.getLatestDialog();
		TestServer.waitUntil(() -> !loading.isShowing());
		assertEquals(0, row(list(seen), "客户运营专员"));

		// Tapping the row in the delivered list opens the detail with the applied label already
		// shown.
		tap(list(delivered), "客户运营专员");
		JobDetailActivity again = open(JobDetailActivity.class, next(delivered));
		assertEquals("已投递", text(again, R.id.delivery_cv));
	}

	@Test
	public void addressRowOpensAddressScreen() {
		JobDetailActivity detail = openFromTab("Java开发工程师");
		assertEquals("海淀区中关村大街27号星河大厦8层", text(detail, R.id.work_address));
		// Clicking the address row starts the address screen with the district as its city extra;
		// the map screen shows city and address joined by a space.
		detail.findViewById(R.id.work_address).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals("海淀区", intent.getStringExtra("city"));
		JobAdressMapActivity map = open(JobAdressMapActivity.class, intent);
		assertEquals("海淀区 海淀区中关村大街27号星河大厦8层", text(map, R.id.job_address));
	}

	@Test
	public void shareJobToWechat() {
		JobDetailActivity detail = openFromTab("Android开发实习生");
		// The share button shows a popup window, which Robolectric records on the application
		// shadow.
		detail.findViewById(R.id.share).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Tapping this entry closes the popup and starts a chooser. Its EXTRA_INTENT is the send
		// intent, whose text names the position and company and ends with a link built from the
		// server's base URL and the jid (2 here).
		popup.getContentView().findViewById(R.id.Wechat).performClick();
		assertFalse(popup.isShowing());
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("职位：Android开发实习生\n公司：北京云途网络有限公司\n" + server.baseUrl() + "/share/job/2",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * With no session, collecting is refused on the device: the toast asks the user to log in, no
	 * setjobCollect request reaches the server, and the button keeps its default label.
	 */
	@Test
	public void collectingWithoutSessionAsksToLogIn() {
		// no one logged in: the job tab sends the user to log in, but its full-time jobs still list and open
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.full_time_layout).performClick();
		SearchJobActivity search = open(SearchJobActivity.class, shadowOf(main).getNextStartedActivity());
		PullToRefreshListView found = (PullToRefreshListView) search.findViewById(R.id.listView);
		TestServer.waitUntil(() -> row(found, "市场专员") > 0);
		tap(found, "市场专员");
		JobDetailActivity detail = open(JobDetailActivity.class, next(search));
		// The count is taken before the click, so an unchanged count afterwards proves the click
		// sent nothing.
		int collects = server.requestCount("setjobCollect");
		detail.findViewById(R.id.approve).performClick();
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(collects, server.requestCount("setjobCollect"));
		assertEquals(detail.getString(R.string.jobCollect), text(detail, R.id.approve));
	}

	// ---- the screens ----

	/** Logs in; the main screen the login opens, with the job tab's list loaded. */
	private MainActivity jobTab() {
		// Logs in with the seed password; the activity this login started is the main screen.
		LoginActivity login = TestServer.login("zhangsan", "123456");
		MainActivity main = open(MainActivity.class, shadowOf(login).getNextStartedActivity());
		PullToRefreshListView jobs = (PullToRefreshListView) main.findViewById(R.id.job_fragment_recruitment_listview);
		// Waits for at least one data row so that callers can tap rows straight away.
		TestServer.waitUntil(() -> !rows(jobs).isEmpty());
		return main;
	}

	/**
	 * Opens the named job from the job tab and checks that the detail shows that position, so a
	 * wrong tap fails here rather than in a later assertion.
	 */
	private JobDetailActivity openFromTab(String position) {
		MainActivity main = jobTab();
		tap((PullToRefreshListView) main.findViewById(R.id.job_fragment_recruitment_listview), position);
		JobDetailActivity detail = open(JobDetailActivity.class, next(main));
		assertEquals(position, text(detail, R.id.positionTextView));
		return detail;
	}

	/**
	 * job_state_flag selects which applications the screen lists; an empty string lists all of
	 * them.
	 */
	private static MyJobStateActivity applications(String state) {
		return open(MyJobStateActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyJobStateActivity.class)
				.putExtra("job_state_flag", state));
	}

	private static PullToRefreshListView list(MyJobStateActivity screen) {
		return (PullToRefreshListView) screen.findViewById(R.id.job_state_list);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails early when the intent targets another screen, instead of building the wrong
		// activity.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the activity starts, once the reply it waits for has arrived. */
	private static Intent next(Activity activity) {
		// A one-element array lets the lambda keep the intent. getNextStartedActivity removes it
		// from the recorded queue, so it could not be fetched a second time after the wait.
		Intent[] next = new Intent[1];
		TestServer.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	// ---- what the user sees ----

	private static String text(Activity screen, int id) {
		// The id must belong to a TextView; any other view throws ClassCastException.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<String> tags(JobDetailActivity detail) {
		ViewGroup flow = (ViewGroup) detail.findViewById(R.id.flowLayout);
		List<String> tags = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			tags.add(((TextView) flow.getChildAt(i)).getText().toString());
		}
		return tags;
	}

	/** The visible texts of each data row, joined by spaces. */
	private static List<String> rows(PullToRefreshListView view) {
		// Data rows are the positions between the header and footer views. Each is inflated anew
		// with getView(p, null, list), so the texts come from the adapter's current data rather
		// than from what is drawn on screen.
		ListView list = view.getRefreshableView();
		List<String> rows = new ArrayList<String>();
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			StringBuilder texts = new StringBuilder();
			collect(list.getAdapter().getView(p, null, list), texts);
			rows.add(texts.toString().trim());
		}
		return rows;
	}

	/** The list position of the first row showing the text; 0 when none does. */
	private static int row(PullToRefreshListView view, String text) {
		List<String> rows = rows(view);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				// Converts the rows index to a list position by adding the header count; for
				// example, with one header the third data row (index 2) is position 3.
				return i + view.getRefreshableView().getHeaderViewsCount();
			}
		}
		// 0 doubles as "not found"; a real match never returns 0 as long as the list has a header
		// view.
		return 0;
	}

	private static View rowView(PullToRefreshListView view, String text) {
		ListView list = view.getRefreshableView();
		// The returned view is newly inflated for the matching row; callers click the buttons
		// inside it.
		return list.getAdapter().getView(row(view, text), null, list);
	}

	private static void tap(PullToRefreshListView view, String text) {
		ListView list = view.getRefreshableView();
		int position = row(view, text);
		// Sends the click with the list position and the adapter's item id, as a tap on the row
		// would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private static void collect(View view, StringBuilder texts) {
		// Views that are hidden or gone add nothing, and neither do their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Each non-empty text is followed by one space; rows trims the last one.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	// ---- what the server stored ----

	/** zhangsan's row for the job; null when there is none. */
	private static JSONObject find(JSONArray table, int jid) {
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.optJSONObject(i);
			// Only rows of uid 1 count; each array entry is read as an object.
			if (row.optInt("uid") == 1 && row.optInt("jid") == jid) {
				return row;
			}
		}
		return null;
	}

	private static boolean has(JSONArray table, int jid) {
		return find(table, jid) != null;
	}
}
