/*
 * Drives the notification screens through Robolectric against the test server. The messages tab's
 * rows open the interview, not-suitable, contact, comment, letter and system lists and the mixed
 * list; each test acts on one list and then checks the server's stored rows. Logging in reads the
 * current password from the server's users table. Screen helpers take started intents from the
 * application's queue and build the matching activity, view helpers read rows as freshly inflated
 * adapter views, and stored finds table rows by comparing values as strings. Waits poll because
 * every list and detail loads its data asynchronously.
 */
package com.valvadex.wedoli.notifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MainActivity;
import com.valvadex.wedoli.RegisterActivity;
import com.valvadex.wedoli.RegisterSuccessActivity;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.archives.ArchivesActivity;
import com.valvadex.wedoli.circle.TopicMainActivity;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
 * The message lists opened from the messages tab, and the mixed list. Data: zhangsan's seed interview
 * notices 1 and 2 are answered only here; his "not suitable", comment and system notices and his letters
 * are only read (other tests may add an invitation or letters, so those lists are checked around them).
 * Contacts: the seed request 李四→张三 is refused here (their follows stay); 王五→张三 stays waiting, since
 * other tests need the seed users' friends as they are (ArchivesTest: 张三 and 王五 strangers; RelationTest
 * and CircleHomeTest: 赵六 a stranger to 王五 and 李四), so the approval is between two users it registers
 * itself (周八 asks 孙七). The pending tag tid 4 (李四's 幽默 for 张三) is accepted only here. Deleting, marking
 * read and clearing work on 王五's notices, with two tags 李四 gives him first; other tests' notices of 王五
 * are only counted. 李四 likes 王五's topic 5, which no other test likes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

	/**
	 * Minute precision, matching how the detail screens print the time of an application; see
	 * applied.
	 */
	private static final SimpleDateFormat MINUTES = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * The test server started before each test, read for its tables and request counts.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
	}

	/**
	 * Two interview notices for uid 1: accepting the first stores accept "2", and giving up the
	 * second stores accept "1". Both actions hide the accept button and relabel the other one.
	 */
	@Test
	public void interviewNoticesAcceptOneAndGiveUpAnother() throws Exception {
		MainActivity main = messagesTab("zhangsan");
		InterviewNotifyActivity interviews = openFromTab(main, R.id.interview_layout, InterviewNotifyActivity.class);
		assertEquals("面试详情", text(interviews, R.id.title_tv));
		ListView list = list(interviews);
		TestServer.waitUntil(() -> rows(list).size() == 2);
		// A notice from yesterday shows a word for the day; an older one shows its date as
		// LocalDate prints it (yyyy-MM-dd). Both rows end with the unread mark.
		assertEquals(Arrays.asList("北京星河科技有限公司 昨天 邀请您参加 技术架构师 岗位面试 未查看",
				"深圳前海证券股份有限公司 " + LocalDate.now().minusDays(2) + " 邀请您参加 数据分析师 岗位面试 未查看"), texts(list));

		tap(list, 0);
		SeemsgActivity first = open(SeemsgActivity.class);
		// The interview detail reads its notice id from the Notifyid extra.
		assertEquals("1", first.getIntent().getStringExtra("Notifyid"));
		// Waits for the reply, shown by the address text becoming non-empty.
		TestServer.waitUntil(() -> text(first, R.id.address).length() > 0);
		assertEquals("北京星河科技有限公司 的HR发来面试通知", text(first, R.id.companyTextView));
		// The application time comes from the jobapplies row for uid 1 and jid 11, formatted with
		// MINUTES.
		assertEquals("你在 " + MINUTES.format(applied(11)) + " 投递我司的 技术架构师 的简历通过HR审核，现邀请你参加面试：", text(first, R.id.positionTextView));
		// The interview is three days ahead at 14:30. The countdown check below accepts 2 or 3
		// days because, when the test runs after 14:30, less than three full days remain.
		assertEquals(LocalDate.now().plusDays(3) + " 14:30", text(first, R.id.time));
		assertEquals("海淀区中关村大街27号星河大厦8层第一会议室", text(first, R.id.address));
		assertEquals("王经理", text(first, R.id.contacts));
		assertEquals("010-62345678", text(first, R.id.phone));
		// three days ahead, at 14:30
		assertTrue(text(first, R.id.countdown), text(first, R.id.countdown).matches("离面试时间剩余：[23]天.*"));
		first.findViewById(R.id.sure).performClick();
		TestServer.waitUntil(() -> text(first, R.id.cancel).equals("已接收"));
		assertEquals(View.GONE, first.findViewById(R.id.sure).getVisibility());
		// Accepting stores accept "2" on notice 1.
		assertEquals("2", stored("notices", "notifyid", 1).getString("accept"));

		tap(list, 1);
		SeemsgActivity second = open(SeemsgActivity.class);
		TestServer.waitUntil(() -> text(second, R.id.companyTextView).equals("深圳前海证券股份有限公司 的HR发来面试通知"));
		second.findViewById(R.id.cancel).performClick();
		TestServer.waitUntil(() -> text(second, R.id.cancel).equals("已放弃"));
		assertEquals(View.GONE, second.findViewById(R.id.sure).getVisibility());
		// Giving up stores accept "1" on notice 2.
		assertEquals("1", stored("notices", "notifyid", 2).getString("accept"));
	}

	/**
	 * The not-suitable list shows two notices, newest first. Opening one shows its text with the
	 * application time and marks it viewed on the server.
	 */
	@Test
	public void notSuitableNoticesAndOneOpened() throws Exception {
		MainActivity main = messagesTab("zhangsan");
		AcceptNoNotifyActivity notices = openFromTab(main, R.id.acceptno_layout, AcceptNoNotifyActivity.class);
		assertEquals("简历不合适", text(notices, R.id.title_tv));
		ListView list = list(notices);
		TestServer.waitUntil(() -> rows(list).size() == 2);
		assertEquals(Arrays.asList("北京星河科技有限公司 " + LocalDate.now().minusDays(3) + " 职位不合适：测试工程师",
				"广州华南商业银行 " + LocalDate.now().minusDays(4) + " 职位不合适：理财顾问"), texts(list));

		tap(list, 0);
		AcceptNoNotifyDetailActivity detail = open(AcceptNoNotifyDetailActivity.class);
		// This detail screen uses the lower-case notifyid extra key.
		assertEquals("3", detail.getIntent().getStringExtra("notifyid"));
		// Here the time is the notice's own date at 11:00, not a value read from jobapplies.
		assertEquals("你在 " + LocalDate.now().minusDays(3) + " 11:00 投递我司的 测试工程师 的简历，经招聘企业评估，认为你的简历与当前职位要求不太匹配，无法进入面试阶段",
				text(detail, R.id.content));
		// opening it reads it
		TestServer.waitUntil(() -> stored("notices", "notifyid", 3).getString("view").equals("1"));
	}

	/**
	 * Requests are listed newest first, each with a handle button. Tapping a row opens the
	 * requester's archive. Refusing from the dialog removes the row and stores state 2, while the
	 * follows in both directions stay.
	 */
	@Test
	public void contactRequestsOpenTheRequesterThenRefuseOne() throws Exception {
		MainActivity main = messagesTab("zhangsan");
		AttentionNotifyActivity requests = openFromTab(main, R.id.attention_layout, AttentionNotifyActivity.class);
		assertEquals("人脉通知(侧滑操作)", text(requests, R.id.title_tv));
		ListView list = list(requests);
		TestServer.waitUntil(() -> contents(list, R.id.attention_content).contains("李四 请求加你好友"));
		// the newest first
		assertTrue(contents(list, R.id.attention_content).indexOf("王五 请求加你好友") < contents(list, R.id.attention_content).indexOf("李四 请求加你好友"));
		// Waiting requests show the handle label on their delete button.
		assertEquals("处理", text(row(list, R.id.attention_content, "王五 请求加你好友"), R.id.delButton));

		row(list, R.id.attention_content, "王五 请求加你好友").findViewById(R.id.ll_content).performClick();
		// The archive intent carries flag other, the requester's uid and the username.
		Intent archive = started(ArchivesActivity.class);
		assertEquals("other", archive.getStringExtra("flag"));
		assertEquals("3", archive.getStringExtra("touid"));
		assertEquals("王五", archive.getStringExtra("username"));

		row(list, R.id.attention_content, "李四 请求加你好友").findViewById(R.id.delButton).performClick();
		// The handle button opens a dialog; relation_act is its refuse action.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("拒绝", text(dialog.findViewById(R.id.relation_act), R.id.relation_tv));
		dialog.findViewById(R.id.relation_act).performClick();
		TestServer.waitUntil(() -> "已拒绝好友请求".equals(ShadowToast.getTextOfLatestToast()));
		TestServer.waitUntil(() -> !contents(list, R.id.attention_content).contains("李四 请求加你好友"));
		assertTrue(contents(list, R.id.attention_content).contains("王五 请求加你好友"));
		// State 2 marks the refused request, pmid 2.
		assertEquals(2, stored("friendrequests", "pmid", 2).getInt("state"));
		// still friends
		assertTrue(follows(1, 2) && follows(2, 1));
	}

	/**
	 * One new user asks the other from the other's archive. The asked user's messages tab previews
	 * the request, and approving it stores state 1 and follows in both directions.
	 */
	@Test
	public void approveAContactRequest() throws Exception {
		// two new users, so that no seed user's friends change: 周八 asks 孙七 from 孙七's archive
		String sunqi = register("13900005551", "孙七");
		// register leaves the last registered user logged in, so the archive below is opened by
		// that second user.
		register("13900005552", "周八");
		ArchivesActivity archive = Robolectric.buildActivity(ArchivesActivity.class, archive(sunqi, "孙七")).setup().get();
		TextView relation = (TextView) archive.findViewById(R.id.arch_do_relation);
		TestServer.waitUntil(() -> text(archive, R.id.nameTextView).equals("孙七"));
		relation.performClick();
		// The relation button's label changes once the request has been stored.
		TestServer.waitUntil(() -> relation.getText().toString().equals("已请求"));

		// messagesTab looks the password up by loginname, so the phone must be the registered
		// user's login name.
		MainActivity main = messagesTab("13900005551");
		TestServer.waitUntil(() -> text(main, R.id.attention_content).length() > 0);
		// The tab's preview wording differs from the wording of the list rows checked next.
		assertEquals("周八 请求加你为好友", text(main, R.id.attention_content));
		AttentionNotifyActivity requests = openFromTab(main, R.id.attention_layout, AttentionNotifyActivity.class);
		ListView list = list(requests);
		TestServer.waitUntil(() -> contents(list, R.id.attention_content).equals(Arrays.asList("周八 请求加你好友")));
		// The only row's handle button; in the dialog, private_letter is the approve action.
		rows(list).get(0).findViewById(R.id.delButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("通过", text(dialog.findViewById(R.id.private_letter), R.id.private_tv));
		dialog.findViewById(R.id.private_letter).performClick();
		TestServer.waitUntil(() -> "已通过好友请求".equals(ShadowToast.getTextOfLatestToast()));
		// After approval the row stays, and its button shows the mutual-friends label.
		TestServer.waitUntil(() -> text(rows(list).get(0), R.id.delButton).equals("互为好友"));
		String zhouba = stored("users", "phone", "13900005552").getString("uid");
		// Looked up by requester uid and asked uid; state 1 marks approval.
		assertEquals(1, stored("friendrequests", "uid", zhouba, "fuid", sunqi).getInt("state"));
		assertTrue(follows(sunqi, zhouba) && follows(zhouba, sunqi));
	}

	/**
	 * Comment notices (a like, a reply comment and a topic comment) are listed newest first, each
	 * naming the topic; tapping one starts the topic screen with its tid.
	 */
	@Test
	public void commentNoticesOpenTheTopic() throws Exception {
		MainActivity main = messagesTab("zhangsan");
		CommentNotifyActivity comments = openFromTab(main, R.id.comment_layout, CommentNotifyActivity.class);
		assertEquals("评论通知", text(comments, R.id.title_tv));
		ListView list = list(comments);
		TestServer.waitUntil(() -> rows(list).size() == 3);
		assertEquals(Arrays.asList("李四 赞了你的话题: 程序员如何规划职业发展？", "王五在话题: 程序员如何规划职业发展？ 中评论了你的回复",
				"李四评论了话题: 程序员如何规划职业发展？"), contents(list, R.id.comment_content));
		assertEquals("王五", text(rows(list).get(1), R.id.comment_user));

		tap(list, 1);
		// topic_tid is passed as a string extra.
		assertEquals("1", started(TopicMainActivity.class).getStringExtra("topic_tid"));
	}

	/**
	 * A like by uid 2 on topic 5, which belongs to uid 3, must appear in uid 3's comment notices
	 * and open that topic.
	 */
	@Test
	public void aLikeOnAnotherUsersTopicReachesItsOwner() throws Exception {
		logIn("lisi");
		TopicMainActivity topic = Robolectric.buildActivity(TopicMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TopicMainActivity.class).putExtra("topic_tid", "5")).setup().get();
		// Waits until every dialog shown so far has closed, meaning the topic has loaded, before
		// liking.
		TestServer.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		topic.findViewById(R.id.topic_laud).performClick();
		TestServer.waitUntil(() -> text(topic, R.id.topic_laud).equals("已赞"));

		String like = "李四 赞了你的话题: 产品经理需要懂技术吗？";
		MainActivity main = messagesTab("wangwu");
		// The tab's comment preview shows the newest comment notice, which must be this like.
		TestServer.waitUntil(() -> text(main, R.id.comment_content).equals(like));
		CommentNotifyActivity comments = openFromTab(main, R.id.comment_layout, CommentNotifyActivity.class);
		ListView list = list(comments);
		TestServer.waitUntil(() -> contents(list, R.id.comment_content).contains(like));
		// tap adds the header count to the index found in contents.
		tap(list, contents(list, R.id.comment_content).indexOf(like));
		assertEquals("5", started(TopicMainActivity.class).getStringExtra("topic_tid"));
	}

	/**
	 * The conversation row for uid 2 shows the newest letter of the pair. Opening it starts the
	 * thread with touid 2, with the oldest letter first and the newest last.
	 */
	@Test
	public void privateLetterConversationsOpenOne() throws Exception {
		MainActivity main = messagesTab("zhangsan");
		PrvLetterNotifyActivity letters = openFromTab(main, R.id.prvletter_layout, PrvLetterNotifyActivity.class);
		assertEquals("私信通知", text(letters, R.id.title_tv));
		ListView list = list(letters);
		TestServer.waitUntil(() -> contents(list, R.id.prvletter_username).contains("李四"));
		// the latest letter between us (another test may have written one)
		String latest = latestLetter(1, 2).getString("content");
		int lisi = contents(list, R.id.prvletter_username).indexOf("李四");
		assertEquals(latest, text(rows(list).get(lisi), R.id.prvletter_content));

		tap(list, lisi);
		PrvletterNotifyDetailActivity chat = open(PrvletterNotifyDetailActivity.class);
		assertEquals("2", chat.getIntent().getStringExtra("touid"));
		ListView thread = ((PullToRefreshListView) chat.findViewById(R.id.prv_letter_listview)).getRefreshableView();
		// At least four rows, since more letters may follow the seed ones.
		TestServer.waitUntil(() -> rows(thread).size() >= 4);
		List<String> said = contents(thread, R.id.tv_chatcontent);
		assertEquals("你好，看到你在做产品经理，想请教一下转岗的经验。", said.get(0));
		assertEquals(latest, said.get(said.size() - 1));
	}

	/**
	 * System notices appear newest first; a notice with a title shows the title and the body
	 * separated by a newline.
	 */
	@Test
	public void systemNotices() throws Exception {
		MainActivity main = messagesTab("zhangsan");
		SysMsgNotifyActivity notices = openFromTab(main, R.id.sys_layout, SysMsgNotifyActivity.class);
		assertEquals("系统通知", text(notices, R.id.title_tv));
		ListView list = list(notices);
		TestServer.waitUntil(() -> rows(list).size() >= 3);
		// List.remove drops the invitation when it is present and leaves the list unchanged
		// otherwise, so the comparison below holds in both cases.
		List<String> shown = contents(list, R.id.sys_content);
		// lisi's invitation to comment, when another test sent it, is the newest
		shown.remove("李四 邀请您评价TA的档案经历");
		assertEquals(Arrays.asList("简历完善提醒\n你的简历还缺少自我评价，补充后求职成功率更高。",
				"欢迎加入\n欢迎使用本应用！完善简历后，更多企业可以找到你。", "李四 给你贴了一个新标签: 幽默"), shown);
	}

	/**
	 * The mixed list holds notices of every kind. Opening the not-suitable notice shows its
	 * detail; opening the tag notice lets the user accept the tag, which is stored as state 1 and
	 * then shown in the user's own archive.
	 */
	@Test
	public void mixedListOpensANotSuitableNoticeThenAcceptsATag() throws Exception {
		MainActivity main = messagesTab("zhangsan");
		NotifiActivity all = openFromTab(main, R.id.notify_all_layout, NotifiActivity.class);
		assertEquals("消息通知", text(all, R.id.title_text));
		ListView list = ((PullToRefreshListView) all.findViewById(R.id.notifi_listView)).getRefreshableView();
		// Waits for the tag notice, then checks that notices of the other kinds are also present,
		// in any order.
		TestServer.waitUntil(() -> contents(list, R.id.notifi_content).contains("李四 给你贴了一个新标签: 幽默"));
		assertTrue(contents(list, R.id.notifi_content).containsAll(Arrays.asList("北京星河科技有限公司 邀请您参加 技术架构师 岗位面试",
				"北京星河科技有限公司 觉得您的简历不合适   职位: 测试工程师", "王五 请求加你为好友", "李四 赞了你的话题: 程序员如何规划职业发展？")));

		row(list, R.id.notifi_content, "北京星河科技有限公司 觉得您的简历不合适   职位: 测试工程师").findViewById(R.id.ll_content).performClick();
		AcceptnoActivity notSuitable = open(AcceptnoActivity.class);
		// This detail uses the Notifyid key, with notice 3.
		assertEquals("3", notSuitable.getIntent().getStringExtra("Notifyid"));
		TestServer.waitUntil(() -> text(notSuitable, R.id.positionTextView).length() > 0);
		// The application time comes from jobapplies for jid 13; this screen's sentence ends with
		// a full stop, unlike the list detail's.
		assertEquals("你在 " + MINUTES.format(applied(13)) + " 投递我司的 测试工程师 的简历，经招聘企业评估，认为你的简历与当前职位要求不太匹配，无法进入面试阶段。",
				text(notSuitable, R.id.positionTextView));
		// The content text is the notice's stored content, unchanged.
		assertEquals(stored("notices", "notifyid", 3).getString("content"), text(notSuitable, R.id.contentTextView));

		row(list, R.id.notifi_content, "李四 给你贴了一个新标签: 幽默").findViewById(R.id.ll_content).performClick();
		AddSkillActivity tag = open(AddSkillActivity.class);
		TestServer.waitUntil(() -> text(tag, R.id.newtag).equals("幽默"));
		assertEquals("李四 给你贴了一个新标签", text(tag, R.id.nameTextView));
		// Accepting the tag hides the accept button and relabels the other one.
		tag.findViewById(R.id.sure).performClick();
		TestServer.waitUntil(() -> text(tag, R.id.cancel).equals("已添加"));
		assertEquals(View.GONE, tag.findViewById(R.id.sure).getVisibility());
		// tid 4 is the pending tag; state 1 marks it accepted.
		assertEquals(1, stored("personaltags", "tid", 4).getInt("state"));

		// my archive shows it
		Bundle mine = new Bundle();
		// flag mine opens the logged-in user's own archive, with no touid.
		mine.putString("flag", "mine");
		ArchivesActivity archive = Robolectric.buildActivity(ArchivesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ArchivesActivity.class).putExtras(mine)).setup().get();
		// tags reads tag_name from each flow-layout child.
		TestServer.waitUntil(() -> tags(archive).contains("幽默"));
	}

	/**
	 * Works on uid 3's notices. After uid 2 adds two tags, one tag notice is deleted, then all are
	 * marked read and finally cleared; each step is checked on screen and in the server's notices
	 * table.
	 */
	@Test
	public void mixedListDeleteOneMarkAllReadThenClearAll() throws Exception {
		// 李四 tags 王五 twice
		logIn("lisi");
		// archive opens uid 3's archive as another user's, since the session here belongs to uid
		// 2.
		ArchivesActivity wangwu = Robolectric.buildActivity(ArchivesActivity.class, archive("3", "王五")).setup().get();
		TestServer.waitUntil(() -> text(wangwu, R.id.nameTextView).equals("王五"));
		for (String name : new String[] { "乐观", "守时" }) {
			// Each pass opens the tag dialog, types the name and confirms. Waiting for the dialog
			// to close before the next pass makes getLatestDialog return the new dialog.
			wangwu.findViewById(R.id.edit_tagTextView).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.dialog_text)).setText(name);
			dialog.findViewById(R.id.dialog_button_ok).performClick();
			TestServer.waitUntil(() -> !dialog.isShowing());
		}

		MainActivity main = messagesTab("wangwu");
		NotifiActivity all = openFromTab(main, R.id.notify_all_layout, NotifiActivity.class);
		ListView list = ((PullToRefreshListView) all.findViewById(R.id.notifi_listView)).getRefreshableView();
		TestServer.waitUntil(() -> contents(list, R.id.notifi_content).containsAll(Arrays.asList("李四 给你贴了一个新标签: 乐观", "李四 给你贴了一个新标签: 守时")));
		int before = rows(list).size();
		// The notice id is read before deleting, so the test can check afterwards that its row is
		// gone.
		String deleted = stored("notices", "uid", 3, "tagname", "守时").getString("notifyid");

		row(list, R.id.notifi_content, "李四 给你贴了一个新标签: 守时").findViewById(R.id.delButton).performClick();
		// Exactly one row fewer.
		TestServer.waitUntil(() -> rows(list).size() == before - 1);
		assertFalse(contents(list, R.id.notifi_content).contains("李四 给你贴了一个新标签: 守时"));
		assertNull(stored("notices", "notifyid", deleted));

		// The baseline count of list reloads, so the reload triggered by the menu action can be
		// counted.
		int asked = server.requestCount("notifyList");
		menu(all, "全标记为已读");
		// Marking read reloads the list once and keeps its rows; every stored notice of uid 3 then
		// has view "1".
		TestServer.waitUntil(() -> server.requestCount("notifyList") == asked + 1 && rows(list).size() == before - 1);
		for (JSONObject notice : notices(3)) {
			assertEquals("1", notice.getString("view"));
		}

		menu(all, "清空所有通知");
		// Clearing reloads once more (two reloads after the baseline) and empties both the list
		// and the stored notices.
		TestServer.waitUntil(() -> server.requestCount("notifyList") == asked + 2 && rows(list).isEmpty());
		assertEquals(0, notices(3).size());
	}

	// ---- the screens ----

	/** Logs in with the password the server holds now (another test may change it). */
	private void logIn(String loginName) {
		// The password is read from the users table at call time. The main-screen intent the login
		// started is taken but never built, since callers need only the session.
		LoginActivity login = TestServer.login(loginName, stored("users", "loginname", loginName).optString("password"));
		shadowOf(login).getNextStartedActivity();
	}

	/** Registers a user through the login screen's link (phone, SMS code, password, then the name); he is then logged in. */
	private String register(String phone, String name) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// titleRightTextView is the login screen's link to registration.
		login.findViewById(R.id.titleRightTextView).performClick();
		((EditText) login.findViewById(R.id.phoneEditText)).setText(phone);
		login.findViewById(R.id.getCodeTextView).performClick();
		// Polls until the code row exists, since requesting the code is asynchronous; the code is
		// then read from the server's phonecodes table.
		TestServer.waitUntil(() -> stored("phonecodes", "phone", phone) != null);
		((EditText) login.findViewById(R.id.codeEditText)).setText(stored("phonecodes", "phone", phone).getString("code"));
		((EditText) login.findViewById(R.id.passwordEditText)).setText("pass777");
		// With phone, code and password filled in, the main button starts RegisterActivity, where
		// the name is entered.
		login.findViewById(R.id.loginTextView).performClick();
		RegisterActivity register = open(RegisterActivity.class);
		((EditText) register.findViewById(R.id.userNameEditText)).setText(name);
		register.findViewById(R.id.completeTextView).performClick();
		// Completing finishes the register screen and starts the success screen, whose intent is
		// taken here.
		TestServer.waitUntil(() -> register.isFinishing());
		started(RegisterSuccessActivity.class);
		// The uid is returned as the stored string.
		return stored("users", "phone", phone).getString("uid");
	}

	/** Logs in, opens the main screen and taps the messages tab. */
	private MainActivity messagesTab(String loginName) {
		// Uses the same password lookup as logIn, but builds the main screen from the intent the
		// login started.
		LoginActivity login = TestServer.login(loginName, stored("users", "loginname", loginName).optString("password"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		main.findViewById(R.id.tab_message).performClick();
		// Runs the main looper's pending messages, so work posted by the tab switch is done before
		// rows are tapped.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps a row of the messages tab and opens the list it starts. */
	private static <T extends Activity> T openFromTab(MainActivity main, int row, Class<T> screen) {
		main.findViewById(row).performClick();
		return open(screen);
	}

	/** The next screen started, which must be of this class. */
	private static Intent started(Class<? extends Activity> screen) {
		// Read from the application's queue, so an intent started by any activity counts; the call
		// removes it, so each intent can be taken only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A null intent fails with the screen's name rather than with a NullPointerException.
		assertNotNull(screen.getSimpleName() + " not started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	/** Another user's archive, as a row of my contacts opens it. */
	private static Intent archive(String touid, String username) {
		// Sets the extras a contacts row uses: flag other, the target uid and the name.
		Bundle bundle = new Bundle();
		bundle.putString("flag", "other");
		bundle.putString("touid", touid);
		bundle.putString("username", username);
		return new Intent(RuntimeEnvironment.getApplication(), ArchivesActivity.class).putExtras(bundle);
	}

	/** Opens the mixed list's menu from the title bar and taps an item. */
	private static void menu(NotifiActivity all, String item) {
		// The title bar's right button opens a single-list popup of actions.
		all.findViewById(R.id.right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.list_one);
		int position = -1;
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Keeps the index of the last item whose toString equals the label; position stays -1
			// when none does.
			position = items.getAdapter().getItem(i).toString().equals(item) ? i : position;
		}
		// The item id passed is the position; the popup must close after the action.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		assertFalse(popup.isShowing());
	}

	private static ListView list(Activity screen) {
		// Every list screen here uses the same notify_listview id.
		return ((PullToRefreshListView) screen.findViewById(R.id.notify_listview)).getRefreshableView();
	}

	/** Taps the i-th data row (after the pull-to-refresh header). */
	private static void tap(ListView list, int i) {
		// i counts data rows only; for example, with one header, i = 1 is list position 2.
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	// ---- what the user sees ----

	private static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		// Positions between the headers and footers, each inflated anew from the adapter's current
		// data.
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			rows.add(list.getAdapter().getView(p, null, list));
		}
		return rows;
	}

	/** The text of one view of each row. */
	private static List<String> contents(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			texts.add(text(row, id));
		}
		return texts;
	}

	private static View row(ListView list, int id, String text) {
		for (View row : rows(list)) {
			if (text(row, id).equals(text)) {
				return row;
			}
		}
		// Fails with the texts the rows did show.
		throw new AssertionError("no row " + text + " in " + contents(list, id));
	}

	/** The visible texts of each row, joined by spaces. */
	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			StringBuilder joined = new StringBuilder();
			collect(row, joined);
			texts.add(joined.toString().trim());
		}
		return texts;
	}

	private static void collect(View view, StringBuilder texts) {
		// Invisible subtrees add nothing; each non-empty text adds itself plus one space, which
		// texts trims at the end.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static List<String> tags(Activity archive) {
		ViewGroup cloud = (ViewGroup) archive.findViewById(R.id.flowLayout);
		List<String> tags = new ArrayList<String>();
		for (int i = 0; i < cloud.getChildCount(); i++) {
			// Each tag view in the flow layout carries its name in tag_name.
			tags.add(text(cloud.getChildAt(i), R.id.tag_name));
		}
		return tags;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		// Searches the decor view, so any view in the window can be found.
		return text(screen.getWindow().getDecorView(), id);
	}

	// ---- what the server holds ----

	private JSONObject stored(String table, String key, Object value) {
		// Passes the same key and value twice, so the two-key lookup matches on one key.
		return stored(table, key, value, key, value);
	}

	/** The first row of the server's table with both values, or null. */
	private JSONObject stored(String table, String key, Object value, String key2, Object value2) {
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// Compares as strings, so an int argument matches a numeric or string JSON value. For
			// example, value 3 gives "3", which optString also returns for a stored 3; a missing
			// key gives "" and never matches a non-empty value.
			if (row.optString(key).equals(String.valueOf(value)) && row.optString(key2).equals(String.valueOf(value2))) {
				return row;
			}
		}
		return null;
	}

	private List<JSONObject> notices(int uid) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		JSONArray notices = server.table("notices");
		for (int i = 0; i < notices.length(); i++) {
			// All of the uid's notices, in table order.
			if (notices.optJSONObject(i).optInt("uid") == uid) {
				mine.add(notices.optJSONObject(i));
			}
		}
		return mine;
	}

	private boolean follows(Object uid, Object fuid) {
		// True when a follows row has uid following fuid; because values are compared as strings,
		// both ints and uid strings work.
		return stored("follows", "uid", uid, "fuid", fuid) != null;
	}

	/** When zhangsan applied to the job. */
	private Date applied(int jid) {
		// created is in seconds; multiplying by 1000 gives the milliseconds Date expects, so 60
		// becomes 60000.
		return new Date(stored("jobapplies", "uid", 1, "jid", jid).optLong("created") * 1000L);
	}

	/** The newest letter between the two users. */
	private JSONObject latestLetter(int a, int b) {
		JSONObject latest = null;
		JSONArray letters = server.table("privateletters");
		for (int i = 0; i < letters.length(); i++) {
			JSONObject l = letters.optJSONObject(i);
			// Letters in either direction between a and b count.
			boolean between = l.optInt("uid") == a && l.optInt("touid") == b || l.optInt("uid") == b && l.optInt("touid") == a;
			// A newer created wins, and on equal created the higher id wins; for example, two
			// letters at created 100 with ids 7 and 9 give id 9.
			if (between && (latest == null || l.optLong("created") > latest.optLong("created")
					|| l.optLong("created") == latest.optLong("created") && l.optLong("id") > latest.optLong("id"))) {
				latest = l;
			}
		}
		// null when the pair has no letters.
		return latest;
	}
}
