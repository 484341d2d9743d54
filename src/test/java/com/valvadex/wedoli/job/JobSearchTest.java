/*
 * Exercises the job search screens against the test server. setUp logs in, builds the main screen
 * and runs the dictionary service by hand. It waits until the local database holds rows in all
 * five dictionary tables and the job tab shows its first 15 rows. Each test then taps a job-tab
 * entry, builds SearchJobActivity from the intent that entry sent, and drives keyword, history and
 * filter popups. It checks the job titles shown with showsRows. Popups appear after delayed
 * messages, so popup() advances the main looper before reading the latest window, and pick() and
 * tap() choose rows by their visible text.
 */
package com.valvadex.wedoli.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MainActivity;
import com.valvadex.wedoli.SaveCommonDictService;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.object.DictCity;
import com.valvadex.wedoli.object.DictIndustry;
import com.valvadex.wedoli.object.DictPositionCate;
import com.valvadex.wedoli.object.DictSalary;
import com.valvadex.wedoli.object.DictWorkYear;
import com.valvadex.wedoli.util.GlobalVariables;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobSearchTest {

	/**
	 * Built once per test; open() taps its entries and reads the intents it starts.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		TestServer.start();
		LoginActivity login = TestServer.login("zhangsan", "123456");
		// Built from the intent the login started, so it runs with the new session.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// the job tab starts the dictionary service: run it as the system would, until the search's tables are filled
		Robolectric.buildService(SaveCommonDictService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		// A null or empty result for any table counts as not ready, so all five tables must hold
		// rows before the wait ends.
		DbUtils db = DBHelp.getInstance(RuntimeEnvironment.getApplication());
		Class<?>[] tables = { DictIndustry.class, DictCity.class, DictWorkYear.class, DictSalary.class, DictPositionCate.class };
		TestServer.waitUntil(() -> {
			for (Class<?> table : tables) {
				List<?> rows = db.findAll(table);
				if (rows == null || rows.isEmpty()) {
					return false;
				}
			}
			return true;
		});
		ListView tabList = ((PullToRefreshListView) main.findViewById(R.id.job_fragment_recruitment_listview)).getRefreshableView();
		// Reaching 15 rows marks the tab's first page as loaded, so every test starts from a
		// settled main screen.
		TestServer.waitUntil(() -> positions(tabList).size() == 15);
	}

	@Test
	public void searchByKeywordThenAgainFromHistory() {
		// The controller is kept so the first screen's lifecycle can be ended before the second
		// search.
		ActivityController<SearchJobActivity> first = open(R.id.job_search_image);
		SearchJobActivity search = first.get();
		// the industry picker opens by itself; the user closes it and types a keyword instead
		PopupWindow industries = popup();
		industries.dismiss();
		EditText box = (EditText) search.findViewById(R.id.searchJobEditText);
		// An empty keyword gives a toast, and the result list stays hidden.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.listView).getVisibility());

		box.setText("产品");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		showsRows(search, "产品经理", "课程产品经理", "市场专员");
		box.setText("设计");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The second search replaces the list with the matches for the new keyword.
		showsRows(search, "产品经理", "Java开发工程师", "UI设计师", "课程产品经理", "视觉设计实习生");
		search.findViewById(R.id.cancelTextView).performClick();
		assertTrue(search.isFinishing());
		// Ends the first screen's lifecycle before another one is opened.
		first.pause().stop().destroy();

		// the next search offers the two recent keywords; tapping one puts it back in the box
		SearchJobActivity again = open(R.id.all_layout).get();
		popup().dismiss();
		ListView history = (ListView) again.findViewById(R.id.search_history_list);
		// Both keywords are listed, in the order they were searched.
		assertEquals(Arrays.asList("产品", "设计"), texts(history));
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		EditText againBox = (EditText) again.findViewById(R.id.searchJobEditText);
		assertEquals("产品", againBox.getText().toString());
		// The editor action runs the search again with the keyword taken from the history.
		againBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		showsRows(again, "产品经理", "课程产品经理", "市场专员");
	}

	@Test
	public void fullTimeAndInternshipListsFilteredByAreaSalaryAndWorkYears() {
		SearchJobActivity fullTime = open(R.id.full_time_layout).get();
		// The full-time entry opens the same screen with its own title and every full-time job
		// listed.
		assertEquals("职位", text(fullTime, R.id.titleTextView));
		showsRows(fullTime, "产品经理", "Java开发工程师", "数据分析师", "UI设计师", "课程产品经理", "技术架构师", "市场专员",
				"客户运营专员", "测试工程师", "理财顾问", "证券研究助理");

		// A two-level pick: the province on the left, then the city on the right.
		pick(fullTime, R.id.addressLayout, "广东", "深圳");
		showsRows(fullTime, "数据分析师", "证券研究助理");
		assertEquals("深圳", text(fullTime, R.id.addressTextView));
		// another province as a whole replaces the city
		pick(fullTime, R.id.addressLayout, "北京", "不限");
		// Only that province's jobs remain, and the label shows the province, since no city was
		// chosen.
		showsRows(fullTime, "Java开发工程师", "课程产品经理", "技术架构师", "测试工程师");
		assertEquals("北京", text(fullTime, R.id.addressTextView));

		// Filters stack: salary narrows the area's list, then work years narrows it to one job.
		pick(fullTime, R.id.salaryLayout, "15000以上");
		showsRows(fullTime, "Java开发工程师", "技术架构师");
		assertEquals("15000以上", text(fullTime, R.id.salaryTextView));
		pick(fullTime, R.id.expLayout, "3-5年");
		showsRows(fullTime, "Java开发工程师");
		assertEquals("3-5年", text(fullTime, R.id.expTextView));
		assertEquals(View.VISIBLE, fullTime.findViewById(R.id.alreadyChooseLayout).getVisibility());
		// The summary lists area, work years, then salary, each followed by a semicolon, whatever
		// order they were picked in.
		assertEquals("北京;3-5年;15000以上;", text(fullTime, R.id.alreadyChooseTextView));

		SearchJobActivity internship = open(R.id.internship_layout).get();
		// A screen opened from the internship entry lists the internships.
		showsRows(internship, "Android开发实习生", "新媒体运营实习生", "视觉设计实习生", "市场推广实习生", "教研助理实习生");
	}

	@Test
	public void industryInTwoLevelsThenPositionCategory() {
		SearchJobActivity search = open(R.id.all_layout).get();
		// Opened from the all entry, the screen shows the industry picker by itself.
		PopupWindow industries = popup();
		ListView first = (ListView) industries.getContentView().findViewById(R.id.list_two_left);
		assertEquals(Arrays.asList("互联网/IT", "金融", "教育"), texts(first));
		tap(first, "金融");
		ListView second = (ListView) industries.getContentView().findViewById(R.id.list_two_right);
		assertEquals(Arrays.asList("银行", "证券"), texts(second));
		tap(second, "证券");
		// Choosing a second-level industry closes the popup and filters the list.
		assertFalse(industries.isShowing());
		showsRows(search, "产品经理", "数据分析师", "市场推广实习生", "证券研究助理");
		// The summary keeps a space after the industry entry.
		assertEquals("证券; ", text(search, R.id.alreadyChooseTextView));

		pick(search, R.id.typeLayout, "市场");
		showsRows(search, "市场推广实习生", "证券研究助理");
		// A later category pick replaces the earlier one: the list becomes the one job in this
		// category, and the summary shows only the newest category.
		pick(search, R.id.typeLayout, "技术");
		showsRows(search, "数据分析师");
		assertEquals("技术", text(search, R.id.typeTextView));
		assertEquals("证券; 技术;", text(search, R.id.alreadyChooseTextView));
	}

	/** The older search screen, which nothing opens: its keyword, industry labels and work years reach the search. */
	@Test
	public void olderSearchScreenSendsKeywordLabelsAndWorkYears() {
		// Built directly, with no intent.
		JobChoiceActivity choice = Robolectric.buildActivity(JobChoiceActivity.class).setup().get();
		ViewGroup labels = (ViewGroup) choice.findViewById(R.id.flowLayout);
		// Taps the label whose text matches before the search runs.
		for (int i = 0; i < labels.getChildCount(); i++) {
			if (((TextView) labels.getChildAt(i)).getText().toString().equals("计算机软件")) {
				labels.getChildAt(i).performClick();
			}
		}
		EditText box = (EditText) choice.findViewById(R.id.searchJobEditText);
		box.setText("工程师");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		showsRows(choice, "Java开发工程师", "测试工程师");
		pick(choice, R.id.expLayout, "1-3年");
		// The next search combines the keyword, the label and the work years just picked.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		showsRows(choice, "测试工程师");
	}

	@Test
	public void expiredLoginLeadsToLoginScreen() {
		// The bad token makes the internship list request fail.
		GlobalVariables.access_token = "expired";
		SearchJobActivity internship = open(R.id.internship_layout).get();
		// A one-slot array lets the lambda keep the intent it finds.
		Intent[] next = new Intent[1];
		TestServer.waitUntil(() -> (next[0] = shadowOf(internship).getNextStartedActivity()) != null);
		// The started screen must be login, and no job rows are shown.
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(0, positions(list(internship)).size());
	}

	// ---- what the user does and sees ----

	/** Taps an entry of the job tab and opens the search screen with the intent it sends. */
	private ActivityController<SearchJobActivity> open(int entry) {
		main.findViewById(entry).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchJobActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs the whole start lifecycle; the controller is returned so callers can end it
		// later.
		return Robolectric.buildActivity(SearchJobActivity.class, intent).setup();
	}

	/** The popup shown last, once the main looper has run its delayed messages. */
	private static PopupWindow popup() {
		// Runs main-looper messages due within 200 ms, so a popup posted with a delay is showing
		// before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails if the latest popup has already been closed.
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Opens a filter tab and taps the named rows in its popup (left list, then right list). */
	private static void pick(Activity screen, int tab, String... names) {
		screen.findViewById(tab).performClick();
		PopupWindow popup = popup();
		View content = popup.getContentView();
		// One name means the single-list popup; two names mean the left, then the right list of
		// the two-level popup.
		if (names.length == 1) {
			tap((ListView) content.findViewById(R.id.list_one), names[0]);
		} else {
			tap((ListView) content.findViewById(R.id.list_two_left), names[0]);
			tap((ListView) content.findViewById(R.id.list_two_right), names[1]);
		}
		// Every pick must close its popup.
		assertFalse(popup.isShowing());
	}

	private static void tap(ListView list, String name) {
		// The row is found by its visible text, and its position is also passed as the row id.
		int position = texts(list).indexOf(name);
		assertTrue(name + " in " + texts(list), position >= 0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			// A row is either a bare TextView or a layout holding select_text.
			texts.add((row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.select_text)).getText().toString());
		}
		return texts;
	}

	/** Waits until the result list shows these job titles, in this order. */
	private static void showsRows(Activity screen, String... titles) {
		List<String> expected = Arrays.asList(titles);
		ListView list = list(screen);
		// If the wait times out, the assert below fails with the expected and actual lists instead
		// of a bare timeout.
		try {
			TestServer.waitUntil(() -> positions(list).equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, positions(list));
		}
		// The result list must also be visible, which it is not before a first search.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.listView).getVisibility());
	}

	private static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
	}

	/** The job title of each job row. */
	private static List<String> positions(ListView list) {
		List<String> positions = new ArrayList<String>();
		// Header and footer rows are skipped, so only job rows are read.
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			positions.add(((TextView) row.findViewById(R.id.positionTextView)).getText().toString());
		}
		return positions;
	}

	private static String text(SearchJobActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
