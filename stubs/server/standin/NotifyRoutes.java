// Stand-in for the app's API server (not part of the app): the messages area (the overview per category,
// the mixed and per-category notice lists, reading, deleting and clearing notices, interview invitations
// and "not suitable" notices, tags given by others, contact requests, private-letter conversations) and
// the settings area (feedback thread, e-mail, phone, privacy, invite code, push switches).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables: notices {notifyid, uid (to whom), type, fromuid, view ("0" unread, "1" read), created, ref
 * (the source row "table:id" of the derived ones) and per type: seemsg {jid, seetime, seeaddress,
 * contact, tel, mobile, accept ("0" waiting, "1" given up, "2" accepted)}, acceptno {jid, content},
 * topiccomment / topicreply / topiclaud {topicid (a circle topic tid), topic}, addskill {tid, tagname,
 * res}, friendrequest {pmid}, invitecom {inviteid}, sys {title, content, pic (image), url ("" or a path
 * on this server)}}; noticedrefs {ref} (sources that already got their notice, so a deleted notice does
 * not come back); feedbacks {id, owner (whose thread), uid (writer, 0 = the service), descp, created,
 * isread}; usersettings {uid, mobile, email (privacy "0" only me, "1" friends, "2" everyone), notices
 * {setid: "1" off / "2" on}}. Read from the other areas: jobs, jobapplies {uid, jid, created} (the
 * application a job notice is about), personaltags (a pending tag given by another user becomes an
 * addskill notice; accepting it makes it one of the owner's tags), friendrequests (a waiting request to
 * the user becomes a friendrequest notice; approving it makes both follows), expcommentinvites (an
 * invitation to comment becomes an invitecom notice), privateletters (the conversations), follows,
 * phonecodes, users. Seed times may be written "d-2 09:30" (days from the server's start, local time).
 */
final class NotifyRoutes {

	private static final Pattern WHEN = Pattern.compile("d([+-]\\d+) (\\d{1,2}):(\\d{2})");
	/** The notice types of each category notifyListType and notifyType know. */
	private static final Map<String, List<String>> CATEGORIES = new LinkedHashMap<String, List<String>>();
	/** The push switches SetNotificationActivity sends: interview, help reply, not suitable, contacts, system. */
	private static final List<String> SETIDS = Arrays.asList("18", "25", "30", "16", "28");

	static {
		CATEGORIES.put("seemsg", Arrays.asList("seemsg"));
		CATEGORIES.put("acceptno", Arrays.asList("acceptno"));
		CATEGORIES.put("comment", Arrays.asList("topiccomment", "topicreply", "topiclaud"));
		CATEGORIES.put("sysmsg", Arrays.asList("addskill", "sys", "invitecom"));
		CATEGORIES.put("contacts", Arrays.asList("friendrequest"));
	}

	private NotifyRoutes() {
	}

	static void register(final ApiServer s) {
		datesFromSeed(s);

		// ---- the overview and the lists ----

		// Every part is sent (unread "0" and "" fields when empty): MessageFragment resets its badge count only in
		// the seemsg part and adds the others.
		s.route("notifyType", r -> {
			JSONObject me = me(s, r);
			String uid = me.getString("uid");
			JSONObject data = new JSONObject();
			for (String category : CATEGORIES.keySet()) {
				List<JSONObject> list = notices(s, uid, CATEGORIES.get(category));
				JSONObject n = list.isEmpty() ? new JSONObject() : list.get(0), from = user(s, n.optString("fromuid"));
				String type = n.optString("type", category.equals("seemsg") ? "seemsg" : "");
				data.put(category, new JSONObject().put("type", type.equals("sys") ? "sysmsg" : type)
						.put("unread", String.valueOf(unread(list))).put("created", n.optString("created"))
						.put("username", sender(s, n, from)).put("avatar", avatar(s, n, from))
						.put("jobposition", job(s, n).optString("position")).put("topic", topic(s, n))
						.put("content", n.optString("content")));
			}
			JSONObject letter = null;
			int letters = 0;
			for (JSONObject l : rows(s, "privateletters", "touid", uid)) {
				letter = letter == null || newest("created", "id").compare(l, letter) < 0 ? l : letter;
				letters += l.optInt("isread") == 0 ? 1 : 0;
			}
			JSONObject writer = letter == null ? null : user(s, letter.optString("uid"));
			letter = letter == null ? new JSONObject() : letter;
			data.put("privatemsg", new JSONObject().put("username", writer == null ? "" : writer.optString("username"))
					.put("created", letter.optString("created")).put("unread", String.valueOf(letters)).put("content", letter.optString("content")));
			JSONObject reply = null;
			int replies = 0;
			for (JSONObject f : rows(s, "feedbacks", "owner", uid)) {
				if (f.optString("uid").equals("0")) {
					reply = reply == null || newest("created", "id").compare(f, reply) < 0 ? f : reply;
					replies += f.optInt("isread") == 0 ? 1 : 0;
				}
			}
			reply = reply == null ? new JSONObject() : reply;
			data.put("sysadvice", new JSONObject().put("created", reply.optString("created")).put("unread", String.valueOf(replies))
					.put("content", reply.optString("descp")));
			return new JSONObject().put("data", data);
		});

		// NotifiActivity sends type "" (everything); a category name or a notice type narrows the list.
		s.route("notifyList", r -> {
			JSONObject me = me(s, r);
			String type = r.param("type").trim();
			List<String> types = type.equals("") ? null : CATEGORIES.containsKey(type) ? CATEGORIES.get(type) : Arrays.asList(type);
			JSONArray data = new JSONArray();
			for (JSONObject n : notices(s, me.getString("uid"), types)) {
				data.put(item(s, n));
			}
			return new JSONObject().put("data", ApiServer.page(data, r));
		});

		// Listing marks the listed comment, system and contact notices read; interview and "not suitable"
		// notices are read when their detail is opened (the interview rows show "已查看"/"未查看").
		s.route("notifyListType", r -> {
			JSONObject me = me(s, r);
			String type = r.param("type"), uid = me.getString("uid");
			JSONArray data = new JSONArray();
			if (type.equals("privatemsg")) {
				for (JSONObject c : conversations(s, uid)) {
					data.put(c);
				}
				return new JSONObject().put("data", ApiServer.page(data, r));
			}
			if (!CATEGORIES.containsKey(type)) {
				throw new ApiServer.Refused("400", "未知的通知类型: " + type);
			}
			List<JSONObject> list = notices(s, uid, CATEGORIES.get(type));
			if (type.equals("contacts")) {
				list.removeIf(n -> request(s, n) != null && request(s, n).optInt("state") == 2);
			}
			for (JSONObject n : list) {
				data.put(item(s, n));
			}
			JSONArray page = ApiServer.page(data, r);
			if (!type.equals("seemsg") && !type.equals("acceptno")) {
				for (int i = 0; i < page.length(); i++) {
					s.find("notices", "notifyid", page.getJSONObject(i).getString("notifyid")).put("view", "1");
				}
			}
			return new JSONObject().put("data", page);
		});

		// type "1" deletes the notice, "2" marks it read.
		s.route("notifyOperate", r -> {
			JSONObject n = notice(s, me(s, r), r.param("notifyid"), null);
			if (r.param("type").equals("1")) {
				s.remove("notices", n);
				return new JSONObject().put("message", "删除成功");
			}
			if (r.param("type").equals("2")) {
				n.put("view", "1");
				return new JSONObject().put("message", "已标记为已读");
			}
			throw new ApiServer.Refused("400", "未知的操作类型");
		});

		// type "1" clears all notices, "2" marks notices, private letters and feedback replies read.
		s.route("notifyOperateMore", r -> {
			String uid = me(s, r).getString("uid");
			List<JSONObject> mine = rows(s, "notices", "uid", uid);
			if (r.param("type").equals("1")) {
				for (JSONObject n : mine) {
					s.remove("notices", n);
				}
				return new JSONObject().put("message", "已清空所有通知");
			}
			if (!r.param("type").equals("2")) {
				throw new ApiServer.Refused("400", "未知的操作类型");
			}
			for (JSONObject n : mine) {
				n.put("view", "1");
			}
			for (JSONObject l : rows(s, "privateletters", "touid", uid)) {
				l.put("isread", 1);
			}
			for (JSONObject f : rows(s, "feedbacks", "owner", uid)) {
				f.put("isread", 1);
			}
			return new JSONObject().put("message", "已全部标记为已读");
		});

		// ---- job notices ----

		s.route("notifyAcceptNoDetail", r -> {
			JSONObject me = me(s, r), n = notice(s, me, r.param("notifyid"), "acceptno"), job = job(s, n);
			n.put("view", "1");
			return new JSONObject().put("data", new JSONObject().put("jobid", n.optString("jid")).put("jobposition", job.optString("position"))
					.put("applyed", applyed(s, n)).put("content", n.optString("content")));
		});

		s.route("notifySeeDetail", r -> {
			JSONObject me = me(s, r), n = notice(s, me, r.param("notifyid"), "seemsg"), job = job(s, n);
			n.put("view", "1");
			return new JSONObject().put("data", new JSONObject().put("accept", n.optString("accept", "0")).put("address", n.optString("seeaddress"))
					.put("applyed", applyed(s, n)).put("company", job.optString("company")).put("contact", n.optString("contact"))
					.put("cuid", job.optString("cid")).put("jobid", n.optString("jid")).put("jobposition", job.optString("position"))
					.put("phone", n.optString("tel").equals("") ? n.optString("mobile") : n.optString("tel")).put("seetime", n.optString("seetime")));
		});

		// res "1" accepts the invitation (accept becomes "2"), res "0" gives it up (accept "1").
		s.route("notifySeeOperate", r -> {
			JSONObject n = notice(s, me(s, r), r.param("notifyid"), "seemsg");
			String res = r.param("res");
			if (!res.equals("0") && !res.equals("1")) {
				throw new ApiServer.Refused("400", "请选择接受或放弃面试");
			}
			if (!n.optString("accept", "0").equals("0")) {
				throw new ApiServer.Refused("400", n.optString("accept").equals("2") ? "您已接受该面试邀请" : "您已放弃该面试邀请");
			}
			n.put("accept", res.equals("1") ? "2" : "1").put("view", "1");
			return new JSONObject().put("message", res.equals("1") ? "已接受面试邀请" : "已放弃面试").put("res", res);
		});

		// ---- tags given by others ----

		s.route("notifyTagDetail", r -> {
			JSONObject n = notice(s, me(s, r), r.param("notifyid"), "addskill"), from = user(s, n.optString("fromuid"));
			n.put("view", "1");
			return new JSONObject().put("data", new JSONObject().put("tagname", n.optString("tagname")).put("uid", n.optString("fromuid"))
					.put("username", from == null ? "" : from.optString("username")).put("avatar", avatar(s, n, from))
					.put("res", n.optString("res")));
		});

		// res "1" makes the pending tag one of mine, res "0" refuses (removes) it.
		s.route("notifyOperateTag", r -> {
			JSONObject me = me(s, r), n = notice(s, me, r.param("notifyid"), "addskill");
			String res = r.param("res");
			if (!res.equals("0") && !res.equals("1")) {
				throw new ApiServer.Refused("400", "请选择添加或拒绝");
			}
			JSONObject tag = s.find("personaltags", "tid", n.optString("tid"));
			if (!n.optString("res").equals("") || tag == null || tag.optInt("state") != 0) {
				throw new ApiServer.Refused("400", "该标签已处理过了");
			}
			boolean have = false;
			for (JSONObject t : rows(s, "personaltags", "uid", me.getString("uid"))) {
				have |= t.optInt("state") == 1 && t.optString("name").equals(tag.optString("name"));
			}
			if (res.equals("1") && !have) {
				tag.put("state", 1);
			} else {
				s.remove("personaltags", tag);
			}
			n.put("res", res).put("view", "1");
			return new JSONObject().put("message", res.equals("0") ? "已拒绝添加" : have ? "你已经有这个标签了" : "已添加到我的标签").put("res", res);
		});

		// ---- contact requests (pmid is the notice's notifyid, fid the requester) ----

		s.route("requestFriendPass", r -> {
			JSONObject me = me(s, r), n = notice(s, me, r.param("pmid"), "friendrequest"), q = pending(s, n, r);
			String uid = me.getString("uid"), fuid = q.optString("uid");
			q.put("state", 1);
			for (String[] pair : new String[][] {{uid, fuid}, {fuid, uid}}) {
				if (findBoth(s, "follows", "uid", pair[0], "fuid", pair[1]) == null) {
					s.table("follows").put(new JSONObject().put("uid", Integer.parseInt(pair[0])).put("fuid", Integer.parseInt(pair[1])));
				}
			}
			n.put("view", "1");
			return new JSONObject().put("message", "已通过好友请求");
		});

		s.route("requestFriendRefuse", r -> {
			JSONObject me = me(s, r), n = notice(s, me, r.param("pmid"), "friendrequest");
			pending(s, n, r).put("state", 2);
			n.put("view", "1");
			return new JSONObject().put("message", "已拒绝好友请求");
		});

		// ---- feedback ----

		// The thread oldest first (the chat shows the time gap to the row before); reading it marks the
		// service's replies read.
		s.route("getUserFeedBack", r -> {
			JSONObject me = s.login(r);
			List<JSONObject> thread = rows(s, "feedbacks", "owner", me.getString("uid"));
			thread.sort(newest("created", "id").reversed());
			JSONArray data = new JSONArray();
			for (JSONObject f : thread) {
				boolean service = f.optString("uid").equals("0");
				JSONObject writer = service ? null : user(s, f.optString("uid"));
				data.put(new JSONObject().put("uid", service ? "0" : f.optString("uid"))
						.put("username", service ? "意见反馈小助手" : writer == null ? "" : writer.optString("username"))
						.put("avatar", service ? s.imageUrl("feedbackservice") : avatar(s, null, writer))
						.put("descp", f.optString("descp")).put("created", f.optString("created")));
			}
			JSONArray page = ApiServer.page(data, r);
			for (JSONObject f : thread) {
				f.put("isread", 1);
			}
			return new JSONObject().put("data", page);
		});

		s.route("addUserFeedBack", r -> {
			JSONObject me = s.login(r);
			String descp = r.param("descp").trim();
			if (descp.equals("")) {
				throw new ApiServer.Refused("400", "反馈内容不能为空");
			}
			if (descp.length() > 500) {
				throw new ApiServer.Refused("400", "反馈内容不能超过500个字");
			}
			int id = Integer.parseInt(s.nextId("feedbacks", "id"));
			s.table("feedbacks").put(new JSONObject().put("id", id).put("owner", num(me)).put("uid", num(me)).put("descp", descp)
					.put("created", now()).put("isread", 1));
			return new JSONObject().put("message", "感谢您的反馈").put("id", String.valueOf(id));
		});

		// ---- account settings ----

		s.route("UserResetEmail", r -> {
			JSONObject me = s.login(r);
			String email = r.param("email").trim();
			if (email.equals("")) {
				throw new ApiServer.Refused("400", "请输入邮箱");
			}
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new ApiServer.Refused("400", "邮箱格式不正确");
			}
			JSONObject other = s.find("users", "email", email);
			if (other != null && other != me) {
				throw new ApiServer.Refused("400", "该邮箱已被其他账号使用");
			}
			me.put("email", email);
			return new JSONObject().put("message", "邮箱设置成功").put("email", email);
		});

		s.route("UserResetPhone", r -> {
			JSONObject me = s.login(r);
			String phone = r.param("phone").trim();
			if (!phone.matches("\\d{11}")) {
				throw new ApiServer.Refused("400", "请输入正确的手机号");
			}
			JSONObject code = s.find("phonecodes", "phone", phone);
			if (code == null || r.param("phonecode").equals("") || !code.optString("code").equals(r.param("phonecode"))) {
				throw new ApiServer.Refused("400", "验证码错误");
			}
			JSONObject other = s.find("users", "phone", phone);
			if ((other != null && other != me) || (s.find("users", "loginname", phone) != null && s.find("users", "loginname", phone) != me)) {
				throw new ApiServer.Refused("400", "该手机号已绑定其他账号");
			}
			if (me.optString("loginname").equals(me.optString("phone"))) {
				me.put("loginname", phone);
			}
			me.put("phone", phone);
			s.remove("phonecodes", code);
			return new JSONObject().put("message", "手机号绑定成功").put("phone", phone);
		});

		// op "mobile" / "email", value "2" everyone, "1" friends, "0" only me.
		s.route("usersetting", r -> {
			JSONObject me = s.login(r);
			String op = r.param("op"), value = r.param("value");
			if (!op.equals("mobile") && !op.equals("email")) {
				throw new ApiServer.Refused("400", "未知的设置项: " + op);
			}
			if (!Arrays.asList("0", "1", "2").contains(value)) {
				throw new ApiServer.Refused("400", "请选择可见范围");
			}
			settings(s, me).put(op, value);
			return new JSONObject().put("message", "设置成功").put("op", op).put("value", value);
		});

		s.route("userInviteUrl", r -> {
			JSONObject me = s.login(r);
			String code = "WD" + (100000 + Long.parseLong(me.getString("uid")));
			return new JSONObject().put("invitecode", code).put("url", s.baseUrl() + "/invite/" + code)
					.put("imagesurl", s.imageUrl("invite" + code));
		});

		// ---- push switches ----

		s.route("notifySetDetail", r -> {
			JSONObject notices = settings(s, s.login(r)).getJSONObject("notices");
			JSONArray data = new JSONArray();
			for (String setid : SETIDS) {
				data.put(new JSONObject().put("setid", setid).put("notice", notices.optString(setid, "2")));
			}
			return new JSONObject().put("data", data);
		});

		// notice "2" turns the push on, "1" off.
		s.route("notifySet", r -> {
			JSONObject me = s.login(r);
			String setid = r.param("setid"), notice = r.param("notice");
			if (!SETIDS.contains(setid)) {
				throw new ApiServer.Refused("400", "未知的通知设置: " + setid);
			}
			if (!notice.equals("1") && !notice.equals("2")) {
				throw new ApiServer.Refused("400", "请选择开启或关闭");
			}
			settings(s, me).getJSONObject("notices").put(setid, notice);
			return new JSONObject().put("message", notice.equals("2") ? "已开启通知" : "已关闭通知").put("setid", setid).put("notice", notice);
		});
	}

	// ---- notices ----

	/** The logged-in user, after the notices derived from the other areas have been brought up to date. */
	private static JSONObject me(ApiServer s, Request r) throws Exception {
		JSONObject me = s.login(r);
		String uid = me.getString("uid");
		for (JSONObject t : rows(s, "personaltags", "uid", uid)) {
			if (t.optInt("state") == 0 && !t.optString("fromuid").equals(uid)) {
				derive(s, uid, "personaltags:" + t.optString("tid"), t.optString("fromuid"), t.optLong("created"),
						new JSONObject().put("type", "addskill").put("tid", t.optString("tid")).put("tagname", t.optString("name")).put("res", ""));
			}
		}
		for (JSONObject q : rows(s, "friendrequests", "fuid", uid)) {
			if (q.optInt("state") == 0) {
				derive(s, uid, "friendrequests:" + q.optString("pmid"), q.optString("uid"), q.optLong("created"),
						new JSONObject().put("type", "friendrequest").put("pmid", q.optString("pmid")));
			}
		}
		for (JSONObject i : rows(s, "expcommentinvites", "fuid", uid)) {
			derive(s, uid, "expcommentinvites:" + i.optString("id"), i.optString("uid"), i.optLong("created"),
					new JSONObject().put("type", "invitecom").put("inviteid", i.optString("id")));
		}
		return me;
	}

	/** Adds the notice of a source row once (a seeded notice with the same ref counts). */
	static void derive(ApiServer s, String uid, String ref, String fromuid, long created, JSONObject notice) throws JSONException {
		if (s.find("noticedrefs", "ref", ref) != null) {
			return;
		}
		s.table("noticedrefs").put(new JSONObject().put("ref", ref));
		if (s.find("notices", "ref", ref) == null) {
			s.table("notices").put(notice.put("notifyid", Integer.parseInt(s.nextId("notices", "notifyid"))).put("uid", Integer.parseInt(uid))
					.put("fromuid", fromuid.equals("") ? 0 : Integer.parseInt(fromuid)).put("view", "0")
					.put("created", created > 0 ? created : now()).put("ref", ref));
		}
	}

	/** The user's notices of the types (all when null), newest first. */
	private static List<JSONObject> notices(ApiServer s, String uid, List<String> types) {
		List<JSONObject> list = rows(s, "notices", "uid", uid);
		list.removeIf(n -> types != null && !types.contains(n.optString("type")));
		list.sort(newest("created", "notifyid"));
		return list;
	}

	/** The user's notice notifyid (of the type when not null); refuses otherwise. */
	private static JSONObject notice(ApiServer s, JSONObject me, String notifyid, String type) throws ApiServer.Refused {
		JSONObject n = notifyid.trim().equals("") ? null : s.find("notices", "notifyid", notifyid.trim());
		if (n == null || !n.optString("uid").equals(me.optString("uid")) || (type != null && !n.optString("type").equals(type))) {
			throw new ApiServer.Refused("400", "通知不存在或已删除");
		}
		return n;
	}

	private static int unread(List<JSONObject> list) {
		int n = 0;
		for (JSONObject row : list) {
			n += row.optString("view").equals("1") ? 0 : 1;
		}
		return n;
	}

	/** One notice as the lists show it: the common keys and those of its type. */
	private static JSONObject item(ApiServer s, JSONObject n) throws JSONException {
		String type = n.optString("type");
		JSONObject from = user(s, n.optString("fromuid")), job = job(s, n);
		boolean company = type.equals("seemsg") || type.equals("acceptno");
		String name = sender(s, n, from);
		JSONObject row = new JSONObject().put("notifyid", n.optString("notifyid")).put("type", type).put("view", n.optString("view", "0"))
				.put("created", n.optString("created")).put("uid", company ? job.optString("cid") : n.optString("fromuid"))
				.put("username", name).put("avatar", avatar(s, n, from)).put("utype", company ? "1" : "0").put("touid", n.optString("uid"));
		if (company) {
			row.put("jobid", n.optString("jid")).put("jobposition", job.optString("position"));
		}
		switch (type) {
			case "seemsg":
				row.put("seetime", n.optString("seetime")).put("seeaddress", n.optString("seeaddress")).put("contact", n.optString("contact"))
						.put("tel", n.optString("tel")).put("mobile", n.optString("mobile")).put("accept", n.optString("accept", "0"))
						.put("content", "邀请您参加 " + job.optString("position") + " 岗位面试");
				break;
			case "acceptno":
				row.put("content", n.optString("content"));
				break;
			case "addskill":
				row.put("tagname", n.optString("tagname")).put("res", n.optString("res")).put("content", name + " 给你贴了标签：" + n.optString("tagname"));
				break;
			case "friendrequest":
				JSONObject q = request(s, n);
				boolean passed = q != null && q.optInt("state") == 1;
				row.put("fid", n.optString("fromuid")).put("isfriend", passed && friends(s, n.optString("uid"), n.optString("fromuid")) ? 1 : 0)
						.put("state", q == null ? "0" : q.optString("state")).put("content", name + " 请求加你为好友");
				break;
			case "invitecom":
				row.put("content", name + " 邀请您评价TA的档案经历");
				break;
			case "sys":
				String url = n.optString("url");
				row.put("title", n.optString("title")).put("content", n.optString("content"))
						.put("pic", n.optString("pic").equals("") ? "" : s.imageUrl(n.optString("pic")))
						.put("url", url.equals("") || url.startsWith("http") ? url : s.baseUrl() + "/" + url);
				break;
			default:
				String topic = topic(s, n);
				row.put("topicid", n.optString("topicid")).put("topic", topic).put("content", type.equals("topiclaud") ? name + " 赞了你的话题: " + topic
						: type.equals("topicreply") ? name + "在话题: " + topic + " 中评论了你的回复" : name + "评论了话题: " + topic);
		}
		return row;
	}

	/** The job a job notice is about (empty when none). */
	private static JSONObject job(ApiServer s, JSONObject n) {
		JSONObject job = n.has("jid") ? s.find("jobs", "jid", n.optString("jid")) : null;
		return job == null ? new JSONObject() : job;
	}

	/** When I applied to the notice's job (the notice's time when no application is kept). */
	private static String applyed(ApiServer s, JSONObject n) {
		JSONObject apply = findBoth(s, "jobapplies", "uid", n.optString("uid"), "jid", n.optString("jid"));
		return apply != null && apply.has("created") ? apply.optString("created") : n.optString("created");
	}

	/** The company for job notices, "" for system notices, the sending user's name otherwise. */
	private static String sender(ApiServer s, JSONObject n, JSONObject from) {
		String type = n.optString("type");
		if (type.equals("seemsg") || type.equals("acceptno")) {
			return job(s, n).optString("company");
		}
		return type.equals("sys") || from == null ? "" : from.optString("username");
	}

	private static String avatar(ApiServer s, JSONObject n, JSONObject from) {
		String type = n == null ? "" : n.optString("type");
		String image = type.equals("seemsg") || type.equals("acceptno") ? job(s, n).optString("avatar")
				: type.equals("sys") ? n.optString("pic") : from == null ? "" : from.optString("avatar");
		return image.equals("") ? "" : s.imageUrl(image);
	}

	/** The title of the notice's circle topic: from a topics table when one holds it, else the one kept with the notice. */
	private static String topic(ApiServer s, JSONObject n) {
		if (!n.has("topicid")) {
			return "";
		}
		for (String table : new String[] {"topics", "circletopics"}) {
			JSONObject t = s.find(table, "tid", n.optString("topicid"));
			if (t != null && !t.optString("title").equals("")) {
				return t.optString("title");
			}
		}
		return n.optString("topic");
	}

	/** The friend request of a friendrequest notice (null when it is gone). */
	private static JSONObject request(ApiServer s, JSONObject n) {
		return n.has("pmid") ? s.find("friendrequests", "pmid", n.optString("pmid")) : null;
	}

	/** The still waiting request of the notice, from the requester fid when sent; refuses otherwise. */
	private static JSONObject pending(ApiServer s, JSONObject n, Request r) throws ApiServer.Refused {
		JSONObject q = request(s, n);
		if (q == null || (!r.param("fid").trim().equals("") && !q.optString("uid").equals(r.param("fid").trim()))) {
			throw new ApiServer.Refused("400", "好友请求不存在");
		}
		if (q.optInt("state") != 0) {
			throw new ApiServer.Refused("400", q.optInt("state") == 1 ? "你们已经是好友了" : "该请求已被拒绝");
		}
		return q;
	}

	private static boolean friends(ApiServer s, String a, String b) {
		return findBoth(s, "follows", "uid", a, "fuid", b) != null && findBoth(s, "follows", "uid", b, "fuid", a) != null;
	}

	/** One row per person I exchanged private letters with: the latest letter, newest conversation first. */
	private static List<JSONObject> conversations(ApiServer s, String uid) throws JSONException {
		Map<String, JSONObject> latest = new LinkedHashMap<String, JSONObject>();
		Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
		for (JSONObject l : rows(s, "privateletters", null, null)) {
			boolean mine = l.optString("uid").equals(uid), tome = l.optString("touid").equals(uid);
			if (mine != tome) {
				String other = mine ? l.optString("touid") : l.optString("uid");
				if (!latest.containsKey(other) || newest("created", "id").compare(l, latest.get(other)) < 0) {
					latest.put(other, l);
				}
				unread.put(other, (unread.containsKey(other) ? unread.get(other) : 0) + (tome && l.optInt("isread") == 0 ? 1 : 0));
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>(latest.values());
		list.sort(newest("created", "id"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject l : list) {
			String other = l.optString("uid").equals(uid) ? l.optString("touid") : l.optString("uid");
			JSONObject u = user(s, other);
			rows.add(new JSONObject().put("objectid", other).put("uid", other).put("username", u == null ? "" : u.optString("username"))
					.put("avatar", avatar(s, null, u)).put("content", l.optString("content")).put("created", l.optString("created"))
					.put("unread", String.valueOf(unread.get(other))));
		}
		return rows;
	}

	// ---- settings ----

	/** The user's settings row: privacy "2" (everyone) and every push on until set. */
	private static JSONObject settings(ApiServer s, JSONObject me) throws JSONException {
		JSONObject row = s.find("usersettings", "uid", me.getString("uid"));
		if (row == null) {
			row = new JSONObject().put("uid", num(me)).put("mobile", "2").put("email", "2");
			s.table("usersettings").put(row);
		}
		if (row.optJSONObject("notices") == null) {
			row.put("notices", new JSONObject());
		}
		return row;
	}

	// ---- small helpers ----

	/** Turns "d-2 09:30" times of the seed (notices, feedbacks, friendrequests) into epoch seconds. */
	private static void datesFromSeed(ApiServer s) {
		try {
			for (String table : new String[] {"notices", "feedbacks", "friendrequests"}) {
				for (JSONObject row : rows(s, table, null, null)) {
					List<String> keys = new ArrayList<String>();
					for (Iterator<String> it = row.keys(); it.hasNext();) {
						keys.add(it.next());
					}
					for (String key : keys) {
						Matcher m = WHEN.matcher(row.opt(key) instanceof String ? row.getString(key) : "");
						if (m.matches()) {
							row.put(key, LocalDate.now().plusDays(Integer.parseInt(m.group(1)))
									.atTime(LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))))
									.atZone(ZoneId.systemDefault()).toEpochSecond());
						}
					}
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static JSONObject user(ApiServer s, String uid) {
		return uid.equals("") || uid.equals("0") ? null : s.find("users", "uid", uid);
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
