// Stand-in for the app's API server (not part of the app): the wallet area (the wallet summary, the red
// packets received and opening one, the income and expense log, withdrawing to a bank card, and asking
// WeChat for a prepay order to top the wallet up).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables: wallets {uid, avail, total, freeze} (yuan as "20.00"; shared with the events area, whose
 * payEventOrder pays from it and logs through {@link #log}), redpackets {rid, uid, title, amount (whole
 * yuan), status ("0" unopened, "1" opened; an unopened one past ended is listed as "2" expired), created,
 * received (0 while unopened), ended (the last time it can be opened)}, walletlogs {id, uid, type
 * ("recharge", "withdrawal", "redpacket", "event", "refund", "reward"), sztype ("1" income, "2" expense),
 * amount (yuan as "8.00", never negative), status ("0" pending, "1" done, "2" failed), descp, created},
 * walletwithdrawals {id, uid, logid, amount, type, provid, cityid, bankid, bankname, fullname, cardnum,
 * status ("0" pending), created}, walletrecharges {orderid, ordernum, uid, amount, prepayid, noncestr,
 * paystatus ("2" unpaid: WeChat pay is billing, nothing here marks one paid or credits the wallet from
 * it), created}. Times are epoch seconds; in the seed a time may be written "d-3 19:00" (days from the
 * server's start, local time).
 */
final class WalletRoutes {

	private static final Pattern WHEN = Pattern.compile("d([+-]\\d+) (\\d{1,2}):(\\d{2})");
	private static final String[][] TYPES = {{"recharge", "充值"}, {"withdrawal", "提现"}, {"redpacket", "红包"},
			{"event", "活动报名"}, {"refund", "退款"}, {"reward", "奖励"}};
	private static final String[] STATUS = {"处理中", "已完成", "失败"};

	private WalletRoutes() {
	}

	static void register(final ApiServer s) {
		datesFromSeed(s);

		s.route("getWallet", r -> {
			JSONObject me = me(s, r);
			JSONObject w = wallet(s, me.getString("uid"));
			int unopened = 0;
			for (JSONObject p : rows(s, "redpackets", "uid", me.getString("uid"))) {
				unopened += openable(p) ? 1 : 0;
			}
			return new JSONObject().put("data", new JSONObject().put("avail", text(money(w.optString("avail"))))
					.put("total", text(money(w.optString("total")))).put("freeze", text(money(w.optString("freeze"))))
					.put("redpacketnum", unopened));
		});

		s.route("getRedpacketList", r -> {
			JSONObject me = me(s, r);
			List<JSONObject> packets = rows(s, "redpackets", "uid", me.getString("uid"));
			packets.sort(newest("created", "rid"));
			JSONArray list = new JSONArray();
			int sum = 0;
			for (JSONObject p : packets) {
				sum += p.optInt("amount");
				list.put(new JSONObject().put("rid", p.optString("rid")).put("title", p.optString("title"))
						.put("amount", p.optInt("amount")).put("status", p.optString("status").equals("1") ? "1" : openable(p) ? "0" : "2")
						.put("created", String.valueOf(p.optLong("created"))).put("received", String.valueOf(p.optLong("received")))
						.put("ended", String.valueOf(p.optLong("ended"))));
			}
			return new JSONObject().put("data", new JSONObject().put("totalprice", (double) sum)
					.put("totalnum", String.valueOf(packets.size())).put("list", ApiServer.page(list, r)));
		});

		s.route("openRedpacket", r -> {
			JSONObject me = me(s, r);
			String uid = me.getString("uid");
			JSONObject p = r.param("rid").equals("") ? null : s.find("redpackets", "rid", r.param("rid"));
			if (p == null || !p.optString("uid").equals(uid)) {
				throw new ApiServer.Refused("400", "红包不存在");
			}
			if (p.optString("status").equals("1")) {
				throw new ApiServer.Refused("400", "该红包已领取");
			}
			if (!openable(p)) {
				throw new ApiServer.Refused("400", "该红包已过期");
			}
			BigDecimal amount = BigDecimal.valueOf(p.optInt("amount"));
			JSONObject w = wallet(s, uid);
			w.put("avail", text(money(w.optString("avail")).add(amount))).put("total", text(money(w.optString("total")).add(amount)));
			p.put("status", "1").put("received", now());
			log(s, uid, "redpacket", "1", "1", amount, "领取红包：" + p.optString("title"));
			return new JSONObject().put("message", "领取成功，" + amount + "元已存入钱包").put("amount", p.optInt("amount"));
		});

		s.route("getWalletLogList", r -> {
			JSONObject me = me(s, r);
			List<JSONObject> logs = rows(s, "walletlogs", "uid", me.getString("uid"));
			logs.sort(newest("created", "id"));
			JSONArray data = new JSONArray();
			for (JSONObject l : logs) {
				data.put(new JSONObject().put("id", l.optString("id")).put("uid", l.optString("uid"))
						.put("amount", money(l.optString("amount")).doubleValue()).put("sztype", l.optString("sztype"))
						.put("type", l.optString("type")).put("typetxt", typetxt(l.optString("type")))
						.put("status", l.optString("status")).put("statustxt", STATUS[Math.max(0, Math.min(2, l.optInt("status")))])
						.put("descp", l.optString("descp")).put("created", String.valueOf(l.optLong("created"))));
			}
			return new JSONObject().put("data", ApiServer.page(data, r));
		});

		s.route("withdrawWallet", r -> {
			JSONObject me = me(s, r);
			String uid = me.getString("uid");
			BigDecimal amount = amount(r.param("amount"), "请输入正确的提现金额");
			String cardnum = r.param("cardnum").trim(), fullname = r.param("fullname").trim();
			if (cardnum.equals("")) {
				throw new ApiServer.Refused("400", "请输入银行卡卡号");
			}
			if (fullname.equals("")) {
				throw new ApiServer.Refused("400", "请输入开户名");
			}
			JSONObject w = wallet(s, uid);
			BigDecimal avail = money(w.optString("avail"));
			if (amount.compareTo(avail) > 0) {
				throw new ApiServer.Refused("400", "余额不足，可提现金额为" + text(avail) + "元");
			}
			w.put("avail", text(avail.subtract(amount))).put("total", text(money(w.optString("total")).subtract(amount)));
			String bank = dictBank(s, r.param("bankid"));
			String tail = cardnum.length() > 4 ? cardnum.substring(cardnum.length() - 4) : cardnum;
			JSONObject l = log(s, uid, "withdrawal", "2", "0", amount, "提现到" + (bank.equals("") ? "银行卡" : bank) + "（尾号" + tail + "）");
			s.table("walletwithdrawals").put(new JSONObject().put("id", Integer.parseInt(s.nextId("walletwithdrawals", "id")))
					.put("uid", Integer.parseInt(uid)).put("logid", l.getInt("id")).put("amount", text(amount))
					.put("type", r.param("type")).put("provid", r.param("provid")).put("cityid", r.param("cityid"))
					.put("bankid", r.param("bankid")).put("bankname", bank).put("fullname", fullname).put("cardnum", cardnum)
					.put("status", "0").put("created", now()));
			return new JSONObject().put("message", "提现申请已提交");
		});

		s.route("addWalletRecharge", r -> {
			JSONObject me = me(s, r);
			BigDecimal amount = amount(r.param("amount"), "请输入正确的充值金额");
			int orderid = Integer.parseInt(s.nextId("walletrecharges", "orderid"));
			String prepayid = "wx" + ApiServer.token(), noncestr = ApiServer.token(), timestamp = String.valueOf(now());
			s.table("walletrecharges").put(new JSONObject().put("orderid", orderid).put("uid", Integer.parseInt(me.getString("uid")))
					.put("ordernum", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format(Locale.US, "%06d", orderid))
					.put("amount", text(amount)).put("prepayid", prepayid).put("noncestr", noncestr).put("paystatus", "2")
					.put("created", now()));
			Map<String, String> pay = new TreeMap<String, String>();
			pay.put("appid", "YOUR_WX_APP_ID");
			pay.put("partnerid", "YOUR_MCH_ID");
			pay.put("prepayid", prepayid);
			pay.put("package", "Sign=WXPay");
			pay.put("noncestr", noncestr);
			pay.put("timestamp", timestamp);
			StringBuilder signed = new StringBuilder();
			for (Map.Entry<String, String> kv : pay.entrySet()) {
				signed.append(kv.getKey()).append('=').append(kv.getValue()).append('&');
			}
			JSONObject data = new JSONObject(pay).put("sign", md5(signed.append("key=YOUR_API_KEY").toString()));
			return new JSONObject().put("message", "已生成微信预支付订单").put("data", data);
		});
	}

	/**
	 * Adds a row to the user's wallet log (sztype "1" income, "2" expense; status "0" pending, "1" done,
	 * "2" failed) and returns it. The events area calls it when an order is paid from the wallet.
	 */
	static JSONObject log(ApiServer s, String uid, String type, String sztype, String status, BigDecimal amount, String descp)
			throws JSONException {
		JSONObject row = new JSONObject().put("id", Integer.parseInt(s.nextId("walletlogs", "id"))).put("uid", Integer.parseInt(uid))
				.put("type", type).put("sztype", sztype).put("amount", text(amount.abs())).put("status", status)
				.put("descp", descp).put("created", now());
		s.table("walletlogs").put(row);
		return row;
	}

	// ---- helpers ----

	/** The user of the access_token (407 otherwise); a uid sent beside it must be that user's. */
	private static JSONObject me(ApiServer s, Request r) throws ApiServer.Refused {
		JSONObject me = s.login(r);
		if (!r.param("uid").equals("") && !r.param("uid").equals(me.optString("uid"))) {
			throw new ApiServer.Refused("400", "用户信息不符，请重新登录");
		}
		return me;
	}

	/** The user's wallet, made empty when the user has none yet. */
	private static JSONObject wallet(ApiServer s, String uid) throws JSONException {
		JSONObject w = s.find("wallets", "uid", uid);
		if (w == null) {
			w = new JSONObject().put("uid", Integer.parseInt(uid)).put("avail", "0.00").put("total", "0.00").put("freeze", "0.00");
			s.table("wallets").put(w);
		}
		return w;
	}

	/** A positive amount of yuan with at most two decimals; refuses otherwise. */
	private static BigDecimal amount(String text, String message) throws ApiServer.Refused {
		try {
			BigDecimal amount = new BigDecimal(text.trim());
			if (amount.signum() > 0 && amount.stripTrailingZeros().scale() <= 2) {
				return amount;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new ApiServer.Refused("400", message);
	}

	/** Unopened and not past its end. */
	private static boolean openable(JSONObject p) {
		return !p.optString("status").equals("1") && (p.optLong("ended") == 0 || p.optLong("ended") >= now());
	}

	private static String typetxt(String type) {
		for (String[] t : TYPES) {
			if (t[0].equals(type)) {
				return t[1];
			}
		}
		return "其他";
	}

	/** The name of the getDictBank entry with the value; "" when none. */
	private static String dictBank(ApiServer s, String value) {
		JSONObject bank = s.dicts().optJSONObject("getDictBank");
		JSONArray items = bank == null ? null : bank.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null && item.optString("value").equals(value)) {
				return item.optString("name");
			}
		}
		return "";
	}

	private static BigDecimal money(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String text(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Turns the seed's relative times ("d-3 19:00") into epoch seconds. */
	private static void datesFromSeed(ApiServer s) {
		try {
			for (String table : new String[] {"redpackets", "walletlogs"}) {
				for (JSONObject row : rows(s, table, null, null)) {
					Iterator<String> keys = row.keys();
					List<String> names = new ArrayList<String>();
					while (keys.hasNext()) {
						names.add(keys.next());
					}
					for (String key : names) {
						Matcher m = WHEN.matcher(row.opt(key) instanceof String ? row.getString(key) : "");
						if (m.matches()) {
							LocalDate day = LocalDate.now().plusDays(Integer.parseInt(m.group(1)));
							row.put(key, day.atTime(LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))))
									.atZone(ZoneId.systemDefault()).toEpochSecond());
						}
					}
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format(Locale.US, "%02X", b & 0xff));
		}
		return hex.toString();
	}

	/** The rows whose key, as text, equals value (all rows when key is null). */
	private static List<JSONObject> rows(ApiServer s, String table, String key, String value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = s.table(table);
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.optJSONObject(i);
			if (row != null && (key == null || row.optString(key).equals(value))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Newest first by the numbers of key, then of then. */
	private static Comparator<JSONObject> newest(String key, String then) {
		return Comparator.<JSONObject>comparingLong(row -> -row.optLong(key)).thenComparingLong(row -> -row.optLong(then));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
