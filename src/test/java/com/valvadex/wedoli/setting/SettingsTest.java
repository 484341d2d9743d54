/*
 * Drives the settings screens in Robolectric against the test API server and checks three places
 * after each action: what the screen shows, the rows in the server's tables, and the app's shared
 * preferences. Tests that touch an account first use newUserLoggedIn. It requests an SMS code,
 * reads the code back from the server's phonecodes table, registers, logs in and opens
 * SettingActivity. The screens answer asynchronously, so each check after a tap polls with
 * TestServer.waitUntil instead of asserting at once. Screens below settings are reached by tapping
 * a row and building the activity from the intent that tap started.
 */
package com.valvadex.wedoli.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.util.GlobalVariables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * The settings screen, opened as the "me" tab opens it, and its sub-screens. Each test that changes an
 * account works on a user of its own, registered through the server's UserRegister.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ApiServer server;

	private SettingActivity settings;

	@Before
	public void setUp() {
		// A fresh server per test; baseUrl feeds every direct call, and table exposes the stored
		// rows that stored reads.
		server = TestServer.start();
	}

	/** Registers a user of the test's own with the server, logs in with it and opens the settings. */
	private String newUserLoggedIn(String phone) throws Exception {
		// The code is not returned to the caller, so the next line reads it from the phonecodes
		// table. stored gives null on no match, so a missing code fails there with a
		// NullPointerException.
		call("getPhoneCode?phone=" + phone);
		String code = stored("phonecodes", "phone", phone).getString("code");
		// The username is built from the phone, e.g. 13712120001 gives u13712120001, so each
		// test's user stays distinct, and every such user starts with password pass111.
		assertEquals("200", call("UserRegister?phone=" + phone + "&phonecode=" + code + "&username=u" + phone
				+ "&password=pass111").getString("status"));
		LoginActivity login = TestServer.login(phone, "pass111");
		// Consumes the screen the login started; the test carries on from a fresh settings screen
		// instead of following it.
		shadowOf(login).getNextStartedActivity();
		openSettings();
		// The uid comes from the server's users row and is what later assertions use to find this
		// user's rows.
		return stored("users", "phone", phone).getString("uid");
	}

	private JSONObject call(String endpointAndQuery) throws Exception {
		// Endpoint and query go into the URL as given, without encoding; the values passed here
		// are digits and plain letters.
		try (InputStream in = new URL(server.baseUrl() + "/v2/" + endpointAndQuery).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private JSONObject stored(String table, String key, String value) {
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			// Compared through optString, so a row lacking the key reads as an empty string and
			// never matches a non-empty value.
			if (rows.optJSONObject(i).optString(key).equals(value)) {
				return rows.optJSONObject(i);
			}
		}
		return null;
	}

	private void openSettings() {
		// setup() takes the activity through create, start and resume, so its views exist and any
		// loading has begun when this returns.
		settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
	}

	/** Taps the row and starts the screen it opens. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String prefs(String file, String key) {
		// Reads the same private preference files the app writes; a key never written gives null,
		// while logOut expects cleared keys to read as empty strings.
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	/** Asks the screen for an SMS code to the phone and reads it from what the server sent. */
	private String smsCode(final Activity screen, String phone) throws Exception {
		type(screen, R.id.edit_phone, phone);
		screen.findViewById(R.id.ver_code).performClick();
		// The countdown suffix on the label shows that the code request went through, so the
		// phonecodes row read next exists.
		TestServer.waitUntil(() -> text(screen, R.id.ver_code_text).endsWith("s后重新发送"));
		return stored("phonecodes", "phone", phone).getString("code");
	}

	@Test
	public void cacheSizeClearAndAbout() throws Exception {
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "settings-test.tmp");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 2048 zero bytes, which the screen reports as 2.00 KB (2048 / 1024).
			out.write(new byte[2048]);
		}
		openSettings();
		assertEquals("2.00 KB", text(settings, R.id.cache_size_text));
		settings.findViewById(R.id.clear_cache).performClick();
		// After clearing, the label falls back to a figure in MB, and the file written above is
		// deleted.
		assertEquals("0 MB", text(settings, R.id.cache_size_text));
		assertEquals("已清除缓存", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		AboutActivity about = open(settings, R.id.about, AboutActivity.class);
		assertEquals("微做力", text(about, R.id.about_app_name));
		assertEquals("版本 1.0", text(about, R.id.about_version));
	}

	@Test
	public void emailAndPrivacy() throws Exception {
		String uid = newUserLoggedIn("13712120001");
		AccountSettingActivity account = open(settings, R.id.account_setting, AccountSettingActivity.class);
		assertEquals("未填写", text(account, R.id.email_setting_edit));
		type(account, R.id.email_setting_edit, "u0001@example.com");
		account.findViewById(R.id.save).performClick();
		TestServer.waitUntil(() -> "邮箱设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("u0001@example.com", stored("users", "uid", uid).getString("email"));
		// Saving updates both the server's users row and the local user preference file.
		assertEquals("u0001@example.com", prefs("user", "email"));

		account.findViewById(R.id.phone_privacy_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.visible_to_friends).performClick();
		assertEquals("好友可见", text(account, R.id.phone_privacy_text));
		// Friends-only is stored as "1" for mobile, both in usersettings on the server and as
		// mobile_privacy locally; both must agree before the wait ends.
		TestServer.waitUntil(() -> "1".equals(privacy(uid, "mobile")) && "1".equals(prefs("privacy_state", "mobile_privacy")));
		account.findViewById(R.id.email_privacy_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.visible_to_me).performClick();
		assertEquals("仅自己可见", text(account, R.id.email_privacy_text));
		TestServer.waitUntil(() -> "0".equals(privacy(uid, "email")) && "0".equals(prefs("privacy_state", "email_privacy")));
		// Only-me is stored as "0"; this check shows that changing the e-mail setting left the
		// phone setting at "1".
		assertEquals("1", privacy(uid, "mobile"));
	}

	/** Who may see the user's phone or e-mail, as the server stored it ("" before any setting). */
	private String privacy(String uid, String op) {
		JSONObject row = stored("usersettings", "uid", uid);
		// Without the null check a missing row would throw inside the wait; returning "" lets it
		// keep polling until the first change creates the row.
		return row == null ? "" : row.optString(op);
	}

	@Test
	public void passwordAndPhoneBySmsCode() throws Exception {
		String phone = "13712120002", newPhone = "13712120012";
		String uid = newUserLoggedIn(phone);
		AccountSettingActivity account = open(settings, R.id.account_setting, AccountSettingActivity.class);
		final ChagePwdActivity password = open(account, R.id.chang_psd, ChagePwdActivity.class);
		// Asked on the change-password screen, so the code goes to the account's current phone.
		String code = smsCode(password, phone);
		// a wrong code: the server's message
		type(password, R.id.enter_ver_code, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
		type(password, R.id.edit_new_pwd, "newpass2");
		// The code typed above is the real one with its last digit raised by one modulo ten, e.g.
		// 482917 gives 482918 and 482919 gives 482910, so it always differs from the stored code.
		password.findViewById(R.id.submit).performClick();
		TestServer.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("pass111", stored("users", "uid", uid).getString("password"));

		type(password, R.id.enter_ver_code, code);
		password.findViewById(R.id.submit).performClick();
		TestServer.waitUntil(() -> password.isFinishing());
		// A successful change closes the screen and starts login; logging in with newpass2 next
		// proves the new password took effect.
		assertEquals(LoginActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
		shadowOf(TestServer.login(phone, "newpass2")).getNextStartedActivity();

		// bind a new phone, then the account screen shows it
		openSettings();
		account = open(settings, R.id.account_setting, AccountSettingActivity.class);
		final BoundPhoneNumActivity bind = open(account, R.id.change_phone, BoundPhoneNumActivity.class);
		// The binding code is sent to the new number, not to the account's current one.
		type(bind, R.id.enter_ver_code, smsCode(bind, newPhone));
		bind.findViewById(R.id.submit).performClick();
		TestServer.waitUntil(() -> bind.isFinishing());
		assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
		// Binding updates both the server row and the local phone preference.
		assertEquals(newPhone, stored("users", "uid", uid).getString("phone"));
		assertEquals(newPhone, prefs("user", "phone"));
		account = open(settings, R.id.account_setting, AccountSettingActivity.class);
		assertEquals(newPhone, text(account, R.id.change_phone_edit));
	}

	@Test
	public void inviteCodeImage() throws Exception {
		String uid = newUserLoggedIn("13712120003");
		RecommendActivity recommend = open(settings, R.id.recommend, RecommendActivity.class);
		final ImageView image = (ImageView) recommend.findViewById(R.id.erweima_logo);
		// The wait ends only once the view holds a bitmap exactly 16 pixels wide, not on any
		// drawable set earlier.
		TestServer.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);
		// the picture shown is the one loaded from the image URL the server hands this user
		String url = call("userInviteUrl?access_token=" + GlobalVariables.access_token + "&uid=" + uid).getString("imagesurl");
		// The image URL is asked of the server with the global access token; the bitmap shown must
		// be the very instance the image loader cached for that URL.
		assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) image.getDrawable()).getBitmap()));
	}

	@Test
	public void pushSwitchesOnOffAndAllOff() throws Exception {
		String uid = newUserLoggedIn("13712120004");
		SetNotificationActivity notices = open(settings, R.id.notice_setting, SetNotificationActivity.class);
		final int[] buttons = {R.id.interview_TogBtn, R.id.cv_improper_TogBtn, R.id.help_reply_TogBtn,
				R.id.connection_notice_TogBtn, R.id.system_notif_TogBtn};
		// Server setting ids in the same order as buttons, so buttons[i] is saved under setids[i],
		// e.g. the interview switch under "18".
		final String[] setids = {"18", "30", "25", "16", "28"};
		// a new user's pushes are all on (only this screen changes the switches)
		for (int button : buttons) {
			assertEquals(R.drawable.setting_switch_on, switchShown(notices, button));
		}
		// interview invitations off, on again; resume-not-suitable off
		tapSwitch(notices, R.id.interview_TogBtn, R.drawable.setting_switch_off);
		// On the server "1" means off and "2" means on, e.g. turning interviews off stores "1"
		// under id 18.
		assertEquals("1", pushSetting(uid, "18"));
		tapSwitch(notices, R.id.interview_TogBtn, R.drawable.setting_switch_on);
		assertEquals("2", pushSetting(uid, "18"));
		tapSwitch(notices, R.id.cv_improper_TogBtn, R.drawable.setting_switch_off);
		assertEquals("1", pushSetting(uid, "30"));
		// Locally each switch is kept as a string in the togbtn preference file.
		assertEquals("false", prefs("togbtn", "cv_improper_bool"));

		// all off: the rows hide, every switch is off here and on the server
		notices.findViewById(R.id.notice_all_state_text).performClick();
		// Turning all off hides the rows, then the screen sends an off setting for each of the
		// five ids.
		assertEquals("关闭", text(notices, R.id.notice_all_state_text));
		assertEquals(View.GONE, notices.findViewById(R.id.interview_notice).getVisibility());
		TestServer.waitUntil(() -> {
			for (int i = 0; i < setids.length; i++) {
				// Ends only when every id reads "1" on the server and every switch shows the off
				// drawable, whatever order the replies arrive in.
				if (!"1".equals(pushSetting(uid, setids[i])) || switchShown(notices, buttons[i]) != R.drawable.setting_switch_off) {
					return false;
				}
			}
			return true;
		});
		assertEquals("false", prefs("togbtn", "interview_bool"));
		assertEquals("false", prefs("togbtn", "cv_improper_bool"));
		// tapped again: the rows show again, nothing is sent
		int sent = server.requestCount("notifySet");
		notices.findViewById(R.id.notice_all_state_text).performClick();
		assertEquals("开启", text(notices, R.id.notice_all_state_text));
		assertEquals(View.VISIBLE, notices.findViewById(R.id.interview_notice).getVisibility());
		// The count taken before the second tap must be unchanged, because turning the master
		// switch back on only shows the rows again.
		assertEquals(sent, server.requestCount("notifySet"));
	}

	private static int switchShown(Activity screen, int id) {
		// Robolectric's drawable shadow reports the resource the background was created from,
		// compared against setting_switch_on or setting_switch_off.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void tapSwitch(final Activity screen, final int id, final int drawable) {
		screen.findViewById(id).performClick();
		// Waits on the drawable, so callers read the server value only after the screen has
		// redrawn the switch.
		TestServer.waitUntil(() -> switchShown(screen, id) == drawable);
	}

	private String pushSetting(String uid, String setid) {
		// Push settings sit in a notices object inside the user's usersettings row, keyed by
		// setting id.
		return stored("usersettings", "uid", uid).optJSONObject("notices").optString(setid);
	}

	@Test
	public void logOut() throws Exception {
		String uid = newUserLoggedIn("13712120005");
		settings.findViewById(R.id.loginout).performClick();
		// An empty global UID marks the logout as done before the started screen is read.
		TestServer.waitUntil(() -> GlobalVariables.UID.isEmpty());
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(stored("users", "uid", uid).has("access_token"));
		for (String key : new String[] {"uid", "phone", "email", "avatar", "username"}) {
			// Each key is cleared to an empty string rather than removed, so prefs returns "" and
			// not null.
			assertEquals(key, "", prefs("user", key));
		}
		// Building the login screen from the started intent checks that it comes up once the
		// session is gone.
		Robolectric.buildActivity(LoginActivity.class, next).setup();
	}
}
