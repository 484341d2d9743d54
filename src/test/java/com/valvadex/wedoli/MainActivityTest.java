/*
 * Tests MainActivity after a real login: every tab click must show only that tab's page and colour
 * the tabs. The message badge must show the unread total, which the test sums itself from a direct
 * notifyType request. After recreation the selected tab and exactly one copy of each page must
 * survive. notifyType() uses the token and uid that the login left in GlobalVariables, so it has
 * to run after the login.
 */
package com.valvadex.wedoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.util.GlobalVariables;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen's five tabs and the unread badge on the message tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachTabShowsItsOwnPageAndTheBadgeTheUnreadTotal() throws Exception {
		TestServer.start();
		LoginActivity login = TestServer.login("zhangsan", "123456");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		MainActivity main = screen.get();
		// tabs and pages share indexes: page p must be shown exactly when tab p is selected.
		int[] tabs = { R.id.tab_job, R.id.tab_circle, R.id.tab_event, R.id.tab_message, R.id.tab_personal };
		// a view of each tab's own page: job list, topic list, event list, the notification rows, my header
		int[] pages = { R.id.job_fragment_recruitment_listview, R.id.circle_main_topic_list, R.id.event_list, R.id.notify_all_layout,
				R.id.person_info_layout };
		// Two rounds check that going back to a tab shows its page again, not only on the first
		// visit.
		for (int round = 0; round < 2; round++) {
			for (int t = 0; t < tabs.length; t++) {
				main.findViewById(tabs[t]).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(t, main.getCurrentTab());
				for (int p = 0; p < pages.length; p++) {
					View page = main.findViewById(pages[p]);
					// A page not created yet returns null and counts as not shown.
					assertEquals("tab " + t + ", page " + p, p == t, page != null && page.isShown());
				}
				assertEquals(main.getResources().getColor(R.color.base), ((TextView) main.findViewById(tabs[t])).getCurrentTextColor());
				// (t + 1) % length samples the next tab as an unselected one, wrapping from index
				// 4 back to 0.
				assertEquals(main.getResources().getColor(R.color.unselected),
						((TextView) main.findViewById(tabs[(t + 1) % tabs.length])).getCurrentTextColor());
			}
		}

		// the badge: the unread total of the categories notifyType reports (feedback replies are not counted)
		JSONObject types = new JSONObject(notifyType()).getJSONObject("data");
		int total = 0;
		for (String category : new String[] { "seemsg", "acceptno", "comment", "privatemsg", "sysmsg", "contacts" }) {
			// Each unread count arrives as a string; a missing category throws and fails the test.
			total += Integer.parseInt(types.getJSONObject(category).getString("unread"));
		}
		// Requires the seed data to hold unread items, so the badge is checked against a non-zero
		// number.
		assertTrue(total > 0);
		TextView badge = (TextView) main.findViewById(R.id.tab_message_num);
		String expected = String.valueOf(total);
		TestServer.waitUntil(() -> badge.getText().toString().equals(expected));
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The last loop ended on tab 4, so the notification page is hidden while the badge stays
		// visible.
		assertFalse(main.findViewById(R.id.notify_all_layout).isShown());

		// recreated by the system, as on rotation: each page comes back once and the last tab stays
		main = screen.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Tab 4 was the last one clicked and must stay selected after recreation.
		assertEquals(4, main.getCurrentTab());
		// Exactly five children means each page was restored once rather than added again beside
		// the restored copy.
		assertEquals(5, ((ViewGroup) main.findViewById(R.id.main_content)).getChildCount());
		assertTrue(main.findViewById(R.id.person_info_layout).isShown());
	}

	private static String notifyType() {
		// A one-element array lets the callback lambda store the reply.
		String[] reply = new String[1];
		HttpConnectService service = new HttpConnectService();
		service.setUrl("http://api.jobapp.example/v2/notifyType?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
		service.connectGet(RuntimeEnvironment.getApplication(), (code, result) -> reply[0] = result, null);
		// Blocks until the callback has stored a reply; waitUntil decides what happens if it never
		// runs.
		TestServer.waitUntil(() -> reply[0] != null);
		return reply[0];
	}
}
