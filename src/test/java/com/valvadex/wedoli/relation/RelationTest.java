/*
 * Robolectric tests of the follow and fan lists and the people search, run against an ApiServer
 * that setUp starts before every test. Each test logs in first, builds the screens with
 * Robolectric and clicks their views. It then polls with waitUntil until the asynchronous
 * responses reach the list adapters. Results are checked twice: row() and text() read what the
 * adapters render, and stored() reads the rows the server's tables hold.
 */
package com.valvadex.wedoli.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.archives.ArchivesActivity;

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
 * My follows and fans, and the people search with its friend actions. Relations used: wangwu (uid 3)
 * follows zhangsan and is followed by lisi; he asks zhaoliu (uid 4) to be friends; zhaoliu and zhangsan
 * are friends until she removes him.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationTest {

	/**
	 * Replaced before every test; stored() and requestCount read from this instance.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
	}

	@Test
	public void myFollowsAndFans() throws Exception {
		logIn("wangwu");
		MyRelationActivity mine = Robolectric.buildActivity(MyRelationActivity.class).setup().get();
		ListView follows = list(mine, R.id.my_attention_list);
		// The follow list fills asynchronously, so comparing at once could see an empty list.
		TestServer.waitUntil(() -> !names(follows).isEmpty());
		assertEquals(Arrays.asList("张三"), names(follows));

		// The fans tab hides the follow list and shows the fan list in its place.
		mine.findViewById(R.id.tv_my_fans).performClick();
		assertEquals(View.GONE, mine.findViewById(R.id.my_attention_list).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.my_fans_list).getVisibility());
		ListView fans = list(mine, R.id.my_fans_list);
		TestServer.waitUntil(() -> names(fans).contains("李四"));

		// a row opens the person's archive
		row(fans, "李四").performClick();
		// The click started an activity, so the next started intent is the archive screen; touid
		// arrives as the string "2", not a number.
		Intent archive = shadowOf(mine).getNextStartedActivity();
		assertEquals(ArchivesActivity.class.getName(), archive.getComponent().getClassName());
		assertEquals("other", archive.getStringExtra("flag"));
		assertEquals("2", archive.getStringExtra("touid"));
	}

	@Test
	public void searchPeopleAndSendAFriendRequest() throws Exception {
		logIn("wangwu");
		RelationSearchActivity search = search("赵六");
		ListView people = list(search, R.id.person_list);
		assertEquals("加好友", text(row(people, "赵六"), R.id.person_action));

		// Taken before the click so the wait below can require a new getRelation call, showing
		// that the results were reloaded after the request.
		int searches = server.requestCount("getRelation");
		row(people, "赵六").findViewById(R.id.person_action).performClick();
		TestServer.waitUntil(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast())
				&& server.requestCount("getRelation") > searches && row(people, "赵六") != null);
		// The request is stored with state 0.
		assertEquals(0, stored("friendrequests", "uid", 3, "fuid", 4).getInt("state"));
		// a request is no friendship until zhaoliu approves it
		assertEquals("加好友", text(row(people, "赵六"), R.id.person_action));
		// Sending a request adds no follows row from uid 3 to uid 4.
		assertNull(stored("follows", "uid", 3, "fuid", 4));
	}

	@Test
	public void removeAFriendFromTheSearchResults() throws Exception {
		logIn("zhaoliu");
		RelationSearchActivity search = search("张三");
		ListView people = list(search, R.id.person_list);
		assertEquals("解除好友", text(row(people, "张三"), R.id.person_action));

		row(people, "张三").findViewById(R.id.person_action).performClick();
		// The wait also needs the row to be rendered again with "加好友", because the toast alone can
		// come before the list reloads.
		TestServer.waitUntil(() -> "已解除好友".equals(ShadowToast.getTextOfLatestToast())
				&& row(people, "张三") != null && text(row(people, "张三"), R.id.person_action).equals("加好友"));
		// Both directions of the follow between uid 4 and uid 1 are gone.
		assertNull(stored("follows", "uid", 4, "fuid", 1));
		assertNull(stored("follows", "uid", 1, "fuid", 4));
	}

	// ---- the screens ----

	/** Logs in with the password the server holds now; the main screen the login opens is taken off. */
	private void logIn(String loginName) throws Exception {
		// The password is read from the server's users table at login time; a null key2 makes
		// stored() match on loginname alone.
		LoginActivity login = TestServer.login(loginName, stored("users", "loginname", loginName, null, null).getString("password"));
		// Consumes the main-screen intent, so a later getNextStartedActivity returns the screen
		// this test opened.
		shadowOf(login).getNextStartedActivity();
	}

	/** The people search from my relations' search entry, with the results for the keywords. */
	private static RelationSearchActivity search(String keywords) {
		MyRelationActivity mine = Robolectric.buildActivity(MyRelationActivity.class).setup().get();
		// The search entry only starts RelationSearchActivity; its intent is then used to build
		// that screen.
		mine.findViewById(R.id.relation_search).performClick();
		Intent intent = shadowOf(mine).getNextStartedActivity();
		assertEquals(RelationSearchActivity.class.getName(), intent.getComponent().getClassName());
		RelationSearchActivity search = Robolectric.buildActivity(RelationSearchActivity.class, intent).setup().get();
		EditText box = (EditText) search.findViewById(R.id.search_relation_edit);
		box.setText(keywords);
		// Runs the search the same way the keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView people = list(search, R.id.person_list);
		// Returns only once a row with exactly the keyword as its name is shown.
		TestServer.waitUntil(() -> row(people, keywords) != null);
		return search;
	}

	private static ListView list(Activity screen, int id) {
		// PullToRefreshListView wraps the real ListView, which holds the adapter and the header
		// views.
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	// ---- what the user sees ----

	/** The first data row showing the name (the seed user before any registered later); null when none does. */
	private static View row(ListView list, String name) {
		// Starts after the header views; each row is inflated fresh from the adapter with a null
		// convertView.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.person_name).equals(name)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Names in display order, headers skipped.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.person_name));
		}
		return names;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	// ---- what the server stored ----

	/** The first row of the server's table with the given values, or null. */
	private JSONObject stored(String table, String key, Object value, String key2, Object value2) {
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// Values are compared as strings, so stored("follows", "uid", 3, "fuid", 4) matches a
			// row whose uid is "3" and fuid is "4".
			if (row.optString(key).equals(String.valueOf(value))
					&& (key2 == null || row.optString(key2).equals(String.valueOf(value2)))) {
				return row;
			}
		}
		return null;
	}
}
