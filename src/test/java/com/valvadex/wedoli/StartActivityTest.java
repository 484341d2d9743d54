/*
 * Checks which screen the app opens on start: the guide on a first run, the login screen once the
 * guide has been left, and the main screen when the application's onCreate reloads a saved
 * session. Each test starts StartActivity through startApp and inspects the intent it launched.
 */
package com.valvadex.wedoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import app.zalmenex.com.R;

import com.valvadex.wedoli.util.GlobalVariables;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	/**
	 * idleFor moves the main looper's clock one second ahead, so work that StartActivity posts
	 * with a delay of up to a second has run before the launched intent is read.
	 * getNextStartedActivity gives null if nothing was started.
	 */
	private Intent startApp() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsGuideThenLoginAndNotAgain() {
		Intent next = startApp();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		final ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPaper);
		// The pager's adapter may still be unset right after setup, so its pages are counted only
		// once it exists.
		TestServer.waitUntil(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the last of the three pages, where the enter-app text is tapped.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.intoAppTextView).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
	}

	@Test
	public void storedSessionStartsAtMainScreen() {
		// The version value is written before the session is made; without it the first test shows
		// the start going to the guide.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("version", 1).commit();
		TestServer.login("zhangsan", "123456");
		String token = GlobalVariables.access_token;
		assertFalse(token.equals(""));
		// a new process: the session comes back from the "user" preferences
		GlobalVariables.access_token = "";
		((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
		// The token must match the login's own token, not merely be non-empty.
		assertEquals(token, GlobalVariables.access_token);
		assertEquals(MainActivity.class.getName(), startApp().getComponent().getClassName());
	}
}
