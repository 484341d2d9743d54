/*
 * Checks MainActivity's personal tab under Robolectric against the ApiServer that TestServer
 * starts, comparing what the tab shows with the server's own tables. Each test logs in through
 * TestServer.login and opens MainActivity from the intent the login screen queued. It then taps
 * the personal tab and waits until the four counters equal the counts that applications() computes
 * from the jobapplies table. The helpers read the screens (text, counters, position), follow
 * started activities (tap, open, next) and read server rows (applications, user). setUp replaces
 * the server field before every test, so those reads see that test's server.
 */
package com.valvadex.wedoli.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MainActivity;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.archives.ArchivesActivity;
import com.valvadex.wedoli.archives.MyCVActivity;
import com.valvadex.wedoli.circle.MyCircleActivity;
import com.valvadex.wedoli.eval.MyEvalActivity;
import com.valvadex.wedoli.event.MyEventActivity;
import com.valvadex.wedoli.job.CollectedJobActivity;
import com.valvadex.wedoli.job.JobDetailActivity;
import com.valvadex.wedoli.job.MyJobStateActivity;
import com.valvadex.wedoli.relation.MyRelationActivity;
import com.valvadex.wedoli.setting.SettingActivity;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.wallet.MyWalletActivity;
import com.valvadex.wedoli.worktest.MyWorktestActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

/**
 * The "me" tab: the header, the application counters and the entries. Changed here, as zhangsan (uid 1):
 * jid 15 "教研助理实习生" is applied to.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomepageFragmentTest {

	/**
	 * Assigned anew in setUp; applications() and user() read its tables, so they are instance
	 * methods while the screen helpers are static.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
	}

	@Test
	public void headerAndCountersFollowMyApplications() throws Exception {
		LoginActivity login = TestServer.login("zhangsan", "123456");
		// The controller is kept so the test can pause and resume MainActivity around the job
		// detail screen, as leaving and returning to it would.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.tab_personal).performClick();
		// The counters fill in after a reply, so this wait both syncs with that reply and checks
		// the shown values against the server's rows.
		TestServer.waitUntil(() -> counters(main).equals(applications()));

		// the header: my name, company, position (the current work entry's) and avatar, as the server holds them
		JSONObject me = user("1");
		assertEquals(me.getString("username"), text(main, R.id.person_name));
		assertEquals(me.getString("company"), text(main, R.id.person_company_name));
		String position = me.getString("position");
		// An empty position on the server is shown as the fixed placeholder text, so the expected
		// value switches on that.
		assertEquals(position.equals("") ? "暂无职位" : position, text(main, R.id.person_position_name));
		ImageView avatar = (ImageView) main.findViewById(R.id.person_img);
		// the served avatar picture is 16 px wide (the placeholder shown before is 48)
		TestServer.waitUntil(() -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() == 16);
		// The stored avatar address is base URL + "/img/" + the user's avatar field + ".png"; an
		// avatar value of a1 would give baseUrl/img/a1.png.
		assertEquals(server.baseUrl() + "/img/" + me.getString("avatar") + ".png", GlobalVariables.AVATAR);

		// apply to a job from the job tab, come back: the delivered counter has one more
		String before = text(main, R.id.delivered_num);
		main.findViewById(R.id.tab_job).performClick();
		ListView jobs = ((PullToRefreshListView) main.findViewById(R.id.job_fragment_recruitment_listview)).getRefreshableView();
		// The job list loads asynchronously; position returns 0 until a row with that title is
		// built.
		TestServer.waitUntil(() -> position(jobs, "教研助理实习生") > 0);
		int p = position(jobs, "教研助理实习生");
		controller.pause();
		// Passes the row view, its position and the adapter's item id, the three values a real tap
		// hands to the item click listener.
		jobs.performItemClick(jobs.getAdapter().getView(p, null, jobs), p, jobs.getAdapter().getItemId(p));
		// next waits, because the detail screen is started only once its reply has arrived.
		JobDetailActivity detail = open(JobDetailActivity.class, next(main));
		detail.findViewById(R.id.delivery_cv).performClick();
		// The button text changes only after the apply request is answered, so the new jobapplies
		// row exists before the counters are compared again.
		TestServer.waitUntil(() -> text(detail, R.id.delivery_cv).equals("已投递"));
		controller.resume();
		main.findViewById(R.id.tab_personal).performClick();
		TestServer.waitUntil(() -> counters(main).equals(applications()));
		// One new application: a shown "3" must become "4".
		assertEquals(String.valueOf(Integer.parseInt(before) + 1), text(main, R.id.delivered_num));
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		LoginActivity login = TestServer.login("zhangsan", "123456");
		// No controller is kept here because this test never drives the lifecycle.
		MainActivity main = open(MainActivity.class, shadowOf(login).getNextStartedActivity());
		main.findViewById(R.id.tab_personal).performClick();
		TestServer.waitUntil(() -> counters(main).equals(applications()));

		// Three different views share one destination, each with flag "mine".
		for (int id : new int[] { R.id.person_info_layout, R.id.person_img, R.id.my_archives_layout }) {
			Intent archives = tap(main, id, ArchivesActivity.class);
			assertEquals("mine", archives.getExtras().getString("flag"));
		}
		// Each pair holds the expected job_state_flag and the view id as text so both fit one
		// String[][]; the last entry expects an empty flag.
		String[][] states = { { "delivered", "" + R.id.delivered_layout }, { "seed", "" + R.id.seed_layout },
				{ "wait_interview", "" + R.id.wait_interview_layout }, { "accept_no", "" + R.id.accept_no_layout },
				{ "", "" + R.id.find_job_state_layout } };
		for (String[] state : states) {
			// tap also asserts nothing else was started, so each entry opens exactly one screen.
			Intent jobState = tap(main, Integer.parseInt(state[1]), MyJobStateActivity.class);
			assertEquals(state[0], jobState.getStringExtra("job_state_flag"));
		}
		// For these entries only the target class is checked, not the extras.
		tap(main, R.id.personal_setting, SettingActivity.class);
		tap(main, R.id.my_attention_layout, MyRelationActivity.class);
		tap(main, R.id.my_circle_layout, MyCircleActivity.class);
		tap(main, R.id.my_collection_layout, CollectedJobActivity.class);
		tap(main, R.id.my_event_layout, MyEventActivity.class);
		tap(main, R.id.my_worktest_layout, MyWorktestActivity.class);
		tap(main, R.id.my_eval_layout, MyEvalActivity.class);
		tap(main, R.id.my_wallet_layout, MyWalletActivity.class);

		// the résumé opens once the server has sent it, and the screen shows it
		main.findViewById(R.id.my_resume_layout).performClick();
		// The résumé screen is started only after the getResume reply, which travels to it as JSON
		// in the "result" extra with a "data" object.
		Intent cv = next(main);
		assertEquals(MyCVActivity.class.getName(), cv.getComponent().getClassName());
		JSONObject resume = new JSONObject(cv.getStringExtra("result")).getJSONObject("data");
		MyCVActivity screen = open(MyCVActivity.class, cv);
		// The name field must show the realname from that same reply, so the screen renders the
		// extra rather than an empty form.
		assertEquals(resume.getString("realname"), text(screen, R.id.user_nameEditText));
	}

	@Test
	public void withoutSessionEntriesOpenLogin() {
		// Built with no login intent, so no session exists.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the job tab sends the user to log in first
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Request counts are recorded before the taps so the asserts below prove the taps sent no
		// getPersonDetail or getResume request.
		int details = server.requestCount("getPersonDetail"), resumes = server.requestCount("getResume");
		main.findViewById(R.id.tab_personal).performClick();
		// Runs whatever the tab click posted to the main looper before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Each entry must open LoginActivity instead of its own screen.
		for (int id : new int[] { R.id.my_resume_layout, R.id.my_archives_layout, R.id.delivered_layout, R.id.my_wallet_layout }) {
			tap(main, id, LoginActivity.class);
		}
		assertEquals(details, server.requestCount("getPersonDetail"));
		assertEquals(resumes, server.requestCount("getResume"));
		// With no session the delivered counter keeps "0".
		assertEquals("0", text(main, R.id.delivered_num));
	}

	// ---- the screens ----

	/** Taps the view; the screen it opens must be the given one, started right away. */
	private static Intent tap(Activity activity, int id, Class<? extends Activity> screen) {
		activity.findViewById(id).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// getNextStartedActivity pops one intent per call, so null here means the click started
		// exactly one activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		return next;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Checked first so a wrong screen fails as a class-name mismatch instead of a
		// ClassCastException later.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the activity starts, once the reply it waits for has arrived. */
	private static Intent next(Activity activity) {
		// A one-element array lets the lambda hand the popped intent out, since lambdas capture
		// only effectively final locals.
		Intent[] next = new Intent[1];
		TestServer.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	// ---- what the user sees ----

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The four counters: delivered, seen, interview, not suitable. */
	private static String counters(Activity main) {
		// Joined with spaces in the same order applications() uses, so the two compare as plain
		// strings, e.g. "2 1 0 0".
		return text(main, R.id.delivered_num) + " " + text(main, R.id.seed_num) + " " + text(main, R.id.wait_interview_num) + " "
				+ text(main, R.id.accept_no_num);
	}

	/** The list position of the job row with the title; 0 when none. */
	private static int position(ListView list, String title) {
		// Skips header and footer views and builds each data row through the adapter; the first
		// row whose title matches wins.
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			if (((TextView) row.findViewById(R.id.positionTextView)).getText().toString().equals(title)) {
				return p;
			}
		}
		return 0;
	}

	// ---- what the server holds ----

	/** zhangsan's applications counted by state, in the counters' order. */
	private String applications() {
		// Same order as the four counters on screen.
		String[] states = { "delivered", "seed", "wait_interview", "accept_no" };
		int[] counts = new int[states.length];
		JSONArray applies = server.table("jobapplies");
		for (int i = 0; i < applies.length(); i++) {
			JSONObject apply = applies.optJSONObject(i);
			for (int s = 0; s < states.length; s++) {
				// Only rows of uid "1" count, and a row with any other state adds nothing; two
				// delivered rows and one seed row give "2 1 0 0".
				if (apply.optString("uid").equals("1") && apply.optString("state").equals(states[s])) {
					counts[s]++;
				}
			}
		}
		return counts[0] + " " + counts[1] + " " + counts[2] + " " + counts[3];
	}

	private JSONObject user(String uid) {
		JSONArray users = server.table("users");
		for (int i = 0; i < users.length(); i++) {
			// The first row whose uid matches is returned; null when none does.
			if (users.optJSONObject(i).optString("uid").equals(uid)) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}
}
