/*
 * Checks the messages tab against the server's notices and privateletters tables. For each
 * category it checks the latest item's text and whether that text shows, which happens only while
 * unread items exist. It also checks the tab badge, which totals those unread counts. Other tests
 * read or add some of these rows, so expected values are computed from the server when asserting
 * rather than fixed. One test first creates notices through other screens, marks everything read
 * and then checks the server rows, while another sets an invalid token and expects the login
 * screen.
 */
package com.valvadex.wedoli.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MainActivity;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.archives.ArchivesActivity;
import com.valvadex.wedoli.notifi.PrvletterNotifyDetailActivity;
import com.valvadex.wedoli.util.GlobalVariables;

import java.util.Arrays;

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
 * The messages tab (MainActivity's fourth tab) and its badge on the tab bar. zhangsan's seed notices and
 * letters are only read here; other tests read or answer some of them, so which rows show as unread and the
 * badge are checked against what the server holds. markAllRead marks zhaoliu's (uid 4) notices and letters
 * read: it makes the newest itself (李四 tags him, 王五 writes to him) and counts what other tests sent him;
 * no test expects zhaoliu's notices unread.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	private ApiServer server;

	@Before
	public void setUp() {
		// Assigned before every test; the counting helpers and password lookups read its tables.
		server = TestServer.start();
	}

	@Test
	public void tabShowsTheLatestOfEachCategoryAndTheUnreadTotal() {
		MainActivity main = messagesTab("zhangsan");
		// A non-empty interview text shows the tab's reply has been bound.
		TestServer.waitUntil(() -> text(main, R.id.interview_content).length() > 0);
		assertEquals("北京星河科技有限公司 反馈了您的简历", text(main, R.id.interview_content));
		assertEquals("北京星河科技有限公司 觉得您的简历不合适   职位: 测试工程师", text(main, R.id.acceptno_content));
		assertEquals("李四 赞了你的话题: 程序员如何规划职业发展？", text(main, R.id.comment_content));
		assertEquals("王五 请求加你为好友", text(main, R.id.attention_content));
		// an invitation to comment (sent by lisi in another test) is newer than the system notices
		assertEquals(count(1, "invitecom") > 0 ? "李四 邀请您评价TA的档案经历" : "系统消息", text(main, R.id.sys_content));
		JSONObject letter = latestLetterTo(1);
		// A letter line is shown as the sender's user name, a colon and a space, then the content,
		// taken from the newest letter to uid 1.
		assertEquals(name(letter.optString("uid")) + ": " + letter.optString("content"), text(main, R.id.prvletter_content));

		// a category's latest item shows while it has unread ones; the badge sums them
		int interviews = unread(1, "seemsg"), notSuitable = unread(1, "acceptno"), comments = unread(1, "topiccomment", "topicreply", "topiclaud"),
				system = unread(1, "addskill", "sys", "invitecom"), contacts = unread(1, "friendrequest"), letters = unreadLetters(1);
		assertEquals(shown(interviews), main.findViewById(R.id.interview_content).getVisibility());
		assertEquals(shown(notSuitable), main.findViewById(R.id.acceptno_content).getVisibility());
		assertEquals(shown(comments), main.findViewById(R.id.comment_content).getVisibility());
		assertEquals(shown(system), main.findViewById(R.id.sys_content).getVisibility());
		assertEquals(shown(contacts), main.findViewById(R.id.attention_content).getVisibility());
		assertEquals(shown(letters), main.findViewById(R.id.prvletter_content).getVisibility());
		// For example, 1 unread interview and 2 unread letters make the badge show "3". With none,
		// the badge is hidden and badge returns "".
		int total = interviews + notSuitable + comments + system + contacts + letters;
		assertEquals(total > 0 ? String.valueOf(total) : "", badge(main));
	}

	@Test
	public void markAllReadHidesTheLatestItemsAndTheBadge() {
		// zhaoliu's notices, made through the app: 李四 gives him a tag, 王五 writes to him
		logIn("lisi");
		// Opened as another user's archive, for uid 4, the account whose messages are checked
		// below.
		ArchivesActivity archive = Robolectric.buildActivity(ArchivesActivity.class, archive("4", "赵六")).setup().get();
		TestServer.waitUntil(() -> text(archive, R.id.nameTextView).equals("赵六"));
		archive.findViewById(R.id.edit_tagTextView).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_text)).setText("稳重");
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		// The toast follows the server's reply, so the tag notice exists once it shows.
		TestServer.waitUntil(() -> "贴标签成功，等待对方确认".equals(ShadowToast.getTextOfLatestToast()));
		// Switching to another account so that the letter comes from a different sender than the
		// tag.
		logIn("wangwu");
		Intent toZhaoliu = new Intent(RuntimeEnvironment.getApplication(), PrvletterNotifyDetailActivity.class).putExtra("touid", "4");
		PrvletterNotifyDetailActivity chat = Robolectric.buildActivity(PrvletterNotifyDetailActivity.class, toZhaoliu).setup().get();
		// Waits until the loading dialog the chat shows on opening is gone, and only then types
		// and sends.
		waitForReply();
		((EditText) chat.findViewById(R.id.prv_letter_edit)).setText("周末一起打球吗？");
		chat.findViewById(R.id.send).performClick();
		// One unread letter to uid 4 confirms the send reached the server; this holds only while
		// no other unread letter to that user exists.
		TestServer.waitUntil(() -> unreadLetters(4) == 1);

		MainActivity main = messagesTab("zhaoliu");
		TestServer.waitUntil(() -> text(main, R.id.sys_content).length() > 0);
		assertEquals("李四 给你贴了标签", text(main, R.id.sys_content));
		assertEquals("王五: 周末一起打球吗？", text(main, R.id.prvletter_content));
		assertEquals(View.VISIBLE, main.findViewById(R.id.sys_content).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.prvletter_content).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.interview_layout).getVisibility());
		// with what other tests sent him (a friend request from RelationTest)
		int total = unread(4, "addskill", "sys", "invitecom", "friendrequest") + unreadLetters(4);
		assertTrue(total >= 2);
		assertEquals(String.valueOf(total), badge(main));

		main.findViewById(R.id.message_clear_all).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否全部标记为已读?", ((TextView) confirm.findViewById(R.id.custom_dialog_title)).getText().toString());
		confirm.findViewById(R.id.custom_dialog_positive).performClick();
		// The badge empties only after the mark-all-read request has been answered.
		TestServer.waitUntil(() -> badge(main).equals(""));
		assertEquals(View.GONE, main.findViewById(R.id.sys_content).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.prvletter_content).getVisibility());
		// the rows stay, to open the lists from
		assertEquals(View.VISIBLE, main.findViewById(R.id.sys_layout).getVisibility());
		// On the server side, every notice of these types and every letter for uid 4 now counts as
		// read.
		assertEquals(0, unread(4, "addskill", "sys", "invitecom", "friendrequest") + unreadLetters(4));
	}

	@Test
	public void expiredLoginOnTheMessagesTabLeadsToTheLoginScreen() {
		LoginActivity login = TestServer.login("zhangsan", password("zhangsan"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// An invalid token makes the tab's next request fail, and the app answers that by starting
		// LoginActivity.
		GlobalVariables.access_token = "expired";
		main.findViewById(R.id.tab_message).performClick();
		// A one-element array lets the lambda store the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		TestServer.waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
	}

	// ---- the screens ----

	/** Logs in with the password the server holds now (another test may change it). */
	private LoginActivity logIn(String loginName) {
		LoginActivity login = TestServer.login(loginName, password(loginName));
		// Takes the login's start so it is not left pending for a later check.
		shadowOf(login).getNextStartedActivity();
		return login;
	}

	/** Logs in, opens the main screen and taps the messages tab. */
	private MainActivity messagesTab(String loginName) {
		LoginActivity login = TestServer.login(loginName, password(loginName));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		main.findViewById(R.id.tab_message).performClick();
		// Idling the main looper runs what the tab click posted before the caller reads the tab.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Another user's archive, as a row of my contacts opens it. */
	private static Intent archive(String touid, String username) {
		Bundle bundle = new Bundle();
		bundle.putString("flag", "other");
		bundle.putString("touid", touid);
		bundle.putString("username", username);
		return new Intent(RuntimeEnvironment.getApplication(), ArchivesActivity.class).putExtras(bundle);
	}

	/** Waits until the request behind the latest loading dialog has answered. */
	private static void waitForReply() {
		Dialog loading = ShadowDialog.getLatestDialog();
		TestServer.waitUntil(() -> !loading.isShowing());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The unread number on the messages tab, "" when it is hidden. */
	private static String badge(Activity main) {
		TextView badge = (TextView) main.findViewById(R.id.tab_message_num);
		// A hidden badge reads as "", whatever text it still holds.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private static int shown(int unread) {
		return unread > 0 ? View.VISIBLE : View.GONE;
	}

	// ---- what the server holds ----

	private JSONObject user(String key, String value) {
		// Linear scan comparing the key's value as a string; the first match is returned and none
		// fails the test.
		JSONArray users = server.table("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.optJSONObject(i).optString(key).equals(value)) {
				return users.optJSONObject(i);
			}
		}
		throw new AssertionError("no user " + value);
	}

	private String password(String loginName) {
		return user("loginname", loginName).optString("password");
	}

	private String name(String uid) {
		return user("uid", uid).optString("username");
	}

	/** The user's notices of these types, all or only the unread ones. */
	private int notices(int uid, boolean unreadOnly, String... types) {
		int n = 0;
		JSONArray notices = server.table("notices");
		for (int i = 0; i < notices.length(); i++) {
			JSONObject notice = notices.optJSONObject(i);
			// A notice counts when its uid and type match. A view value of "1" marks it read, and
			// read notices are left out only when unreadOnly is set.
			if (notice.optInt("uid") == uid && Arrays.asList(types).contains(notice.optString("type"))
					&& !(unreadOnly && notice.optString("view").equals("1"))) {
				n++;
			}
		}
		return n;
	}

	private int count(int uid, String... types) {
		return notices(uid, false, types);
	}

	private int unread(int uid, String... types) {
		return notices(uid, true, types);
	}

	private int unreadLetters(int touid) {
		int n = 0;
		JSONArray letters = server.table("privateletters");
		for (int i = 0; i < letters.length(); i++) {
			// A letter counts when it is to this user and its isread is 0.
			n += letters.optJSONObject(i).optInt("touid") == touid && letters.optJSONObject(i).optInt("isread") == 0 ? 1 : 0;
		}
		return n;
	}

	/** The newest letter written to the user. */
	private JSONObject latestLetterTo(int touid) {
		JSONObject latest = null;
		JSONArray letters = server.table("privateletters");
		for (int i = 0; i < letters.length(); i++) {
			JSONObject letter = letters.optJSONObject(i);
			// The newest letter wins by created time, and a tie goes to the larger id. null is
			// returned when the user has no letters.
			if (letter.optInt("touid") == touid && (latest == null || letter.optLong("created") > latest.optLong("created")
					|| letter.optLong("created") == latest.optLong("created") && letter.optLong("id") > latest.optLong("id"))) {
				latest = letter;
			}
		}
		return latest;
	}
}
