/*
 * Drives the wallet top-up and event sign-up flows into WXPayEntryActivity under Robolectric, then
 * checks the result text, which screens its back button closes and what the server's tables hold
 * afterwards. Each test logs in with the password the server currently stores. It then builds
 * every screen from the intent the screen before it started, and start() stops the test the moment
 * a flow opens an unexpected class. Balances are read from the wallets table before and after, so
 * a change on the device alone never satisfies the checks. A paid answer exists only where paid()
 * merges a PayResp bundle into an intent.
 */
package app.zalmenex.com.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.tencent.mm.sdk.modelpay.PayResp;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.event.CheckEventOrderActivity;
import com.valvadex.wedoli.event.EventRegistFormActivity;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.wallet.MyWalletActivity;
import com.valvadex.wedoli.wallet.RechargeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * The WeChat pay result screen. WeChat's stand-in answers every pay request unpaid; a paid result comes
 * only from a test's own PayResp, and even then the balance is what the server holds. zhangsan (uid 1)
 * tops up; lisi's seed order 1 (event 4) is only read.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	/**
	 * Replaced before every test by TestServer.start(); its tables and request counters are what
	 * the assertions compare against.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
	}

	@Test
	public void topUpByWechatShowsUnpaidResultAndKeepsBalance() throws Exception {
		logIn("zhangsan");
		ActivityController<MyWalletActivity> wallet = openWallet();
		// Read before any top-up so the balance can be compared once the result screen has closed.
		String avail = avail();
		RechargeActivity recharge = recharge(wallet.get());
		assertEquals("当前余额 " + avail + " 元", text(recharge, R.id.tv_account_balance));

		// no amount: the screen says so and asks the server for nothing
		int orders = server.requestCount("addWalletRecharge");
		recharge.findViewById(R.id.recharge_confirm).performClick();
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		assertEquals(orders, server.requestCount("addWalletRecharge"));

		// With no PayResp in the intent, the result screen shows the cancelled text, while the
		// server has still stored an order for the 50 top-up.
		WXPayEntryActivity pay = start(WXPayEntryActivity.class, pay(recharge, "50"));
		assertEquals("支付取消", text(pay, R.id.tv_wxpay_result));
		JSONArray recharges = server.table("walletrecharges");
		// The newest order is taken to be the last row of walletrecharges; amount comes back with
		// two decimals, so "50" is stored as "50.00".
		JSONObject order = recharges.getJSONObject(recharges.length() - 1);
		assertEquals("50.00", order.getString("amount"));
		// The order row holds paystatus "2" in this unpaid case, and the unchanged avail shows
		// that nothing was credited.
		assertEquals("2", order.getString("paystatus"));
		assertEquals(avail, avail());

		// back after a cancel closes only the result screen: the top-up screen is there again
		pay.findViewById(R.id.tv_back).performClick();
		assertTrue(pay.isFinishing());
		assertFalse(recharge.isFinishing());
		back(wallet);
		// The wallet line prints the balance through a double, so a stored "100.00" is expected as
		// "100.0"; Double.parseDouble gives the same form.
		assertEquals("余额 " + Double.parseDouble(avail) + " 元", text(wallet.get(), R.id.tv_balance));
	}

	@Test
	public void paidEventResultClosesSignUpAndOrderScreens() throws Exception {
		logIn("lisi");
		Intent toForm = new Intent(RuntimeEnvironment.getApplication(), EventRegistFormActivity.class).putExtra("event_eid", "4");
		EventRegistFormActivity form = start(EventRegistFormActivity.class, toForm);
		Intent toCheck = new Intent(form, CheckEventOrderActivity.class).putExtra("orderid", "1");
		CheckEventOrderActivity check = start(CheckEventOrderActivity.class, toCheck);
		TestServer.waitUntil(() -> text(check, R.id.event_title).equals("徐汇设计师下午茶沙龙"));
		// pay_what is global state read by the result screen; with "event", its back button also
		// finishes the order check and form screens, as asserted below.
		GlobalVariables.pay_what = "event";

		// The intent is addressed from the order screen to WXPayEntryActivity so start's class
		// check passes; paid() adds errCode 0, shown as the success text.
		WXPayEntryActivity pay = start(WXPayEntryActivity.class, paid(new Intent(check, WXPayEntryActivity.class)));
		assertEquals("支付成功", text(pay, R.id.tv_wxpay_result));
		pay.findViewById(R.id.tv_back).performClick();
		assertTrue(pay.isFinishing());
		assertTrue(check.isFinishing());
		assertTrue(form.isFinishing());
	}

	@Test
	public void paidWalletResultClosesRechargeButBalanceStaysServers() throws Exception {
		logIn("zhangsan");
		ActivityController<MyWalletActivity> wallet = openWallet();
		String avail = avail();
		RechargeActivity recharge = recharge(wallet.get());
		// WeChat's answer to the pay request, as if it had been paid
		WXPayEntryActivity pay = start(WXPayEntryActivity.class, paid(pay(recharge, "30")));
		assertEquals("支付成功", text(pay, R.id.tv_wxpay_result));

		pay.findViewById(R.id.tv_back).performClick();
		assertTrue(pay.isFinishing());
		assertTrue(recharge.isFinishing());
		back(wallet);
		assertEquals("余额 " + Double.parseDouble(avail) + " 元", text(wallet.get(), R.id.tv_balance));
		assertEquals(avail, avail());
	}

	// ---- the screens ----

	/** Logs in with the password the server holds now (another test changes lisi's). */
	private void logIn(String loginName) throws Exception {
		// find returns null when no row matches, so an unknown login name fails here with a
		// NullPointerException.
		String password = find(server.table("users"), "loginname", loginName).getString("password");
		LoginActivity login = TestServer.login(loginName, password);
		// Takes the intent for the next screen off the queue so that a later
		// getNextStartedActivity does not return it.
		shadowOf(login).getNextStartedActivity();
	}

	private static ActivityController<MyWalletActivity> openWallet() {
		ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class).setup();
		// setup() runs the wallet through resume, but the balance line is filled only when the
		// server reply arrives, so this waits until it is non-empty.
		TestServer.waitUntil(() -> text(controller.get(), R.id.tv_balance).length() > 0);
		return controller;
	}

	/** Back on the wallet: it asks the server again (the old line is blanked so the new one is seen). */
	private static void back(ActivityController<MyWalletActivity> wallet) {
		((TextView) wallet.get().findViewById(R.id.tv_balance)).setText("");
		// Pause then resume runs onResume again; the wait ends only when the reply refills the
		// line blanked just above.
		wallet.pause().resume();
		TestServer.waitUntil(() -> text(wallet.get(), R.id.tv_balance).length() > 0);
	}

	/** The top-up screen, as the wallet's recharge entry opens it. */
	private static RechargeActivity recharge(MyWalletActivity wallet) {
		wallet.findViewById(R.id.recharge_layout).performClick();
		// start() asserts that the clicked entry really opened RechargeActivity.
		return start(RechargeActivity.class, shadowOf(wallet).getNextStartedActivity());
	}

	/** Types the amount and pays: the intent WeChat's stand-in opens the pay result screen with. */
	private static Intent pay(RechargeActivity recharge, String amount) {
		((EditText) recharge.findViewById(R.id.edit_recharge_amount)).setText(amount);
		recharge.findViewById(R.id.recharge_confirm).performClick();
		String screen = WXPayEntryActivity.class.getName();
		// peek leaves the intent queued while polling; both checks are needed because the queue
		// may be empty, or hold another screen's intent, until the order request returns.
		TestServer.waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null
				&& shadowOf(recharge).peekNextStartedActivity().getComponent().getClassName().equals(screen));
		return shadowOf(recharge).getNextStartedActivity();
	}

	/** The intent carrying a paid answer, which only a test hands the pay result screen. */
	private static Intent paid(Intent intent) {
		PayResp resp = new PayResp();
		// errCode 0 is the code the result screen shows as paid in these tests.
		resp.errCode = 0;
		Bundle extras = new Bundle();
		// toBundle writes the response fields as extras, which putExtras then merges into the
		// given intent.
		resp.toBundle(extras);
		return intent.putExtras(extras);
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Fails straight away when a flow opened a different screen than the one expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	// ---- what the server holds ----

	private String avail() throws Exception {
		// find compares through String.valueOf, so the integer 1 matches a stored "1".
		return find(server.table("wallets"), "uid", 1).getString("avail");
	}

	private static JSONObject find(JSONArray table, String key, Object value) {
		for (int i = 0; i < table.length(); i++) {
			if (table.optJSONObject(i).optString(key).equals(String.valueOf(value))) {
				return table.optJSONObject(i);
			}
		}
		// Null means no match; the callers dereference the result without checking it.
		return null;
	}
}
