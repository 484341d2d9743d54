/*
 * Drives ArchivesActivity and the screens it opens against the shared ApiServer, checking both
 * what the screens show and the rows the server stored. setUp logs in as uid 1 before every test;
 * a test that needs the owner's view logs in again, which replaces the session. Helpers build the
 * archive intent for my own or another user's archive and wait until the header and tag cloud are
 * filled. Tag chips, experience rows and list rows are read from adapters, not from laid-out
 * views. Because the server lives for the whole run, assertions allow for changes other tests
 * make, such as extra likes.
 */
package com.valvadex.wedoli.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.SaveCommonDictService;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.notifi.PrvletterNotifyDetailActivity;
import com.valvadex.wedoli.object.DictUserRelation;
import com.valvadex.wedoli.object.ObjPrvLetter;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * A person's archive: my own and another user's, tags and their likes, friend requests, comments on
 * experiences and invitations to comment, private letters and sharing. Seed data used: lisi's archive
 * (works 4 and 3, educations 4 and 3, tags 5-7), zhangsan's tags 1-3, the zhangsan-lisi letters, and
 * 王五 (uid 3), whom lisi follows and who is not zhangsan's friend.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {

	/**
	 * The current employer of uid 2, expected on the header, the first experience row, the comment
	 * and invitation titles and the share text.
	 */
	private static final String LISI_COMPANY = "上海明日金融信息服务有限公司";

	/**
	 * Set in setUp from TestServer.start; its tables are read directly to check what requests
	 * stored.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		logIn("zhangsan");
	}

	/** Logs in as a seed user with the password the server holds now (a password reset elsewhere may change it). */
	private void logIn(String loginName) throws Exception {
		LoginActivity login = TestServer.login(loginName, stored("users", "loginname", loginName, null, null).getString("password"));
		// The intent the login starts is read and discarded; only the session it creates is
		// needed.
		shadowOf(login).getNextStartedActivity();
	}

	/** The first row of the server's table with the given values (key2 null: only the first), or null. */
	private JSONObject stored(String table, String key, Object value, String key2, Object value2) {
		// Values are compared as strings through optString and String.valueOf, so an Integer 1
		// matches a stored 1 or "1". A missing column reads as "" and never matches a non-empty
		// value.
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optString(key).equals(String.valueOf(value))
					&& (key2 == null || row.optString(key2).equals(String.valueOf(value2)))) {
				return row;
			}
		}
		return null;
	}

	/** My archive, as the personal page and RegisterSuccessActivity open it. */
	private static Intent mine() {
		Bundle bundle = new Bundle();
		// The flag "mine" gives the owner's layout: 编辑标签 and 我的经历 texts, and a hidden
		// bottomLayout, as the first test checks.
		bundle.putString("flag", "mine");
		return new Intent(RuntimeEnvironment.getApplication(), ArchivesActivity.class).putExtras(bundle);
	}

	/** Another user's archive, as a row of my fans or follows opens it. */
	private static Intent other(String touid, String username) {
		Bundle bundle = new Bundle();
		// touid is the user id as a string, such as "2"; username goes with it.
		bundle.putString("flag", "other");
		bundle.putString("touid", touid);
		bundle.putString("username", username);
		return new Intent(RuntimeEnvironment.getApplication(), ArchivesActivity.class).putExtras(bundle);
	}

	private static ActivityController<ArchivesActivity> archive(Intent intent) {
		// Runs setup and returns the controller, not the activity, so a test can pause and resume
		// the archive around a child screen.
		ActivityController<ArchivesActivity> controller = Robolectric.buildActivity(ArchivesActivity.class, intent).setup();
		waitForArchive(controller.get());
		return controller;
	}

	/** Waits until the person's data and, a moment later, the tag cloud show. */
	private static void waitForArchive(ArchivesActivity screen) {
		final View header = screen.getWindow().getDecorView();
		// Both conditions must hold; a test reading tags after only the name had filled could find
		// the cloud empty or hidden.
		TestServer.waitUntil(() -> text(header, R.id.nameTextView).length() > 0
				&& header.findViewById(R.id.flowLayout).getVisibility() == View.VISIBLE);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The tag chips: "name" or "name likes". */
	private static List<String> tags(Activity screen) {
		ViewGroup cloud = (ViewGroup) screen.findViewById(R.id.flowLayout);
		List<String> tags = new ArrayList<String>();
		for (int i = 0; i < cloud.getChildCount(); i++) {
			View chip = cloud.getChildAt(i);
			// A chip shows its count only when tag_likenum is VISIBLE. For example, a hidden count
			// gives "爱学习", and a shown count of 1 gives "靠谱 1".
			boolean liked = chip.findViewById(R.id.tag_likenum).getVisibility() == View.VISIBLE;
			tags.add(text(chip, R.id.tag_name) + (liked ? " " + text(chip, R.id.tag_likenum) : ""));
		}
		return tags;
	}

	private static View tag(Activity screen, String name) {
		ViewGroup cloud = (ViewGroup) screen.findViewById(R.id.flowLayout);
		for (int i = 0; i < cloud.getChildCount(); i++) {
			// Exact name match; the first matching chip wins, and a missing tag fails the test.
			if (text(cloud.getChildAt(i), R.id.tag_name).equals(name)) {
				return cloud.getChildAt(i);
			}
		}
		throw new AssertionError("no tag " + name);
	}

	/** The experience rows under the archive's header. */
	private static List<View> experiences(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.experienceList);
		List<View> rows = new ArrayList<View>();
		// Starts after the header views and, unlike rows, subtracts no footers. For example, one
		// header and an adapter count of 5 give positions 1 to 4. getView with no recycled view
		// makes a fresh row bound to the current data, and clicks on it still reach the listeners
		// the adapter sets.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static ListView list(Activity screen, int id) {
		// Unwraps the pull-to-refresh widget to the ListView inside it, whose adapter and header
		// count rows reads.
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The data rows of a pull-to-refresh list (after its own header row). */
	private static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		// The adapter count includes header and footer positions, so both are excluded. With one
		// header, one footer and a count of 4, only positions 1 and 2 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// A wrong target fails here as a class-name mismatch, before setup runs the screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Types into the app's input dialog and taps ok. */
	private static Dialog dialog(String text) {
		// The latest dialog is taken to be the app's input dialog with dialog_text and
		// dialog_button_ok. It is returned so the caller can wait for it to close.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_text)).setText(text);
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		return dialog;
	}

	private static void waitForToast(String text) {
		// Only the newest toast counts, and if it already shows the text, the wait ends at once.
		TestServer.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myArchiveThenHowAnotherUserSeesIt() throws Exception {
		// Opens the archive as its owner first; the logIn further down switches the session back
		// to uid 1.
		logIn("lisi");
		ArchivesActivity mine = archive(mine()).get();
		assertEquals("李四", text(mine, R.id.nameTextView));
		assertEquals("产品经理", text(mine, R.id.postTextView));
		assertEquals(LISI_COMPANY, text(mine, R.id.companyTextView));
		assertEquals("13800000002", text(mine, R.id.phoneTextView));
		assertEquals("lisi@example.com", text(mine, R.id.mailboxTextView));
		assertEquals("20002", text(mine, R.id.archives_qqTextView));
		assertEquals("编辑标签", text(mine, R.id.edit_tagTextView));
		assertEquals("我的经历", text(mine, R.id.myExperience));
		// bottomLayout is hidden on the own archive and visible on another user's archive, as
		// checked further down.
		assertEquals(View.GONE, mine.findViewById(R.id.bottomLayout).getVisibility());
		// 细心 may have been liked by another test
		assertEquals(Arrays.asList("审美在线 1", "沟通能力强 1"), tags(mine).subList(0, 2));
		// Only the prefix is checked, since the chip may or may not carry a count.
		assertTrue(tags(mine).get(2).startsWith("细心"));
		List<View> rows = experiences(mine);
		assertEquals(4, rows.size());
		// Only the owner sees the first row's recommend button; the other viewer gets it
		// INVISIBLE.
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.recommendAppraisal).getVisibility());
		tag(mine, "审美在线").performClick();
		// Liking one's own tag is refused locally; the toast is read without waiting.
		assertEquals("本人不可以点赞", ShadowToast.getTextOfLatestToast());

		logIn("zhangsan");
		ArchivesActivity lisi = archive(other("2", "李四")).get();
		assertEquals("李四", text(lisi, R.id.nameTextView));
		assertEquals("产品经理", text(lisi, R.id.postTextView));
		assertEquals(LISI_COMPANY, text(lisi, R.id.companyTextView));
		assertEquals("给Ta贴标签", text(lisi, R.id.edit_tagTextView));
		assertEquals("Ta的经历", text(lisi, R.id.myExperience));
		assertEquals(View.VISIBLE, lisi.findViewById(R.id.bottomLayout).getVisibility());
		// friends already
		assertEquals("互为好友", text(lisi, R.id.arch_do_relation));
		// With the two already friends, the relation label cannot be tapped.
		assertFalse(lisi.findViewById(R.id.arch_do_relation).isClickable());
		// Both viewers see the same first two chips, counts included.
		assertEquals(tags(mine).subList(0, 2), tags(lisi).subList(0, 2));

		// works (the latest first), then educations; zhangsan commented on the current job
		rows = experiences(lisi);
		assertEquals(Arrays.asList(LISI_COMPANY, "上海蓝海设计工作室", "上海交通大学", "复旦大学"),
				Arrays.asList(text(rows.get(0), R.id.workcompany), text(rows.get(1), R.id.workcompany),
						text(rows.get(2), R.id.workcompany), text(rows.get(3), R.id.workcompany)));
		// Row 0 is the latest work, and its range ends in 至今.
		assertEquals("2018/4--至今", text(rows.get(0), R.id.workDate));
		assertEquals("产品经理", text(rows.get(0), R.id.workPost));
		// The viewer's own comment turns the row's label into 我已评价, while uncommented rows show
		// 查看评价 with the count 0.
		assertEquals("我已评价", text(rows.get(0), R.id.workAppraisal));
		assertEquals("2014/7--2018/3", text(rows.get(1), R.id.workDate));
		assertEquals("负责移动应用的界面设计和视觉规范。", text(rows.get(1), R.id.workContent));
		assertEquals("查看评价 0", text(rows.get(1), R.id.workAppraisal));
		assertEquals("工商管理", text(rows.get(2), R.id.workPost));
		assertEquals("查看评价 0", text(rows.get(2), R.id.workAppraisal));
		assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.recommendAppraisal).getVisibility());
	}

	@Test
	public void editMyTagsThenArchiveShowsThem() throws Exception {
		ActivityController<ArchivesActivity> controller = archive(mine());
		ArchivesActivity mine = controller.get();
		assertTrue(tags(mine).containsAll(Arrays.asList("靠谱 1", "技术大牛 1", "爱学习")));
		mine.findViewById(R.id.edit_tagTextView).performClick();
		// The intent is kept so the result can be returned to the archive later.
		IntentForResult toEdit = shadowOf(mine).getNextStartedActivityForResult();
		// Pausing the archive while the edit screen is in front makes the later resume a real
		// return to it.
		controller.pause();
		final EditTagActivity edit = start(EditTagActivity.class, toEdit.intent);
		final ViewGroup cloud = (ViewGroup) edit.findViewById(R.id.flowLayout);
		// New chips go to the end, so the added one is expected at index before.
		int before = cloud.getChildCount();

		// deselect 爱学习, then add a tag: 爱学习 stays deselected
		for (int i = 0; i < cloud.getChildCount(); i++) {
			if (((TextView) cloud.getChildAt(i)).getText().toString().equals("爱学习")) {
				cloud.getChildAt(i).performClick();
			}
		}
		edit.findViewById(R.id.add_tagTextView).performClick();
		// An empty name is refused with a toast before any request, so no wait is needed.
		dialog("");
		assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
		final Dialog added = dialog("执行力强");
		// The dialog closes after the add reply, so the chip count is read only then.
		TestServer.waitUntil(() -> !added.isShowing());
		assertEquals(before + 1, cloud.getChildCount());
		assertEquals("执行力强", ((TextView) cloud.getChildAt(before)).getText().toString());

		edit.findViewById(R.id.save).performClick();
		TestServer.waitUntil(() -> edit.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// Hands the edit screen's result code and intent to the paused archive, as
		// onActivityResult would get them.
		shadowOf(mine).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		controller.resume();
		// Waits for the new chip first, then for the whole header and cloud, before the full tag
		// list is compared.
		TestServer.waitUntil(() -> tags(mine).contains("执行力强"));
		waitForArchive(mine);
		assertTrue(tags(mine).containsAll(Arrays.asList("靠谱 1", "技术大牛 1")));
		assertFalse(tags(mine).contains("爱学习"));
		// The server holds the added tag for uid 1 and no row for the deselected one, so saving
		// removed it.
		assertNotNull(stored("personaltags", "uid", 1, "name", "执行力强"));
		assertEquals(null, stored("personaltags", "uid", 1, "name", "爱学习"));
	}

	@Test
	public void tagAnotherUserThenLikeOneOfTheirTags() throws Exception {
		ArchivesActivity lisi = archive(other("2", "李四")).get();
		// Chips before tagging, compared again after to show a pending tag is not displayed.
		List<String> shown = tags(lisi);
		lisi.findViewById(R.id.edit_tagTextView).performClick();
		// Checking the title makes sure the next dialog call types into the tagging dialog.
		assertEquals("给Ta贴标签:", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_dialog));
		final Dialog dialog = dialog("认真");
		waitForToast("贴标签成功，等待对方确认");
		assertFalse(dialog.isShowing());
		// waits for lisi to accept it
		JSONObject given = stored("personaltags", "name", "认真", "uid", 2);
		// fromuid 1 records the logged-in user as the giver, and state 0 marks the tag as not yet
		// accepted.
		assertEquals(1, given.getInt("fromuid"));
		assertEquals(0, given.getInt("state"));
		assertEquals(shown, tags(lisi));

		tag(lisi, "细心").performClick();
		// The count appears after the like reply. The stored like names tag id 7 and liker uid 1.
		TestServer.waitUntil(() -> tags(lisi).contains("细心 1"));
		assertNotNull(stored("personaltaglikes", "tid", 7, "uid", 1));

		// zhangsan liked 审美在线 before (seed)
		tag(lisi, "审美在线").performClick();
		// The server refuses a second like, and the chip keeps its count of 1.
		waitForToast("您已经赞过了");
		assertTrue(tags(lisi).contains("审美在线 1"));
	}

	@Test
	public void friendRequestFromAnArchive() throws Exception {
		final ArchivesActivity wangwu = archive(other("3", "王五")).get();
		final TextView relation = (TextView) wangwu.findViewById(R.id.arch_do_relation);
		assertEquals("加好友", relation.getText().toString());
		relation.performClick();
		// The label changes only after the reply, then stops being clickable, so one screen sends
		// one request.
		TestServer.waitUntil(() -> relation.getText().toString().equals("已请求"));
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
		assertFalse(relation.isClickable());
		// state 0 marks the request as waiting.
		assertEquals(0, stored("friendrequests", "uid", 1, "fuid", 3).getInt("state"));

		// the archive opened again: the request is still waiting
		ArchivesActivity again = archive(other("3", "王五")).get();
		again.findViewById(R.id.arch_do_relation).performClick();
		waitForToast("已发送过好友请求，请等待对方确认");
		// A reopened archive offers 加好友 again, and the server's refusal shows only as the toast.
		assertEquals("加好友", text(again, R.id.arch_do_relation));
	}

	/** The comments screen of an experience row, as the archive opens it. */
	private static ActivityController<ExpCommentActivity> comments(ArchivesActivity archive, int row) {
		// The index follows experiences: row 0 is the latest work, and row 3 is the last
		// education.
		experiences(archive).get(row).findViewById(R.id.workAppraisal).performClick();
		Intent intent = shadowOf(archive).getNextStartedActivity();
		assertEquals(ExpCommentActivity.class.getName(), intent.getComponent().getClassName());
		// The controller is returned so the caller can pause the comments screen while another is
		// in front.
		return Robolectric.buildActivity(ExpCommentActivity.class, intent).setup();
	}

	@Test
	public void readCommentsThenWriteOneOnAnotherUsersExperience() throws Exception {
		// the relation dictionary, as the app downloads it at start
		final DbUtils db = DBHelp.getInstance(RuntimeEnvironment.getApplication());
		// Runs the dictionary service by hand; startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(SaveCommonDictService.class).create().startCommand(0, 1);
		// findAll may give null before the table has rows, hence the null check; five relation
		// rows are expected.
		TestServer.waitUntil(() -> db.findAll(DictUserRelation.class) != null && db.findAll(DictUserRelation.class).size() == 5);

		ArchivesActivity lisi = archive(other("2", "李四")).get();
		ExpCommentActivity read = comments(lisi, 0).get();
		assertEquals("Ta的评价", text(read, R.id.title_text));
		assertEquals("对他在 " + LISI_COMPANY + " 任(读)产品经理 的表现做评价:", text(read, R.id.commentfor));
		final ListView comments = list(read, R.id.expList);
		TestServer.waitUntil(() -> rows(comments).size() == 1);
		View comment = rows(comments).get(0);
		assertEquals("张三", text(comment, R.id.nameTextView));
		assertEquals("(朋友)", text(comment, R.id.myReleation));
		assertEquals("需求梳理清晰，沟通顺畅，是很专业的产品经理。", text(comment, R.id.commentTextView));
		// Delta 0, so the rating must be exactly 5 stars.
		assertEquals(5f, ((RatingBar) comment.findViewById(R.id.star)).getRating(), 0f);

		// 复旦大学 has no comments yet
		ActivityController<ExpCommentActivity> controller = comments(lisi, 3);
		ExpCommentActivity education = controller.get();
		final ListView list = list(education, R.id.expList);
		assertEquals("写评价", text(education, R.id.right_textview));
		education.findViewById(R.id.right).performClick();
		// Kept to return the write screen's result to the comments screen later.
		IntentForResult toWrite = shadowOf(education).getNextStartedActivityForResult();
		controller.pause();
		final WriteCommentActivity write = start(WriteCommentActivity.class, toWrite.intent);
		assertEquals("评价李四的经历", text(write, R.id.title_text));
		write.findViewById(R.id.right).performClick();
		// Saving with no relation chosen is refused with a toast before any request.
		assertEquals("你和Ta的关系不能为空", ShadowToast.getTextOfLatestToast());

		// Position 3 in the relation picker shows 同学 and is stored as relation "4". Position 3 in
		// the rating picker shows 4星 and is stored as credit "4".
		pick(write, R.id.releationLayout, 3);
		assertEquals("同学", text(write, R.id.releation));
		pick(write, R.id.recognitionLayout, 3);
		assertEquals("4星", text(write, R.id.recognition));
		String content = "上课认真，小组作业总能按时完成。";
		((EditText) write.findViewById(R.id.commentDescription)).setText(content);
		write.findViewById(R.id.right).performClick();
		TestServer.waitUntil(() -> write.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		// Only the result code goes back, with no data intent, and the resumed list must still
		// show the new comment.
		shadowOf(education).receiveResult(toWrite.intent, shadowOf(write).getResultCode(), null);
		controller.resume();
		TestServer.waitUntil(() -> rows(list).size() == 1);
		assertEquals("(同学)", text(rows(list).get(0), R.id.myReleation));
		assertEquals(content, text(rows(list).get(0), R.id.commentTextView));
		assertEquals(4f, ((RatingBar) rows(list).get(0).findViewById(R.id.star)).getRating(), 0f);
		JSONObject stored = stored("expcomments", "content", content, "touid", 2);
		// type 2 with weid 3 ties the comment to the education entry shown in row 3; relation and
		// credit are stored as strings.
		assertEquals(2, stored.getInt("type"));
		assertEquals(3, stored.getInt("weid"));
		assertEquals("4", stored.getString("relation"));
		assertEquals("4", stored.getString("credit"));
	}

	/** Opens the picker under the row and taps the item at the position. */
	private static void pick(Activity screen, int row, int position) {
		screen.findViewById(row).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.list_one);
		// performItemClick gets the row view, its position and an id; the position doubles as the
		// id.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		// The picker closes itself after an item is tapped.
		assertFalse(popup.isShowing());
	}

	@Test
	public void inviteTwoContactsToCommentOnMyExperience() throws Exception {
		// Only the owner sees the recommend button, so this test logs in as uid 2.
		logIn("lisi");
		ArchivesActivity mine = archive(mine()).get();
		experiences(mine).get(0).findViewById(R.id.recommendAppraisal).performClick();
		final InviteCommentActivity invite = start(InviteCommentActivity.class, shadowOf(mine).getNextStartedActivity());
		assertEquals("邀请评价", text(invite, R.id.title_text));
		assertEquals("邀请好友评价一下我在 " + LISI_COMPANY + " 任(读)产品经理 的经历:", text(invite, R.id.commentfor));
		final ListView contacts = list(invite, R.id.inviteList);
		// Contacts load after a reply, so the two rows are awaited before their names are read.
		TestServer.waitUntil(() -> rows(contacts).size() == 2);
		assertEquals("王五", text(rows(contacts).get(0), R.id.nameTextView));
		assertEquals("张三", text(rows(contacts).get(1), R.id.nameTextView));

		invite.findViewById(R.id.right).performClick();
		// Sending with nobody selected is refused with a toast before any request.
		assertEquals("邀请的好友不能为空", ShadowToast.getTextOfLatestToast());

		// Tapping a contact row selects it; both rows are selected before sending.
		rows(contacts).get(0).performClick();
		rows(contacts).get(1).performClick();
		invite.findViewById(R.id.right).performClick();
		TestServer.waitUntil(() -> invite.isFinishing());
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(stored("expcommentinvites", "uid", 2, "fuid", 3));
		assertNotNull(stored("expcommentinvites", "uid", 2, "fuid", 1));
		// the invitation names the experience it is for
		assertEquals("4", stored("expcommentinvites", "uid", 2, "fuid", 3).getString("weid"));
	}

	@Test
	public void readAndSendPrivateLettersFromAnArchive() throws Exception {
		ArchivesActivity lisi = archive(other("2", "李四")).get();
		lisi.findViewById(R.id.prvletter_to).performClick();
		Intent intent = shadowOf(lisi).getNextStartedActivity();
		// The letter screen gets the archive's user id as touid.
		assertEquals("2", intent.getStringExtra("touid"));
		final PrvletterNotifyDetailActivity chat = start(PrvletterNotifyDetailActivity.class, intent);
		final ListView thread = list(chat, R.id.prv_letter_listview);
		// At least four, as the shared server may already hold more letters in this thread.
		TestServer.waitUntil(() -> rows(thread).size() >= 4);
		// the oldest first
		assertEquals("你好，看到你在做产品经理，想请教一下转岗的经验。", text(rows(thread).get(0), R.id.tv_chatcontent));
		assertEquals("可以，周六下午三点在公司楼下咖啡馆见。", text(rows(thread).get(3), R.id.tv_chatcontent));
		// The sent letter must land at data index before, the end of the thread.
		final int before = rows(thread).size();

		chat.findViewById(R.id.send).performClick();
		// An empty box is refused with a toast before any request.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

		String letter = "好的，周六见！";
		final EditText input = (EditText) chat.findViewById(R.id.prv_letter_edit);
		input.setText(letter);
		chat.findViewById(R.id.send).performClick();
		TestServer.waitUntil(() -> rows(thread).size() == before + 1);
		assertEquals(letter, text(rows(thread).get(before), R.id.tv_chatcontent));
		// my letter, with my picture
		ObjPrvLetter mine = (ObjPrvLetter) thread.getAdapter().getItem(thread.getHeaderViewsCount() + before);
		// The sender's picture is avatar1 under the server's base URL, the picture of uid 1.
		assertEquals(server.baseUrl() + "/img/avatar1.png", mine.avatar);
		// The input box is emptied after a successful send.
		assertEquals("", input.getText().toString());
		assertNotNull(stored("privateletters", "content", letter, "touid", 2));
	}

	@Test
	public void shareAnArchive() {
		ArchivesActivity lisi = archive(other("2", "李四")).get();
		lisi.findViewById(R.id.arhives_share).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.Wechat).performClick();
		// Tapping the share target closes the popup and starts a system chooser.
		assertFalse(share.isShowing());

		Intent chooser = shadowOf(lisi).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The text sits in the chooser's wrapped intent under EXTRA_TEXT.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Name, post and company lines, then a link built from the server's base URL and touid 2.
		assertEquals("姓名：李四\n职位：产品经理\n公司：" + LISI_COMPANY + "\n" + server.baseUrl() + "/share/archives/2", text);
	}
}
