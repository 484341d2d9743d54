// Stand-in for the app's API server (not part of the app): the events area (the event list with its
// city, theme, time, price, style and keyword filters and the user's joined and collected events, an
// event's detail, collecting, signing up, the order, paying it from the own wallet or asking WeChat for a
// prepay order, and the photo album: list, detail, like, delete, upload).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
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
 * Tables: events {eid, uid (publisher, 0 = the platform), title, logo (image), provid, cityid
 * (getDictProvinceCity ids), address, themeid (getDictEventTheme value), styleid (getDictEventStyle
 * value), price ("0" free, else yuan as "80.00"), tag (comma-separated), content (HTML), stopapply ("1" =
 * sign-up stopped), eventnum (places), joinbase (sign-ups of people outside the users table), viewnum,
 * recommend, website, created, started, ended, applydayed (end of sign-up)}, eventcollects {uid, eid,
 * created}, eventorders {orderid, ordernum, eid, uid, price, orderdate, paydate (0 while unpaid), paystatus
 * ("0" free, "1" paid, "2" unpaid), status ("1", "2" cancelled), payment ("", "free", "zalmenex"),
 * paymenttxt, mid, username, phone, email, company, position}, eventwxpays {prepayid, orderid, uid,
 * noncestr, created} (WeChat prepay orders asked for; they never pay), eventphotos {pid, eid, uid, image,
 * descp, created}, eventphotolauds {pid, uid}, wallets {uid, avail, total, freeze} (yuan as "20.00"; the
 * wallet area uses it too). Times are epoch seconds; in the seed a time may be written "d+3 19:00"
 * (days from the server's start, local time) or "sat 08:00" / "sun 18:00" (the coming weekend).
 */
final class EventRoutes {

	private static final Pattern WHEN = Pattern.compile("(d([+-]\\d+)|sat|sun) (\\d{1,2}):(\\d{2})");

	private EventRoutes() {
	}

	static void register(final ApiServer s) {
		datesFromSeed(s);

		s.route("getEventList", r -> {
			String filter = r.param("filter");
			JSONArray data = new JSONArray();
			if (filter.equals("join")) {
				List<JSONObject> orders = rows(s, "eventorders", "uid", s.login(r).getString("uid"));
				orders.sort(newest("orderdate", "orderid"));
				for (JSONObject o : orders) {
					JSONObject e = s.find("events", "eid", o.optString("eid"));
					if (e != null) {
						data.put(row(s, e).put("orderid", o.optString("orderid")).put("status", o.optString("status", "1"))
								.put("paystatus", o.optString("paystatus")));
					}
				}
			} else if (filter.equals("collect")) {
				List<JSONObject> collects = rows(s, "eventcollects", "uid", s.login(r).getString("uid"));
				collects.sort(newest("created", "eid"));
				for (JSONObject c : collects) {
					JSONObject e = s.find("events", "eid", c.optString("eid"));
					if (e != null) {
						data.put(row(s, e));
					}
				}
			} else if (filter.equals("")) {
				viewer(s, r);
				long now = now();
				List<JSONObject> events = rows(s, "events", null, null);
				events.removeIf(e -> !matches(s, e, r));
				// Events still to come or on first, soonest first; those over after them, latest first.
				events.sort(Comparator.<JSONObject>comparingInt(e -> e.optLong("ended") < now ? 1 : 0)
						.thenComparingLong(e -> e.optLong("ended") < now ? -e.optLong("ended") : e.optLong("started"))
						.thenComparingLong(e -> e.optLong("eid")));
				for (JSONObject e : events) {
					data.put(row(s, e));
				}
			} else {
				throw new ApiServer.Refused("400", "未知的列表类型: " + filter);
			}
			return new JSONObject().put("data", ApiServer.page(data, r));
		});

		s.route("getEventDetail", r -> {
			JSONObject me = viewer(s, r);
			JSONObject e = event(s, r.param("eid"));
			String eid = e.optString("eid"), uid = me == null ? "" : me.getString("uid");
			e.put("viewnum", e.optInt("viewnum") + 1);
			long now = now();
			JSONObject pub = s.find("users", "uid", e.optString("uid"));
			JSONObject data = row(s, e).put("weight", String.valueOf(e.optInt("weight"))).put("tag", e.optString("tag"))
					.put("follownum", String.valueOf(rows(s, "eventcollects", "eid", eid).size()))
					.put("applycheck", "0").put("recommend", String.valueOf(e.optInt("recommend"))).put("pubtype", pub == null ? "2" : "1")
					.put("isjoin", order(s, eid, uid) != null ? 1 : 0).put("changed", String.valueOf(e.optLong("created")))
					.put("isrefun", "0").put("refun", "").put("created", String.valueOf(e.optLong("created")))
					.put("eventnum", String.valueOf(e.optInt("eventnum"))).put("joinnum", String.valueOf(joinnum(s, e)))
					.put("pubpcid", "0").put("applyday", String.valueOf(e.optLong("created"))).put("note", "")
					.put("unrefunreason", "").put("viewnum", String.valueOf(e.optInt("viewnum"))).put("tagid", "")
					.put("applydayed", String.valueOf(e.optLong("applydayed"))).put("refunover", "0").put("status", "1")
					.put("website", e.optString("website")).put("pubavatar", pub == null ? s.imageUrl("eventpub") : s.imageUrl(pub.optString("avatar")))
					.put("pubuname", pub == null ? "微做力官方" : pub.optString("username"))
					.put("themeid", e.optString("themeid")).put("photonum", String.valueOf(rows(s, "eventphotos", "eid", eid).size()))
					.put("provid", e.optString("provid")).put("cityid", e.optString("cityid")).put("content", e.optString("content"))
					.put("styleid", e.optString("styleid")).put("isfollow", findBoth(s, "eventcollects", "eid", eid, "uid", uid) != null ? 1 : 0)
					.put("comnum", "0").put("estatus", now < e.optLong("started") ? "0" : now <= e.optLong("ended") ? "1" : "2")
					.put("stopapply", e.optString("stopapply", "0"));
			return new JSONObject().put("data", data);
		});

		s.route("collectEvent", r -> {
			JSONObject me = s.login(r);
			JSONObject e = event(s, r.param("eid"));
			JSONObject c = findBoth(s, "eventcollects", "eid", e.optString("eid"), "uid", me.getString("uid"));
			String type = r.param("type").equals("") ? (c == null ? "add" : "del") : r.param("type");
			if (type.equals("add")) {
				if (c != null) {
					throw new ApiServer.Refused("400", "您已收藏过该活动");
				}
				s.table("eventcollects").put(new JSONObject().put("uid", num(me)).put("eid", e.getInt("eid")).put("created", now()));
				return new JSONObject().put("message", "收藏成功");
			} else if (type.equals("del")) {
				if (c == null) {
					throw new ApiServer.Refused("400", "您还没有收藏该活动");
				}
				s.remove("eventcollects", c);
				return new JSONObject().put("message", "已取消收藏");
			}
			throw new ApiServer.Refused("400", "操作类型错误");
		});

		s.route("addEventOrder", r -> {
			JSONObject me = s.login(r);
			JSONObject e = event(s, r.param("eid"));
			String eid = e.optString("eid"), uid = me.getString("uid");
			long now = now();
			if (now > e.optLong("ended")) {
				throw new ApiServer.Refused("400", "活动已结束");
			}
			if (e.optString("stopapply").equals("1")) {
				throw new ApiServer.Refused("400", "该活动已停止报名");
			}
			if (now > e.optLong("applydayed")) {
				throw new ApiServer.Refused("400", "报名已结束");
			}
			if (order(s, eid, uid) != null) {
				throw new ApiServer.Refused("400", "您已报名该活动");
			}
			for (String key : new String[] {"username", "phone", "email", "company", "position"}) {
				if (r.param(key).trim().equals("")) {
					throw new ApiServer.Refused("400", "请填写完整的报名信息");
				}
			}
			if (e.optInt("eventnum") > 0 && joinnum(s, e) >= e.optInt("eventnum")) {
				throw new ApiServer.Refused("400", "报名人数已满");
			}
			boolean free = free(e);
			int orderid = Integer.parseInt(s.nextId("eventorders", "orderid"));
			JSONObject o = new JSONObject().put("orderid", orderid).put("mid", orderid).put("eid", e.getInt("eid")).put("uid", num(me))
					.put("ordernum", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format(Locale.US, "%06d", orderid))
					.put("price", price(e)).put("orderdate", now).put("paydate", free ? now : 0).put("paystatus", free ? "0" : "2")
					.put("status", "1").put("payment", free ? "free" : "").put("paymenttxt", free ? "免费活动" : "未支付");
			for (String key : new String[] {"username", "phone", "email", "company", "position"}) {
				o.put(key, r.param(key).trim());
			}
			s.table("eventorders").put(o);
			return new JSONObject().put("message", free ? "报名成功" : "报名成功，请尽快付款").put("orderid", String.valueOf(orderid))
					.put("paystatus", o.getString("paystatus"));
		});

		s.route("orderEventDetail", r -> {
			JSONObject me = s.login(r);
			JSONObject o = myOrder(s, me, r.param("orderid"));
			JSONObject e = s.find("events", "eid", o.optString("eid"));
			if (e == null) {
				throw new ApiServer.Refused("400", "活动不存在或已删除");
			}
			String paystatus = o.optString("paystatus");
			JSONObject event = new JSONObject().put("eid", e.optString("eid")).put("title", e.optString("title"))
					.put("logo", s.imageUrl(e.optString("logo"))).put("prov", dictCity(s, e.optString("provid")))
					.put("city", dictCity(s, e.optString("cityid"))).put("address", e.optString("address"))
					.put("started", String.valueOf(e.optLong("started"))).put("ended", String.valueOf(e.optLong("ended")))
					.put("price", o.optString("price"));
			JSONObject order = new JSONObject().put("id", o.optString("orderid")).put("ordernum", o.optString("ordernum"))
					.put("type", "event").put("typeid", o.optString("eid")).put("buyerid", o.optString("uid"))
					.put("sellerid", e.optString("uid")).put("orderprice", o.optString("price"))
					.put("walletprice", o.optString("payment").equals("zalmenex") ? o.optString("price") : "0.00")
					.put("amount", o.optString("price")).put("payment", o.optString("payment"))
					.put("paymenttxt", o.optString("paymenttxt")).put("orderdate", String.valueOf(o.optLong("orderdate")))
					.put("paydate", String.valueOf(o.optLong("paydate"))).put("paystatus", paystatus)
					.put("orderstatus", o.optString("status").equals("2") ? "2" : paystatus.equals("2") ? "0" : "1")
					.put("orderstatustxt", o.optString("status").equals("2") ? "已取消" : paystatus.equals("2") ? "待付款" : "已完成")
					.put("backprice", "0.00").put("note", "").put("successed", paystatus.equals("2") ? "0" : String.valueOf(o.optLong("paydate")));
			JSONObject mem = new JSONObject().put("mid", o.optString("mid"));
			for (String key : new String[] {"username", "phone", "email", "company", "position"}) {
				mem.put(key, o.optString(key));
			}
			return new JSONObject().put("data", new JSONObject().put("event", event).put("order", order).put("eventmem", mem));
		});

		s.route("payEventOrder", r -> {
			JSONObject me = s.login(r);
			JSONObject o = unpaidOrder(s, me, r.param("orderid"));
			if (!r.param("payment").equals("zalmenex")) {
				throw new ApiServer.Refused("400", "不支持的支付方式");
			}
			JSONObject wallet = s.find("wallets", "uid", me.getString("uid"));
			BigDecimal price = money(o.optString("price"));
			BigDecimal avail = wallet == null ? BigDecimal.ZERO : money(wallet.optString("avail"));
			if (avail.compareTo(price) < 0) {
				throw new ApiServer.Refused("400", "钱包余额不足");
			}
			wallet.put("avail", text(avail.subtract(price))).put("total", text(money(wallet.optString("total")).subtract(price)));
			o.put("paystatus", "1").put("paydate", now()).put("payment", "zalmenex").put("paymenttxt", "钱包支付");
			JSONObject paid = s.find("events", "eid", o.optString("eid"));
			WalletRoutes.log(s, me.getString("uid"), "event", "2", "1", price, "活动报名：" + (paid == null ? o.optString("ordernum") : paid.optString("title")));
			return new JSONObject().put("message", "支付成功");
		});

		s.route("getEventOrderWxPay", r -> {
			JSONObject me = s.login(r);
			JSONObject o = unpaidOrder(s, me, r.param("orderid"));
			// The prepay id is made up here from a fresh token and stored only in eventwxpays, and
			// WeChat Pay is never called. With WeChat Pay itself, the server gets the prepay id
			// back from WeChat's unified order request, and WeChat later reports the payment. In
			// this stub no payment is ever reported, so the order's paystatus stays "2" after this
			// call.
			String prepayid = "wx" + ApiServer.token(), noncestr = ApiServer.token(), timestamp = String.valueOf(now());
			s.table("eventwxpays").put(new JSONObject().put("prepayid", prepayid).put("orderid", o.getInt("orderid"))
					.put("uid", num(me)).put("noncestr", noncestr).put("created", now()));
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

		s.route("getEventPhotoList", r -> {
			viewer(s, r);
			JSONObject e = event(s, r.param("eid"));
			List<JSONObject> photos = rows(s, "eventphotos", "eid", e.optString("eid"));
			photos.sort(newest("created", "pid"));
			JSONArray data = new JSONArray();
			for (JSONObject p : photos) {
				data.put(photo(s, p));
			}
			return new JSONObject().put("data", ApiServer.page(data, r));
		});

		s.route("getEventPhotoDetail", r -> {
			JSONObject me = viewer(s, r);
			JSONObject p = findPhoto(s, r.param("pid"));
			String pid = p.optString("pid");
			return new JSONObject().put("photo", photo(s, p).put("descp", p.optString("descp"))
					.put("laudnum", String.valueOf(rows(s, "eventphotolauds", "pid", pid).size()))
					.put("islaud", me != null && findBoth(s, "eventphotolauds", "pid", pid, "uid", me.getString("uid")) != null ? "1" : "0"));
		});

		s.route("laudEventPhoto", r -> {
			JSONObject me = s.login(r);
			JSONObject p = findPhoto(s, r.param("pid"));
			JSONObject laud = findBoth(s, "eventphotolauds", "pid", p.optString("pid"), "uid", me.getString("uid"));
			String type = r.param("type").equals("") ? (laud == null ? "add" : "del") : r.param("type");
			if (type.equals("add")) {
				if (laud != null) {
					throw new ApiServer.Refused("400", "您已经赞过了");
				}
				s.table("eventphotolauds").put(new JSONObject().put("pid", p.getInt("pid")).put("uid", num(me)));
				return new JSONObject().put("message", "点赞成功");
			} else if (type.equals("del")) {
				if (laud == null) {
					throw new ApiServer.Refused("400", "您还没有赞过");
				}
				s.remove("eventphotolauds", laud);
				return new JSONObject().put("message", "已取消点赞");
			}
			throw new ApiServer.Refused("400", "操作类型错误");
		});

		s.route("delEventPhoto", r -> {
			JSONObject me = s.login(r);
			JSONObject p = findPhoto(s, r.param("pid"));
			if (!p.optString("uid").equals(me.getString("uid"))) {
				throw new ApiServer.Refused("400", "只能删除自己上传的照片");
			}
			s.remove("eventphotos", p);
			for (JSONObject laud : rows(s, "eventphotolauds", "pid", p.optString("pid"))) {
				s.remove("eventphotolauds", laud);
			}
			return new JSONObject().put("message", "删除成功");
		});

		s.route("addEventPhoto", r -> {
			JSONObject me = s.login(r);
			JSONObject e = event(s, r.param("eid"));
			List<Request.Upload> parts = new ArrayList<Request.Upload>();
			List<String> names = new ArrayList<String>(r.files.keySet());
			names.removeIf(name -> !name.matches("photo\\d+") || r.files.get(name).bytes.length == 0);
			names.sort(Comparator.comparingInt(name -> Integer.parseInt(name.substring(5))));
			for (String name : names) {
				parts.add(r.files.get(name));
			}
			if (parts.isEmpty()) {
				throw new ApiServer.Refused("400", "请选择要上传的照片");
			}
			if (parts.size() > 9) {
				throw new ApiServer.Refused("400", "一次最多上传9张照片");
			}
			long now = now();
			for (Request.Upload part : parts) {
				int pid = Integer.parseInt(s.nextId("eventphotos", "pid"));
				s.putImage("eventphoto" + pid, part.bytes);
				s.table("eventphotos").put(new JSONObject().put("pid", pid).put("eid", e.getInt("eid")).put("uid", num(me))
						.put("image", "eventphoto" + pid).put("descp", "").put("created", now));
			}
			return new JSONObject().put("message", "上传成功");
		});
	}

	// ---- helpers ----

	/** Whether the event passes the list's filters: city (a province or city id), theme, style, time, price, keywords. */
	private static boolean matches(ApiServer s, JSONObject e, Request r) {
		String city = r.param("city"), theme = r.param("theme"), style = r.param("style");
		if (!city.equals("") && !city.equals("0") && !city.equals(e.optString("provid")) && !city.equals(e.optString("cityid"))) {
			return false;
		}
		if (!theme.equals("") && !theme.equals("0") && !theme.equals(e.optString("themeid"))) {
			return false;
		}
		if (!style.equals("") && !style.equals("0") && !style.equals(e.optString("styleid"))) {
			return false;
		}
		if (!r.param("time").equals("") && !inTime(e, r.param("time"))) {
			return false;
		}
		String price = r.param("price").trim();
		if (!price.equals("")) {
			BigDecimal cost = money(price(e));
			try {
				BigDecimal under = new BigDecimal(price);
				if (under.signum() == 0 ? cost.signum() != 0 : cost.compareTo(under) >= 0) {
					return false;
				}
			} catch (NumberFormatException ex) {
				return false;
			}
		}
		String key = r.param("keywords").trim().toLowerCase();
		if (!key.equals("")) {
			String text = e.optString("title") + "\n" + e.optString("tag") + "\n" + e.optString("address") + "\n"
					+ e.optString("content").replaceAll("<[^>]*>", "") + "\n" + dictCity(s, e.optString("provid")) + "\n"
					+ dictCity(s, e.optString("cityid"));
			return text.toLowerCase().contains(key);
		}
		return true;
	}

	/** Whether the event's time meets the time filter: over (ended), or on during today, tomorrow, the coming weekend, the week from today, this month. */
	private static boolean inTime(JSONObject e, String time) {
		LocalDate today = LocalDate.now();
		LocalDate from, to;
		switch (time) {
			case "over":
				return e.optLong("ended") < now();
			case "today":
				from = today;
				to = today.plusDays(1);
				break;
			case "tomorrow":
				from = today.plusDays(1);
				to = today.plusDays(2);
				break;
			case "weekend":
				from = saturday(today);
				to = from.plusDays(2);
				break;
			case "week":
				from = today;
				to = today.plusDays(7);
				break;
			case "month":
				from = today.withDayOfMonth(1);
				to = from.plusMonths(1);
				break;
			default:
				return false;
		}
		return e.optLong("started") < epoch(to.atStartOfDay()) && e.optLong("ended") >= epoch(from.atStartOfDay());
	}

	/** The list row (EventListAdapter, MyEventActivity) of the event, every value a string. */
	private static JSONObject row(ApiServer s, JSONObject e) throws JSONException {
		return new JSONObject().put("eid", e.optString("eid")).put("uid", e.optString("uid")).put("logo", s.imageUrl(e.optString("logo")))
				.put("title", e.optString("title")).put("prov", dictCity(s, e.optString("provid")))
				.put("city", dictCity(s, e.optString("cityid"))).put("address", e.optString("address"))
				.put("started", String.valueOf(e.optLong("started"))).put("ended", String.valueOf(e.optLong("ended")))
				.put("price", price(e)).put("eventprice", price(e));
	}

	/** The album row of the photo (EventPhotoAlbumActivity), every value a string. */
	private static JSONObject photo(ApiServer s, JSONObject p) throws JSONException {
		return new JSONObject().put("pid", p.optString("pid")).put("eid", p.optString("eid")).put("uid", p.optString("uid"))
				.put("thumb", s.imageUrl(p.optString("image"))).put("created", String.valueOf(p.optLong("created")));
	}

	private static JSONObject event(ApiServer s, String eid) throws ApiServer.Refused {
		JSONObject e = eid.equals("") ? null : s.find("events", "eid", eid);
		if (e == null) {
			throw new ApiServer.Refused("400", "活动不存在或已删除");
		}
		return e;
	}

	private static JSONObject findPhoto(ApiServer s, String pid) throws ApiServer.Refused {
		JSONObject p = pid.equals("") ? null : s.find("eventphotos", "pid", pid);
		if (p == null) {
			throw new ApiServer.Refused("400", "照片不存在或已删除");
		}
		return p;
	}

	/** The user's order of the orderid; refuses otherwise. */
	private static JSONObject myOrder(ApiServer s, JSONObject me, String orderid) throws ApiServer.Refused {
		JSONObject o = orderid.equals("") ? null : s.find("eventorders", "orderid", orderid);
		if (o == null || !o.optString("uid").equals(me.optString("uid"))) {
			throw new ApiServer.Refused("400", "订单不存在");
		}
		return o;
	}

	/** The user's order of the orderid while it waits to be paid; refuses otherwise. */
	private static JSONObject unpaidOrder(ApiServer s, JSONObject me, String orderid) throws ApiServer.Refused {
		JSONObject o = myOrder(s, me, orderid);
		if (o.optString("status").equals("2")) {
			throw new ApiServer.Refused("400", "订单已取消");
		}
		if (o.optString("paystatus").equals("1")) {
			throw new ApiServer.Refused("400", "订单已支付");
		}
		if (!o.optString("paystatus").equals("2")) {
			throw new ApiServer.Refused("400", "免费活动无需支付");
		}
		return o;
	}

	/** The user's order (not cancelled) for the event; null when none. */
	private static JSONObject order(ApiServer s, String eid, String uid) {
		for (JSONObject o : rows(s, "eventorders", "eid", eid)) {
			if (o.optString("uid").equals(uid) && !o.optString("status").equals("2")) {
				return o;
			}
		}
		return null;
	}

	/** People signed up: those outside the users table plus the orders not cancelled. */
	private static int joinnum(ApiServer s, JSONObject e) {
		int n = e.optInt("joinbase");
		for (JSONObject o : rows(s, "eventorders", "eid", e.optString("eid"))) {
			n += o.optString("status").equals("2") ? 0 : 1;
		}
		return n;
	}

	private static boolean free(JSONObject e) {
		return money(price(e)).signum() == 0;
	}

	/** "0" for a free event, else the price with two decimals. */
	private static String price(JSONObject e) {
		BigDecimal price = money(e.optString("price"));
		return price.signum() == 0 ? "0" : text(price);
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

	/** The name of the getDictProvinceCity entry with the id; "" when none. */
	private static String dictCity(ApiServer s, String id) {
		JSONArray items = s.dicts().optJSONObject("getDictProvinceCity") == null ? null
				: s.dicts().optJSONObject("getDictProvinceCity").optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null && item.optString("id").equals(id)) {
				return item.optString("name");
			}
		}
		return "";
	}

	/** Turns the seed's relative times ("d+3 19:00", "sat 08:00") into epoch seconds. */
	private static void datesFromSeed(ApiServer s) {
		try {
			for (String table : new String[] {"events", "eventcollects", "eventorders", "eventphotos"}) {
				for (JSONObject row : rows(s, table, null, null)) {
					Iterator<String> keys = row.keys();
					List<String> names = new ArrayList<String>();
					while (keys.hasNext()) {
						names.add(keys.next());
					}
					for (String key : names) {
						Matcher m = WHEN.matcher(row.opt(key) instanceof String ? row.getString(key) : "");
						if (m.matches()) {
							LocalDate day = m.group(2) != null ? LocalDate.now().plusDays(Integer.parseInt(m.group(2)))
									: saturday(LocalDate.now()).plusDays(m.group(1).equals("sun") ? 1 : 0);
							row.put(key, epoch(day.atTime(LocalTime.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))))));
						}
					}
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The Saturday of the coming weekend (this weekend's when today is Saturday or Sunday). */
	private static LocalDate saturday(LocalDate today) {
		return today.getDayOfWeek() == DayOfWeek.SUNDAY ? today.minusDays(1)
				: today.plusDays(DayOfWeek.SATURDAY.getValue() - today.getDayOfWeek().getValue());
	}

	private static long epoch(LocalDateTime time) {
		return time.atZone(ZoneId.systemDefault()).toEpochSecond();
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

	private static JSONObject findBoth(ApiServer s, String table, String key, String value, String key2, String value2) {
		for (JSONObject row : rows(s, table, key, value)) {
			if (row.optString(key2).equals(value2)) {
				return row;
			}
		}
		return null;
	}

	/** Newest first by the numbers of key, then of then. */
	private static Comparator<JSONObject> newest(String key, String then) {
		return Comparator.<JSONObject>comparingLong(row -> -row.optLong(key)).thenComparingLong(row -> -row.optLong(then));
	}

	/** The user of the access_token, or null for a guest (no token); an unknown token is refused with 407. */
	private static JSONObject viewer(ApiServer s, Request r) throws ApiServer.Refused {
		return r.param("access_token").equals("") ? null : s.login(r);
	}

	private static int num(JSONObject user) {
		return Integer.parseInt(user.optString("uid"));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
