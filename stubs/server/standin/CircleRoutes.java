// Stand-in for the app's API server (not part of the app): the circles area (recommended circles, the
// circle search, my joined and created circles, a circle's home with its members and notices, joining
// and quitting, and the manager's applies, members, blacklist, settings and mail to the members) and
// the circle topics (recommended, a circle's, one topic with its comments, likes, posting with pictures,
// the topics I follow and unfollowing).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.Collator;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables: circles {cid, uid (owner), name, logo (image name), content, type (a getCircleType value),
 * joinway ("0" open, "1" needs the manager's approval), status (review: "0" waiting, "1" refused, "2"
 * passed), created}, circlemembers {mid, cid, uid, status ("0" member, "1" admin, "2" owner), created},
 * circleapplies {aid, cid, uid, reason, note, status ("0" waiting, "1" agreed, "2" refused), created},
 * circleblacks {bid, cid, uid, created}, circlenotices {nid, cid, content, created}, circlemails {id,
 * cid, uid, email, title, content, touids[], created}, circletopics {tid, cid, uid, title, content, type,
 * viewnum, images[] (image names; the thumbnail is served at name + "_m"), created}, topiccomments
 * {comid, tid, uid, content, created}, topiclauds {tid, uid}, topicfollows {tid, uid, created}. Read:
 * users (company and position as ArchivesRoutes keeps them), edus, follows {uid, fuid} (both ways =
 * friends). Member, topic, like and comment counts are counted from the tables. Seed times may be
 * written "d-2 09:30" (days from the server's start, local time).
 */
final class CircleRoutes {

	private static final Pattern WHEN = Pattern.compile("d([+-]\\d+) (\\d{1,2}):(\\d{2})");
	private static final String[] TIMED = {"circles", "circlemembers", "circleapplies", "circleblacks", "circlenotices",
			"circletopics", "topiccomments", "topicfollows"};
	private static final int PICS = 9;

	private CircleRoutes() {
	}

	static void register(final ApiServer s) {
		datesFromSeed(s);

		// ---- circles ----

		// The passed circles, the most members first.
		s.route("getRecommendCircle", r -> {
			String uid = s.login(r).getString("uid");
			List<JSONObject> list = rows(s, "circles", "status", "2");
			list.sort(Comparator.<JSONObject>comparingInt(c -> -members(s, c).size()).thenComparingLong(c -> c.optLong("cid")));
			return new JSONObject().put("data", ApiServer.page(circleRows(s, list, uid), r));
		});

		// keywords (name, introduction or type of the passed circles), filter=join (member, not owner,
		// newest first), filter=create (owner, any review state, newest first).
		s.route("getCircleList", r -> {
			String uid = s.login(r).getString("uid"), filter = r.param("filter");
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (filter.equals("join")) {
				List<JSONObject> joined = rows(s, "circlemembers", "uid", uid);
				joined.sort(newest("created", "mid"));
				for (JSONObject m : joined) {
					JSONObject c = s.find("circles", "cid", m.optString("cid"));
					if (c != null && !c.optString("uid").equals(uid) && !list.contains(c)) {
						list.add(c);
					}
				}
			} else if (filter.equals("create")) {
				list = rows(s, "circles", "uid", uid);
				list.sort(newest("created", "cid"));
			} else {
				String keywords = r.param("keywords").trim().toLowerCase(Locale.ROOT);
				for (JSONObject c : rows(s, "circles", "status", "2")) {
					String text = c.optString("name") + "\n" + c.optString("content") + "\n" + typeName(s, c.optString("type"));
					if (text.toLowerCase(Locale.ROOT).contains(keywords)) {
						list.add(c);
					}
				}
				list.sort(Comparator.<JSONObject>comparingInt(c -> -members(s, c).size()).thenComparingLong(c -> c.optLong("cid")));
			}
			return new JSONObject().put("data", ApiServer.page(circleRows(s, list, uid), r));
		});

		s.route("getCircleDetail", r -> {
			String uid = s.login(r).getString("uid");
			JSONObject c = circle(s, r.param("cid"));
			JSONObject owner = s.find("users", "uid", c.optString("uid"));
			JSONObject m = membership(s, c, uid);
			long dayAgo = now() - 24 * 3600;
			int fresh = 0;
			for (JSONObject t : rows(s, "circletopics", "cid", c.optString("cid"))) {
				fresh += t.optLong("created") >= dayAgo ? 1 : 0;
			}
			List<JSONObject> notices = rows(s, "circlenotices", "cid", c.optString("cid"));
			notices.sort(newest("created", "nid"));
			JSONArray notice = new JSONArray();
			for (JSONObject n : notices) {
				notice.put(new JSONObject().put("nid", n.optString("nid")).put("content", n.optString("content")));
			}
			JSONObject data = new JSONObject().put("cid", c.optString("cid")).put("uid", c.optString("uid"))
					.put("name", c.optString("name")).put("logo", image(s, c.optString("logo"))).put("content", c.optString("content"))
					.put("owner", owner == null ? "" : owner.optString("username"))
					.put("topicnum", String.valueOf(topics(s, c).size())).put("membnum", String.valueOf(members(s, c).size()))
					.put("newtopicnum", String.valueOf(fresh)).put("ismember", m != null ? 1 : 0)
					.put("ismanager", m != null && !m.optString("status").equals("0") ? 1 : 0).put("notice", notice);
			return new JSONObject().put("data", data);
		});

		// The members (not applicants, not blacklisted): owner, admins, then members by joining time.
		s.route("getCircleMember", r -> {
			String uid = s.login(r).getString("uid");
			JSONObject c = circle(s, r.param("cid"));
			List<JSONObject> list = members(s, c);
			list.sort(Comparator.<JSONObject>comparingInt(m -> -m.optInt("status")).thenComparingLong(m -> m.optLong("created"))
					.thenComparingLong(m -> m.optLong("mid")));
			JSONArray data = new JSONArray();
			for (JSONObject m : list) {
				JSONObject u = s.find("users", "uid", m.optString("uid"));
				String[] where = profile(s, u);
				data.put(new JSONObject().put("uid", m.optString("uid")).put("username", u == null ? "" : u.optString("username"))
						.put("avatar", avatar(s, u)).put("compscho", where[0]).put("posspec", where[1])
						.put("status", m.optString("status")).put("sex", sex(u)).put("isfriend", friends(s, uid, m.optString("uid")) ? 1 : 0));
			}
			return new JSONObject().put("data", ApiServer.page(data, r));
		});

		s.route("joinCircle", r -> {
			JSONObject me = s.login(r);
			String uid = me.getString("uid");
			JSONObject c = circle(s, r.param("cid"));
			if (membership(s, c, uid) != null) {
				throw no("你已经是该圈子的成员了");
			}
			if (findBoth(s, "circleblacks", "cid", c.optString("cid"), "uid", uid) != null) {
				throw no("你已被该圈子禁止加入");
			}
			if (!c.optString("status").equals("2")) {
				throw no("该圈子尚未通过审核，暂不能加入");
			}
			if (c.optString("joinway").equals("1")) {
				for (JSONObject a : rows(s, "circleapplies", "cid", c.optString("cid"))) {
					if (a.optString("uid").equals(uid) && a.optString("status").equals("0")) {
						throw no("你已提交过申请，请等待审核");
					}
				}
				s.table("circleapplies").put(new JSONObject().put("aid", Integer.parseInt(s.nextId("circleapplies", "aid")))
						.put("cid", c.getInt("cid")).put("uid", num(me)).put("reason", r.param("reason").trim())
						.put("note", "").put("status", "0").put("created", now()));
				return new JSONObject().put("message", "申请已提交，等待审核");
			}
			addMember(s, c, uid, "0");
			return new JSONObject().put("message", "加入成功");
		});

		s.route("quitCircle", r -> {
			String uid = s.login(r).getString("uid");
			JSONObject c = circle(s, r.param("cid"));
			JSONObject m = membership(s, c, uid);
			if (c.optString("uid").equals(uid) || m != null && m.optString("status").equals("2")) {
				throw no("圈主不能退出自己的圈子");
			}
			if (m == null) {
				throw no("你还不是该圈子的成员");
			}
			s.remove("circlemembers", m);
			return new JSONObject().put("message", "已退出圈子");
		});

		// ---- the manager's panel (owner or admin) ----

		s.route("getCircleManageApply", r -> {
			JSONObject c = managed(s, r);
			List<JSONObject> list = rows(s, "circleapplies", "cid", c.optString("cid"));
			list.removeIf(a -> !a.optString("status").equals("0"));
			list.sort(newest("created", "aid"));
			JSONArray data = new JSONArray();
			for (JSONObject a : list) {
				JSONObject u = s.find("users", "uid", a.optString("uid"));
				String[] where = profile(s, u);
				data.put(new JSONObject().put("cid", a.optString("cid")).put("uid", a.optString("uid")).put("compscho", where[0])
						.put("reason", a.optString("reason")).put("aid", a.optString("aid")).put("status", a.optString("status"))
						.put("avatar", avatar(s, u)).put("posspec", where[1]).put("note", a.optString("note"))
						.put("created", a.optString("created")).put("username", u == null ? "" : u.optString("username")));
			}
			return new JSONObject().put("data", data);
		});

		s.route("setCircleManageApply", r -> {
			JSONObject c = managed(s, r);
			String op = r.param("op");
			JSONObject apply = null;
			for (JSONObject a : rows(s, "circleapplies", "cid", c.optString("cid"))) {
				boolean named = r.param("aid").equals("") ? a.optString("uid").equals(r.param("uided")) : a.optString("aid").equals(r.param("aid"));
				if (named && a.optString("status").equals("0")) {
					apply = a;
				}
			}
			if (apply == null) {
				throw no("该申请不存在或已处理");
			}
			if (op.equals("agree")) {
				if (membership(s, c, apply.optString("uid")) == null) {
					addMember(s, c, apply.optString("uid"), "0");
				}
				apply.put("status", "1");
				return new JSONObject().put("message", "已同意加入");
			}
			if (op.equals("refuse")) {
				apply.put("status", "2");
				return new JSONObject().put("message", "已拒绝该申请");
			}
			throw no("未知的操作");
		});

		// The members A–Z by the pinyin of their names.
		s.route("getCircleManageMember", r -> {
			JSONObject c = managed(s, r);
			final Collator pinyin = Collator.getInstance(Locale.CHINA);
			List<JSONObject> list = members(s, c);
			list.sort((a, b) -> pinyin.compare(name(s, a), name(s, b)));
			JSONArray data = new JSONArray();
			for (JSONObject m : list) {
				JSONObject u = s.find("users", "uid", m.optString("uid"));
				String[] where = profile(s, u);
				data.put(new JSONObject().put("cid", m.optString("cid")).put("uid", m.optString("uid")).put("compscho", where[0])
						.put("avatar", avatar(s, u)).put("posspec", where[1]).put("created", m.optString("created"))
						.put("username", name(s, m)).put("sex", sex(u)).put("mid", m.optString("mid")).put("redhot", "0")
						.put("status", m.optString("status")));
			}
			return new JSONObject().put("data", data);
		});

		// op=admin / common (the owner only), op=quit with black=0|1 (an admin may remove members only).
		s.route("setCircleManageMember", r -> {
			JSONObject c = managed(s, r);
			String op = r.param("op"), uid = s.login(r).getString("uid");
			boolean owner = c.optString("uid").equals(uid);
			JSONObject m = membership(s, c, r.param("uided"));
			if (m == null) {
				throw no("该用户不是圈子成员");
			}
			if (m.optString("status").equals("2")) {
				throw no("不能对圈主进行此操作");
			}
			if (op.equals("admin") || op.equals("common")) {
				if (!owner) {
					throw no("只有圈主可以设置管理员");
				}
				m.put("status", op.equals("admin") ? "1" : "0");
				return new JSONObject().put("message", op.equals("admin") ? "已设为管理员" : "已设为普通成员");
			}
			if (op.equals("quit")) {
				if (!owner && m.optString("status").equals("1")) {
					throw no("管理员不能移除其他管理员");
				}
				s.remove("circlemembers", m);
				if (r.param("black").equals("1")) {
					if (findBoth(s, "circleblacks", "cid", c.optString("cid"), "uid", m.optString("uid")) == null) {
						s.table("circleblacks").put(new JSONObject().put("bid", Integer.parseInt(s.nextId("circleblacks", "bid")))
								.put("cid", c.getInt("cid")).put("uid", m.getInt("uid")).put("created", now()));
					}
					return new JSONObject().put("message", "已移出圈子并加入黑名单");
				}
				return new JSONObject().put("message", "已移出圈子");
			}
			throw no("未知的操作");
		});

		s.route("getCircleManageBlack", r -> {
			JSONObject c = managed(s, r);
			List<JSONObject> list = rows(s, "circleblacks", "cid", c.optString("cid"));
			list.sort(newest("created", "bid"));
			JSONArray data = new JSONArray();
			for (JSONObject b : list) {
				JSONObject u = s.find("users", "uid", b.optString("uid"));
				String[] where = profile(s, u);
				data.put(new JSONObject().put("cid", b.optString("cid")).put("uid", b.optString("uid")).put("compscho", where[0])
						.put("avatar", avatar(s, u)).put("posspec", where[1]).put("created", b.optString("created"))
						.put("username", u == null ? "" : u.optString("username")).put("sex", Integer.parseInt(sex(u)))
						.put("bid", b.optString("bid")));
			}
			return new JSONObject().put("data", data);
		});

		// Lifts a blacklisting (bid, else the user uided).
		s.route("setCircleManageBlack", r -> {
			JSONObject c = managed(s, r);
			JSONObject black = null;
			for (JSONObject b : rows(s, "circleblacks", "cid", c.optString("cid"))) {
				if (r.param("bid").equals("") ? b.optString("uid").equals(r.param("uided")) : b.optString("bid").equals(r.param("bid"))) {
					black = b;
				}
			}
			if (black == null) {
				throw no("该用户不在黑名单中");
			}
			s.remove("circleblacks", black);
			return new JSONObject().put("message", "已解除黑名单");
		});

		s.route("setCircleSetting", r -> {
			JSONObject c = managed(s, r);
			String name = r.param("name").trim();
			if (name.equals("")) {
				throw no("圈子名称不能为空");
			}
			for (JSONObject other : rows(s, "circles", "name", name)) {
				if (other != c) {
					throw no("圈子名称已存在");
				}
			}
			c.put("name", name).put("content", r.param("content").trim());
			Request.Upload logo = r.files.get("logo");
			if (logo != null && logo.bytes.length > 0) {
				String image = "circlelogo" + c.optString("cid") + "-" + System.currentTimeMillis();
				s.putImage(image, logo.bytes);
				c.put("logo", image);
			}
			return new JSONObject().put("message", "保存成功");
		});

		s.route("sendCircleMail", r -> {
			JSONObject c = managed(s, r);
			String email = r.param("email").trim(), uid = s.login(r).getString("uid");
			if (email.equals("")) {
				throw no("请先至个人中心绑定邮箱");
			}
			if (r.param("title").trim().equals("")) {
				throw no("请输入邮件标题");
			}
			if (r.param("content").trim().equals("")) {
				throw no("请输入邮件内容");
			}
			JSONArray to = new JSONArray();
			for (JSONObject m : members(s, c)) {
				if (!m.optString("uid").equals(uid)) {
					to.put(m.getInt("uid"));
				}
			}
			if (to.length() == 0) {
				throw no("圈子里还没有其他成员");
			}
			s.table("circlemails").put(new JSONObject().put("id", Integer.parseInt(s.nextId("circlemails", "id"))).put("cid", c.getInt("cid"))
					.put("uid", Integer.parseInt(uid)).put("email", email).put("title", r.param("title")).put("content", r.param("content"))
					.put("touids", to).put("created", now()));
			return new JSONObject().put("message", "邮件已发送给" + to.length() + "位成员");
		});

		// ---- topics ----

		// tid= one topic (counts a view); cid= a circle's topics; filter=follow the topics I follow
		// (newest follow first); otherwise (recommend=1) the topics of the passed circles. Newest first.
		s.route("getCircleTopic", r -> {
			String uid = s.login(r).getString("uid");
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (!r.param("tid").equals("")) {
				JSONObject t = topic(s, r.param("tid"));
				t.put("viewnum", t.optInt("viewnum") + 1);
				list.add(t);
			} else if (!r.param("cid").equals("")) {
				list = topics(s, circle(s, r.param("cid")));
				list.sort(newest("created", "tid"));
			} else if (r.param("filter").equals("follow")) {
				List<JSONObject> follows = rows(s, "topicfollows", "uid", uid);
				follows.sort(newest("created", "tid"));
				for (JSONObject f : follows) {
					JSONObject t = s.find("circletopics", "tid", f.optString("tid"));
					if (t != null && !list.contains(t)) {
						list.add(t);
					}
				}
			} else {
				for (JSONObject t : rows(s, "circletopics", null, null)) {
					JSONObject c = s.find("circles", "cid", t.optString("cid"));
					if (c != null && c.optString("status").equals("2")) {
						list.add(t);
					}
				}
				list.sort(newest("created", "tid"));
			}
			JSONArray data = new JSONArray();
			for (JSONObject t : list) {
				data.put(topicRow(s, t, uid));
			}
			return new JSONObject().put("data", ApiServer.page(data, r));
		});

		// Oldest first, as a conversation reads.
		s.route("getTopicComment", r -> {
			s.login(r);
			List<JSONObject> list = rows(s, "topiccomments", "tid", topic(s, r.param("tid")).optString("tid"));
			list.sort(Comparator.<JSONObject>comparingLong(m -> m.optLong("created")).thenComparingLong(m -> m.optLong("comid")));
			JSONArray data = new JSONArray();
			for (JSONObject m : list) {
				JSONObject u = s.find("users", "uid", m.optString("uid"));
				String[] where = profile(s, u);
				data.put(new JSONObject().put("comid", m.optString("comid")).put("tid", m.optString("tid")).put("uid", m.optString("uid"))
						.put("username", u == null ? "" : u.optString("username")).put("avatar", avatar(s, u)).put("compscho", where[0])
						.put("posspec", where[1]).put("content", m.optString("content")).put("created", m.optString("created")));
			}
			return new JSONObject().put("data", ApiServer.page(data, r));
		});

		s.route("laudTopic", r -> {
			JSONObject me = s.login(r);
			JSONObject t = topic(s, r.param("tid"));
			JSONObject laud = findBoth(s, "topiclauds", "tid", t.optString("tid"), "uid", me.getString("uid"));
			if (r.param("type").equals("add")) {
				if (laud != null) {
					throw no("你已经赞过了");
				}
				s.table("topiclauds").put(new JSONObject().put("tid", t.getInt("tid")).put("uid", num(me)));
				// the owner hears of another user's like, once per topic and user
				if (!t.optString("uid").equals(me.getString("uid"))) {
					NotifyRoutes.derive(s, t.optString("uid"), "topiclauds:" + t.optString("tid") + ":" + me.getString("uid"), me.getString("uid"), 0,
							new JSONObject().put("type", "topiclaud").put("topicid", t.getInt("tid")).put("topic", t.optString("title")));
				}
				return new JSONObject().put("message", "点赞成功");
			}
			if (r.param("type").equals("del")) {
				if (laud == null) {
					throw no("你还没有赞过该话题");
				}
				s.remove("topiclauds", laud);
				return new JSONObject().put("message", "已取消点赞");
			}
			throw no("未知的操作");
		});

		// Members only; up to nine pictures pic0 ... pic8.
		s.route("addCircleTopic", r -> {
			JSONObject me = s.login(r);
			JSONObject c = circle(s, r.param("cid"));
			if (membership(s, c, me.getString("uid")) == null) {
				throw no("加入圈子后才能发帖");
			}
			String title = r.param("title").trim(), content = r.param("content").trim();
			if (title.equals("")) {
				throw no("请输入话题标题");
			}
			if (content.equals("")) {
				throw no("请输入话题内容");
			}
			int tid = Integer.parseInt(s.nextId("circletopics", "tid"));
			JSONArray images = new JSONArray();
			for (int i = 0; i < PICS; i++) {
				Request.Upload pic = r.files.get("pic" + i);
				if (pic != null && pic.bytes.length > 0) {
					String image = "topic" + tid + "-" + i + "-" + System.currentTimeMillis();
					s.putImage(image, pic.bytes);
					s.putImage(image + "_m", pic.bytes);
					images.put(image);
				}
			}
			s.table("circletopics").put(new JSONObject().put("tid", tid).put("cid", c.getInt("cid")).put("uid", num(me))
					.put("title", title).put("content", content).put("type", "1").put("viewnum", 0).put("images", images)
					.put("created", now()));
			return new JSONObject().put("message", "发布成功").put("tid", String.valueOf(tid));
		});

		s.route("delTopicFollow", r -> {
			JSONObject me = s.login(r);
			JSONObject t = topic(s, r.param("tid"));
			JSONObject follow = findBoth(s, "topicfollows", "tid", t.optString("tid"), "uid", me.getString("uid"));
			if (follow == null) {
				throw no("你没有关注该话题");
			}
			s.remove("topicfollows", follow);
			return new JSONObject().put("message", "已取消关注");
		});
	}

	// ---- circles ----

	private static JSONObject circle(ApiServer s, String cid) throws ApiServer.Refused {
		JSONObject c = cid.trim().equals("") ? null : s.find("circles", "cid", cid.trim());
		if (c == null) {
			throw no("圈子不存在");
		}
		return c;
	}

	/** The circle cid when the requesting user is its owner or an admin; refuses otherwise. */
	private static JSONObject managed(ApiServer s, Request r) throws Exception {
		String uid = s.login(r).getString("uid");
		JSONObject c = circle(s, r.param("cid"));
		JSONObject m = membership(s, c, uid);
		if (!c.optString("uid").equals(uid) && (m == null || m.optString("status").equals("0"))) {
			throw no("只有圈主和管理员可以管理圈子");
		}
		return c;
	}

	private static JSONObject membership(ApiServer s, JSONObject c, String uid) {
		return findBoth(s, "circlemembers", "cid", c.optString("cid"), "uid", uid);
	}

	private static List<JSONObject> members(ApiServer s, JSONObject c) {
		return rows(s, "circlemembers", "cid", c.optString("cid"));
	}

	private static List<JSONObject> topics(ApiServer s, JSONObject c) {
		return rows(s, "circletopics", "cid", c.optString("cid"));
	}

	private static void addMember(ApiServer s, JSONObject c, String uid, String status) throws JSONException {
		s.table("circlemembers").put(new JSONObject().put("mid", Integer.parseInt(s.nextId("circlemembers", "mid")))
				.put("cid", c.getInt("cid")).put("uid", Integer.parseInt(uid)).put("status", status).put("created", now()));
	}

	/** cid, name, logo, topicnum, membnum, isjoin (int) and the review status of each circle. */
	private static JSONArray circleRows(ApiServer s, List<JSONObject> list, String uid) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject c : list) {
			data.put(new JSONObject().put("cid", c.optString("cid")).put("name", c.optString("name")).put("logo", image(s, c.optString("logo")))
					.put("topicnum", String.valueOf(topics(s, c).size())).put("membnum", String.valueOf(members(s, c).size()))
					.put("isjoin", membership(s, c, uid) != null ? 1 : 0).put("status", c.optString("status")));
		}
		return data;
	}

	private static String typeName(ApiServer s, String value) {
		JSONObject d = s.dicts().optJSONObject("getCircleType");
		JSONArray items = d == null ? null : d.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null && item.optString("value").equals(value)) {
				return item.optString("name");
			}
		}
		return "";
	}

	// ---- topics ----

	private static JSONObject topic(ApiServer s, String tid) throws ApiServer.Refused {
		JSONObject t = tid.trim().equals("") ? null : s.find("circletopics", "tid", tid.trim());
		if (t == null) {
			throw no("话题不存在或已删除");
		}
		return t;
	}

	private static JSONObject topicRow(ApiServer s, JSONObject t, String uid) throws JSONException {
		String tid = t.optString("tid"), content = t.optString("content");
		JSONObject u = s.find("users", "uid", t.optString("uid")), c = s.find("circles", "cid", t.optString("cid"));
		String[] where = profile(s, u);
		JSONArray imgurl = new JSONArray(), images = t.optJSONArray("images");
		for (int i = 0; images != null && i < images.length(); i++) {
			imgurl.put(new JSONObject().put("m", s.imageUrl(images.getString(i) + "_m")).put("o", s.imageUrl(images.getString(i))));
		}
		return new JSONObject().put("tid", tid).put("uid", t.optString("uid")).put("title", t.optString("title"))
				.put("type", t.optString("type", "1")).put("cid", t.optString("cid"))
				.put("summary", content.length() > 60 ? content.substring(0, 60) + "…" : content)
				.put("content", content).put("viewnum", String.valueOf(t.optInt("viewnum")))
				.put("laudnum", String.valueOf(rows(s, "topiclauds", "tid", tid).size()))
				.put("replynum", String.valueOf(rows(s, "topiccomments", "tid", tid).size())).put("created", t.optString("created"))
				.put("name", c == null ? "" : c.optString("name")).put("avatar", avatar(s, u))
				.put("username", u == null ? "" : u.optString("username")).put("compscho", where[0]).put("posspec", where[1])
				.put("islaud", findBoth(s, "topiclauds", "tid", tid, "uid", uid) != null ? 1 : 0).put("imgurl", imgurl);
	}

	// ---- people ----

	/** Company and position of the current work, else school and specialty of the latest education. */
	private static String[] profile(ApiServer s, JSONObject u) {
		if (u == null) {
			return new String[] {"", ""};
		}
		if (!u.optString("company").equals("")) {
			return new String[] {u.optString("company"), u.optString("position")};
		}
		JSONObject latest = null;
		for (JSONObject e : rows(s, "edus", "uid", u.optString("uid"))) {
			if (latest == null || e.optLong("schyear") > latest.optLong("schyear")) {
				latest = e;
			}
		}
		return latest == null ? new String[] {"", ""} : new String[] {latest.optString("school"), latest.optString("specialty")};
	}

	/** "1" male, "2" female, "0" not shown. */
	private static String sex(JSONObject u) {
		String gender = u == null ? "" : u.optString("gender");
		return gender.equals("1") || gender.equals("2") ? gender : "0";
	}

	private static String name(ApiServer s, JSONObject member) {
		JSONObject u = s.find("users", "uid", member.optString("uid"));
		return u == null ? "" : u.optString("username");
	}

	private static boolean friends(ApiServer s, String a, String b) {
		return findBoth(s, "follows", "uid", a, "fuid", b) != null && findBoth(s, "follows", "uid", b, "fuid", a) != null;
	}

	private static String avatar(ApiServer s, JSONObject user) {
		return user == null ? "" : image(s, user.optString("avatar"));
	}

	private static String image(ApiServer s, String name) {
		return name.equals("") ? "" : s.imageUrl(name);
	}

	// ---- small helpers ----

	private static ApiServer.Refused no(String message) {
		return new ApiServer.Refused("400", message);
	}

	/** Turns the "d-2 09:30" times of the seed into epoch seconds. */
	private static void datesFromSeed(ApiServer s) {
		try {
			for (String table : TIMED) {
				for (JSONObject row : rows(s, table, null, null)) {
					Matcher m = WHEN.matcher(row.opt("created") instanceof String ? row.getString("created") : "");
					if (m.matches()) {
						row.put("created", LocalDate.now().plusDays(Integer.parseInt(m.group(1)))
								.atTime(LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))))
								.atZone(ZoneId.systemDefault()).toEpochSecond());
					}
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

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

	private static Comparator<JSONObject> newest(String key, String then) {
		return Comparator.<JSONObject>comparingLong(row -> -row.optLong(key)).thenComparingLong(row -> -row.optLong(then));
	}

	private static int num(JSONObject user) {
		return Integer.parseInt(user.optString("uid"));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
