/*
 * Robolectric tests of the events tab: its filters, search, an event's detail with collect and
 * share, the collected list, and an expired login. setUp logs zhangsan in and opens the main
 * screen. It then runs the dictionary service by hand and waits until the city, theme and style
 * tables have rows. Tests act through pick, choose and tap, which click built adapter views. They
 * read results back through titles, row and text. The server's tables and request counts show what
 * was stored or asked, and asynchronous results are awaited with TestServer.waitUntil.
 */
package com.valvadex.wedoli.event;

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
import android.widget.GridView;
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
import com.valvadex.wedoli.object.DictEventStyle;
import com.valvadex.wedoli.object.DictEventTheme;
import com.valvadex.wedoli.util.GlobalVariables;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

/**
 * The events tab, its filters and search, an event's detail and the collected events. Events changed here,
 * as zhangsan (uid 1): eid 12 "广州跨境电商招聘对接会" is collected and un-collected again, eid 9
 * "深圳湾海岸户外拓展营" is collected. Only opened: eid 5 (shared).
 */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {

	/**
	 * The API server for this test; its tables hold the collects that collected checks.
	 */
	private ApiServer server;

	/**
	 * The main screen opened after login; the tab, filter and search controls are looked up on it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		server = TestServer.start();
		// The login screen starts the main screen, which open checks and builds.
		LoginActivity login = TestServer.login("zhangsan", "123456");
		main = open(MainActivity.class, shadowOf(login).getNextStartedActivity());
		// the job tab starts the dictionary service: run it as the system would, until the event filters' tables are filled
		Robolectric.buildService(SaveCommonDictService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		DbUtils db = DBHelp.getInstance(RuntimeEnvironment.getApplication());
		// Keeps waiting while any of the three tables is null or empty; only when all hold rows do
		// the filter popups have entries.
		TestServer.waitUntil(() -> {
			for (Class<?> table : new Class<?>[] { DictCity.class, DictEventTheme.class, DictEventStyle.class }) {
				List<?> rows = db.findAll(table);
				if (rows == null || rows.isEmpty()) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void eventsTabListsAllEventsThenFiltersByArea() {
		PullToRefreshListView events = eventsTab();
		// all twelve seed events fit the first page of 15
		assertEquals(12, titles(events).size());
		// A row reads title, price, area, then start and end as day(n) plus time, for example 60
		// days ahead at 09:30 to 16:30.
		assertEquals("广州跨境电商招聘对接会 ¥50.00 广东-广州 " + day(60) + " 09:30-" + day(60) + " 16:30", row(events, "广州跨境电商招聘对接会"));
		assertEquals("互联网产品经理职场沙龙 免费 北京-海淀区 " + day(3) + " 19:00-" + day(3) + " 21:00", row(events, "互联网产品经理职场沙龙"));
		// there is no second page: pulling up asks for it and the list stays as it was
		int asked = server.requestCount("getEventList");
		// Pulling up asks for the next page exactly once, counted by the server.
		events.pullUpToRefresh();
		TestServer.waitUntil(() -> !events.isRefreshing());
		assertEquals(asked + 1, server.requestCount("getEventList"));
		assertEquals(12, titles(events).size());

		// Area filters take a province on the left list and a district on the right; "不限" on the
		// right keeps the whole province.
		pick(R.id.select_event_address, "上海", "不限");
		showsRows(events, "浦东春季人才招聘会", "人工智能全天线上峰会", "徐汇设计师下午茶沙龙", "简历写作线上公开课");
		assertEquals("上海", text(main, R.id.tv_event_address));
		pick(R.id.select_event_address, "上海", "徐汇区");
		showsRows(events, "人工智能全天线上峰会", "徐汇设计师下午茶沙龙");
		assertEquals("徐汇区", text(main, R.id.tv_event_address));
		// A lone "不限" on the area filter still goes to the left list, as pick chooses for the area
		// filter.
		pick(R.id.select_event_address, "不限");
		TestServer.waitUntil(() -> titles(events).size() == 12);
		assertEquals("不限", text(main, R.id.tv_event_address));
	}

	@Test
	public void themeTimeAndPriceNarrowTheListInTurn() {
		PullToRefreshListView events = eventsTab();
		pick(R.id.selectEventThemeLayout, "行业讲座");
		// A single name on these filters is chosen in the one-list popup.
		showsRows(events, "人工智能全天线上峰会", "Java架构师线上直播讲座", "广州金融行业趋势讲座", "简历写作线上公开课");
		assertEquals("行业讲座", text(main, R.id.tv_event_theme));
		pick(R.id.selectEventTimeLayout, "最近一周");
		// Each filter narrows the list left by the previous one, so time keeps the theme and price
		// keeps both.
		showsRows(events, "人工智能全天线上峰会", "Java架构师线上直播讲座");
		assertEquals("最近一周", text(main, R.id.tv_event_time));
		pick(R.id.selectEventPriceLayout, "<50");
		showsRows(events, "Java架构师线上直播讲座");
		assertEquals("<50", text(main, R.id.tv_event_price));
	}

	@Test
	public void searchByKeywordThenByStyle() {
		eventsTab();
		main.findViewById(R.id.search_event).performClick();
		SearchEventActivity search = open(SearchEventActivity.class, shadowOf(main).getNextStartedActivity());
		PullToRefreshListView found = (PullToRefreshListView) search.findViewById(R.id.event_listview);
		// The result list stays hidden until a search is run.
		assertEquals(View.GONE, found.getVisibility());
		GridView styles = (GridView) search.findViewById(R.id.event_theme_gridview);
		assertEquals(Arrays.asList("线下活动", "线上直播", "户外拓展"), styleNames(styles));

		// an empty keyword searches for everything
		EditText box = (EditText) search.findViewById(R.id.search_event_edit);
		// The search action with an empty box returns all twelve events.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestServer.waitUntil(() -> titles(found).size() == 12);
		assertEquals(View.VISIBLE, found.getVisibility());

		box.setText("招聘");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		showsRows(found, "浦东春季人才招聘会", "海淀校园宣讲招聘专场", "广州跨境电商招聘对接会", "深圳科技园秋季招聘会");

		// a style replaces the typed keyword
		styles.performItemClick(styles.getAdapter().getView(1, null, styles), 1, 1);
		showsRows(found, "人工智能全天线上峰会", "Java架构师线上直播讲座", "简历写作线上公开课");
		// Picking a style writes its name plus "形式" into the box, replacing the typed keyword.
		assertEquals("线上直播形式", box.getText().toString());
		assertEquals(View.GONE, styles.getVisibility());

		tap(found, "Java架构师线上直播讲座");
		// The tapped row passes its event id, 2, to the screen it starts.
		assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("event_eid"));
	}

	@Test
	public void detailAndFullDescriptionThenCollectAndUncollect() {
		EventDetailActivity detail = openFromTab("广州跨境电商招聘对接会");
		assertEquals("12", detail.getIntent().getStringExtra("event_eid"));
		assertEquals("海珠区琶洲会展中心C区", text(detail, R.id.event_address));
		String date = LocalDate.now().plusDays(60).toString();
		// The detail shows ISO dates joined by an em dash, unlike the list's month-day form.
		assertEquals(date + " 09:30—" + date + " 16:30", text(detail, R.id.event_time));
		assertEquals("微做力官方", text(detail, R.id.event_pubuname));
		// The join count is shown with a space and "人" after it.
		assertEquals("90 人", text(detail, R.id.event_joinnum));
		assertEquals("¥50.00", text(detail, R.id.event_price));
		assertEquals("[电商, 招聘]", tags(detail).toString());
		// the description is rendered off the main thread (its pictures are downloaded there)
		TestServer.waitUntil(() -> text(detail, R.id.event_instruction).trim().equals("跨境电商企业与求职者一对一对接，门票含午餐和资料包。"));
		assertTrue(text(detail, R.id.event_apply_rest_time).startsWith("离报名结束剩余："));

		detail.findViewById(R.id.tv_more_instruction).performClick();
		EventMoreInstructionActivity more = open(EventMoreInstructionActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("广州跨境电商招聘对接会", text(more, R.id.tv_event_title));
		TestServer.waitUntil(() -> text(more, R.id.event_instruction).trim().equals("跨境电商企业与求职者一对一对接，门票含午餐和资料包。"));

		assertEquals("收藏", text(detail, R.id.event_follow));
		detail.findViewById(R.id.event_follow).performClick();
		TestServer.waitUntil(() -> text(detail, R.id.event_follow).equals("已收藏"));
		// Each tap flips the label only after the server replies, and the collects table follows.
		assertTrue(collected(12));
		detail.findViewById(R.id.event_follow).performClick();
		TestServer.waitUntil(() -> text(detail, R.id.event_follow).equals("收藏"));
		assertFalse(collected(12));

		// a screen that reloads on resume and is then closed leaves no countdown running
		ActivityController<EventDetailActivity> reopened = Robolectric.buildActivity(EventDetailActivity.class, detail.getIntent()).setup();
		TextView title = (TextView) reopened.get().findViewById(R.id.event_title);
		TestServer.waitUntil(() -> title.getText().toString().equals("广州跨境电商招聘对接会"));
		// Clearing the title makes the reload on resume visible when it fills it again.
		title.setText("");
		reopened.pause().resume();
		TestServer.waitUntil(() -> title.getText().toString().equals("广州跨境电商招聘对接会"));
		reopened.pause().stop().destroy();
		String rest = text(reopened.get(), R.id.event_apply_rest_time);
		// Runs main-looper work due in the next three seconds; any countdown still ticking each
		// second would change the text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(rest, text(reopened.get(), R.id.event_apply_rest_time));
	}

	@Test
	public void collectedEventIsListedInMyEventsAndOpensItsDetail() {
		EventDetailActivity detail = openFromTab("深圳湾海岸户外拓展营");
		detail.findViewById(R.id.event_follow).performClick();
		TestServer.waitUntil(() -> text(detail, R.id.event_follow).equals("已收藏"));

		// "my events", as the "me" tab opens it: the collected tab
		MyEventActivity mine = open(MyEventActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyEventActivity.class));
		mine.findViewById(R.id.tv_my_collect_event).performClick();
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.my_collect_event_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		TestServer.waitUntil(() -> titles(list).contains("深圳湾海岸户外拓展营"));
		// This event spans days 40 to 42, so its start and end show different dates.
		assertEquals("深圳湾海岸户外拓展营 ¥680.00 广东-深圳 " + day(40) + " 08:00-" + day(42) + " 18:00", row(list, "深圳湾海岸户外拓展营"));

		tap(list, "深圳湾海岸户外拓展营");
		// Tapping the collected row opens the detail for eid 9, which shows it as collected.
		EventDetailActivity again = open(EventDetailActivity.class, shadowOf(mine).getNextStartedActivity());
		assertEquals("9", again.getIntent().getStringExtra("event_eid"));
		TestServer.waitUntil(() -> text(again, R.id.event_follow).equals("已收藏"));
	}

	@Test
	public void shareEventToWechat() {
		EventDetailActivity detail = openFromTab("广州金融行业趋势讲座");
		detail.findViewById(R.id.event_share).performClick();
		// The share popup is the latest window the application shadow recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.Wechat).performClick();
		// Choosing Wechat dismisses the popup before the chooser starts.
		assertFalse(popup.isShowing());
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose text joins the invitation, the title and the
		// event link.
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("一起去参加活动吧！: 广州金融行业趋势讲座\nhttp://www.eventhub.example/event/5", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void expiredLoginOnEventsTabLeadsToLoginScreen() {
		// An expired token makes the event list request fail.
		GlobalVariables.access_token = "expired";
		main.findViewById(R.id.tab_event).performClick();
		Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the started intent in the array for the checks
		// after the wait.
		TestServer.waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		// Nothing is listed when the load fails.
		assertEquals(0, titles((PullToRefreshListView) main.findViewById(R.id.event_list)).size());
	}

	// ---- the screens ----

	/** Taps the events tab and waits for its list. */
	private PullToRefreshListView eventsTab() {
		main.findViewById(R.id.tab_event).performClick();
		// Lets the tab switch run before the list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView events = (PullToRefreshListView) main.findViewById(R.id.event_list);
		// The first rows mark the tab as loaded.
		TestServer.waitUntil(() -> !titles(events).isEmpty());
		return events;
	}

	private EventDetailActivity openFromTab(String title) {
		tap(eventsTab(), title);
		EventDetailActivity detail = open(EventDetailActivity.class, shadowOf(main).getNextStartedActivity());
		// The title arriving marks the detail as loaded.
		TestServer.waitUntil(() -> text(detail, R.id.event_title).equals(title));
		return detail;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens a filter of the tab and taps the named rows in its popup (left list, then right list). */
	private void pick(int filter, String... names) {
		main.findViewById(filter).performClick();
		// Runs work posted within 200 ms, so the popup is showing before it is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		// Only a single name on a filter other than area goes to list_one; otherwise, for example
		// area or any two names, the left list of the two-list popup is used.
		ListView first = (ListView) content.findViewById(names.length == 1 && filter != R.id.select_event_address ? R.id.list_one : R.id.list_two_left);
		choose(first, names[0]);
		if (names.length > 1) {
			choose((ListView) content.findViewById(R.id.list_two_right), names[1]);
		}
		// Choosing the final entry closes the popup.
		assertFalse(popup.isShowing());
	}

	private static void choose(ListView list, String name) {
		int position = names(list).indexOf(name);
		// The failure message lists the popup's entries when the name is absent.
		assertTrue(name + " in " + names(list), position >= 0);
		// Each entry's position doubles as its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			// Each row view is built afresh from the adapter to read its label.
			names.add(((TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.select_text)).getText().toString());
		}
		return names;
	}

	private static void tap(PullToRefreshListView view, String title) {
		ListView list = view.getRefreshableView();
		// Header rows come before the data rows, so a title's index is shifted past them.
		int position = list.getHeaderViewsCount() + titles(view).indexOf(title);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	// ---- what the user sees ----

	/** Waits until the list shows these event titles, in this order. */
	private static void showsRows(PullToRefreshListView list, String... titles) {
		List<String> expected = Arrays.asList(titles);
		try {
			// If the wait gives up with an AssertionError, assertEquals reports the expected and
			// actual lists instead.
			TestServer.waitUntil(() -> titles(list).equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, titles(list));
		}
	}

	/** The title of each event row. */
	private static List<String> titles(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		List<String> titles = new ArrayList<String>();
		// Only rows between the headers and the footers are events.
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			titles.add(((TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.event_title)).getText().toString());
		}
		return titles;
	}

	/** The visible texts of the event's row, joined by spaces. */
	private static String row(PullToRefreshListView view, String title) {
		ListView list = view.getRefreshableView();
		StringBuilder texts = new StringBuilder();
		// The row view is built for the title's position, past the headers, and its texts are
		// gathered.
		collect(list.getAdapter().getView(list.getHeaderViewsCount() + titles(view).indexOf(title), null, list), texts);
		return texts.toString().trim();
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is GONE or INVISIBLE is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add nothing, so hidden prices or times leave no gap; the trailing space is
		// trimmed by row.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static List<String> styleNames(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			names.add(((TextView) grid.getAdapter().getView(p, null, grid).findViewById(R.id.tv_event_theme)).getText().toString());
		}
		return names;
	}

	private static List<String> tags(EventDetailActivity detail) {
		ViewGroup flow = (ViewGroup) detail.findViewById(R.id.flowLayout);
		List<String> tags = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			tags.add(((TextView) flow.getChildAt(i).findViewById(R.id.tag_name)).getText().toString());
		}
		return tags;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A date n days from today as the lists show it. */
	private static String day(int n) {
		// Two-digit month and day, e.g. 03月05日, matching the lists' format.
		return LocalDate.now().plusDays(n).format(DateTimeFormatter.ofPattern("MM月dd日"));
	}

	// ---- what the server stored ----

	/** Whether zhangsan's collects hold the event. */
	private boolean collected(int eid) {
		JSONArray table = server.table("eventcollects");
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.optJSONObject(i);
			// uid 1 is zhangsan, so only his collects count.
			if (row.optInt("uid") == 1 && row.optInt("eid") == eid) {
				return true;
			}
		}
		return false;
	}
}
