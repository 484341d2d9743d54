/*
 * Drives the help board's screens end to end under Robolectric against the test server. Each test
 * builds an activity, taps its views, waits with TestServer.waitUntil for the asynchronous server
 * round trip, then checks both what the list rows show and the rows the server stored. setUp
 * starts the server and logs in before every test. Screens reached through an intent are built
 * from the recorded intent by start, which first checks that the intent names the expected class.
 * Results from child screens are handed back by hand with receiveResult, so a parent only reloads
 * after that call.
 */
package com.valvadex.wedoli.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.view.FlowLayout;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * The help board: the question feed, search, asking, following, answering, liking, accepting,
 * comments, pictures, my lists and sharing. Seed questions used here: 1 (zhangsan's, with 李四's
 * accepted answer 1 and a picture), 6 (followed), 8 (answered and accepted), 2 (shared).
 */
@RunWith(RobolectricTestRunner.class)
public class HelpBoardTest {

	/**
	 * Titles of seed questions 1 and 3, compared against the text of list rows.
	 */
	private static final String Q1 = "应届生简历应该怎么写才能通过筛选？";
	private static final String Q3 = "工作三年想转行做产品经理，需要准备什么？";

	/**
	 * Kept so the helpers can read the server's tables and base URL after the app under test has
	 * written to them.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// Must run before logIn, which reads the password from this server's users table.
		server = TestServer.start();
		logIn("zhangsan");
	}

	/** Logs in as a seed user with the password the server holds now (a password reset elsewhere may change it). */
	private void logIn(String loginName) throws Exception {
		// An unknown login name makes stored return null, which fails here on getString.
		JSONObject user = stored("users", "loginname", loginName, null, null);
		// The started main screen is only taken off the queue, not built, so later
		// getNextStartedActivity calls in a test see the help screens' intents instead of this
		// one.
		LoginActivity login = TestServer.login(loginName, user.getString("password"));
		// the main screen the login opens
		shadowOf(login).getNextStartedActivity();
	}

	/** The first row of the server's table with the given values (key2 null: only the first), or null. */
	private JSONObject stored(String table, String key, Object value, String key2, Object value2) {
		// Re-read on every call, so a row the app has just written is found.
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// Values are compared as strings, so an id of 8 matches a row whose id is the number 8
			// or the string "8". With key2 null the second test is true at once; otherwise both
			// pairs must be on the same row, as with question 6 and uid 1 for a follow.
			if (row.optString(key).equals(String.valueOf(value))
					&& (key2 == null || row.optString(key2).equals(String.valueOf(value2)))) {
				return row;
			}
		}
		// Null instead of an exception, so callers can assertNotNull the result or read fields
		// straight away.
		return null;
	}

	/**
	 * Counts every matching row instead of stopping at the first, using the same string comparison
	 * as stored; for example, the likes stored for answer 1.
	 */
	private int count(String table, String key, Object value) {
		int n = 0;
		for (int i = 0; i < server.table(table).length(); i++) {
			n += server.table(table).optJSONObject(i).optString(key).equals(String.valueOf(value)) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Fails fast if the intent targets another class. It then runs the full create, start and
	 * resume lifecycle with that intent, so the screen reads its extras as it would in the app.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static ListView list(Activity screen, int id) {
		// The id points at the pull-to-refresh wrapper; the adapter and the header count belong to
		// the ListView inside it.
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The view the list shows at the position (position 0 is the list's own header row). */
	private static View row(ListView list, int position) {
		// A null convertView asks the adapter for the row of its current data, so no layout pass
		// is needed before reading it.
		return list.getAdapter().getView(position, null, list);
	}

	private static int rows(ListView list) {
		// Counts data rows only: a list holding nothing but its header rows counts as 0.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** The text of the view id in every data row. */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// Data index i is adapter position headers + i; with one header row the first question is
		// at position 1.
		for (int i = 0; i < rows(list); i++) {
			texts.add(text(row(list, list.getHeaderViewsCount() + i), id));
		}
		return texts;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Question detail, started as the search, my lists and notifications start it (no prefetched result). */
	private HelpDetailActivity openQuestion(int id) {
		// The author's uid is looked up from the helpskills row, so an id missing from that table
		// fails here on null.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpDetailActivity.class)
				.putExtra("id", id).putExtra("type", 1).putExtra("uid", stored("helpskills", "id", id, null, null).optInt("uid"));
		HelpDetailActivity detail = start(HelpDetailActivity.class, intent);
		// Position 1 is the question's header row. The same view object is polled, and the wait
		// ends once its title has been filled in by the fetch.
		final View header = row(list(detail, R.id.listView), 1);
		TestServer.waitUntil(() -> text(header, R.id.queTitleTextView).length() > 0);
		return detail;
	}

	/**
	 * Encodes a 40x30 bitmap as PNG, so the content resolver can serve real image bytes for the
	 * picked picture.
	 */
	private static byte[] png() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	@Test
	public void browseFeedPageDownAndReadAQuestion() {
		// setup() triggers the first load, which fills a first page of 15 rows.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		final ListView feed = list(help, R.id.listView);
		TestServer.waitUntil(() -> rows(feed) == 15);
		// The total is read from the server, so it follows the seed data. One pull-up must bring
		// the feed to exactly this count, meaning the second page holds all the rest.
		final int questions = count("helpskills", "stypeid", 1);
		((PullToRefreshListView) help.findViewById(R.id.listView)).pullUpToRefresh();
		TestServer.waitUntil(() -> rows(feed) == questions);
		// the oldest question closes the second page
		assertEquals("英文面试该如何准备？", texts(feed, R.id.helpTitleTextView).get(questions - 1));

		// indexOf counts data rows, so the click uses adapter position i + 1, past the header, and
		// passes i as the row id.
		int i = texts(feed, R.id.helpTitleTextView).indexOf(Q1);
		feed.performItemClick(row(feed, i + 1), i + 1, i);
		// the detail is fetched first, under the loading dialog
		final Dialog loading = ShadowDialog.getLatestDialog();
		// Waiting on this dialog keeps the test from reading the started intent before the fetch
		// has ended.
		TestServer.waitUntil(() -> !loading.isShowing());
		// The fetched question travels in the result extra, and the detail screen is started for a
		// result.
		Intent intent = shadowOf(help).getNextStartedActivityForResult().intent;
		assertTrue(intent.getStringExtra("result").contains(Q1));
		HelpDetailActivity detail = start(HelpDetailActivity.class, intent);

		ListView answers = list(detail, R.id.listView);
		assertEquals("1个答案", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
		// The question sits in a second header row at position 1, so the answers start at position
		// 2 and texts sees only them.
		assertEquals(Q1, text(row(answers, 1), R.id.queTitleTextView));
		assertEquals(Arrays.asList("李四"), texts(answers, R.id.userNameTextView));
		View answer = row(answers, 2);
		assertTrue(text(answer, R.id.answerTextView).startsWith("简历控制在一页以内"));
		// The accept mark is visible on the answer that has been accepted.
		assertEquals(View.VISIBLE, answer.findViewById(R.id.isAcceptImageView).getVisibility());
	}

	@Test
	public void searchByKeyword() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		EditText search = (EditText) help.findViewById(R.id.searchEditText);
		// With an empty box the search is refused with a toast, and no screen is started.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(help.getString(R.string.keyEmpty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(help).getNextStartedActivity());

		search.setText("实习");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The result screen is built from the intent the help screen started, and it loads its
		// results on its own.
		HelpSearchActivity found = start(HelpSearchActivity.class, shadowOf(help).getNextStartedActivity());
		final ListView results = list(found, R.id.listView);
		TestServer.waitUntil(() -> rows(results) > 0);
		// Exactly two seed questions match the keyword, listed in the server's order.
		assertEquals(Arrays.asList("实习期间可以同时参加秋招吗？", "实习证明一般怎么开？"), texts(results, R.id.helpTitleTextView));
	}

	@Test
	public void searchByTagFromTagPanel() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The title's right button shows the tag panel, whose tags arrive from the server after it
		// opens, hence the wait on the child count.
		help.findViewById(R.id.titleRightLayout).performClick();
		assertEquals(View.VISIBLE, help.findViewById(R.id.selectMenuLayout).getVisibility());
		final FlowLayout tags = (FlowLayout) help.findViewById(R.id.flowLayout);
		TestServer.waitUntil(() -> tags.getChildCount() > 0);
		View label = null;
		// A tag that is not found leaves label null, so the click below fails the test.
		for (int i = 0; i < tags.getChildCount(); i++) {
			if (((TextView) tags.getChildAt(i)).getText().toString().equals("跳槽")) {
				label = tags.getChildAt(i);
			}
		}
		label.performClick();

		Intent intent = shadowOf(help).getNextStartedActivityForResult().intent;
		// Tapping a tag starts the search with the tag's name as the keywords extra.
		assertEquals("跳槽", intent.getStringExtra("keywords"));
		HelpSearchActivity found = start(HelpSearchActivity.class, intent);
		final ListView results = list(found, R.id.listView);
		TestServer.waitUntil(() -> rows(results) > 0);
		assertEquals(Arrays.asList(Q3, "离职时怎样和领导沟通比较好？", "工作两年跳槽合适吗？"), texts(results, R.id.helpTitleTextView));
	}

	@Test
	public void askQuestionWithTagsAndInvitedFriendThenSeeItInFeedAndMyPosts() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.findViewById(R.id.releaseHelpLayout).performClick();
		// The intent is kept so the release screen's result can later be delivered back to the
		// help screen.
		IntentForResult toRelease = shadowOf(help).getNextStartedActivityForResult();
		final ReleaseHelpActivity release = start(ReleaseHelpActivity.class, toRelease.intent);
		final String title = "小组面试总是紧张怎么办？";
		((EditText) release.findViewById(R.id.titleEditText)).setText(title);
		((EditText) release.findViewById(R.id.contentEditText)).setText("一到群面就大脑空白，有什么练习方法吗？");

		// tags: one new, one that exists already (the server hands back the existing one)
		release.findViewById(R.id.queLabelLayout).performClick();
		IntentForResult toTags = shadowOf(release).getNextStartedActivityForResult();
		QuestionTagActivity tagScreen = start(QuestionTagActivity.class, toTags.intent);
		// Each name goes through the add-tag dialog. The dialog closes only once the server has
		// answered, so the wait keeps the two adds in order.
		for (String name : new String[] {"群面技巧", "面试"}) {
			tagScreen.findViewById(R.id.addTagTextView).performClick();
			final Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.dialog_text)).setText(name);
			dialog.findViewById(R.id.dialog_button_ok).performClick();
			TestServer.waitUntil(() -> !dialog.isShowing());
		}
		// One chip for each added name, including the one the server already had.
		assertEquals(2, ((FlowLayout) tagScreen.findViewById(R.id.flowLayout)).getChildCount());
		tagScreen.findViewById(R.id.titleRightTextView).performClick();
		// Robolectric does not pass results back on its own, so the tag screen's result code and
		// intent are handed to the release screen here.
		shadowOf(release).receiveResult(toTags.intent, shadowOf(tagScreen).getResultCode(), shadowOf(tagScreen).getResultIntent());
		// The chosen tags are shown joined by commas, in the order they were added.
		assertEquals("群面技巧,面试", ((TextView) release.findViewById(R.id.queLabelRightTextView)).getText().toString());

		// invite a friend: tap her row, then the title's right button
		release.findViewById(R.id.invitedAnswerLayout).performClick();
		IntentForResult toInvite = shadowOf(release).getNextStartedActivityForResult();
		InviteAnswerActivity invite = start(InviteAnswerActivity.class, toInvite.intent);
		final ListView friends = list(invite, R.id.inviteList);
		TestServer.waitUntil(() -> rows(friends) > 0);
		// Position 1 is the first friend after the list's own header row.
		View lisi = row(friends, 1);
		assertEquals("李四", text(lisi, R.id.nameTextView));
		lisi.performClick();
		// Confirming with the title's right button sets the invite screen's result.
		invite.findViewById(R.id.right).performClick();
		shadowOf(release).receiveResult(toInvite.intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
		assertEquals("李四", ((TextView) release.findViewById(R.id.invitedAnswerRightTextView)).getText().toString());
		// a refused refresh of the friends still ends the pull-to-refresh
		PullToRefreshListView pull = (PullToRefreshListView) invite.findViewById(R.id.inviteList);
		// The token is swapped out, then restored before the publish below, so the question is
		// posted with the valid session.
		String token = GlobalVariables.access_token;
		GlobalVariables.access_token = "expired";
		pull.pullDownToRefresh();
		TestServer.waitUntil(() -> !pull.isRefreshing());
		GlobalVariables.access_token = token;

		release.findViewById(R.id.titleRightTextView).performClick();
		// The release screen finishes only after the server has accepted the question.
		TestServer.waitUntil(() -> release.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// No result intent is passed; after this the feed is expected to reload with the new
		// question first.
		shadowOf(help).receiveResult(toRelease.intent, shadowOf(release).getResultCode(), null);

		final ListView feed = list(help, R.id.listView);
		// texts index 0 is adapter position 1, the top data row.
		TestServer.waitUntil(() -> rows(feed) > 0 && texts(feed, R.id.helpTitleTextView).get(0).equals(title));
		assertEquals("发布了该问题", text(row(feed, 1), R.id.typeTextView));
		assertEquals("张三", text(row(feed, 1), R.id.userNameTextView));

		JSONObject question = stored("helpskills", "title", title, null, null);
		JSONObject newTag = stored("helptags", "name", "群面技巧", null, null);
		// tids holds the new tag's id followed by 2, the id the server already had for the second
		// name, in the order they were chosen.
		assertEquals("[" + newTag.getInt("id") + ",2]", question.getJSONArray("tids").toString());
		// An invite row links the new question's id to the friend with uid 2.
		assertNotNull(stored("helpskillinvites", "id", question.getInt("id"), "fuid", 2));

		help.findViewById(R.id.titleRightLayout).performClick();
		// My posts is reached from the menu in the same panel the title's right button opens.
		help.findViewById(R.id.myReleaseTV).performClick();
		MyReleaseActivity mine = start(MyReleaseActivity.class, shadowOf(help).getNextStartedActivity());
		assertEquals(help.getString(R.string.myReleaseQuestion), ((TextView) mine.findViewById(R.id.titleTextView)).getText().toString());
		final ListView posts = list(mine, R.id.listView);
		TestServer.waitUntil(() -> rows(posts) > 0);
		// The new post is listed first.
		assertEquals(title, texts(posts, R.id.helpTitleTextView).get(0));
	}

	@Test
	public void followQuestionThenSeeItUnderMyFollows() {
		HelpDetailActivity detail = openQuestion(6);
		View header = row(list(detail, R.id.listView), 1);
		final TextView follow = (TextView) header.findViewById(R.id.attentionTextView);
		follow.performClick();
		// The follow label changes once the server confirms the follow.
		TestServer.waitUntil(() -> follow.getText().toString().equals(detail.getString(R.string.hasAttention)));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The header's counter reads 1 after this follow.
		assertEquals("1", text(header, R.id.answerLookedTextView));
		// A follow row for question 6 and uid 1, the logged-in user.
		assertNotNull(stored("helpskillfollows", "id", 6, "uid", 1));

		// type 2 makes the same list screen show followed questions; the title string confirms
		// which mode it is in.
		Intent intent = new Intent(detail, MyReleaseActivity.class).putExtra("type", 2);
		MyReleaseActivity mine = start(MyReleaseActivity.class, intent);
		assertEquals(detail.getString(R.string.myAttentionQuestion), ((TextView) mine.findViewById(R.id.titleTextView)).getText().toString());
		final ListView follows = list(mine, R.id.listView);
		TestServer.waitUntil(() -> rows(follows) > 0);
		assertEquals("群面中如何表现自己？", texts(follows, R.id.helpTitleTextView).get(0));
	}

	@Test
	public void answerWithPictureThenAuthorLikesAndAcceptsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HelpDetailActivity detail = openQuestion(8);
		// The add-answer button lives in the question's header row.
		row(list(detail, R.id.listView), 1).findViewById(R.id.addsAnswerLayout).performClick();
		IntentForResult toWrite = shadowOf(detail).getNextStartedActivityForResult();
		final WriteAnswerActivity write = start(WriteAnswerActivity.class, toWrite.intent);
		String content = "先整理这两个月的工作成果，再约领导当面沟通。";
		((EditText) write.findViewById(R.id.contentEditText)).setText(content);

		// a picture from the gallery
		write.findViewById(R.id.pictureLayout).performClick();
		// The picture button shows a popup, and its select_picture entry leads to a gallery pick.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.select_picture).performClick();
		IntentForResult toGallery = shadowOf(write).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/8");
		// Registers the PNG bytes for the URI, so the screen gets real data when it reads the
		// picked image.
		shadowOf(write.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png()));
		// Delivers the gallery result by hand, since no gallery runs.
		shadowOf(write).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals("已选", ((TextView) write.findViewById(R.id.pictureTextView)).getText().toString());

		write.findViewById(R.id.titleRightTextView).performClick();
		TestServer.waitUntil(() -> write.isFinishing());
		assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
		shadowOf(detail).receiveResult(toWrite.intent, shadowOf(write).getResultCode(), null);
		final ListView answers = list(detail, R.id.listView);
		TestServer.waitUntil(() -> rows(answers) > 0);
		assertEquals(Arrays.asList(content), texts(answers, R.id.answerTextView));
		// The answer row for question 8 by uid 1; its comid is used below to find the like.
		JSONObject answer = stored("helpskillanswers", "id", 8, "uid", 1);
		assertFalse(answer.getString("image").equals(""));

		// the question's author opens the answer, likes and accepts it
		logIn("lisi");
		// Now logged in as the question's author (uid 2), reopening the same question.
		HelpDetailActivity authorsView = openQuestion(8);
		ListView authorsAnswers = list(authorsView, R.id.listView);
		// Position 2 is the first answer after the two header rows; 0 is passed as the row id.
		authorsAnswers.performItemClick(row(authorsAnswers, 2), 2, 0);
		AnswerDetailActivity opened = start(AnswerDetailActivity.class, shadowOf(authorsView).getNextStartedActivityForResult().intent);
		final TextView likes = (TextView) opened.findViewById(R.id.zanNumTextView);
		final TextView shown = (TextView) opened.findViewById(R.id.contentTextView);
		TestServer.waitUntil(() -> shown.getText().length() > 0);
		assertEquals("0", likes.getText().toString());
		assertEquals(content, shown.getText().toString());
		// The picture sent with the answer is shown.
		assertEquals(View.VISIBLE, opened.findViewById(R.id.imageView).getVisibility());

		opened.findViewById(R.id.zanLayout).performClick();
		TestServer.waitUntil(() -> likes.getText().toString().equals("1"));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		final TextView accept = (TextView) opened.findViewById(R.id.adoptTextView);
		opened.findViewById(R.id.adoptLayout).performClick();
		TestServer.waitUntil(() -> accept.getText().toString().equals(opened.getString(R.string.hasAdopt)));
		assertEquals("采纳成功", ShadowToast.getTextOfLatestToast());
		// A like row for this answer's comid from uid 2.
		assertNotNull(stored("helpskilllauds", "comid", answer.getInt("comid"), "uid", 2));
		assertEquals(1, answer.getInt("accept"));
	}

	/** Answer 1 (李四's, on question 1), as question 1's detail opens it. */
	private AnswerDetailActivity openAnswer1() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerDetailActivity.class)
				.putExtra("title", Q1).putExtra("comid", 1).putExtra("isaccept", 1).putExtra("publishUserid", 1);
		final AnswerDetailActivity answer = start(AnswerDetailActivity.class, intent);
		// The name is read from the whole window, and it is filled in only once the answer has
		// loaded.
		TestServer.waitUntil(() -> text(answer.getWindow().getDecorView(), R.id.userNameTextView).equals("李四"));
		return answer;
	}

	@Test
	public void secondLikeOfAnAnswerShowsServerRefusal() {
		// zhangsan liked answer 1 before (seed)
		AnswerDetailActivity answer = openAnswer1();
		answer.findViewById(R.id.zanLayout).performClick();
		// The server refuses the repeated like, and its message is shown as the toast.
		TestServer.waitUntil(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		// The counter stays at 1 and the table still holds a single like for answer 1.
		assertEquals("1", ((TextView) answer.findViewById(R.id.zanNumTextView)).getText().toString());
		assertEquals(1, count("helpskilllauds", "comid", 1));
	}

	@Test
	public void commentOnAnAnswerThenReadTheComments() {
		AnswerDetailActivity answer = openAnswer1();
		answer.findViewById(R.id.commonLayout).performClick();
		AnswerReplayActivity replies = start(AnswerReplayActivity.class, shadowOf(answer).getNextStartedActivity());
		final ListView comments = list(replies, R.id.listView);
		TestServer.waitUntil(() -> rows(comments) > 0);
		assertEquals("不客气，祝求职顺利！", texts(comments, R.id.contentTextView).get(0));
		// The count is kept so the reload can be recognised by exactly one more row.
		final int before = rows(comments);

		replies.findViewById(R.id.titleRightTextView).performClick();
		IntentForResult toWrite = shadowOf(replies).getNextStartedActivityForResult();
		final WriteCommonReplayActivity write = start(WriteCommonReplayActivity.class, toWrite.intent);
		String comment = "请问项目经历写几个比较合适？";
		((EditText) write.findViewById(R.id.contentEditText)).setText(comment);
		write.findViewById(R.id.titleRightTextView).performClick();
		TestServer.waitUntil(() -> write.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

		// Handing the write screen's result back triggers the reload that the wait below looks
		// for.
		shadowOf(replies).receiveResult(toWrite.intent, shadowOf(write).getResultCode(), null);
		TestServer.waitUntil(() -> rows(comments) == before + 1);
		// The new comment is listed first, under the logged-in user's name.
		assertEquals(comment, texts(comments, R.id.contentTextView).get(0));
		assertEquals("张三", texts(comments, R.id.userNameTextView).get(0));
		assertNotNull(stored("helpskillreplies", "content", comment, "comid", 1));
	}

	@Test
	public void questionPictureOpensFullScreen() {
		HelpDetailActivity detail = openQuestion(1);
		// Question 1 carries a picture, shown in its header row.
		View image = row(list(detail, R.id.listView), 1).findViewById(R.id.imageView);
		assertEquals(View.VISIBLE, image.getVisibility());
		image.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// The full-screen screen gets the picture's absolute URL, built from the server's base
		// URL.
		assertEquals(server.baseUrl() + "/img/help1.png", intent.getStringExtra("url"));
		ImageViewActivity full = start(ImageViewActivity.class, intent);
		assertEquals("图片详情", ((TextView) full.findViewById(R.id.title_text)).getText().toString());
		// the server's 16x16 picture replaces the placeholder
		final ImageView picture = (ImageView) full.findViewById(R.id.imageView);
		TestServer.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 16);
		// Tapping the full-screen picture closes the screen.
		picture.performClick();
		assertTrue(full.isFinishing());
	}

	@Test
	public void myAnswersSortedByTimeAndByLikes() throws Exception {
		// 李四 answered question 3 last, but only her answer to question 1 has a like
		logIn("lisi");
		MyAnswerActivity mine = start(MyAnswerActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyAnswerActivity.class));
		final ListView answers = list(mine, R.id.listView);
		TestServer.waitUntil(() -> rows(answers) > 0);
		// The default order is by time, newest answer first.
		assertEquals(Arrays.asList(Q3, Q1), texts(answers, R.id.helpTitleTextView));
		assertEquals("回答了该问题", texts(answers, R.id.typeTextView).get(0));

		mine.findViewById(R.id.orderByZanTextView).performClick();
		TestServer.waitUntil(() -> rows(answers) > 0);
		// Sorting by likes puts the answer that has a like first.
		assertEquals(Arrays.asList(Q1, Q3), texts(answers, R.id.helpTitleTextView));
	}

	@Test
	public void shareQuestionToWechatMoments() {
		HelpDetailActivity detail = openQuestion(2);
		detail.findViewById(R.id.titleRightLayout).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Tapping the title's right button shows the share popup.
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.WechatMoments).performClick();
		// Choosing a target closes the popup and starts a system chooser.
		assertFalse(share.isShowing());

		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is on the intent wrapped inside the chooser.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("面试时被问到期望薪资该怎么回答？"));
		// The text holds the question's title and its share link on the server.
		assertTrue(text, text.contains(server.baseUrl() + "/share/helpskill/2"));
	}

	@Test
	public void askingWithoutSessionOpensLogin() {
		// With the uid and token cleared, the app treats the user as logged out.
		GlobalVariables.UID = "";
		GlobalVariables.access_token = "";
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.findViewById(R.id.releaseHelpLayout).performClick();
		// Asking without a session starts the login screen instead of the release screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}
}
