/*
 * Drives the evaluation screens end to end under Robolectric, against an API server started fresh
 * before each test and with a seed user logged in. Each test builds an activity and waits for the
 * server's replies to fill its views, then taps a control. It takes the intent that tap started
 * through next() and builds the target screen from it with open(), so a chain of screens is
 * followed one hop at a time. The list helpers count data rows only, skipping headers and footers.
 * The server's state is checked by reading its tables as JSON arrays through find().
 */
package com.valvadex.wedoli.eval;

import static org.junit.Assert.assertEquals;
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

import standin.ApiServer;

/**
 * The evaluation centre, taking an evaluation (branching questions to a result), my evaluations and
 * sharing a result. Seed evaluations: 1 (zhangsan's, taken once: result 严谨执行型), 2 (taken here), 3.
 */
@RunWith(RobolectricTestRunner.class)
public class EvalTest {

	/**
	 * Titles of the three seed evaluations as the screens render them; every list assertion
	 * compares rendered text against these, so they must match the server's seed data exactly.
	 */
	private static final String EVAL1 = "你是哪种职场人？";
	private static final String EVAL2 = "你的职业倦怠指数有多高？";
	private static final String EVAL3 = "你适合创业吗？";

	/**
	 * Replaced in each setUp; its tables are read to check what the screens wrote.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// Started before logIn, because the login reads the user's password from this server's
		// users table.
		server = TestServer.start();
		logIn("zhangsan");
	}

	@Test
	public void centreListsNewAndHotEvaluationsAndOpensOne() {
		EvalMainActivity centre = Robolectric.buildActivity(EvalMainActivity.class).setup().get();
		ListView fresh = (ListView) centre.findViewById(R.id.new_eval_list);
		ListView hot = (ListView) centre.findViewById(R.id.hot_eval_list);
		// Both lists fill asynchronously, so the test waits for exactly three titles in each
		// before asserting order; otherwise it could compare a half-filled list.
		TestServer.waitUntil(() -> texts(fresh, R.id.eval_title).size() == 3 && texts(hot, R.id.eval_title).size() == 3);
		// newest first; most taken first
		assertEquals(Arrays.asList(EVAL2, EVAL1, EVAL3), texts(fresh, R.id.eval_title));
		assertEquals(Arrays.asList(EVAL3, EVAL1, EVAL2), texts(hot, R.id.eval_title));
		// EVAL3 heads the hot list, so the first join-count label is that evaluation's.
		assertEquals("512人测试", texts(hot, R.id.eval_join_num).get(0));

		// Clicking the rendered row view fires the row's own listener; the intent it starts must
		// carry the evaluation id as a string extra.
		row(hot, R.id.eval_title, EVAL3).performClick();
		Intent intent = next(centre);
		assertEquals("3", intent.getStringExtra("eval_id"));
		EvalBeginActivity begin = open(EvalBeginActivity.class, intent);
		// The begin screen fetches the evaluation by its eval_id extra, so the title appears only
		// after the reply arrives.
		TestServer.waitUntil(() -> text(begin, R.id.eval_title).equals(EVAL3));
		assertTrue(text(begin, R.id.eval_disc).startsWith("创业需要勇气、耐心和伙伴。"));
	}

	@Test
	public void takeEvaluationGoBackOneThenSeeResultInMyEvaluationsAndTakeItAgain() throws Exception {
		// as a row of my evaluations (or "take it again") starts it
		EvalBeginActivity begin = open(EvalBeginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EvalBeginActivity.class).putExtra("eval_id", "2"));
		TestServer.waitUntil(() -> text(begin, R.id.eval_title).equals(EVAL2));
		begin.findViewById(R.id.eval_begin).performClick();
		// Starting the questions also finishes the begin screen, so it is not left behind in the
		// back stack.
		EvalTestingActivity testing = open(EvalTestingActivity.class, next(begin));
		assertTrue(begin.isFinishing());
		TestServer.waitUntil(() -> text(testing, R.id.eval_subject).equals("早上醒来想到要上班，你的感受是？"));
		assertEquals("进度: 1/2", text(testing, R.id.tv_answer_progress));
		// On the first question there is nothing to step back to, so the back control is hidden.
		assertEquals(View.GONE, testing.findViewById(R.id.eval_before).getVisibility());

		// Choosing an option loads the next question from the server, which is why the next step
		// waits on the subject text rather than asserting at once.
		choose(testing, "非常抗拒");
		TestServer.waitUntil(() -> text(testing, R.id.eval_subject).equals("你最近是否经常想换工作？"));
		assertEquals("进度: 2/2", text(testing, R.id.tv_answer_progress));

		// one back: the first question again, with the option chosen before marked
		testing.findViewById(R.id.eval_before).performClick();
		// Progress is the 1-based question number over the total; going back from question 2 gives
		// 1/2.
		TestServer.waitUntil(() -> text(testing, R.id.tv_answer_progress).equals("进度: 1/2"));
		assertEquals("早上醒来想到要上班，你的感受是？", text(testing, R.id.eval_subject));
		assertEquals(View.GONE, testing.findViewById(R.id.eval_before).getVisibility());
		TextView chosen = (TextView) row(options(testing), R.id.eval_option_content, "非常抗拒").findViewById(R.id.eval_option_content);
		// The earlier answer is marked by its text colour (the base colour resource), not by list
		// selection, so the colour is what is read.
		assertEquals(testing.getColor(R.color.base), chosen.getCurrentTextColor());

		// A different answer to question one leads to a different second question than before, so
		// the questions branch on the option chosen.
		choose(testing, "充满期待");
		TestServer.waitUntil(() -> text(testing, R.id.eval_subject).equals("最近一个月你加班的频率是？"));
		choose(testing, "几乎不加班");
		// Submit becomes visible only once the last question of the chosen branch is answered.
		TestServer.waitUntil(() -> testing.findViewById(R.id.eval_submit).getVisibility() == View.VISIBLE);
		testing.findViewById(R.id.eval_submit).performClick();
		// The result intent carries the new take's id in resultId, which is used below to find the
		// row the server stored.
		Intent toResult = next(testing);
		assertTrue(testing.isFinishing());

		EvalResultActivity result = open(EvalResultActivity.class, toResult);
		TestServer.waitUntil(() -> text(result, R.id.eval_result).equals("状态良好"));
		assertEquals(EVAL2, text(result, R.id.eval_title));
		assertTrue(text(result, R.id.eval_disc).startsWith("你对工作保持着热情"));
		// The stored take ties evaluation 2 to user 1 and result 251, the result reached by the
		// answers given above, which is also what the result screen shows.
		JSONObject take = find(server.table("evaltakes"), "id", toResult.getStringExtra("resultId"));
		assertEquals(2, take.getInt("eid"));
		assertEquals(1, take.getInt("uid"));
		assertEquals(251, take.getInt("rid"));

		// Built without extras, since my evaluations needs none; the new take is expected as its
		// first row.
		MyEvalActivity mine = Robolectric.buildActivity(MyEvalActivity.class).setup().get();
		// The helpers need the ListView inside the pull-to-refresh wrapper.
		ListView taken = ((PullToRefreshListView) mine.findViewById(R.id.my_eval_list)).getRefreshableView();
		TestServer.waitUntil(() -> texts(taken, R.id.eval_title).contains(EVAL2));
		assertEquals(EVAL2, texts(taken, R.id.eval_title).get(0));

		// Take it again finishes the result screen and starts the begin screen for the same
		// evaluation.
		result.findViewById(R.id.eval_result_again).performClick();
		Intent again = next(result);
		assertTrue(result.isFinishing());
		EvalBeginActivity beginAgain = open(EvalBeginActivity.class, again);
		TestServer.waitUntil(() -> text(beginAgain, R.id.eval_title).equals(EVAL2));
	}

	@Test
	public void myEvaluationsAndTheEmptyPageLeadsToTheCentre() throws Exception {
		MyEvalActivity mine = Robolectric.buildActivity(MyEvalActivity.class).setup().get();
		ListView taken = ((PullToRefreshListView) mine.findViewById(R.id.my_eval_list)).getRefreshableView();
		TestServer.waitUntil(() -> texts(taken, R.id.eval_title).contains(EVAL1));
		View row = row(taken, R.id.eval_title, EVAL1);
		// The seed take of evaluation 1 shows that evaluation's description under its title.
		assertTrue(text(row, R.id.eval_disc).startsWith("通过几个日常场景的选择"));
		row.performClick();
		assertEquals("1", open(EvalBeginActivity.class, next(mine)).getIntent().getStringExtra("eval_id"));

		// lisi has taken none
		logIn("lisi");
		// The second seed user has no takes, so the screen shows a prompt in place of the list.
		MyEvalActivity none = Robolectric.buildActivity(MyEvalActivity.class).setup().get();
		// The prompt's view appears only once the empty reply has arrived, so the wait is on the
		// view existing at all.
		TestServer.waitUntil(() -> none.findViewById(R.id.eval_title) != null);
		// The prompt reuses the eval_title id and shows the goEvalCenter string.
		assertEquals(none.getString(R.string.goEvalCenter), text(none, R.id.eval_title));
		none.findViewById(R.id.eval_title).performClick();
		open(EvalMainActivity.class, next(none));
		// Both the prompt and the more_eval control lead to the centre; open() checks each started
		// intent's target.
		none.findViewById(R.id.more_eval).performClick();
		open(EvalMainActivity.class, next(none));
	}

	@Test
	public void shareEvaluationResult() {
		// zhangsan's seed result (take 1 of evaluation 1)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvalResultActivity.class)
				.putExtra("resultId", "1").putExtra("eval_id", "1").putExtra("eval_pic", server.baseUrl() + "/img/eval1.png");
		// Opened with the ids of the seed take, as a finished take would open it; eval_pic points
		// at an image on the test server.
		EvalResultActivity result = open(EvalResultActivity.class, intent);
		TestServer.waitUntil(() -> text(result, R.id.eval_result).equals("严谨执行型"));

		result.findViewById(R.id.eval_result_share).performClick();
		// Robolectric records the most recent popup window shown in the app, which is the share
		// panel opened by the tap.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		// The moments target ends in a system chooser that wraps a send intent; its text joins a
		// fixed prefix, the evaluation title and the evaluation's page address.
		share.getContentView().findViewById(R.id.WechatMoments).performClick();
		Intent chooser = next(result);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("一起来测测吧:" + EVAL1 + "\nhttp://www.demo-host.example/evaluation/1",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	// ---- helpers ----

	/** Logs in with the password the server holds now (another test changes lisi's). */
	private void logIn(String loginName) throws Exception {
		// find fails the test with an AssertionError if the login name is not in the users table.
		LoginActivity login = TestServer.login(loginName, find(server.table("users"), "loginname", loginName).getString("password"));
		// the main screen the login opens is not followed here
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Checks the target class before building the screen, so a wrong hop fails here and not at
		// a later assertion; setup() runs the activity through create, start and resume.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the activity starts, once the reply it waits for has arrived. */
	private static Intent next(Activity activity) {
		// A one-slot array lets the lambda keep the intent it polls for, since a lambda can only
		// capture effectively final locals; the shadow hands out each started intent once.
		Intent[] next = new Intent[1];
		TestServer.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private static ListView options(EvalTestingActivity testing) {
		return (ListView) testing.findViewById(R.id.eval_option_listview);
	}

	/** Taps the option with the title. */
	private static void choose(EvalTestingActivity testing, String title) {
		ListView list = options(testing);
		// The index comes from texts(), which counts data rows only; it is used directly as the
		// list position, so the options list must have no header rows.
		int position = texts(list, R.id.eval_option_content).indexOf(title);
		// The position is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The text of the view id in each data row of the list (header rows left out). */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// The bounds leave out header and footer views, so index 0 of the result is the first data
		// row; getView with no recycled view also builds rows that are off screen.
		for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount(); p++) {
			texts.add(text(list.getAdapter().getView(p, null, list), id));
		}
		return texts;
	}

	/** The row view whose view id shows the text. */
	private static View row(ListView list, int id, String text) {
		int index = texts(list, id).indexOf(text);
		// Fails with the missing text named before a -1 index could reach getView.
		assertTrue("no row " + text, index >= 0);
		// Adding the header count turns the data index back into an adapter position.
		int position = list.getHeaderViewsCount() + index;
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static JSONObject find(JSONArray table, String key, String value) {
		for (int i = 0; i < table.length(); i++) {
			// optString turns stored numbers into strings, so a numeric id of 7 matches the string
			// "7".
			if (value.equals(table.optJSONObject(i).optString(key))) {
				return table.optJSONObject(i);
			}
		}
		// Unlike a null return, a missing row stops the test at once with the key and value in the
		// message.
		throw new AssertionError("no " + key + " " + value);
	}
}
