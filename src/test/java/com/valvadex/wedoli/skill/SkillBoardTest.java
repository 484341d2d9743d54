/*
 * Exercises the skill board screens in Robolectric against the test server, logged in before each
 * test as the user whose rows carry uid 1. Each test follows the same loop. It taps a view, takes
 * the started intent with next and builds the target activity with open. It then polls with
 * TestServer.waitUntil until list rows or labels show the server's reply. Lists are read by
 * building each adapter row and joining its visible texts, which rows and row share. Results
 * between screens are not delivered on their own in these tests, so each one is handed back with
 * receiveResult.
 */
package com.valvadex.wedoli.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MainActivity;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.help.ImageViewActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SkillBoardTest {

	private ApiServer server;

	@Before
	public void setUp() {
		// A fresh server per test; table exposes its stored rows and requestCount tells how often
		// an endpoint was called.
		server = TestServer.start();
		// logged in; the main screen the login opens is not followed here
		LoginActivity login = TestServer.login("zhangsan", "123456");
		// The main screen the login started is only checked and then dropped; each test builds the
		// screens it needs itself.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedThenSearchByKeywordAndByTag() {
		SkillActivity skill = Robolectric.buildActivity(SkillActivity.class).setup().get();
		PullToRefreshListView feed = (PullToRefreshListView) skill.findViewById(R.id.listView);
		// The feed loads asynchronously, so waiting for one known title means the first page is
		// bound.
		TestServer.waitUntil(() -> row(feed, "PPT配色的三个小技巧") > 0);
		// Each row reads as author, action and title because collect joins the visible texts with
		// spaces.
		assertTrue(rows(feed).contains("张三 发布了该技能 PPT配色的三个小技巧"));
		assertTrue(rows(feed).contains("李四 关注了该技能 零基础学Python的学习路线"));

		EditText search = (EditText) skill.findViewById(R.id.searchEditText);
		search.setText("python");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SkillSearchActivity byKeyword = open(SkillSearchActivity.class, next(skill));
		PullToRefreshListView found = (PullToRefreshListView) byKeyword.findViewById(R.id.listView);
		TestServer.waitUntil(() -> row(found, "零基础学Python的学习路线") > 0);
		// Only one skill matches the keyword.
		assertEquals(1, rows(found).size());

		// the tag menu: the title bar becomes the search bar and the skill tags show as chips
		skill.findViewById(R.id.titleRightLayout).performClick();
		ViewGroup chips = (ViewGroup) skill.findViewById(R.id.flowLayout);
		// Tags load after the tap, so the wait is for at least five chips.
		TestServer.waitUntil(() -> chips.getChildCount() >= 5);
		assertEquals(View.VISIBLE, skill.findViewById(R.id.secondTitle).getVisibility());
		assertEquals(View.GONE, feed.getVisibility());
		TextView foreignLanguage = null;
		// Scans all chips; with duplicate labels the last match wins, and with none
		// foreignLanguage stays null and the click below throws.
		for (int i = 0; i < chips.getChildCount(); i++) {
			if (((TextView) chips.getChildAt(i)).getText().toString().equals("外语")) {
				foreignLanguage = (TextView) chips.getChildAt(i);
			}
		}
		foreignLanguage.performClick();
		Intent byTagIntent = next(skill);
		// The tag name reaches the same search screen that keyword search uses, as its keywords
		// extra.
		assertEquals("外语", byTagIntent.getStringExtra("keywords"));
		SkillSearchActivity byTag = open(SkillSearchActivity.class, byTagIntent);
		PullToRefreshListView tagged = (PullToRefreshListView) byTag.findViewById(R.id.listView);
		TestServer.waitUntil(() -> row(tagged, "每天十五分钟练英语口语") > 0);
		assertEquals(1, rows(tagged).size());

		// closing the results brings the feed back
		byTag.findViewById(R.id.cancelTextView).performClick();
		assertTrue(byTag.isFinishing());
		// Handing back RESULT_CANCELED by hand is what makes the skill screen restore the feed,
		// hide the second title and reload.
		shadowOf(skill).receiveResult(byTagIntent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, feed.getVisibility());
		assertEquals(View.GONE, skill.findViewById(R.id.secondTitle).getVisibility());
		TestServer.waitUntil(() -> row(feed, "PPT配色的三个小技巧") > 0);
	}

	@Test
	public void openSkillFromFeedAndFollowIt() throws Exception {
		SkillActivity skill = Robolectric.buildActivity(SkillActivity.class).setup().get();
		PullToRefreshListView feed = (PullToRefreshListView) skill.findViewById(R.id.listView);
		String title = "Photoshop抠图的几种方法";
		TestServer.waitUntil(() -> row(feed, title) > 0);
		// Clicks at the position row returns, the first data row whose text contains the title.
		tap(feed, title);
		Intent detailIntent = next(skill);
		assertEquals(SkillDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		SkillDetailActivity detail = open(SkillDetailActivity.class, detailIntent);
		// The skill's own fields live in a list header, not among the activity's top-level views.
		View header = header(detail);
		assertEquals(title, text(header, R.id.queTitleTextView));
		assertEquals("简单背景用魔棒，边缘清晰用钢笔，头发丝用通道或选择并遮住。", text(header, R.id.contentTextView));
		assertEquals("李四", text(header, R.id.publishname));
		assertEquals("设计", ((TextView) ((ViewGroup) header.findViewById(R.id.flowLayout)).getChildAt(0)).getText().toString());

		header.findViewById(R.id.attentionTextView).performClick();
		// The label switching to the hasAttention string shows that the follow request returned.
		TestServer.waitUntil(() -> text(header, R.id.attentionTextView).equals(detail.getString(R.string.hasAttention)));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The follow is stored as a helpskillfollows row pairing skill 24 with user 1.
		assertTrue(has(server.table("helpskillfollows"), "id", 24, "uid", 1));

		// it is now among the skills I follow
		skill.findViewById(R.id.myAttentionTV).performClick();
		Intent followedIntent = next(skill);
		// MyReleaseActivity serves both lists: type 2 selects followed skills, type 1 the user's
		// own.
		assertEquals(2, followedIntent.getIntExtra("type", 0));
		MyReleaseActivity followed = open(MyReleaseActivity.class, followedIntent);
		assertEquals(followed.getString(R.string.myAttentionQuestionSkill), text(followed.getWindow().getDecorView(), R.id.titleTextView));
		TestServer.waitUntil(() -> row((PullToRefreshListView) followed.findViewById(R.id.listView), title) > 0);
	}

	@Test
	public void commentWithPictureThenReplyToTheComment() throws Exception {
		// Set before the screens are built, so the picture step finds external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the skill as a search result row opens it: no prefetched reply
		Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), SkillDetailActivity.class)
				.putExtra("id", 22).putExtra("type", 1).putExtra("uid", 2);
		// Opened directly with the extras a search result row carries (skill 22, type 1, author
		// uid 2), so the header fills only after the server answers.
		SkillDetailActivity detail = open(SkillDetailActivity.class, detailIntent);
		View header = header(detail);
		TestServer.waitUntil(() -> text(header, R.id.queTitleTextView).equals("每天十五分钟练英语口语"));

		header.findViewById(R.id.addsAnswerLayout).performClick();
		Intent writeIntent = next(detail);
		AddCommonActivity write = open(AddCommonActivity.class, writeIntent);
		assertEquals("每天十五分钟练英语口语", text(write.getWindow().getDecorView(), R.id.titleTextView));
		write.findViewById(R.id.pictureLayout).performClick();
		// Tapping the picture row shows a popup; its select_picture entry starts an ACTION_PICK
		// request.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.select_picture).performClick();
		Intent pick = next(write);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Registers the PNG bytes for the URI, so opening it through the content resolver yields a
		// real image.
		shadowOf(write.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png()));
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals("已选", text(write.getWindow().getDecorView(), R.id.pictureTextView));

		String comment = "跟读时注意连读和重音，效果更好。";
		((EditText) write.findViewById(R.id.contentEditText)).setText(comment);
		write.findViewById(R.id.titleRightTextView).performClick();
		TestServer.waitUntil(() -> write.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = find(server.table("helpskillanswers"), "content", comment);
		assertEquals(22, stored.getInt("id"));
		assertEquals(1, stored.getInt("uid"));
		assertEquals(comment, stored.getString("content"));
		int comid = stored.getInt("comid");
		// The uploaded picture's name is built from the comment id, e.g. comid 5 gives answer5,
		// and the viewer below gets baseUrl/img/ plus that name and .png.
		assertEquals("answer" + comid, stored.getString("image"));

		// back on the skill: the comment is listed and the label turns to "look at my comment"
		shadowOf(detail).receiveResult(writeIntent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		// The writer's result code and intent, passed back on the line before, make the skill
		// screen reload its comments.
		PullToRefreshListView comments = (PullToRefreshListView) detail.findViewById(R.id.listView);
		TestServer.waitUntil(() -> row(comments, comment) > 0);
		// After commenting, the header label switches to the lookCommon string and the title
		// counts one comment.
		assertEquals(detail.getString(R.string.lookCommon), text(header, R.id.addAnswerTextView));
		assertEquals("1个评论", text(detail.getWindow().getDecorView(), R.id.titleTextView));

		// Position 2 is the first data row, because row adds the header count and this list has
		// two headers.
		assertEquals(2, row(comments, comment));
		tap(comments, comment);
		CommonDetailActivity common = open(CommonDetailActivity.class, next(detail));
		View page = common.getWindow().getDecorView();
		assertEquals(comment, text(page, R.id.contentTextView));
		assertEquals("张三", text(page, R.id.userNameTextView));
		assertEquals(View.VISIBLE, common.findViewById(R.id.imageView).getVisibility());
		common.findViewById(R.id.imageView).performClick();
		Intent image = next(common);
		assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
		// Tapping the picture opens the image viewer with the full picture URL.
		assertEquals(server.baseUrl() + "/img/answer" + comid + ".png", image.getStringExtra("url"));

		common.findViewById(R.id.commonLayout).performClick();
		CommonReplayActivity replies = open(CommonReplayActivity.class, next(common));
		replies.findViewById(R.id.titleRightTextView).performClick();
		Intent replyIntent = next(replies);
		AddCommonReplayActivity reply = open(AddCommonReplayActivity.class, replyIntent);
		((EditText) reply.findViewById(R.id.contentEditText)).setText("谢谢补充！");
		reply.findViewById(R.id.titleRightTextView).performClick();
		TestServer.waitUntil(() -> reply.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The reply is stored against the comment's comid for user 1.
		assertTrue(has(server.table("helpskillreplies"), "comid", comid, "uid", 1));

		shadowOf(replies).receiveResult(replyIntent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		PullToRefreshListView replyList = (PullToRefreshListView) replies.findViewById(R.id.listView);
		TestServer.waitUntil(() -> row(replyList, "谢谢补充！") > 0);
		// row returns a position that includes headers, so subtracting 1 gives an index into rows
		// only for a list with exactly one header.
		assertTrue(rows(replyList).get(row(replyList, "谢谢补充！") - 1).contains("张三"));
	}

	@Test
	public void emptyCommentIsNotPosted() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCommonActivity.class)
				.putExtra("id", 24).putExtra("title", "Photoshop抠图的几种方法");
		AddCommonActivity write = open(AddCommonActivity.class, intent);
		int posted = server.requestCount("addHelpSkillAnswerComment");
		write.findViewById(R.id.titleRightTextView).performClick();
		assertEquals(write.getString(R.string.contentEmpty), ShadowToast.getTextOfLatestToast());
		// The request count is unchanged, so the empty comment never reached the server; the
		// screen only shows the contentEmpty toast and stays open.
		assertEquals(posted, server.requestCount("addHelpSkillAnswerComment"));
		assertFalse(write.isFinishing());
	}

	@Test
	public void publishSkillWithTagsThenListMySkills() throws Exception {
		SkillActivity skill = Robolectric.buildActivity(SkillActivity.class).setup().get();
		PullToRefreshListView feed = (PullToRefreshListView) skill.findViewById(R.id.listView);
		TestServer.waitUntil(() -> row(feed, "PPT配色的三个小技巧") > 0);
		skill.findViewById(R.id.releaseHelpLayout).performClick();
		Intent releaseIntent = next(skill);
		ReleaseSkillActivity release = open(ReleaseSkillActivity.class, releaseIntent);
		String title = "用Git管理读书笔记";
		((EditText) release.findViewById(R.id.titleEditText)).setText(title);
		((EditText) release.findViewById(R.id.contentEditText)).setText("每本书一个分支，读完合并到主干。");

		// tags: an existing one ("编程") and a new one, each through the add-tag dialog
		release.findViewById(R.id.queLabelLayout).performClick();
		Intent tagIntent = next(release);
		QuestionTagSkillActivity tags = open(QuestionTagSkillActivity.class, tagIntent);
		ViewGroup chips = (ViewGroup) tags.findViewById(R.id.flowLayout);
		for (String name : new String[] { "编程", "读书笔记" }) {
			// Taken inside the loop, so each wait expects exactly one more chip than before its
			// own dialog.
			int before = chips.getChildCount();
			tags.findViewById(R.id.addTagTextView).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.dialog_text)).setText(name);
			dialog.findViewById(R.id.dialog_button_ok).performClick();
			// The existing tag and the new one each end with one more chip.
			TestServer.waitUntil(() -> chips.getChildCount() == before + 1);
			assertFalse(dialog.isShowing());
		}
		JSONObject newTag = find(server.table("skilltags"), "name", "读书笔记");
		// Only the second name creates a skilltags row, owned by user 1.
		assertEquals(1, newTag.getInt("uid"));
		tags.findViewById(R.id.titleRightTextView).performClick();
		shadowOf(release).receiveResult(tagIntent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		// Chosen tags come back to the release screen joined by commas in the order they were
		// added.
		assertEquals("编程,读书笔记", text(release.getWindow().getDecorView(), R.id.queLabelRightTextView));

		release.findViewById(R.id.releaseTextView).performClick();
		TestServer.waitUntil(() -> release.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = find(server.table("helpskills"), "title", title);
		assertEquals(2, stored.getInt("stypeid"));
		assertEquals(1, stored.getInt("uid"));
		// Tag ids are stored in that order: the existing tag's id 1, then the new one, e.g. 7
		// gives [1,7].
		assertEquals("[1," + newTag.getInt("id") + "]", stored.getJSONArray("tids").toString());

		// Only the result code is passed back, which is enough for the feed to reload.
		shadowOf(skill).receiveResult(releaseIntent, shadowOf(release).getResultCode(), null);
		TestServer.waitUntil(() -> row(feed, title) > 0);
		// The new skill is the first data row of the refreshed feed.
		assertEquals("张三 发布了该技能 " + title, rows(feed).get(0));

		skill.findViewById(R.id.myReleaseTV).performClick();
		Intent mineIntent = next(skill);
		assertEquals(1, mineIntent.getIntExtra("type", 0));
		MyReleaseActivity mine = open(MyReleaseActivity.class, mineIntent);
		assertEquals(mine.getString(R.string.myReleaseSkill), text(mine.getWindow().getDecorView(), R.id.titleTextView));
		TestServer.waitUntil(() -> row((PullToRefreshListView) mine.findViewById(R.id.listView), title) > 0);

		skill.findViewById(R.id.myAnswerTV).performClick();
		MyAttentedActivity commented = open(MyAttentedActivity.class, next(skill));
		PullToRefreshListView commentedList = (PullToRefreshListView) commented.findViewById(R.id.listView);
		TestServer.waitUntil(() -> row(commentedList, "Excel数据透视表快速上手") > 0);
		// The row for a commented skill shows both its title and the user's comment.
		assertTrue(rows(commentedList).get(row(commentedList, "Excel数据透视表快速上手") - 1)
				.contains("透视表配合切片器用起来更直观，感谢分享！"));
	}

	@Test
	public void shareSkillToWechat() {
		// as a row of "my skills" opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkillDetailActivity.class)
				.putExtra("id", 21).putExtra("type", 1).putExtra("uid", 1);
		SkillDetailActivity detail = open(SkillDetailActivity.class, intent);
		TestServer.waitUntil(() -> text(header(detail), R.id.queTitleTextView).equals("PPT配色的三个小技巧"));

		detail.findViewById(R.id.titleRightLayout).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.Wechat).performClick();
		// Choosing the Wechat entry closes the popup before the share starts.
		assertFalse(share.isShowing());
		Intent chooser = next(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent; its text must carry the title and a link built from
		// the server base URL and skill id 21.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("PPT配色的三个小技巧"));
		assertTrue(text, text.contains(server.baseUrl() + "/share/helpskill/21"));
	}

	// ---- what the user sees ----

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails when the intent names another screen, before that screen is built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the activity starts, once the reply it waits for has arrived. */
	private static Intent next(Activity activity) {
		Intent[] next = new Intent[1];
		// The array lets the lambda keep what it read: each getNextStartedActivity call removes
		// the intent from the queue, so the first non-null one must be saved.
		TestServer.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** SkillDetailActivity's own header (the list's second header row). */
	private static View header(SkillDetailActivity detail) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listView)).getRefreshableView();
		// Header views are handed back by the adapter as the view itself, so later label checks on
		// this view see changes the screen makes.
		return list.getAdapter().getView(1, null, list);
	}

	/** The visible texts of each data row, joined by spaces. */
	private static List<String> rows(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		List<String> rows = new ArrayList<String>();
		// Walks only the positions between headers and footers, so rows.get(0) is the first data
		// row.
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			StringBuilder texts = new StringBuilder();
			// Data rows get a null convertView, so each is built from the adapter's current data.
			collect(list.getAdapter().getView(p, null, list), texts);
			rows.add(texts.toString().trim());
		}
		return rows;
	}

	/** The list position of the first row showing the text; 0 when none does. */
	private static int row(PullToRefreshListView view, String text) {
		List<String> rows = rows(view);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				// Turns the rows index back into an adapter position, e.g. two headers and a match
				// at index 0 give 2; using 0 for "none" relies on the list having a header.
				return i + view.getRefreshableView().getHeaderViewsCount();
			}
		}
		return 0;
	}

	private static void tap(PullToRefreshListView view, String text) {
		ListView list = view.getRefreshableView();
		int position = row(view, text);
		// Passes the row view, its position and the adapter's id for it, as a tap on the row
		// would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private static void collect(View view, StringBuilder texts) {
		// Invisible and gone views are skipped with their whole subtree, so hidden texts never
		// enter a row.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out so they add no extra spaces; rows trims the trailing one.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The first row of the table whose key holds the text; fails when none does. */
	private static JSONObject find(JSONArray table, String key, String value) {
		for (int i = 0; i < table.length(); i++) {
			if (value.equals(table.optJSONObject(i).optString(key))) {
				return table.optJSONObject(i);
			}
		}
		// Fails the test naming the key and value sought.
		throw new AssertionError("no " + key + " " + value);
	}

	private static boolean has(JSONArray table, String key, int value, String key2, int value2) {
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.optJSONObject(i);
			// optInt gives 0 for a missing key, so such a row matches only a value of 0.
			if (row.optInt(key) == value && row.optInt(key2) == value2) {
				return true;
			}
		}
		return false;
	}

	/** A small real picture, as the gallery hands it over. */
	private static byte[] png() {
		// A 16 by 16 bitmap filled blue, compressed to PNG at quality 100.
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
