/*
 * Shared setup for the Robolectric tests. It keeps one ApiServer for the whole run and puts its
 * base URL into the wedoli.api system property. It also supplies a wait loop that drives the main
 * looper until an asynchronous reply lands, and a login through the real login screen.
 */
package com.valvadex.wedoli;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import app.zalmenex.com.R;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import standin.ApiServer;

/**
 * Starts the stand-in API server once, points the app at it, waits for replies and logs in.
 */
public class TestServer {

	/**
	 * Static and never reset, so rows written by one test are still in the tables for later tests
	 * and test classes.
	 */
	private static ApiServer server;

	public static ApiServer start() {
		if (server == null) {
			server = ApiServer.start();
		}
		System.setProperty("wedoli.api", server.baseUrl());
		return server;
	}

	/** Runs the main looper until the condition holds (replies arrive from another thread). */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			// Each round idles the looper, checks, then sleeps 20 ms. An exception from the
			// condition, or the 10 s deadline, fails the test with an AssertionError.
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out waiting for the reply");
	}

	/** Logs in through the login screen, as a user would. */
	public static LoginActivity login(String loginName, String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.loginNameEditText)).setText(loginName);
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		login.findViewById(R.id.loginTextView).performClick();
		// The finished login screen is taken as the end of the login round trip.
		waitUntil(() -> login.isFinishing());
		return login;
	}
}
