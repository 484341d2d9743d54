/*
 * Drives the circle search, circle home and topic posting screens under Robolectric against the
 * ApiServer from setUp, then checks both the views and the rows the server stored. Every test
 * enters through search(), which logs in with the password the server currently holds, types a
 * keyword and fires the keyboard search action; openFromSearch() then clicks the single result row
 * and builds the home screen from the started intent. Server replies arrive asynchronously, so
 * each assertion on changed data first waits with TestServer.waitUntil on a visible condition. The
 * list helpers skip header and footer views, and stored() finds rows by up to two key/value pairs.
 */
package com.valvadex.wedoli.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.notifi.PrvletterNotifyDetailActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * The circle search, a circle's home and posting a topic. Circle 2 "产品设计交流" (李四's, open) is joined and
 * quit again by 张三 (search) and by 赵六 (home); 赵六 asks 李四 to be friends and writes to 王五; 张三 posts a
 * topic in circle 4 "理工校友会", where he is a member.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleHomeTest {

	/**
	 * Assigned in setUp before every test; stored() and requestCount read from it.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
	}

	@Test
	public void searchThenJoinAndQuitFromTheRow() {
		CircleSearchActivity search = search("zhangsan", "设计");
		ListView list = list(search, R.id.circle_list);
		assertEquals(Arrays.asList("产品设计交流"), texts(list, R.id.circle_name));
		// The member count starts at "2" so that the join below can be seen as a change to "3".
		assertEquals("2", texts(list, R.id.circle_person_num).get(0));
		assertEquals("加入圈子", texts(list, R.id.circle_want_in).get(0));

		// The button toggles between join and quit, and its reply is asynchronous, so the test
		// waits for the label to flip before reading the toast.
		row(list, 0).findViewById(R.id.circle_want_in).performClick();
		TestServer.waitUntil(() -> texts(list, R.id.circle_want_in).equals(Arrays.asList("退出圈子")));
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", texts(list, R.id.circle_person_num).get(0));
		// After the join the server holds a circlemembers row for circle 2 and user 1.
		assertNotNull(member(2, 1));

		// row() builds a fresh view on each call, so this second click reaches a view bound to the
		// item as it is after the join, and it quits.
		row(list, 0).findViewById(R.id.circle_want_in).performClick();
		TestServer.waitUntil(() -> texts(list, R.id.circle_want_in).equals(Arrays.asList("加入圈子")));
		assertEquals("已退出圈子", ShadowToast.getTextOfLatestToast());
		assertNull(member(2, 1));
	}

	@Test
	public void emptyKeywordListsEveryPassedCircle() {
		// the screen has no empty-keyword toast: it searches with an empty keyword, which matches every passed circle
		CircleSearchActivity search = search("zhangsan", "");
		List<String> names = texts(list(search, R.id.circle_list), R.id.circle_name);
		// Only the count and membership are checked, because the order of the four circles is not
		// asserted.
		assertEquals(4, names.size());
		assertTrue(names.toString(), names.containsAll(Arrays.asList("程序员成长圈", "产品设计交流", "北京跑步俱乐部", "理工校友会")));
		// A toast count of zero is what proves that no warning appeared for the empty keyword.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void homeShowsNoticesAndMembersThenJoinAndQuitFromOwnRow() {
		// The search row passes isjoin "false" for 赵六, who is not yet a member, and the visibility
		// checks below follow from that.
		CircleMainActivity home = openFromSearch("zhaoliu", "产品", "false");
		assertEquals("产品设计交流", text(home, R.id.circle_main_title));
		assertEquals("圈主：李四", text(home, R.id.circle_main_owner));
		assertEquals("产品经理和设计师的交流圈，分享原型、交互和视觉设计。", text(home, R.id.circle_main_introduction));
		assertEquals("2", text(home, R.id.circle_main_membnum));
		assertEquals(View.VISIBLE, home.findViewById(R.id.circle_join).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.topic_release).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.circle_manage).getVisibility());
		ListView list = list(home, R.id.circle_main_list);
		// Topics load after the circle details that openFromSearch waits for, so the rows need
		// their own wait.
		TestServer.waitUntil(() -> rows(list) > 0);
		assertEquals("移动端设计规范分享", texts(list, R.id.topic_title).get(0));

		// The tabs refill the same ListView, so the list variable stays valid across tab switches.
		home.findViewById(R.id.tab_notice).performClick();
		assertEquals(Arrays.asList("每月第一个周五交换作品集，欢迎参加。"), texts(list, R.id.circle_introduction_text));

		home.findViewById(R.id.circle_join).performClick();
		TestServer.waitUntil(() -> text(home, R.id.circle_main_membnum).equals("3"));
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.findViewById(R.id.circle_join).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.topic_release).getVisibility());

		home.findViewById(R.id.tab_member).performClick();
		// The member tab reloads from the server, and 赵六's join makes three rows.
		TestServer.waitUntil(() -> rows(list) == 3);
		assertEquals(Arrays.asList("李四", "王五", "赵六"), texts(list, R.id.circle_person_name));
		assertEquals(Arrays.asList("(圈主)", "(成员)", "(成员)"), texts(list, R.id.circle_person_type));
		// other members' labels follow friendships that other tests change; my own row offers to quit
		assertEquals("退出圈子", texts(list, R.id.circle_state).get(2));

		// Row 2 is 赵六's own row, the last of the three, and its state button quits the circle.
		row(list, 2).findViewById(R.id.circle_state).performClick();
		// Both the row removal and the header count have to settle before the remaining rows are
		// compared.
		TestServer.waitUntil(() -> rows(list) == 2 && text(home, R.id.circle_main_membnum).equals("2"));
		assertEquals("已退出圈子", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("李四", "王五"), texts(list, R.id.circle_person_name));
		assertEquals(View.VISIBLE, home.findViewById(R.id.circle_join).getVisibility());
		// User 4 is the one who just quit, so no membership row for circle 2 remains.
		assertNull(member(2, 4));
	}

	@Test
	public void friendRequestAndPrivateLetterToMembers() {
		CircleMainActivity home = openFromSearch("zhaoliu", "产品", "false");
		home.findViewById(R.id.tab_member).performClick();
		ListView list = list(home, R.id.circle_main_list);
		TestServer.waitUntil(() -> rows(list) == 2);

		// Row 0 is 李四; clicking its state opens a dialog whose action sends a friend request.
		row(list, 0).findViewById(R.id.circle_state).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("加好友", ((TextView) dialog.findViewById(R.id.relation_tv)).getText().toString());
		dialog.findViewById(R.id.relation_act).performClick();
		TestServer.waitUntil(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject request = stored("friendrequests", "uid", 4, "fuid", 2);
		// The request is stored from user 4 to user 2 with state 0.
		assertEquals(0, request.optInt("state"));

		// Row 1 is 王五; the dialog's private letter button starts the letter screen with touid "3".
		row(list, 1).findViewById(R.id.circle_state).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.private_letter).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("3", intent.getStringExtra("touid"));
		PrvletterNotifyDetailActivity letters = open(PrvletterNotifyDetailActivity.class, intent);
		// no letters between them yet: once the empty thread is answered, the screen writes to touid
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog is captured before the wait so that its closing marks the empty
		// thread as answered.
		TestServer.waitUntil(() -> !loading.isShowing());
		String content = "王五你好，想了解一下贵公司的设计岗位。";
		((EditText) letters.findViewById(R.id.prv_letter_edit)).setText(content);
		letters.findViewById(R.id.send).performClick();
		// stored() returns null until the letter arrives, which makes it usable as the wait
		// condition.
		TestServer.waitUntil(() -> stored("privateletters", "uid", 4, "touid", 3) != null);
		assertEquals(content, stored("privateletters", "uid", 4, "touid", 3).optString("content"));
	}

	@Test
	public void postTopicWithPicturesThenOpenIt() throws Exception {
		// 张三 is a member of circle 4, so the row passes isjoin "true" and the release button
		// shows.
		CircleMainActivity home = openFromSearch("zhangsan", "校友", "true");
		assertEquals(View.VISIBLE, home.findViewById(R.id.topic_release).getVisibility());
		home.findViewById(R.id.topic_release).performClick();
		IntentForResult toRelease = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("4", toRelease.intent.getStringExtra("circle_cid"));
		TopicReleaseActivity release = open(TopicReleaseActivity.class, toRelease.intent);

		// nothing typed: the screen asks for a title and sends nothing
		int posts = server.requestCount("addCircleTopic");
		release.findViewById(R.id.topic_send).performClick();
		assertEquals(release.getString(R.string.topic_title_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(posts, server.requestCount("addCircleTopic"));

		// two pictures from the gallery through the grid's add cell
		GridView grid = (GridView) release.findViewById(R.id.gridview);
		// After i pictures the add cell sits at position i, so clicking position i opens the
		// gallery each time; two pictures plus the add cell give the count of 3 checked below.
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			IntentForResult toGallery = shadowOf(release).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
			// Each pass uses a different URI (…400, then …401) and registers PNG bytes for it, so
			// the screen can read the picked picture through its ContentResolver.
			Uri picture = Uri.parse("content://media/external/images/media/40" + i);
			shadowOf(release.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png()));
			// Delivers the picked URI as the gallery's result for the intent the screen started.
			shadowOf(release).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
		}
		assertEquals(3, grid.getAdapter().getCount());

		String title = "校友内推：设计岗位";
		((EditText) release.findViewById(R.id.topic_title_edit)).setText(title);
		((EditText) release.findViewById(R.id.topic_content_edit)).setText("我们团队在招交互设计师，欢迎校友投递简历。");
		release.findViewById(R.id.topic_send).performClick();
		TestServer.waitUntil(() -> release.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject topic = stored("circletopics", "title", title, "cid", 4);
		assertEquals(2, topic.getJSONArray("images").length());

		// the circle's topics show it first, with its two thumbnails
		shadowOf(home).receiveResult(toRelease.intent, shadowOf(release).getResultCode(), null);
		ListView list = list(home, R.id.circle_main_list);
		TestServer.waitUntil(() -> rows(list) > 0 && texts(list, R.id.topic_title).get(0).equals(title));
		View row = row(list, 0);
		assertEquals("张三", text(row, R.id.topic_username));
		// With two pictures, the second thumbnail shows and the third is kept INVISIBLE rather
		// than GONE.
		assertEquals(View.VISIBLE, row.findViewById(R.id.topic_img2).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.topic_img3).getVisibility());

		row.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(topic.optString("tid"), intent.getStringExtra("topic_tid"));
		TopicMainActivity opened = open(TopicMainActivity.class, intent);
		// Index -1 yields the last header, which the header adapter returns as the live view
		// itself, so waiting on its texts sees later updates.
		View header = row(list(opened, R.id.topic_comment_list), -1);
		TestServer.waitUntil(() -> text(header, R.id.topic_title).equals(title));
		assertEquals("我们团队在招交互设计师，欢迎校友投递简历。", text(header, R.id.topic_content));
		assertEquals("理工校友会", text(header, R.id.topic_circle_name));
		// The view count reads "1" after this first opening.
		assertEquals("1", text(header, R.id.topic_viewnum));
		ViewGroup pictures = (ViewGroup) header.findViewById(R.id.topic_img_layout);
		assertEquals(2, pictures.getChildCount());
		ImageView first = (ImageView) pictures.getChildAt(0);
		// A width of 40 matches the 40×30 bitmap from png(), which shows that the uploaded picture
		// was the one loaded.
		TestServer.waitUntil(() -> first.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 40);
	}

	// ---- the screens ----

	/** Logs in (with the password the server holds now) and searches circles for the keyword. */
	private CircleSearchActivity search(String loginName, String keyword) {
		// The password is read from the users table, so the login works even if another test has
		// changed it.
		LoginActivity login = TestServer.login(loginName, stored("users", "loginname", loginName, null, null).optString("password"));
		// Removes the screen that login started from its queue; the search screen is built
		// directly instead.
		shadowOf(login).getNextStartedActivity();
		CircleSearchActivity search = Robolectric.buildActivity(CircleSearchActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.search_circle_edit);
		box.setText(keyword);
		// Calling onEditorAction with IME_ACTION_SEARCH starts the search the way the keyboard's
		// search key does.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = list(search, R.id.circle_list);
		// More than zero rows is the only sign of readiness here, so a keyword that finds nothing
		// cannot go through this helper.
		TestServer.waitUntil(() -> rows(list) > 0);
		return search;
	}

	/** The home of the only circle the keyword finds, opened from its search row. */
	private CircleMainActivity openFromSearch(String loginName, String keyword, String isjoin) {
		CircleSearchActivity search = search(loginName, keyword);
		ListView list = list(search, R.id.circle_list);
		assertEquals(1, rows(list));
		list.performItemClick(row(list, 0), 1, 0);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(isjoin, intent.getStringExtra("isjoin"));
		CircleMainActivity home = open(CircleMainActivity.class, intent);
		// A non-empty owner line means the circle details have arrived.
		TestServer.waitUntil(() -> text(home, R.id.circle_main_owner).length() > 0);
		return home;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails early if the intent targets a different screen than the one about to be built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	// ---- what the user sees ----

	private static ListView list(Activity screen, int id) {
		// The pull-to-refresh widget wraps the real ListView, which holds the adapter and the
		// header views.
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// Counts only data rows: for example, an adapter count of 5 with one header and one footer
		// gives 3.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The i-th data row (-1: the last header). */
	private static View row(ListView list, int i) {
		// Passes a null convertView, so each call inflates a new view for the item's current data;
		// i = -1 maps to the index of the last header.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// rows() is evaluated again on every pass, so the loop always follows the adapter's
		// current size.
		for (int i = 0; i < rows(list); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static byte[] png() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A blank 40×30 bitmap compressed to PNG; its width of 40 is what the topic screen test
		// checks later.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	// ---- what the server stored ----

	private JSONObject member(int cid, int uid) {
		return stored("circlemembers", "cid", cid, "uid", uid);
	}

	/** The first row of the server's table with the given values (key2 null: only the first), or null. */
	private JSONObject stored(String table, String key, Object value, String key2, Object value2) {
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// Both sides are compared as strings, so an int argument such as 4 matches whether the
			// server stored 4 or "4".
			if (row.optString(key).equals(String.valueOf(value))
					&& (key2 == null || row.optString(key2).equals(String.valueOf(value2)))) {
				return row;
			}
		}
		return null;
	}
}
