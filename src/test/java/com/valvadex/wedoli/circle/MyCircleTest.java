/*
 * Checks the three lists of the my-circles screen: joined circles with quitting (as zhaoliu), and
 * created circles with their review status and followed topics with unfollowing (as zhangsan).
 * Each test logs in, builds MyCircleActivity and switches lists by tapping their labels. It then
 * waits for the pull-to-refresh list to load from the test server, acts on a row, and checks both
 * the list and the server's tables. The row helpers skip the header views the pull-to-refresh list
 * carries.
 */
package com.valvadex.wedoli.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.TestServer;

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
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * My circles: the circles I joined (zhaoliu quits circle 3), the ones I created with their review
 * (zhangsan's circles 5 and 3) and the topics I follow (zhangsan unfollows topic 6).
 */
@RunWith(RobolectricTestRunner.class)
public class MyCircleTest {

	private ApiServer server;

	@Before
	public void setUp() {
		// No login here; each test logs in as the user it needs.
		server = TestServer.start();
	}

	@Test
	public void quitAJoinedCircle() throws Exception {
		logIn("zhaoliu");
		MyCircleActivity mine = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
		ListView joined = list(mine, R.id.my_join_circle_list);
		TestServer.waitUntil(() -> row(joined, R.id.circle_name, "北京跑步俱乐部") != null);
		View run = row(joined, R.id.circle_name, "北京跑步俱乐部");
		// The counts on the row must equal the numbers of rows the server holds for circle 3.
		assertEquals(String.valueOf(count("circlemembers", "cid", 3)), text(run, R.id.circle_person_num));
		assertEquals(String.valueOf(count("circletopics", "cid", 3)), text(run, R.id.circle_topic_num));
		assertEquals("退出圈子", text(run, R.id.circle_want_in));

		run.findViewById(R.id.circle_want_in).performClick();
		// Waits for both conditions, since the toast may appear before the list drops the row.
		TestServer.waitUntil(() -> "已退出圈子".equals(ShadowToast.getTextOfLatestToast()) && row(joined, R.id.circle_name, "北京跑步俱乐部") == null);
		assertNull(stored("circlemembers", "cid", 3, "uid", 4));
	}

	@Test
	public void createdCirclesShowTheirReview() throws Exception {
		logIn("zhangsan");
		MyCircleActivity mine = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
		// Tapping a label swaps which list is visible; the checks below confirm that only the
		// created list shows.
		mine.findViewById(R.id.tv_my_create_circle).performClick();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.my_create_circle_list).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.my_join_circle_list).getVisibility());
		ListView created = list(mine, R.id.my_create_circle_list);
		// The wait is on one row only, and the check on the second row right after relies on both
		// arriving in the same load.
		TestServer.waitUntil(() -> row(created, R.id.circle_name, "北京跑步俱乐部") != null);
		assertEquals("等待审核", text(row(created, R.id.circle_name, "Kotlin学习小组"), R.id.circle_want_in));
		assertEquals("审核通过", text(row(created, R.id.circle_name, "北京跑步俱乐部"), R.id.circle_want_in));

		// only a passed circle has a home
		tap(created, "Kotlin学习小组");
		// A circle still waiting for review opens nothing, so no Intent was started.
		assertNull(shadowOf(mine).getNextStartedActivity());
		tap(created, "北京跑步俱乐部");
		Intent home = shadowOf(mine).getNextStartedActivity();
		assertEquals(CircleMainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("3", home.getStringExtra("circle_cid"));
	}

	@Test
	public void unfollowATopic() throws Exception {
		logIn("zhangsan");
		MyCircleActivity mine = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
		mine.findViewById(R.id.tv_my_follow_topic).performClick();
		ListView topics = list(mine, R.id.my_follow_topic_list);
		// Waits on the size so that the order check reads a fully loaded list.
		TestServer.waitUntil(() -> titles(topics).size() == 3);
		// newest follow first
		assertEquals(Arrays.asList("移动端设计规范分享", "产品经理需要懂技术吗？", "十月校友聚会报名"), titles(topics));
		View reunion = row(topics, R.id.topic_title, "十月校友聚会报名");
		assertEquals(stored("circles", "cid", 4, null, null).getString("name"), text(reunion, R.id.topic_circle_name));

		// the delete the row shows when swiped
		reunion.findViewById(R.id.delButton).performClick();
		TestServer.waitUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("移动端设计规范分享", "产品经理需要懂技术吗？"), titles(topics));
		// The follow row for topic 6 and uid 1 must be gone from the server.
		assertNull(stored("topicfollows", "tid", 6, "uid", 1));
	}

	// ---- the screens ----

	/** Logs in with the password the server holds now; the main screen the login opens is taken off. */
	private void logIn(String loginName) throws Exception {
		LoginActivity login = TestServer.login(loginName, stored("users", "loginname", loginName, null, null).getString("password"));
		shadowOf(login).getNextStartedActivity();
	}

	private static ListView list(MyCircleActivity screen, int id) {
		// The pull-to-refresh widget wraps a ListView; the rows and the header views live on
		// getRefreshableView().
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	// ---- what the user sees ----

	/** The first data row whose view id shows the text; null when none does. */
	private static View row(ListView list, int id, String text) {
		// Starts after the header views, which lack the row ids that text() reads and would make
		// it fail.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, id).equals(text)) {
				return row;
			}
		}
		return null;
	}

	private static void tap(ListView list, String name) {
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.circle_name).equals(name)) {
				// Passes the adapter position, headers included, as a real tap would; it does not
				// stop at the first match, so every row with that name is tapped.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
			}
		}
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			// Follows the adapter order, so the assertions on this list check the order shown on
			// screen.
			titles.add(text(list.getAdapter().getView(i, null, list), R.id.topic_title));
		}
		return titles;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	// ---- what the server stored ----

	/** The first row of the server's table with the given values (key2 null: only the first), or null. */
	private JSONObject stored(String table, String key, Object value, String key2, Object value2) {
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// Compares both sides as strings; with key2 null only the first field is tested.
			if (row.optString(key).equals(String.valueOf(value))
					&& (key2 == null || row.optString(key2).equals(String.valueOf(value2)))) {
				return row;
			}
		}
		return null;
	}

	private int count(String table, String key, Object value) {
		int n = 0;
		for (int i = 0; i < server.table(table).length(); i++) {
			// Re-reads the table on each pass and adds one for every row whose field equals the
			// value as a string.
			n += server.table(table).optJSONObject(i).optString(key).equals(String.valueOf(value)) ? 1 : 0;
		}
		return n;
	}
}
