/*
 * Checks the circles tab of the main screen against the test server's seeded circles and topics.
 * The test logs in, switches to the tab, then reads the recommendation strip and the paged topic
 * list. Next it clicks the strip items and the title-bar entries, checking which screen each one
 * starts. The expected topic count is derived from the server's circletopics and circles tables
 * instead of being fixed, and row texts are read from adapter views built afresh with getView.
 */
package com.valvadex.wedoli.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MainActivity;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.circle.CircleMainActivity;
import com.valvadex.wedoli.circle.CircleSearchActivity;
import com.valvadex.wedoli.eval.EvalMainActivity;
import com.valvadex.wedoli.help.HelpActivity;
import com.valvadex.wedoli.skill.SkillActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

/**
 * The circles tab: recommended circles and topics, and the entries it opens. Nothing is changed here.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleFragmentTest {

	@Test
	public void recommendedCirclesAndTopicsThenNextPageAndEntries() {
		ApiServer server = TestServer.start();
		LoginActivity login = TestServer.login("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		main.findViewById(R.id.tab_circle).performClick();
		// Idling the main looper runs what the tab click posted, so getCurrentTab already reports
		// the circles tab.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.getCurrentTab());

		// the strip: the evaluation entry, then the four passed circles (not the waiting or refused ones)
		AdapterView<?> strip = (AdapterView<?>) main.findViewById(R.id.recommend_listview);
		// More than one item means the circles reply has been bound after the evaluation entry,
		// which the following lines expect at position 0.
		TestServer.waitUntil(() -> strip.getAdapter().getCount() > 1);
		List<String> circles = names(strip);
		assertEquals(main.getString(R.string.circle_eval_entry), circles.get(0));
		// Five is the evaluation entry plus the four passed circles.
		assertEquals(5, circles.size());
		assertTrue(circles.toString(), circles.containsAll(Arrays.asList("程序员成长圈", "产品设计交流", "北京跑步俱乐部", "理工校友会")));

		// the first page of 15 topics of the passed circles, newest first; pulling up brings the rest
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.circle_main_topic_list);
		ListView topics = pull.getRefreshableView();
		TestServer.waitUntil(() -> titles(topics).size() == 15);
		// Counted from the server so the test follows the seed data. It must exceed 15 for a
		// pull-up to load a second page: for example, 18 topics arrive as 15 and then 3.
		int all = passedTopics(server);
		assertTrue(all > 15);
		pull.pullUpToRefresh();
		TestServer.waitUntil(() -> titles(topics).size() == all);
		assertEquals("产品新人书单", titles(topics).get(all - 1));
		// The oldest topic sits after the header rows, at the last of the all positions.
		View oldest = topics.getAdapter().getView(topics.getHeaderViewsCount() + all - 1, null, topics);
		assertEquals("产品设计交流", text(oldest, R.id.topic_circle_name));
		assertEquals("李四", text(oldest, R.id.topic_username));

		// the strip's first item opens the evaluation centre, a circle its home
		strip.performItemClick(strip.getAdapter().getView(0, null, strip), 0, 0);
		assertEquals(EvalMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		int design = circles.indexOf("产品设计交流");
		// The circle's index in the strip serves as both position and id.
		strip.performItemClick(strip.getAdapter().getView(design, null, strip), design, design);
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(CircleMainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("2", home.getStringExtra("circle_cid"));
		assertEquals("产品设计交流", home.getStringExtra("circle_name"));
		// The logo extra is an absolute URL built on the server's base URL.
		assertEquals(server.baseUrl() + "/img/circle2.png", home.getStringExtra("circle_logo"));

		// the title bar's entries
		main.findViewById(R.id.circle_help).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.circle_skill).performClick();
		assertEquals(SkillActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.circle_search).performClick();
		assertEquals(CircleSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The number of topics in circles that passed review. */
	private static int passedTopics(ApiServer server) {
		// For every topic, all circles are scanned, and the topic is counted when a circle with
		// the same cid, compared as strings, has status "2". The circles table is re-read for each
		// topic.
		int n = 0;
		JSONArray topics = server.table("circletopics");
		for (int i = 0; i < topics.length(); i++) {
			JSONArray circles = server.table("circles");
			for (int j = 0; j < circles.length(); j++) {
				if (circles.optJSONObject(j).optString("cid").equals(topics.optJSONObject(i).optString("cid"))
						&& circles.optJSONObject(j).optString("status").equals("2")) {
					n++;
				}
			}
		}
		return n;
	}

	private static List<String> names(AdapterView<?> strip) {
		List<String> names = new ArrayList<String>();
		for (int p = 0; p < strip.getAdapter().getCount(); p++) {
			// Every strip item is included, the evaluation entry at position 0 as well.
			names.add(text(strip.getAdapter().getView(p, null, strip), R.id.recommend_circle_name));
		}
		return names;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Header and footer rows are skipped, so only topic rows are returned, in list order.
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			titles.add(text(list.getAdapter().getView(p, null, list), R.id.topic_title));
		}
		return titles;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
