/*
 * Tests zhaoliu's feedback thread on FeedBackActivity. setUp logs in with the stored password,
 * opens the screen with a bare intent and unwraps its list. One test reads the seed thread's text,
 * bubble side and send times, then sends a message and checks both the list and the feedbacks
 * table. The other checks that blank text is refused on the device, with no request sent.
 */
package com.valvadex.wedoli.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** The feedback thread with the service, on zhaoliu's seed thread (a question and the service's reply). */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	private ApiServer server;

	private FeedBackActivity screen;

	private ListView list;

	@Before
	public void setUp() {
		server = TestServer.start();
		// The current password comes from the server's users table.
		LoginActivity login = TestServer.login("zhaoliu", stored("users", "loginname", "zhaoliu").optString("password"));
		// Consumes the main-screen intent that the login starts.
		shadowOf(login).getNextStartedActivity();
		// the messages tab's feedback row opens it with no extras
		screen = Robolectric.buildActivity(FeedBackActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)).setup().get();
		// The inner ListView holds the adapter and the header and footer views.
		list = ((PullToRefreshListView) screen.findViewById(R.id.feedback_listview)).getRefreshableView();
	}

	/**
	 * First row whose column equals the value as a string, or null.
	 */
	private JSONObject stored(String table, String key, String value) {
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.optJSONObject(i).optString(key).equals(value)) {
				return rows.optJSONObject(i);
			}
		}
		return null;
	}

	private int rows() {
		// Messages only: an adapter count of 4 with one header and one footer gives 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(int i) {
		// i is a 0-based message index, shifted past the headers.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Which side the bubble sits on: Gravity.LEFT for the service, Gravity.RIGHT for me. */
	private static int side(View row) {
		// The side comes from the gravity of the bubble's parent; the cast needs that parent to
		// sit in a LinearLayout.
		return ((LinearLayout.LayoutParams) ((View) row.findViewById(R.id.tv_chatcontent).getParent()).getLayoutParams()).gravity;
	}

	@Test
	public void readTheThreadThenSendOne() {
		// The seed thread has exactly two messages.
		TestServer.waitUntil(() -> rows() == 2);
		assertEquals("简历上传后在哪里查看？", text(row(0), R.id.tv_chatcontent));
		assertEquals(Gravity.RIGHT, side(row(0)));
		assertEquals("您好，在“我的档案”里可以查看和修改简历，也可以上传附件简历。", text(row(1), R.id.tv_chatcontent));
		assertEquals(Gravity.LEFT, side(row(1)));
		// twenty minutes apart: both show their time
		assertTrue(text(row(0), R.id.tv_sendtime).endsWith(" 15:00:00"));
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.tv_sendtime).getVisibility());
		assertTrue(text(row(1), R.id.tv_sendtime).endsWith(" 15:20:00"));

		final EditText edit = (EditText) screen.findViewById(R.id.feedback_edit);
		edit.setText("希望能增加夜间模式");
		screen.findViewById(R.id.send).performClick();
		// The sent message arrives asynchronously as a third row, on my side.
		TestServer.waitUntil(() -> rows() == 3);
		assertEquals("希望能增加夜间模式", text(row(2), R.id.tv_chatcontent));
		assertEquals(Gravity.RIGHT, side(row(2)));
		// The input box is cleared after sending.
		assertEquals("", edit.getText().toString());
		JSONObject sent = stored("feedbacks", "descp", "希望能增加夜间模式");
		assertNotNull(sent);
		// Both owner and uid are zhaoliu's uid, 4.
		assertEquals("4", sent.optString("owner"));
		assertEquals("4", sent.optString("uid"));
	}

	@Test
	public void emptyTextShowsTheAppsToast() {
		TestServer.waitUntil(() -> rows() >= 2);
		int shown = rows();
		// Taken before the click so the check below can prove no request went out.
		int sends = server.requestCount("addUserFeedBack");
		((EditText) screen.findViewById(R.id.feedback_edit)).setText("   ");
		screen.findViewById(R.id.send).performClick();
		// Whitespace-only text counts as empty; the toast shows at once, with no wait.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(sends, server.requestCount("addUserFeedBack"));
		// No row was added for the refused text.
		assertEquals(shown, rows());
	}
}
