/*
 * Robolectric tests that log in against the in-process test server, open the wallet screens and
 * check both what they show and what they write back. Each test reads the server tables first,
 * taps through the screens, and waits out the asynchronous replies with TestServer.waitUntil
 * before it asserts. Screens are chained by taking the intent the current screen started from its
 * shadow and building that activity with start(), which also checks the target class. The helpers
 * at the end read view text, list rows and server rows, so each assertion compares one side with
 * the other.
 */
package com.valvadex.wedoli.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.SaveCommonDictService;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.object.DictBank;
import com.valvadex.wedoli.object.DictCity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * zhangsan's (uid 1) wallet: the balance, red packets, the income and expense log and a withdrawal.
 * Changes are checked against what the server held before.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Set anew for every test by setUp; the tests read its tables before an action and again after
	 * it, so the earlier values serve as the baseline.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// The password comes from the seed users table instead of being written here; find gives
		// null for a missing user, and the getString call would then throw.
		String password = find(server.table("users"), "loginname", "zhangsan").getString("password");
		LoginActivity login = TestServer.login("zhangsan", password);
		// Robolectric queues started intents in one place for all activities, so this drains the
		// main screen the login opened; left there, the first start() in a test would get it and
		// fail its class check.
		shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void walletShowsBalanceFromServer() throws Exception {
		MyWalletActivity wallet = openWallet().get();
		// Counts the user's packets whose status is "0"; for example, two such rows make the label
		// "红包 2 个".
		int unopened = 0;
		for (int i = 0; i < server.table("redpackets").length(); i++) {
			JSONObject p = server.table("redpackets").getJSONObject(i);
			unopened += p.getInt("uid") == 1 && p.getString("status").equals("0") ? 1 : 0;
		}
		// balance() formats the server's avail through doubleValue, so a stored "12.50" is
		// expected as "余额 12.5 元".
		assertEquals(balance(), text(wallet, R.id.tv_balance));
		assertEquals("红包 " + unopened + " 个", text(wallet, R.id.tv_red_packet));
	}

	@Test
	public void openRedPacketAddsItsAmountToBalanceAndLog() throws Exception {
		ActivityController<MyWalletActivity> controller = openWallet();
		MyWalletActivity wallet = controller.get();
		// Baselines are taken before any tap, so the asserts below can check the exact difference.
		BigDecimal before = avail();
		int logs = rows(server.table("walletlogs"), 1);
		wallet.findViewById(R.id.receive_red_packet_layout).performClick();
		RedPacketActivity packets = start(RedPacketActivity.class, shadowOf(wallet).getNextStartedActivity());
		ListView list = list(packets, R.id.red_packet_listview);
		// Waits until every packet of user 1 is in the list, so the counts and the search below
		// see the whole list.
		TestServer.waitUntil(() -> rowCount(list) == rows(server.table("redpackets"), 1));
		// the seed's three packets, 10 + 5 + 8 yuan, opened or not
		assertEquals("3 个", text(packets, R.id.red_packet_num));
		assertEquals("23.0 元", text(packets, R.id.red_packet_amount));

		// the first unopened packet: its open control, then the dialog's confirm
		int p = list.getHeaderViewsCount();
		// Starts after the header rows and walks down to the first row whose open label reads
		// "拆红包"; the seed must hold at least one unopened packet for the loop to stop on a row.
		while (!text(row(list, p), R.id.red_packet_open).equals("拆红包")) {
			p++;
		}
		String title = text(row(list, p), R.id.red_packet_title);
		String money = text(row(list, p), R.id.red_packet_money);
		// Drops the unit to parse the amount, e.g. "5.00 元" becomes 5.00.
		BigDecimal amount = new BigDecimal(money.replace(" 元", ""));
		row(list, p).findViewById(R.id.red_packet_open).performClick();
		// the confirm dialog, not the loading dialog that shows while the request runs
		TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnConfirm).performClick();
		// The confirm click closes the dialog at once; the packet is then opened by a request the
		// next wait covers.
		assertFalse(dialog.isShowing());
		// The lambda below needs an effectively final copy, because p changed in the loop.
		final int opened = p;
		TestServer.waitUntil(() -> text(row(list, opened), R.id.red_packet_open).equals("已领取"));
		assertEquals(title, text(row(list, opened), R.id.red_packet_title));

		// BigDecimal.equals also compares scale, so the server's avail string must keep as many
		// decimals as the sum, e.g. 20.00 + 5.00 matches "25.00" but not "25.0".
		assertEquals(before.add(amount), avail());
		assertEquals(logs + 1, rows(server.table("walletlogs"), 1));
		// Pausing and resuming has the wallet fetch its balance again; the wait polls until the
		// shown line matches the server's new avail.
		controller.pause().resume();
		TestServer.waitUntil(() -> text(wallet, R.id.tv_balance).equals(balance()));
		// The line uses doubleValue formatting, so a sum of 25.00 is expected as "余额 25.0 元".
		assertEquals("余额 " + before.add(amount).doubleValue() + " 元", text(wallet, R.id.tv_balance));

		// the log's newest row is the packet
		wallet.findViewById(R.id.balance_of_payments_layout).performClick();
		WalletLogListActivity log = start(WalletLogListActivity.class, shadowOf(wallet).getNextStartedActivity());
		ListView lines = list(log, R.id.wallet_log_listview);
		TestServer.waitUntil(() -> rowCount(lines) > 0);
		// The log lists the newest entry first, so the first row after the headers is the packet
		// just opened.
		View newest = row(lines, lines.getHeaderViewsCount());
		assertEquals("领取红包：" + title, text(newest, R.id.wallet_log_descp));
		// setScale(2) pads the amount, e.g. 5 becomes "+5.00"; an amount with more than two
		// decimals would make it throw ArithmeticException, since no rounding mode is given.
		assertEquals("+" + amount.setScale(2), text(newest, R.id.wallet_log_amount));
	}

	@Test
	public void logLoadsSecondPageOnPullUp() throws Exception {
		MyWalletActivity wallet = openWallet().get();
		wallet.findViewById(R.id.balance_of_payments_layout).performClick();
		WalletLogListActivity log = start(WalletLogListActivity.class, shadowOf(wallet).getNextStartedActivity());
		PullToRefreshListView pull = (PullToRefreshListView) log.findViewById(R.id.wallet_log_listview);
		ListView lines = pull.getRefreshableView();
		int all = rows(server.table("walletlogs"), 1);
		// The first page holds 15 rows, so the seed needs 16 to 30 log rows for one pull up to
		// load all of them.
		assertTrue(all > 15 && all <= 30);
		TestServer.waitUntil(() -> rowCount(lines) == 15);

		// The stub starts a load-more only when the list's mode allows pulls from the end and no
		// refresh is running; otherwise nothing would load.
		pull.pullUpToRefresh();
		TestServer.waitUntil(() -> rowCount(lines) == all);
		// the oldest seed row comes last
		View oldest = row(lines, lines.getHeaderViewsCount() + all - 1);
		// The oldest row sits at headers + all - 1, e.g. position 19 with no header and 20 rows.
		assertEquals("微信充值", text(oldest, R.id.wallet_log_descp));
		assertEquals("充值", text(oldest, R.id.wallet_log_type));
		assertEquals("+100.00", text(oldest, R.id.wallet_log_amount));
		assertEquals("已完成", text(oldest, R.id.wallet_log_status));
	}

	@Test
	public void bankAndRegionPickersOpenBeforeAnyBankIsStored() throws Exception {
		// no bank stored yet, as before the dictionaries first arrive
		DbUtils db = DBHelp.getInstance(RuntimeEnvironment.getApplication());
		// The bank rows are kept here and saved again at the end, so later tests still find a bank
		// dictionary.
		List<DictBank> banks = db.findAll(DictBank.class);
		db.deleteAll(DictBank.class);
		MyWalletActivity wallet = openWallet().get();
		wallet.findViewById(R.id.withdraw_cash_layout).performClick();
		WithdrawCashActivity form = start(WithdrawCashActivity.class, shadowOf(wallet).getNextStartedActivity());
		form.findViewById(R.id.tv_choose_bank).performClick();
		// popup() asserts that the picker is showing; opening both pickers with an empty bank
		// table is all this test checks.
		popup().dismiss();
		form.findViewById(R.id.tv_choose_city).performClick();
		popup().dismiss();
		db.saveAll(banks);
	}

	@Test
	public void withdrawToBankCard() throws Exception {
		// the dictionaries the bank and region pickers read, filled as the job tab's service does
		Robolectric.buildService(SaveCommonDictService.class).create().startCommand(0, 1);
		// The service fills the database in the background, hence the wait for both dictionaries
		// before any picker is opened.
		DbUtils db = DBHelp.getInstance(RuntimeEnvironment.getApplication());
		TestServer.waitUntil(() -> notEmpty(db.findAll(DictBank.class)) && notEmpty(db.findAll(DictCity.class)));

		MyWalletActivity wallet = openWallet().get();
		BigDecimal before = avail();
		wallet.findViewById(R.id.withdraw_cash_layout).performClick();
		WithdrawCashActivity form = start(WithdrawCashActivity.class, shadowOf(wallet).getNextStartedActivity());
		// The form shows the avail string as stored plus " 元", unlike the wallet's doubleValue
		// line.
		assertEquals(find(server.table("wallets"), "uid", 1).getString("avail") + " 元", text(form, R.id.tv_wallet_avail));

		form.findViewById(R.id.tv_choose_bank).performClick();
		pick(popup(), R.id.list_one, "招商银行");
		assertEquals("招商银行", text(form, R.id.tv_choose_bank));
		form.findViewById(R.id.tv_choose_city).performClick();
		PopupWindow region = popup();
		pick(region, R.id.list_two_left, "上海");
		pick(region, R.id.list_two_right, "浦东新区");
		assertEquals("浦东新区", text(form, R.id.tv_choose_city));
		type(form, R.id.edit_banckcard_id, "6225880012345678");
		type(form, R.id.edit_banckcard_name, "张三");

		// an empty amount: the screen says so
		form.findViewById(R.id.withdraw_cash_confirm).performClick();
		// A blank amount is stopped on the form itself: a toast and no new screen.
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(form).peekNextStartedActivity() == null);

		// more than the balance: the server refuses it
		type(form, R.id.edit_money, before.add(BigDecimal.ONE).toPlainString());
		// e.g. an avail of 20.00 gives "21.00"; the form still moves on to the check screen, and
		// only the server refuses the amount on confirm.
		form.findViewById(R.id.withdraw_cash_confirm).performClick();
		WithdrawCashListActivity tooMuch = start(WithdrawCashListActivity.class, shadowOf(form).getNextStartedActivity());
		tooMuch.findViewById(R.id.confirm).performClick();
		// The refusal quotes the avail with two decimals, e.g. "余额不足，可提现金额为20.00元".
		TestServer.waitUntil(() -> ("余额不足，可提现金额为" + before.setScale(2) + "元").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, avail());

		type(form, R.id.edit_money, "3.50");
		form.findViewById(R.id.withdraw_cash_confirm).performClick();
		WithdrawCashListActivity check = start(WithdrawCashListActivity.class, shadowOf(form).getNextStartedActivity());
		assertEquals("招商银行", text(check, R.id.tv_bank));
		assertEquals("浦东新区", text(check, R.id.tv_city));
		assertEquals("6225880012345678", text(check, R.id.tv_banckcard_id));
		assertEquals("张三", text(check, R.id.tv_banckcard_name));
		assertEquals("3.50", text(check, R.id.tv_money));
		check.findViewById(R.id.confirm).performClick();
		// next() waits for the success screen itself, since it only appears once the server has
		// answered.
		WithdrawCashSuccessActivity done = start(WithdrawCashSuccessActivity.class, next(check, WithdrawCashSuccessActivity.class));
		JSONArray withdrawals = server.table("walletwithdrawals");
		// The newest withdrawal is the last row of the table.
		JSONObject stored = withdrawals.getJSONObject(withdrawals.length() - 1);
		assertEquals("4", stored.getString("bankid"));
		assertEquals("2", stored.getString("provid"));
		assertEquals("201", stored.getString("cityid"));
		assertEquals("3.50", stored.getString("amount"));

		done.findViewById(R.id.back_to_my_wallet).performClick();
		// The back control starts a new wallet screen, which is why start() checks the intent
		// instead of returning to the earlier one.
		MyWalletActivity again = start(MyWalletActivity.class, shadowOf(done).getNextStartedActivity());
		TestServer.waitUntil(() -> text(again, R.id.tv_balance).length() > 0);
		// The server has already taken the amount off, e.g. 20.00 - 3.50 shows as "余额 16.5 元".
		assertEquals("余额 " + before.subtract(new BigDecimal("3.50")).doubleValue() + " 元", text(again, R.id.tv_balance));
	}

	// ---- the screens ----

	/** My wallet as the "me" tab opens it (no extras), once its balance has arrived. */
	private static ActivityController<MyWalletActivity> openWallet() {
		// setup() runs create, start and resume; the wait then covers the balance request, whose
		// reply is the first thing to fill tv_balance.
		ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class).setup();
		TestServer.waitUntil(() -> text(controller.get(), R.id.tv_balance).length() > 0);
		return controller;
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Fails fast when the screen started something else; an intent with no component would
		// throw here.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the activity starts once the reply it waits for has arrived. */
	private static Intent next(Activity activity, Class<?> screen) {
		// peek does not take the intent off the queue, so the wait holds until the head of the
		// queue is the wanted screen, and only then is it consumed.
		TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
				&& shadowOf(activity).peekNextStartedActivity().getComponent().getClassName().equals(screen.getName()));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static PopupWindow popup() {
		// Runs the posted main-thread work first, so that a popup shown from a posted task is in
		// place.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Taps the named row of a selector list in the popup. */
	private static void pick(PopupWindow popup, int listId, String name) {
		ListView list = (ListView) popup.getContentView().findViewById(listId);
		List<String> names = new ArrayList<String>();
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			// A row is either a TextView itself or holds one under select_text; all names are
			// collected so a failed lookup prints the whole list.
			names.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.select_text))).getText().toString());
		}
		int position = names.indexOf(name);
		assertTrue(name + " in " + names, position >= 0);
		// Clicks through the list's item listener with a new row view, with the position serving
		// as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	// ---- what the user sees ----

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The list's rows, without its header and footer. */
	private static int rowCount(ListView list) {
		// The adapter count includes any header and footer views the list wraps around the data,
		// so both are subtracted.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row on every call, so each row shows
		// the adapter's data at that moment, and the waits call row() again to see updates.
		return list.getAdapter().getView(position, null, list);
	}

	// ---- what the server holds ----

	private BigDecimal avail() throws Exception {
		// Parsed from the string, so the scale is the one the server stores.
		return new BigDecimal(find(server.table("wallets"), "uid", 1).getString("avail"));
	}

	/** The balance line as the wallet shows the server's avail. */
	private String balance() throws Exception {
		return "余额 " + avail().doubleValue() + " 元";
	}

	/** The number of the table's rows that belong to the user. */
	private static int rows(JSONArray table, int uid) {
		int n = 0;
		for (int i = 0; i < table.length(); i++) {
			// Rows without a uid count as uid 0 through optInt's default.
			n += table.optJSONObject(i).optInt("uid") == uid ? 1 : 0;
		}
		return n;
	}

	private static boolean notEmpty(List<?> rows) {
		return rows != null && !rows.isEmpty();
	}

	private static JSONObject find(JSONArray table, String key, Object value) {
		for (int i = 0; i < table.length(); i++) {
			// Both sides are compared as strings, so an int 1 matches a uid stored as either a
			// number or a string.
			if (table.optJSONObject(i).optString(key).equals(String.valueOf(value))) {
				return table.optJSONObject(i);
			}
		}
		// No match gives null, and the caller's next call on it would throw.
		return null;
	}
}
