/*
 * Walks registration end to end. setUp turns the login screen into the register step. smsCode()
 * reads the sent code from the server, and next() types the code and password and builds
 * RegisterActivity from the intent started. The main test picks a gallery picture, writes it as
 * the crop output, completes registration, and checks the stored user, the saved uid, the served
 * avatar bytes and the path to the main screen. The other test shows a wrong code and then an
 * already registered phone each getting the server's message without creating a user.
 */
package com.valvadex.wedoli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.util.GlobalVariables;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** Registering from the login screen's link: phone, SMS code and password, then name, gender and avatar. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private ApiServer server;

	/**
	 * The login screen switched into register mode in setUp; the helpers type into it and read
	 * from it.
	 */
	private LoginActivity login;

	@Before
	public void setUp() {
		server = TestServer.start();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The title's right link switches the login screen to the register step, whose main button
		// then reads "next", as the first test asserts.
		login.findViewById(R.id.titleRightTextView).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Asks for the SMS code and reads it from what the server sent to the phone. */
	private String smsCode(String phone) throws Exception {
		type(login, R.id.phoneEditText, phone);
		login.findViewById(R.id.getCodeTextView).performClick();
		// A countdown ending in "s" is taken to mean the server handled the code request.
		TestServer.waitUntil(() -> text(login, R.id.getCodeTextView).endsWith("s"));
		// stored returns null when no code exists for the phone, which fails here.
		return stored("phonecodes", "phone", phone).getString("code");
	}

	/** The register step's "next": the name screen with what was typed. */
	private RegisterActivity next(String code, String password) {
		type(login, R.id.codeEditText, code);
		type(login, R.id.passwordEditText, password);
		login.findViewById(R.id.loginTextView).performClick();
		// Read right after the click with no wait, so the name screen must start synchronously.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	private JSONObject stored(String table, String key, String value) throws Exception {
		for (int i = 0; i < server.table(table).length(); i++) {
			// optString gives "" for a missing key, so rows lacking the key never match; the first
			// match is returned.
			if (value.equals(server.table(table).getJSONObject(i).optString(key))) {
				return server.table(table).getJSONObject(i);
			}
		}
		return null;
	}

	private static byte[] png() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A blank 24×24 bitmap as PNG bytes, used both as the picked picture and as the avatar
		// expected from the server.
		Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	@Test
	public void registerWithFemaleGenderAndAvatarThenGoHome() throws Exception {
		assertEquals(login.getString(R.string.next), text(login, R.id.loginTextView));
		String phone = "13900001111";
		final RegisterActivity register = next(smsCode(phone), "pass888");
		type(register, R.id.userNameEditText, "赵六");
		// Choosing female shows its mark and makes the male mark INVISIBLE, which keeps its layout
		// space.
		register.findViewById(R.id.femaleLayout).performClick();
		assertEquals(View.VISIBLE, register.findViewById(R.id.img_female).getVisibility());
		assertEquals(View.INVISIBLE, register.findViewById(R.id.img_male).getVisibility());

		// the avatar: a picture from the gallery, then the crop screen writes the cropped copy
		register.findViewById(R.id.avatorImageView).performClick();
		// Tapping the avatar opens a popup; its select_picture entry starts the gallery pick.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.select_picture).performClick();
		IntentForResult toGallery = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/21");
		byte[] avatar = png();
		// Registers the bytes so the content resolver can open the picked URI.
		shadowOf(register.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(avatar));
		// Returns the picked URI as the gallery result, after which the screen starts the crop
		// intent on it.
		shadowOf(register).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
		IntentForResult toCrop = shadowOf(register).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", toCrop.intent.getAction());
		assertEquals(picture, toCrop.intent.getData());
		// The crop intent names an output file; the test writes the picture's bytes there as the
		// crop result.
		Uri output = (Uri) toCrop.intent.getParcelableExtra("output");
		try (InputStream in = register.getContentResolver().openInputStream(picture);
				FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(in.readAllBytes());
		}
		// The crop result carries no data, so the avatar can only come from the file written
		// above.
		shadowOf(register).receiveResult(toCrop.intent, Activity.RESULT_OK, new Intent());

		register.findViewById(R.id.completeTextView).performClick();
		TestServer.waitUntil(() -> register.isFinishing());
		JSONObject user = stored("users", "phone", phone);
		assertEquals("赵六", user.getString("username"));
		// "2" is the value the server stores once female was chosen.
		assertEquals("2", user.getString("gender"));
		assertEquals("pass888", user.getString("password"));
		// Both the global uid and the saved preference must hold the new user's id.
		assertEquals(user.getString("uid"), GlobalVariables.UID);
		assertEquals(user.getString("uid"), register.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", ""));
		// Equal bytes at /img/avatar<uid>.png show the picture was uploaded unchanged.
		try (InputStream served = new URL(server.baseUrl() + "/img/avatar" + user.getString("uid") + ".png").openStream()) {
			assertArrayEquals(avatar, served.readAllBytes());
		}

		Intent toSuccess = shadowOf(register).getNextStartedActivity();
		assertEquals(RegisterSuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
		RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class, toSuccess).setup().get();
		assertEquals(success.getString(R.string.registerSuccess), text(success, R.id.titleTextView));
		success.findViewById(R.id.goHomeTextView).performClick();
		Intent toMain = shadowOf(success).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// The main screen built from the go-home intent must not finish itself straight away.
		assertFalse(Robolectric.buildActivity(MainActivity.class, toMain).setup().get().isFinishing());
	}

	@Test
	public void wrongCodeThenTakenPhoneShowServerMessages() throws Exception {
		String code = smsCode("13800000001");
		// Keeps the first five characters and adds one to the sixth digit with wraparound, so
		// "123459" becomes "123450" and the code always differs; this needs a digit at index 5.
		String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
		RegisterActivity register = next(wrong, "pass888");
		type(register, R.id.userNameEditText, "张三二号");
		register.findViewById(R.id.completeTextView).performClick();
		TestServer.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// back to the first step with the right code: the phone belongs to zhangsan already
		register = next(code, "pass888");
		type(register, R.id.userNameEditText, "张三二号");
		register.findViewById(R.id.completeTextView).performClick();
		TestServer.waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// After the taken-phone reply the screen stays open, and the server holds no user with the
		// typed name.
		assertFalse(register.isFinishing());
		assertEquals(null, stored("users", "username", "张三二号"));
	}
}
