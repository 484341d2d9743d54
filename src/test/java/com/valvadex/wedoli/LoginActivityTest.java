/*
 * Tests the login screen against the server. A seeded user reaches the main screen with the
 * server's token saved in the "user" preferences. A wrong password shows the server's message and
 * leaves the screen open. An empty password is refused before any request, and the policy link
 * loads the page from the server's base URL.
 */
package com.valvadex.wedoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import app.zalmenex.com.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private ApiServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
	}

	private LoginActivity type(String loginName, String password) {
		// Builds a fresh login screen on each call, fills both fields and presses login; the
		// caller waits for any reply.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.loginNameEditText)).setText(loginName);
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		login.findViewById(R.id.loginTextView).performClick();
		return login;
	}

	@Test
	public void seededUserReachesMainScreen() throws Exception {
		LoginActivity login = TestServer.login("zhangsan", "123456");
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		String token = login.getSharedPreferences("user", Context.MODE_PRIVATE).getString("access_token", "");
		// Row 0 of users is taken to be the seeded user who just logged in.
		JSONObject user = server.table("users").getJSONObject(0);
		// The saved token must equal the one the server holds for that row.
		assertEquals(user.getString("access_token"), token);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("职位", ((TextView) main.findViewById(R.id.tab_job)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		final LoginActivity login = type("zhangsan", "wrong");
		// The reply is asynchronous, so this waits for any toast before checking that its text is
		// the server's message.
		TestServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void emptyFieldShowsAppToast() {
		LoginActivity login = type("zhangsan", "");
		// No wait is needed: the empty-field check toasts on the click itself.
		assertEquals(login.getString(R.string.passwordEmpty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void policyPageOpensFromLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tipTextView).performClick();
		TipActivity tip = Robolectric.buildActivity(TipActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals(server.baseUrl() + "/policy", shadowOf((android.webkit.WebView) tip.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("特例声明", ((TextView) tip.findViewById(R.id.titleTextView)).getText().toString());
	}
}
