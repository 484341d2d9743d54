/*
 * Checks the job tab, which the main screen shows selected after login. It checks the first page
 * of the job list and its order, the visible texts of single rows, the ad banner with one dot per
 * page and its link, and the second page that a pull-up appends. Row texts come from walking each
 * newly built row view and joining its non-empty TextViews with spaces, so rows are checked by
 * prefix and suffix where the text between them is not asserted.
 */
package com.valvadex.wedoli.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MainActivity;
import com.valvadex.wedoli.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class JobFragmentTest {

	@Test
	public void bannerAndRecommendedJobsThenNextPage() {
		ApiServer server = TestServer.start();
		LoginActivity login = TestServer.login("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		TextView jobTab = (TextView) main.findViewById(R.id.tab_job);
		// The job tab's text colour equals the base colour, which shows it is the selected tab at
		// start.
		assertEquals(main.getResources().getColor(R.color.base), jobTab.getCurrentTextColor());

		// the first page of 15: recommended jobs first, then the rest, each newest first
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.job_fragment_recruitment_listview);
		ListView list = pull.getRefreshableView();
		TestServer.waitUntil(() -> positions(list).size() == 15);
		assertEquals(Arrays.asList("产品经理", "Android开发实习生", "Java开发工程师", "数据分析师", "新媒体运营实习生",
				"UI设计师", "课程产品经理", "技术架构师", "视觉设计实习生", "市场推广实习生", "市场专员", "客户运营专员",
				"测试工程师", "理财顾问", "教研助理实习生"), positions(list));
		// The row text doubles as the failure message, so a mismatch prints the whole row.
		assertTrue(row(list, 0), row(list, 0).startsWith("产品经理 20K-35K 上海明日证券有限公司 上海 浦东新区 "));
		assertTrue(row(list, 0), row(list, 0).endsWith("悬赏5000元"));
		assertTrue(row(list, 1), row(list, 1).startsWith("Android开发实习生 3K-4K 北京云途网络有限公司 北京 朝阳区 "));
		// A row without a reward has no reward text among its texts.
		assertFalse(row(list, 1), row(list, 1).contains("悬赏"));

		// the banner: a page and a dot per ad image, each showing the server's picture
		ViewPager banner = (ViewPager) main.findViewById(R.id.banner_viewpager);
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.dotLayout)).getChildCount());
		// This relies on the pager having laid out the first page as its first child.
		ImageView firstPage = (ImageView) banner.getChildAt(0);
		// A bitmap 16 pixels wide is taken as the server's picture; until it loads, the page may
		// hold another drawable.
		TestServer.waitUntil(() -> firstPage.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) firstPage.getDrawable()).getBitmap().getWidth() == 16);
		// the first ad links to a page of the server
		firstPage.performClick();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse(server.baseUrl() + "/policy"), link.getData());

		// pulling up appends the second page
		pull.pullUpToRefresh();
		// The second page adds a single job, giving 16 rows, and the first row keeps its place.
		TestServer.waitUntil(() -> positions(list).size() == 16);
		assertEquals("证券研究助理", positions(list).get(15));
		assertEquals("产品经理", positions(list).get(0));
	}

	/** The job title of each job row. */
	private static List<String> positions(ListView list) {
		List<String> positions = new ArrayList<String>();
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			positions.add(((TextView) row.findViewById(R.id.positionTextView)).getText().toString());
		}
		return positions;
	}

	/** The visible texts of the i-th job row, joined by spaces. */
	private static String row(ListView list, int i) {
		StringBuilder texts = new StringBuilder();
		// The row index i is offset by the header rows to get the adapter position.
		collect(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list), texts);
		// trim removes the space appended after the last text.
		return texts.toString().trim();
	}

	private static void collect(View view, StringBuilder texts) {
		// Walks the tree depth-first in child order. Empty TextViews are skipped, so they add no
		// extra spaces.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
