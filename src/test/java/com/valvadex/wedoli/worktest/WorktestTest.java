/*
 * Robolectric tests that walk the work-test screens as the logged-in seed user: the category list
 * from the evaluation centre, the intro, the answering screen, the result and the share sheet.
 * Each step waits with TestServer.waitUntil for the server's reply, then takes the intent the
 * screen started with next() and builds the target activity with open(), which checks its class.
 * Answers are checked both on screen and in the server's cepinganswers table, and the share test
 * reads the chooser intent that the OnekeyShare stub starts.
 */
package com.valvadex.wedoli.worktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MainActivity;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.eval.EvalMainActivity;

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
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * Work tests: a category from the evaluation centre, the intro, answering with previous and next, the
 * score, my work tests and sharing. Seed work tests: 1 (逻辑推理, zhangsan answered 2 of 4), 2 (语言表达,
 * answered here), 3 (逻辑推理, only opened here).
 */
@RunWith(RobolectricTestRunner.class)
public class WorktestTest {

	/**
	 * Started anew by setUp for each test; answers() reads its tables after the screens have
	 * written to them.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// find throws an AssertionError that names the missing user, so a seed without this login
		// fails here with a clear message.
		LoginActivity login = TestServer.login("zhangsan", find(server.table("users"), "loginname", "zhangsan").getString("password"));
		// the main screen the login opens is not followed here
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void browseCategoryFromCentreReadIntroAndStart() {
		EvalMainActivity centre = Robolectric.buildActivity(EvalMainActivity.class).setup().get();
		ListView types = (ListView) centre.findViewById(R.id.ceping_type_list);
		// The centre loads its categories asynchronously; each label has the form "category ·
		// subcategory".
		TestServer.waitUntil(() -> texts(types, R.id.text_item).contains("能力测评 · 逻辑推理"));
		int position = texts(types, R.id.text_item).indexOf("能力测评 · 逻辑推理");
		types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
		Intent toType = next(centre);
		assertEquals("2", toType.getStringExtra("ceping_select_firstid"));
		assertEquals("21", toType.getStringExtra("ceping_select_secondid"));

		WorktestTypeActivity type = open(WorktestTypeActivity.class, toType);
		assertEquals("测评列表", text(type, R.id.tv_myorktest));
		ListView tests = list(type);
		// The category shows two tests; their order is asserted on the next line.
		TestServer.waitUntil(() -> texts(tests, R.id.worktest_title).size() == 2);
		assertEquals(Arrays.asList("数字推理专项练习", "逻辑推理能力测评"), texts(tests, R.id.worktest_title));
		View row = row(tests, "数字推理专项练习");
		// A test the user has not taken shows "开始测评" on its row.
		assertEquals("开始测评", text(row, R.id.worktest_join_again));
		// The click is made on a freshly built row, so the row's own click listener must start the
		// intro; a list-level item listener would not fire from this call.
		row.performClick();

		WorktestBeginActivity begin = open(WorktestBeginActivity.class, next(type));
		TestServer.waitUntil(() -> text(begin, R.id.worktest_title).equals("数字推理专项练习"));
		assertTrue(text(begin, R.id.worktest_disc).startsWith("三道经典的数字规律题"));
		begin.findViewById(R.id.worktest_begin).performClick();
		WorktestingActivity testing = open(WorktestingActivity.class, next(begin));
		// The intro finishes itself once it starts the answering screen.
		assertTrue(begin.isFinishing());
		TestServer.waitUntil(() -> text(testing, R.id.worktest_subject).equals("找规律：1，1，2，3，5，8，（ ）"));
		assertEquals("进度: 1/3", text(testing, R.id.tv_answer_progress));
		assertEquals(Arrays.asList("11", "13", "15"), texts(options(testing), R.id.eval_option_content));
		// Before any answer, neither submit nor next is shown.
		assertEquals(View.GONE, testing.findViewById(R.id.worktest_submit).getVisibility());
		assertEquals(View.GONE, testing.findViewById(R.id.worktest_next).getVisibility());
	}

	@Test
	public void answerWithPreviousAndNextThenScoreInMyWorkTests() throws Exception {
		// as a row of the category list starts it
		WorktestBeginActivity begin = open(WorktestBeginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WorktestBeginActivity.class).putExtra("worktest_id", "2"));
		// Waits for the intro's reply, since the title starts empty.
		TestServer.waitUntil(() -> text(begin, R.id.worktest_title).equals("职场沟通表达测评"));
		begin.findViewById(R.id.worktest_begin).performClick();
		WorktestingActivity testing = open(WorktestingActivity.class, next(begin));
		TestServer.waitUntil(() -> text(testing, R.id.worktest_subject).equals("向领导汇报工作时，最好先说："));

		choose(testing, "结论");
		// Feedback is set at once, when the option is clicked; the wait that follows is for the
		// next control.
		assertEquals("您答对了! 加30分!", text(testing, R.id.option_result));
		// Next appears only after the answer has been handled, so the test waits for it.
		TestServer.waitUntil(() -> testing.findViewById(R.id.worktest_next).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, testing.findViewById(R.id.knowledge_layout).getVisibility());
		// the first question has none before it
		testing.findViewById(R.id.worktest_before).performClick();
		// On the first question, previous only shows a toast and stays put.
		assertEquals("没有上一题", ShadowToast.getTextOfLatestToast());

		testing.findViewById(R.id.worktest_next).performClick();
		TestServer.waitUntil(() -> text(testing, R.id.worktest_subject).equals("“差强人意”的意思是："));
		assertEquals("进度: 2/3", text(testing, R.id.tv_answer_progress));
		choose(testing, "很不令人满意");
		assertEquals("您答错了!", text(testing, R.id.option_result));
		// A wrong answer also shows the correct one.
		assertEquals("大体上还能使人满意", text(testing, R.id.correct_answer));
		TestServer.waitUntil(() -> testing.findViewById(R.id.worktest_next).getVisibility() == View.VISIBLE);

		// back to the answered first question, then on to the third
		testing.findViewById(R.id.worktest_before).performClick();
		TestServer.waitUntil(() -> text(testing, R.id.worktest_subject).equals("向领导汇报工作时，最好先说："));
		// A question already answered comes back with its options disabled, so it cannot be
		// answered twice.
		assertFalse(options(testing).isEnabled());
		testing.findViewById(R.id.worktest_next).performClick();
		TestServer.waitUntil(() -> text(testing, R.id.worktest_subject).equals("“差强人意”的意思是："));
		testing.findViewById(R.id.worktest_next).performClick();
		TestServer.waitUntil(() -> text(testing, R.id.worktest_subject).equals("同事在会上提出了和你不同的意见，合适的回应是："));
		// On the last question, submit stays hidden until it is answered, and after that next is
		// hidden instead.
		assertEquals(View.GONE, testing.findViewById(R.id.worktest_submit).getVisibility());
		choose(testing, "先肯定合理之处，再说明自己的看法");
		TestServer.waitUntil(() -> testing.findViewById(R.id.worktest_submit).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, testing.findViewById(R.id.worktest_next).getVisibility());
		// One stored oid per question for uid 1 and cid 2, in the order answered.
		assertEquals(Arrays.asList("211", "222", "232"), answers(1, 2));

		testing.findViewById(R.id.worktest_submit).performClick();
		WorktestResultActivity result = open(WorktestResultActivity.class, next(testing));
		// The result screen fills in after its own request, so the score line is waited for.
		TestServer.waitUntil(() -> text(result, R.id.result_score).equals("你的得分 70"));
		assertEquals("答对 2 题", text(result, R.id.answer_correct));
		assertEquals("答错 1 题", text(result, R.id.answer_error));
		assertEquals("沟通基本顺畅，汇报时试着先说结论，能让表达更有条理。", text(result, R.id.worktest_disc));

		MyWorktestActivity mine = Robolectric.buildActivity(MyWorktestActivity.class).setup().get();
		ListView taken = list(mine);
		TestServer.waitUntil(() -> texts(taken, R.id.worktest_title).contains("职场沟通表达测评"));
		View row = row(taken, "职场沟通表达测评");
		// A finished test offers "查看成绩", while seed test 1, only partly answered, offers "继续答题".
		assertEquals("查看成绩", text(row, R.id.worktest_join_again));
		assertEquals("继续答题", text(row(taken, "逻辑推理能力测评"), R.id.worktest_join_again));
		row.performClick();
		WorktestResultActivity again = open(WorktestResultActivity.class, next(mine));
		TestServer.waitUntil(() -> text(again, R.id.result_score).equals("你的得分 70"));
	}

	@Test
	public void shareWorkTestResult() {
		// zhangsan's seed answers to work test 1
		WorktestResultActivity result = open(WorktestResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WorktestResultActivity.class).putExtra("worktest_cid", "1"));
		// The title arrives with the result request, so it is waited for before sharing.
		TestServer.waitUntil(() -> text(result, R.id.worktest_title).equals("逻辑推理能力测评"));

		result.findViewById(R.id.worktest_result_share).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.QQ).performClick();
		// Choosing a platform closes the share popup.
		assertFalse(share.isShowing());
		// The OnekeyShare stub starts an ACTION_CHOOSER that wraps an ACTION_SEND.
		Intent chooser = next(result);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The stub writes the text, a line break and the link, so the expected string is both
		// joined by "\n".
		assertEquals("一起来测测吧:逻辑推理能力测评\nhttp://www.jobtest.example/ceping/1",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	// ---- helpers ----

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails fast when the intent targets another screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the activity starts, once the reply it waits for has arrived. */
	private static Intent next(Activity activity) {
		// A one-element array lets the lambda hand back the intent; unlike peek, this takes each
		// intent off the queue, and open() then checks its class.
		Intent[] next = new Intent[1];
		TestServer.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The work-test list of MyWorktestActivity and WorktestTypeActivity. */
	private static ListView list(Activity screen) {
		// Both screens use the same list id, so one helper serves both.
		return ((PullToRefreshListView) screen.findViewById(R.id.my_worktest_list)).getRefreshableView();
	}

	private static ListView options(WorktestingActivity testing) {
		return (ListView) testing.findViewById(R.id.worktest_option_listview);
	}

	/** Taps the option with the answer. */
	private static void choose(WorktestingActivity testing, String answer) {
		ListView list = options(testing);
		// The answer must be among the options; a missing one gives -1, and the getView call then
		// fails.
		int position = texts(list, R.id.eval_option_content).indexOf(answer);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The oids the user answered in the work test, as the server stored them. */
	private List<String> answers(int uid, int cid) {
		List<String> oids = new ArrayList<String>();
		JSONArray table = server.table("cepinganswers");
		for (int i = 0; i < table.length(); i++) {
			JSONObject answer = table.optJSONObject(i);
			// Only rows of this user and this test count; other seed answers are left out.
			if (answer.optInt("uid") == uid && answer.optInt("cid") == cid) {
				oids.add(answer.optString("oid"));
			}
		}
		return oids;
	}

	/** The text of the view id in each data row of the list (header rows left out). */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// ListView.getCount includes header and footer views, so the loop skips both and reads
		// only data rows.
		for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount(); p++) {
			texts.add(text(list.getAdapter().getView(p, null, list), id));
		}
		return texts;
	}

	/** The row view with the work-test title. */
	private static View row(ListView list, String title) {
		int index = texts(list, R.id.worktest_title).indexOf(title);
		assertTrue("no row " + title, index >= 0);
		// Adds the header count back, since the index was taken over data rows only.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static JSONObject find(JSONArray table, String key, String value) {
		for (int i = 0; i < table.length(); i++) {
			// Calling equals on the value keeps a row without the key from matching; the value
			// itself must not be null.
			if (value.equals(table.optJSONObject(i).optString(key))) {
				return table.optJSONObject(i);
			}
		}
		throw new AssertionError("no " + key + " " + value);
	}
}
