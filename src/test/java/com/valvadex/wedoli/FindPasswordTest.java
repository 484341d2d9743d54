/*
 * Tests the reset-password screen opened from the login link. One test requests an SMS code, reads
 * it from the server's phonecodes table, sets a new password and then logs in with it. The other
 * checks that a malformed phone is rejected on the device.
 */
package com.valvadex.wedoli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import app.zalmenex.com.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	private ApiServer server;

	private FindPassword screen;

	@Before
	public void setUp() {
		server = TestServer.start();
		// reached from the login screen's link
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgetPasswordTextView).performClick();
		// Built from the intent the login link started, so the screen receives whatever extras the
		// login screen passes.
		screen = Robolectric.buildActivity(FindPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void resetPasswordThenLogInWithIt() throws Exception {
		String phone = "13800000002";
		type(R.id.phoneEditText, phone);
		final TextView getCode = (TextView) screen.findViewById(R.id.getCodeTextView);
		getCode.performClick();
		// A countdown text ending in "s" is taken as the sign that the code request was sent.
		TestServer.waitUntil(() -> getCode.getText().toString().endsWith("s"));
		// the SMS: the code the server sent to this phone
		String code = "";
		// The last matching row wins; code stays empty if the server holds no code for this phone.
		for (int i = 0; i < server.table("phonecodes").length(); i++) {
			if (phone.equals(server.table("phonecodes").getJSONObject(i).getString("phone"))) {
				code = server.table("phonecodes").getJSONObject(i).getString("code");
			}
		}
		type(R.id.codeEditText, code);
		type(R.id.passwordEditText, "newpass1");
		screen.findViewById(R.id.completeTextView).performClick();
		TestServer.waitUntil(() -> screen.isFinishing());

		// Logging in with the new password is the check that the reset reached the server.
		TestServer.login(phone, "newpass1");
	}

	@Test
	public void badPhoneShowsAppToast() {
		type(R.id.phoneEditText, "12345");
		screen.findViewById(R.id.getCodeTextView).performClick();
		// A five-digit number is refused locally, so the toast is the app's own string, not a
		// server message.
		assertEquals(screen.getString(R.string.phoneError), ShadowToast.getTextOfLatestToast());
	}
}
