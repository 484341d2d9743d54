/*
 * Drives the event sign-up screens in Robolectric against the test server. Each test logs in,
 * opens an event's detail, follows each started intent by building the next activity from it, and
 * hands results back with receiveResult wherever a screen was started for a result. Assertions
 * check both what the screens show and what the server stored, reading its eventorders, wallets,
 * eventwxpays and users tables as JSON arrays. The helpers fall into three groups: driving
 * screens, reading view texts, and finding server rows.
 */
package com.valvadex.wedoli.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * Signing up for events, paying the order and reading it. Events used here: eid 3 "浦东春季人才招聘会"
 * (free; zhangsan signs up), eid 4 "徐汇设计师下午茶沙龙" (80.00; zhangsan signs up and tries each pay way;
 * lisi's seed order 1 for it is only read).
 */
@RunWith(RobolectricTestRunner.class)
public class EventSignUpTest {

	/**
	 * Assigned in setUp before every test; the tests, logIn and order read its tables and request
	 * counts through it.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
	}

	@Test
	public void signUpForFreeEventThenSeeItUnderMyEvents() throws Exception {
		logIn("zhangsan");
		// Kept as a controller rather than just the activity, so the test can later pause and
		// resume the detail to make it show the new sign-up.
		ActivityController<EventDetailActivity> controller = openEvent("3");
		EventDetailActivity detail = controller.get();
		assertEquals("免费", text(detail, R.id.event_price));
		detail.findViewById(R.id.event_attend).performClick();
		// The attend button starts the form for a result. The recorded intent is reused later when
		// the form's result is handed back to the detail.
		IntentForResult toForm = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals("3", toForm.intent.getStringExtra("event_eid"));
		EventRegistFormActivity form = start(EventRegistFormActivity.class, toForm.intent);

		// the position is left empty: the form says so and posts nothing
		fill(form, "张三", "13800000001", "zhangsan@example.com", "北京云途网络有限公司", "");
		// Counted before the submit so the next assertion proves that the empty position sent no
		// addEventOrder request at all.
		int posts = server.requestCount("addEventOrder");
		form.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入职位名称", ShadowToast.getTextOfLatestToast());
		assertEquals(posts, server.requestCount("addEventOrder"));

		type(form, R.id.edit_position, "产品经理");
		form.findViewById(R.id.tv_submit).performClick();
		// The form finishes only once the order post has been answered. Its result code and intent
		// are then passed to the detail by hand with receiveResult, which is what makes the
		// success dialog appear.
		TestServer.waitUntil(() -> form.isFinishing());
		shadowOf(detail).receiveResult(toForm.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("报名成功!", text(dialog.findViewById(R.id.dialog_text)));
		// uid 1 is the account logged in above, as the wallet lookup in the next test also
		// assumes. A free sign-up is stored with paystatus "0".
		JSONObject order = order(3, 1);
		assertEquals("0", order.getString("paystatus"));
		assertEquals("产品经理", order.getString("position"));
		assertEquals("zhangsan@example.com", order.getString("email"));

		// back on top, the detail shows the sign-up
		controller.pause().resume();
		// The label changes only after the resumed detail has reloaded, so the test waits instead
		// of asserting at once.
		TestServer.waitUntil(() -> text(detail, R.id.event_attend).equals("我已报名"));

		dialog.findViewById(R.id.btnMyEvent).performClick();
		// The dialog's button both finishes the detail and starts the my-events screen, which is
		// then taken as the newest start.
		assertTrue(detail.isFinishing());
		MyEventActivity mine = start(MyEventActivity.class, shadowOf(detail).getNextStartedActivity());
		ListView joined = list(mine, R.id.my_join_event_list);
		// The joined list fills after its own request, so the row is looked up again once the wait
		// ends.
		TestServer.waitUntil(() -> row(joined, "浦东春季人才招聘会") != null);
		View row = row(joined, "浦东春季人才招聘会");
		assertEquals("已报名", text(row.findViewById(R.id.event_status)));
		assertEquals("免费", text(row.findViewById(R.id.event_price)));
		assertEquals("上海-浦东新区", text(row.findViewById(R.id.event_city)));
	}

	@Test
	public void signUpForPaidEventThenEveryPayWayLeavesItUnpaid() throws Exception {
		// zhangsan's wallet holds 20.00, less than the 80.00 the event costs
		logIn("zhangsan");
		EventDetailActivity detail = openEvent("4").get();
		assertEquals("¥80.00", text(detail, R.id.event_price));
		detail.findViewById(R.id.event_attend).performClick();
		IntentForResult toForm = shadowOf(detail).getNextStartedActivityForResult();
		EventRegistFormActivity form = start(EventRegistFormActivity.class, toForm.intent);
		fill(form, "张三", "13800000001", "zhangsan@example.com", "北京云途网络有限公司", "运营专员");
		form.findViewById(R.id.tv_submit).performClick();
		// A paid event opens the order check screen instead of returning a result to the detail.
		// next waits for that start because it follows the server's reply.
		Intent toCheck = next(form, CheckEventOrderActivity.class.getName());
		CheckEventOrderActivity check = start(CheckEventOrderActivity.class, toCheck);
		TestServer.waitUntil(() -> text(check, R.id.event_title).equals("徐汇设计师下午茶沙龙"));
		assertEquals("¥80.00", text(check, R.id.event_price));
		assertEquals("运营专员", text(check, R.id.tv_position));
		JSONObject order = order(4, 1);
		// The orderid extra must equal the stored row's, which shows the check screen was opened
		// for the order just created.
		assertEquals(toCheck.getStringExtra("orderid"), order.getString("orderid"));

		// WeChat: a prepay order is asked for, and WeChat (its stand-in) hands the pay screen a cancelled, unpaid answer
		choosePayWay(check, R.id.layout_wechat_wallet, "微信支付");
		check.findViewById(R.id.tv_pay).performClick();
		// The class is named by string, and the extras of its start carry a PayResp, rebuilt here
		// with fromBundle. In the WeChat SDK's codes, errCode -2 is a user cancel.
		Intent toWechat = next(check, "app.zalmenex.com.wxapi.WXPayEntryActivity");
		PayResp answer = new PayResp();
		answer.fromBundle(toWechat.getExtras());
		assertEquals(-2, answer.errCode);
		// A prepay row keyed by this orderid proves the prepay request was made. A paystatus of
		// "2" is the value every later step checks stays put.
		assertNotNull(find(server.table("eventwxpays"), "orderid", order.getInt("orderid")));
		assertEquals("2", order.getString("paystatus"));

		// the own wallet: refused for too little money
		choosePayWay(check, R.id.layout_zalmenex_wallet, "钱包支付");
		// The balance is read before paying, so the refusal can be shown to leave it unchanged.
		String avail = find(server.table("wallets"), "uid", 1).getString("avail");
		check.findViewById(R.id.tv_pay).performClick();
		// The toast follows the server's reply, hence the wait. The screen stays open after the
		// refusal so another pay way can be chosen.
		TestServer.waitUntil(() -> "钱包余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(check.isFinishing());
		assertEquals("2", order.getString("paystatus"));
		assertEquals(avail, find(server.table("wallets"), "uid", 1).getString("avail"));

		// Alipay: not offered
		choosePayWay(check, R.id.layout_alipay, "支付宝");
		// Both pay endpoints are summed, so the assertion proves the Alipay choice sent neither
		// request.
		int requests = server.requestCount("payEventOrder") + server.requestCount("getEventOrderWxPay");
		check.findViewById(R.id.tv_pay).performClick();
		assertEquals("暂不支持支付宝支付，订单未支付", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, server.requestCount("payEventOrder") + server.requestCount("getEventOrderWxPay"));
		assertEquals("2", order.getString("paystatus"));
	}

	@Test
	public void openMyOrderFromMyRegisteredEvents() throws Exception {
		logIn("lisi");
		MyEventActivity mine = start(MyEventActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyEventActivity.class));
		ListView joined = list(mine, R.id.my_join_event_list);
		TestServer.waitUntil(() -> row(joined, "徐汇设计师下午茶沙龙") != null);
		View row = row(joined, "徐汇设计师下午茶沙龙");
		assertEquals("已报名", text(row.findViewById(R.id.event_status)));
		assertEquals("¥80.00", text(row.findViewById(R.id.event_price)));

		// performItemClick takes an adapter position, which counts the header rows the
		// pull-to-refresh list adds, plus that row's item id.
		int position = position(joined, "徐汇设计师下午茶沙龙");
		joined.performItemClick(row, position, joined.getAdapter().getItemId(position));
		Intent intent = shadowOf(mine).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("orderid"));
		EventOrderDetailActivity order = start(EventOrderDetailActivity.class, intent);
		TestServer.waitUntil(() -> text(order, R.id.event_title).equals("徐汇设计师下午茶沙龙"));
		assertEquals("上海 徐汇区漕溪北路88号圣爱大厦2层咖啡厅", text(order, R.id.event_address));
		assertEquals("¥80.00", text(order, R.id.event_price));
		assertEquals("订单号: 20240601000001", text(order, R.id.tv_ordernum));
		assertEquals("支付方式: 钱包支付", text(order, R.id.tv_payment));
		// Only the prefix is checked, since the time shown depends on the stored pay time.
		assertTrue(text(order, R.id.tv_paydate).startsWith("支付时间: "));
		assertEquals("李四", text(order, R.id.tv_name));
		assertEquals("13800000002", text(order, R.id.tv_mobilephone));
		assertEquals("lisi@example.com", text(order, R.id.tv_email));
		assertEquals("上海明日证券有限公司", text(order, R.id.tv_company_name));
		assertEquals("产品经理", text(order, R.id.tv_position));
		assertEquals(View.VISIBLE, order.findViewById(R.id.edit_position_layout).getVisibility());
	}

	// ---- the screens ----

	/** Logs in with the password the server holds now (another test changes lisi's). */
	private void logIn(String loginName) throws Exception {
		String password = find(server.table("users"), "loginname", loginName).getString("password");
		LoginActivity login = TestServer.login(loginName, password);
		// Takes the start that the login made, so it is not left pending to be picked up by a
		// later getNextStartedActivity check.
		shadowOf(login).getNextStartedActivity();
	}

	/** The event's detail as the list rows open it, once loaded. */
	private static ActivityController<EventDetailActivity> openEvent(String eid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("event_eid", eid);
		ActivityController<EventDetailActivity> controller = Robolectric.buildActivity(EventDetailActivity.class, intent).setup();
		EventDetailActivity detail = controller.get();
		// A non-empty title shows the event reply has arrived and been bound to the view.
		TestServer.waitUntil(() -> text(detail, R.id.event_title).length() > 0);
		return controller;
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// buildActivity builds the given class whatever the intent names, so this check makes sure
		// the intent really targets that screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the activity starts once the reply it waits for has arrived (the newest start). */
	private static Intent next(Activity activity, String screen) {
		// peek leaves starts queued until the newest is the wanted screen, and only then does
		// getNextStartedActivity take it. Any other start still pending must have been taken
		// before, or the condition never holds.
		TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
				&& shadowOf(activity).peekNextStartedActivity().getComponent().getClassName().equals(screen));
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Picks the pay way on the pay way screen and hands the choice back to the order screen. */
	private static void choosePayWay(CheckEventOrderActivity check, int way, String shown) {
		// The pay-way screen is opened for a result, and clicking a way finishes it at once. Its
		// result is handed back with receiveResult, and only then does the order screen's label
		// show the choice.
		check.findViewById(R.id.layout_pay_way).performClick();
		IntentForResult toWays = shadowOf(check).getNextStartedActivityForResult();
		SelectPayWayActivity ways = start(SelectPayWayActivity.class, toWays.intent);
		ways.findViewById(way).performClick();
		assertTrue(ways.isFinishing());
		shadowOf(check).receiveResult(toWays.intent, shadowOf(ways).getResultCode(), shadowOf(ways).getResultIntent());
		assertEquals(shown, text(check, R.id.tv_pay_way));
	}

	private static void fill(EventRegistFormActivity form, String name, String phone, String email, String company, String position) {
		type(form, R.id.edit_name, name);
		type(form, R.id.edit_mobilephone, phone);
		type(form, R.id.edit_email, email);
		type(form, R.id.edit_company_name, company);
		type(form, R.id.edit_position, position);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	// ---- what the user sees ----

	private static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The list position (after the list's header row) of the first row with the title; -1 when none. */
	private static int position(ListView list, String title) {
		// The bounds skip header rows at the front and footer rows at the end, so the returned p
		// is an adapter position that performItemClick accepts.
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			// getView with a null convertView inflates a new row, so rows that were never laid out
			// on screen can be read too.
			if (text(list.getAdapter().getView(p, null, list).findViewById(R.id.event_title)).equals(title)) {
				return p;
			}
		}
		return -1;
	}

	private static View row(ListView list, String title) {
		int p = position(list, title);
		// Returns a newly built view of the row, not the one attached to the list.
		return p < 0 ? null : list.getAdapter().getView(p, null, list);
	}

	// ---- what the server stored ----

	/** The user's order for the event. */
	private JSONObject order(int eid, int uid) throws Exception {
		// The first row matching both eid and uid is returned. A missing order fails the test
		// instead of returning null.
		JSONArray orders = server.table("eventorders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (o.getInt("eid") == eid && o.getInt("uid") == uid) {
				return o;
			}
		}
		throw new AssertionError("no order of uid " + uid + " for event " + eid);
	}

	private static JSONObject find(JSONArray table, String key, Object value) {
		for (int i = 0; i < table.length(); i++) {
			// Both sides are compared as strings through String.valueOf, so an int argument such
			// as 1 matches whether the column holds 1 or "1". null is returned when no row
			// matches.
			if (table.optJSONObject(i).optString(key).equals(String.valueOf(value))) {
				return table.optJSONObject(i);
			}
		}
		return null;
	}
}
