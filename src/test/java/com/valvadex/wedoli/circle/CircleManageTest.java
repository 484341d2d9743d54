/*
 * Drives the circle owner's management screens under Robolectric against the test server, checking
 * both what the screens show and which rows the server stored. Each test logs in and opens a
 * circle's home with an Intent built the way the circle search builds it. It then taps 管理 to reach
 * the panel and a tile to reach a sub-screen, building each started Intent by hand. Server work is
 * asynchronous, so after every tap the test waits with TestServer.waitUntil for a visible change
 * before reading the tables. The helpers at the bottom find rows in the server tables by field
 * values, compared as strings.
 */
package com.valvadex.wedoli.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * The owner's management of a circle, from the circle home's 管理 entry and the panel's tiles, as
 * zhangsan (owner of circle 1, which needs approval, and of the open circle 3). Changed here: circle 1's
 * applies (zhaoliu ends a member), wangwu's membership of circle 1 (removed), wangwu's blacklisting on
 * circle 3 (lifted, then blacklisted again) and a mail to circle 1's members.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleManageTest {

	/**
	 * Set anew for each test in setUp; the stored and count helpers read its tables, and
	 * requestCount counts the calls it received.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// Must run before logIn, which reads the password from this server's users table.
		server = TestServer.start();
		logIn("zhangsan");
	}

	@Test
	public void refuseAndApproveJoinRequests() throws Exception {
		// zhaoliu's waiting apply (seed) is refused
		CircleManageApplyActivity applies = tile(manager("1"), R.id.circle_manager_addfollow, CircleManageApplyActivity.class);
		ListView list = (ListView) applies.findViewById(R.id.circle_apply_member_listview);
		// The list fills after an asynchronous load, so reading a row before this wait could find
		// nothing.
		TestServer.waitUntil(() -> row(list, R.id.apply_person_name, "赵六") != null);
		assertEquals("申请理由: 刚转行做开发，想向大家学习。", text(row(list, R.id.apply_person_name, "赵六"), R.id.apply_reason));
		// A refused apply is stored with status "2"; further down, an approved one holds "1" and a
		// new one 0.
		decide(list, R.id.apply_refuse);
		assertEquals("2", stored("circleapplies", "aid", 1, null, null).getString("status"));

		// she applies again from the circle's home
		logIn("zhaoliu");
		CircleMainActivity home = home("1", "false").get();
		TextView join = (TextView) home.findViewById(R.id.circle_join);
		assertEquals(View.VISIBLE, join.getVisibility());
		join.performClick();
		waitForToast("申请已提交，等待审核");
		// The join button stays visible because circle 1 needs approval: the apply is waiting and
		// she is not a member yet.
		assertEquals(View.VISIBLE, join.getVisibility());
		// Matching uid 4 together with status 0 picks the new apply and skips her refused one,
		// which has status 2.
		JSONObject again = stored("circleapplies", "uid", 4, "status", 0);
		assertEquals(1, again.getInt("cid"));

		// the owner approves it: she is a member
		logIn("zhangsan");
		applies = tile(manager("1"), R.id.circle_manager_addfollow, CircleManageApplyActivity.class);
		ListView list2 = (ListView) applies.findViewById(R.id.circle_apply_member_listview);
		TestServer.waitUntil(() -> row(list2, R.id.apply_person_name, "赵六") != null);
		decide(list2, R.id.apply_agree);
		// Reads the row object fetched before the approval, so this holds only if the server
		// updates that stored row in place.
		assertEquals("1", again.getString("status"));
		assertNotNull(stored("circlemembers", "cid", 1, "uid", 4));
	}

	/** Taps 赵六's apply and the dialog's button; waits until her row is gone. */
	private static void decide(ListView list, int button) {
		row(list, R.id.apply_person_name, "赵六").performClick();
		// The row's tap opens a dialog, and getLatestDialog returns it because no other dialog
		// opened in between.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// The dialog closes on the tap itself, before the server answers; the wait below covers
		// the answer.
		assertTrue(!dialog.isShowing());
		TestServer.waitUntil(() -> row(list, R.id.apply_person_name, "赵六") == null);
	}

	@Test
	public void makeMemberAdminAndBackThenRemoveHim() throws Exception {
		CircleManagerMemberSettingActivity members = tile(manager("1"), R.id.circle_manager_member_manage, CircleManagerMemberSettingActivity.class);
		ListView list = (ListView) members.findViewById(R.id.circle_member_listview);
		TestServer.waitUntil(() -> row(list, R.id.person_name, "王五") != null);
		// A plain member shows no status label, while admins show 管理员 and the owner 圈主.
		assertEquals(View.GONE, row(list, R.id.person_name, "王五").findViewById(R.id.person_status).getVisibility());
		assertEquals("管理员", text(row(list, R.id.person_name, "李四"), R.id.person_status));
		assertEquals("圈主", text(row(list, R.id.person_name, "张三"), R.id.person_status));

		Dialog dialog = memberDialog(list, "王五");
		// The dialog offers only the change that applies: a plain member has no demotion, and an
		// admin (below) has no promotion.
		assertEquals(View.GONE, dialog.findViewById(R.id.fall_to_member).getVisibility());
		dialog.findViewById(R.id.up_to_admin).performClick();
		// The row is rebuilt when the list reloads, so the wait checks both that the row exists
		// and that its label turned visible.
		TestServer.waitUntil(() -> row(list, R.id.person_name, "王五") != null
				&& row(list, R.id.person_name, "王五").findViewById(R.id.person_status).getVisibility() == View.VISIBLE);
		assertEquals("管理员", text(row(list, R.id.person_name, "王五"), R.id.person_status));
		// In circlemembers, status "1" marks an admin and "0" a plain member.
		assertEquals("1", stored("circlemembers", "cid", 1, "uid", 3).getString("status"));

		dialog = memberDialog(list, "王五");
		assertEquals(View.GONE, dialog.findViewById(R.id.up_to_admin).getVisibility());
		dialog.findViewById(R.id.fall_to_member).performClick();
		TestServer.waitUntil(() -> row(list, R.id.person_name, "王五") != null
				&& row(list, R.id.person_name, "王五").findViewById(R.id.person_status).getVisibility() == View.GONE);
		assertEquals("0", stored("circlemembers", "cid", 1, "uid", 3).getString("status"));

		// removed without blacklisting
		dialog = memberDialog(list, "王五");
		dialog.findViewById(R.id.kick_circle).performClick();
		// Removing asks a second question in the same dialog: whether to blacklist as well.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.add_to_black).getVisibility());
		dialog.findViewById(R.id.not_add_to_black).performClick();
		// Also requiring 李四's row means the list has reloaded with content, rather than being
		// caught empty in the middle of a reload.
		TestServer.waitUntil(() -> row(list, R.id.person_name, "李四") != null && row(list, R.id.person_name, "王五") == null);
		assertNull(stored("circlemembers", "cid", 1, "uid", 3));
		assertNull(stored("circleblacks", "cid", 1, "uid", 3));
	}

	@Test
	public void liftBlacklistingThenRemoveWithBlacklisting() throws Exception {
		// wangwu is on circle 3's blacklist (seed): lift it
		CircleManagerBlackActivity blacks = tile(manager("3"), R.id.circle_manager_black, CircleManagerBlackActivity.class);
		ListView list = (ListView) blacks.findViewById(R.id.circle_black_member_listview);
		TestServer.waitUntil(() -> row(list, R.id.black_person_name, "王五") != null);
		// A blacklist row's time text ends with 被禁止.
		assertTrue(text(row(list, R.id.black_person_name, "王五"), R.id.black_time).endsWith("被禁止"));
		row(list, R.id.black_person_name, "王五").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The blacklist dialog reuses the apply dialog, with the agree button relabelled 解除黑名单 and
		// the refuse button hidden.
		assertEquals("解除黑名单", ((TextView) dialog.findViewById(R.id.apply_agree_tv)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.apply_refuse).getVisibility());
		dialog.findViewById(R.id.apply_agree).performClick();
		TestServer.waitUntil(() -> row(list, R.id.black_person_name, "王五") == null);
		assertNull(stored("circleblacks", "cid", 3, "uid", 3));

		// so he can join the open circle again
		logIn("wangwu");
		// With isjoin "false" the join button is offered; circle 3 is open, so the tap adds him
		// directly with 加入成功 instead of filing an apply.
		CircleMainActivity home = home("3", "false").get();
		home.findViewById(R.id.circle_join).performClick();
		waitForToast("加入成功");
		assertNotNull(stored("circlemembers", "cid", 3, "uid", 3));

		// the owner removes him with blacklisting
		logIn("zhangsan");
		// The panel is kept so that the blacklist tile can be opened from it again after the
		// removal.
		CircleManagerActivity panel = manager("3");
		CircleManagerMemberSettingActivity members = tile(panel, R.id.circle_manager_member_manage, CircleManagerMemberSettingActivity.class);
		ListView memberList = (ListView) members.findViewById(R.id.circle_member_listview);
		TestServer.waitUntil(() -> row(memberList, R.id.person_name, "王五") != null);
		dialog = memberDialog(memberList, "王五");
		dialog.findViewById(R.id.kick_circle).performClick();
		dialog.findViewById(R.id.add_to_black).performClick();
		// Waiting also for 张三's row confirms that the reloaded list is filled.
		TestServer.waitUntil(() -> row(memberList, R.id.person_name, "张三") != null && row(memberList, R.id.person_name, "王五") == null);
		assertNull(stored("circlemembers", "cid", 3, "uid", 3));

		blacks = tile(panel, R.id.circle_manager_black, CircleManagerBlackActivity.class);
		ListView blackList = (ListView) blacks.findViewById(R.id.circle_black_member_listview);
		TestServer.waitUntil(() -> row(blackList, R.id.black_person_name, "王五") != null);
		assertNotNull(stored("circleblacks", "cid", 3, "uid", 3));
	}

	@Test
	public void panelShowsTheCircleAndTheInviteLinkIsCopied() throws Exception {
		CircleManagerActivity panel = manager("3");
		// The panel's name, owner and counts must match what the server holds for circle 3.
		assertEquals(circle("3").getString("name"), text(panel, R.id.circle_name));
		assertEquals("张三", text(panel, R.id.circle_hostname));
		assertEquals(String.valueOf(count("circlemembers", "cid", 3)), text(panel, R.id.cirlce_manager_member_num));
		assertEquals(String.valueOf(count("circletopics", "cid", 3)), text(panel, R.id.circle_manager_topicnum));

		CircleRecommendActivity invite = tile(panel, R.id.circle_manager_recommend_friends, CircleRecommendActivity.class);
		String link = "http://wap.circle.example/circle/3";
		assertEquals(link, text(invite, R.id.text_link));
		BitmapDrawable code = (BitmapDrawable) ((ImageView) invite.findViewById(R.id.circleErweima)).getDrawable();
		// Integer division: on a 480-pixel-wide screen the code bitmap is 480 * 2 / 3 = 320 pixels
		// wide.
		assertEquals(invite.getResources().getDisplayMetrics().widthPixels * 2 / 3, code.getBitmap().getWidth());

		// Copying puts the link in the first item of the primary clip and shows a toast.
		invite.findViewById(R.id.text_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mailTheMembers() throws Exception {
		CircleSendEmailActivity mail = tile(manager("1"), R.id.circle_manager_send_email, CircleSendEmailActivity.class);
		// The sender shown is the email of the logged-in owner, uid 1.
		assertEquals(stored("users", "uid", 1, null, null).getString("email"), text(mail, R.id.my_email));
		((EditText) mail.findViewById(R.id.email_content)).setText("周六晚8点线上分享，欢迎参加。");

		// no title: the screen says so and sends nothing
		int sent = server.requestCount("sendCircleMail");
		mail.findViewById(R.id.circle_email_send).performClick();
		assertEquals("请输入邮件标题", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.requestCount("sendCircleMail"));

		((EditText) mail.findViewById(R.id.email_content_title)).setText("线上分享通知");
		mail.findViewById(R.id.circle_email_send).performClick();
		// The screen finishes only after a successful send, so this wait also signals that the
		// server answered.
		TestServer.waitUntil(() -> mail.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("邮件已发送给"));
		JSONObject stored = stored("circlemails", "title", "线上分享通知", null, null);
		assertEquals(1, stored.getInt("cid"));
		assertEquals("周六晚8点线上分享，欢迎参加。", stored.getString("content"));
		// The recipient list is checked as text: the JSON array must contain 2.
		assertTrue(stored.getJSONArray("touids").toString().contains("2"));
	}

	@Test
	public void changeSettingsThenTheCircleHomeShowsThem() throws Exception {
		// Both seed values are read up front so the finally block can put them back.
		String name = circle("1").getString("name"), content = circle("1").getString("content");
		try {
			ActivityController<CircleMainActivity> home = home("1", "true");
			// The panel is opened from a home that is kept, so that same home can be brought back
			// later.
			CircleManagerActivity panel = manager(home);
			// Stopping the home stands for leaving it; restarting it further down makes it load
			// the circle again.
			home.pause().stop();
			CircleSettingActivity setting = tile(panel, R.id.circle_manager_setting, CircleSettingActivity.class);
			EditText nameBox = (EditText) setting.findViewById(R.id.circle_setting_name);
			// The form fills from the server asynchronously, and typing before this wait could be
			// overwritten by that load.
			TestServer.waitUntil(() -> nameBox.getText().toString().equals(name));
			nameBox.setText("程序员成长营");
			((EditText) setting.findViewById(R.id.circle_setting_content)).setText("职业规划、技术成长和面试经验，每周线上分享。");
			setting.findViewById(R.id.circle_setting_save).performClick();
			TestServer.waitUntil(() -> setting.isFinishing());
			assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
			// The server's circle row must already carry the new name by the time the screen
			// closes.
			assertEquals("程序员成长营", circle("1").getString("name"));

			// back on the circle's home
			home.restart().resume();
			CircleMainActivity shown = home.get();
			TestServer.waitUntil(() -> text(shown, R.id.circle_main_name).equals("程序员成长营"));
			assertEquals("程序员成长营", text(shown, R.id.circle_main_title));
			assertEquals("职业规划、技术成长和面试经验，每周线上分享。", text(shown, R.id.circle_main_introduction));
		} finally {
			// the circle search test lists circle 1 by its seed name
			circle("1").put("name", name).put("content", content);
		}
	}

	// ---- the screens ----

	/** Logs in with the password the server holds now; the main screen the login opens is taken off. */
	private void logIn(String loginName) throws Exception {
		// The password is read from the users table at call time, so it is whatever the server
		// holds now.
		LoginActivity login = TestServer.login(loginName, stored("users", "loginname", loginName, null, null).getString("password"));
		// Takes the main screen's Intent off the queue, so a later getNextStartedActivity returns
		// the screen that the test's own tap opened.
		shadowOf(login).getNextStartedActivity();
	}

	/** The circle's home, started as the circle search starts it. */
	private ActivityController<CircleMainActivity> home(String cid, String isjoin) throws Exception {
		JSONObject c = circle(cid);
		// cid and isjoin are passed as strings, and the logo URL is built from the server's base
		// URL and the circle's logo field.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleMainActivity.class).putExtra("circle_cid", cid)
				.putExtra("circle_logo", server.baseUrl() + "/img/" + c.getString("logo") + ".png")
				.putExtra("circle_name", c.getString("name")).putExtra("isjoin", isjoin);
		// setup() takes the screen through create, start and resume.
		ActivityController<CircleMainActivity> home = Robolectric.buildActivity(CircleMainActivity.class, intent).setup();
		// The member count is filled only once the circle's data has loaded, so a non-empty count
		// marks the screen as ready.
		TestServer.waitUntil(() -> text(home.get(), R.id.circle_main_membnum).length() > 0);
		return home;
	}

	/** The manager's panel, from the owner's circle home. */
	private CircleManagerActivity manager(String cid) throws Exception {
		// isjoin "true" is what makes the 管理 entry visible to the owner.
		return manager(home(cid, "true"));
	}

	private static CircleManagerActivity manager(ActivityController<CircleMainActivity> home) {
		View manage = home.get().findViewById(R.id.circle_manage);
		assertEquals(View.VISIBLE, manage.getVisibility());
		manage.performClick();
		// Robolectric records a started activity without launching it, so the Intent is taken from
		// the home's shadow and its screen is built here.
		return start(CircleManagerActivity.class, shadowOf(home.get()).getNextStartedActivity());
	}

	private static <T extends Activity> T tile(CircleManagerActivity panel, int id, Class<T> screen) {
		panel.findViewById(id).performClick();
		Intent intent = shadowOf(panel).getNextStartedActivity();
		// Every tile must pass on the circle id that the panel was opened with.
		assertEquals(panel.getIntent().getStringExtra("circle_cid"), intent.getStringExtra("circle_cid"));
		return start(screen, intent);
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Fails at once if the tap started a different screen than the one expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the member's row: the dialog it opens. */
	private static Dialog memberDialog(ListView list, String name) {
		row(list, R.id.person_name, name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that is not showing would mean the tap did not open it.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	// ---- what the user sees ----

	/** The first row whose view id shows the text; null when none does. */
	private static View row(ListView list, int id, String text) {
		// The adapter builds each row fresh, with no recycled view; the returned view carries the
		// adapter's listeners but is not the one on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Needs an exact match and returns the first one; a row without the id would fail in
			// text().
			if (text(row, id).equals(text)) {
				return row;
			}
		}
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		// Searches from the decor view, so ids anywhere in the window are found.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static void waitForToast(String text) {
		// The toast appears only after the server answers, hence the wait.
		TestServer.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- what the server stored ----

	private JSONObject circle(String cid) {
		// cid goes in as a string, and stored compares as strings either way.
		return stored("circles", "cid", cid, null, null);
	}

	/** The first row of the server's table with the given values (key2 null: only the first), or null. */
	private JSONObject stored(String table, String key, Object value, String key2, Object value2) {
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// Both sides are compared as strings, so the int 3 matches a stored 3 or "3"; with
			// key2 null only the first pair is tested, as in stored("users", "uid", 1, null,
			// null).
			if (row.optString(key).equals(String.valueOf(value))
					&& (key2 == null || row.optString(key2).equals(String.valueOf(value2)))) {
				return row;
			}
		}
		return null;
	}

	private int count(String table, String key, Object value) {
		int n = 0;
		// Counts the rows whose field equals the value as a string; count("circlemembers", "cid",
		// 3) gives the member number that the panel must show.
		for (int i = 0; i < server.table(table).length(); i++) {
			n += server.table(table).optJSONObject(i).optString(key).equals(String.valueOf(value)) ? 1 : 0;
		}
		return n;
	}
}
