// Stand-in for the app's API server (not part of the app): the help board (questions and answers,
// stypeid 1) and the skill board (skills and comments, stypeid 2): feeds, searches, details, tags,
// follows, invitations, answers, likes, accepting and replies, and the friends to invite.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tables: helpskills {id, stypeid, uid, title, content, tids[], image, created, and the latest
 * action acted/optype/opuid/opcomid}, helptags and skilltags {id, uid, name}, helpskillanswers {comid,
 * id, uid, content, image, created, accept}, helpskilllauds {comid, uid}, helpskillreplies {rid, comid,
 * uid, content, created}, helpskillfollows {id, uid, created}, helpskillinvites {id, uid, fuid, created},
 * follows {uid, fuid} (uid follows fuid).
 */
final class HelpSkillRoutes {

	private HelpSkillRoutes() {
	}

	static void register(final ApiServer s) {
		s.route("getHelpSkill", r -> {
			viewer(s, r);
			List<JSONObject> qs = questions(s, r.param("stypeid"), "");
			qs.sort(newest("acted", "id"));
			JSONArray rows = new JSONArray();
			for (JSONObject q : qs) {
				rows.put(feedRow(s, q));
			}
			return new JSONObject().put("datas", ApiServer.page(rows, r));
		});

		s.route("getUserHelpSkill", r -> {
			String type = r.param("type");
			List<JSONObject> qs = questions(s, r.param("stypeid"), r.param("keywords"));
			JSONArray rows = new JSONArray();
			if (type.equals("1") || type.equals("2")) {
				String me = s.login(r).getString("uid");
				List<JSONObject> mine = new ArrayList<JSONObject>();
				if (type.equals("1")) {
					qs.removeIf(q -> !q.optString("uid").equals(me));
					qs.sort(newest("created", "id"));
					mine = qs;
				} else {
					List<JSONObject> follows = rows(s, "helpskillfollows", "uid", me);
					follows.sort(newest("created", "id"));
					for (JSONObject f : follows) {
						JSONObject q = s.find("helpskills", "id", f.optString("id"));
						if (qs.contains(q)) {
							mine.add(q);
						}
					}
				}
				for (JSONObject q : mine) {
					rows.put(row(s, q, q.optString("uid"), 1, ""));
				}
			} else if (type.equals("3")) {
				String me = s.login(r).getString("uid");
				List<JSONObject> answers = new ArrayList<JSONObject>();
				for (JSONObject q : qs) {
					answers.addAll(rows(s, "helpskillanswers", "id", q.optString("id")));
				}
				answers.removeIf(a -> !a.optString("uid").equals(me));
				Comparator<JSONObject> byTime = newest("created", "comid");
				answers.sort(r.param("sort").equals("2") ? Comparator.<JSONObject>comparingInt(a -> -likes(s, a)).thenComparing(byTime) : byTime);
				for (JSONObject a : answers) {
					rows.put(row(s, s.find("helpskills", "id", a.optString("id")), me, 2, a.optString("content")));
				}
			} else {
				viewer(s, r);
				qs.sort(newest("acted", "id"));
				for (JSONObject q : qs) {
					rows.put(feedRow(s, q));
				}
			}
			return new JSONObject().put("datas", ApiServer.page(rows, r));
		});

		s.route("getHelpSkillTag", r -> {
			viewer(s, r);
			JSONArray tags = new JSONArray();
			for (JSONObject t : rows(s, tagTable(r.param("stypeid")), null, null)) {
				tags.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name")));
			}
			return new JSONObject().put("tags", tags);
		});

		s.route("addHelpSkillTag", r -> {
			JSONObject me = s.login(r);
			String name = r.param("name").trim(), table = tagTable(r.param("stypeid"));
			if (name.equals("")) {
				throw new ApiServer.Refused("400", "标签不能为空");
			}
			JSONObject tag = s.find(table, "name", name);
			String message = tag == null ? "添加成功" : "标签已存在";
			if (tag == null) {
				tag = new JSONObject().put("id", Integer.parseInt(s.nextId(table, "id"))).put("uid", num(me)).put("name", name);
				s.table(table).put(tag);
			}
			return new JSONObject().put("message", message).put("tag", new JSONObject().put("tid", tag.getInt("id")).put("name", name));
		});

		s.route("getHelpSkillDetail", r -> {
			JSONObject me = viewer(s, r);
			JSONObject q = question(s, r, r.param("id"));
			String id = q.optString("id"), uid = me == null ? "" : me.getString("uid");
			List<JSONObject> answers = rows(s, "helpskillanswers", "id", id);
			answers.sort(Comparator.<JSONObject>comparingInt(a -> -a.optInt("accept")).thenComparing(newest("created", "comid")));
			JSONArray coms = new JSONArray();
			for (JSONObject a : answers) {
				coms.put(answer(s, a, uid));
			}
			JSONArray tags = new JSONArray();
			JSONArray tids = q.optJSONArray("tids");
			for (int i = 0; tids != null && i < tids.length(); i++) {
				JSONObject tag = s.find(tagTable(q.optString("stypeid")), "id", tids.optString(i));
				if (tag != null) {
					tags.put(new JSONObject().put("id", tag.getInt("id")).put("name", tag.getString("name")));
				}
			}
			JSONObject datas = person(s, q.optString("uid")).put("id", q.getInt("id")).put("stypeid", q.optInt("stypeid"))
					.put("title", q.optString("title")).put("content", q.optString("content")).put("imageurl", image(s, q))
					.put("viewnum", rows(s, "helpskillfollows", "id", id).size()).put("follownum", rows(s, "helpskillfollows", "id", id).size())
					.put("comnum", answers.size()).put("changed", q.optLong("created"))
					.put("isfollow", findBoth(s, "helpskillfollows", "id", id, "uid", uid) != null ? 1 : 0)
					.put("isanswer", findBoth(s, "helpskillanswers", "id", id, "uid", uid) != null ? 1 : 0)
					.put("url", s.baseUrl() + "/share/helpskill/" + id).put("coms", ApiServer.page(coms, r)).put("tags", tags);
			return new JSONObject().put("datas", datas);
		});

		s.route("addHelpSkillFollow", r -> {
			JSONObject me = s.login(r);
			JSONObject q = question(s, r, r.param("id"));
			String what = noun(q, "问题", "技能");
			if (q.optString("uid").equals(me.getString("uid"))) {
				throw new ApiServer.Refused("400", "不能关注自己发布的" + what);
			}
			if (findBoth(s, "helpskillfollows", "id", q.optString("id"), "uid", me.getString("uid")) != null) {
				throw new ApiServer.Refused("400", "您已关注过该" + what);
			}
			s.table("helpskillfollows").put(new JSONObject().put("id", q.getInt("id")).put("uid", num(me)).put("created", now()));
			act(q, 3, me, 0);
			return new JSONObject().put("message", "关注成功");
		});

		s.route("addHelpSkillInvite", r -> {
			JSONObject me = s.login(r);
			JSONObject q = question(s, r, r.param("id"));
			if (invite(s, q, me, r.param("uids")) == 0) {
				throw new ApiServer.Refused("400", "请选择要邀请的人");
			}
			return new JSONObject().put("message", "邀请成功");
		});

		s.route("answerHelpDetail", r -> {
			JSONObject me = viewer(s, r);
			JSONObject a = findAnswer(s, r.param("answerid"));
			return new JSONObject().put("datas", answer(s, a, me == null ? "" : me.getString("uid")).put("id", a.getInt("id")));
		});

		s.route("laudHelpAnswer", r -> {
			JSONObject me = s.login(r);
			JSONObject a = findAnswer(s, r.param("comid"));
			if (findBoth(s, "helpskilllauds", "comid", a.optString("comid"), "uid", me.getString("uid")) != null) {
				throw new ApiServer.Refused("400", "您已经赞过了");
			}
			s.table("helpskilllauds").put(new JSONObject().put("comid", a.getInt("comid")).put("uid", num(me)));
			act(s.find("helpskills", "id", a.optString("id")), 4, me, a.getInt("comid"));
			return new JSONObject().put("message", "点赞成功");
		});

		s.route("acceptHelpAnswer", r -> {
			JSONObject me = s.login(r);
			JSONObject a = findAnswer(s, r.param("comid"));
			JSONObject q = s.find("helpskills", "id", a.optString("id"));
			if (!q.optString("uid").equals(me.getString("uid"))) {
				throw new ApiServer.Refused("400", "只有提问者才能采纳答案");
			}
			if (a.optInt("accept") == 1) {
				throw new ApiServer.Refused("400", "该答案已被采纳");
			}
			if (findBoth(s, "helpskillanswers", "id", q.optString("id"), "accept", "1") != null) {
				throw new ApiServer.Refused("400", "该问题已采纳了其他答案");
			}
			a.put("accept", 1);
			act(q, 5, me, a.getInt("comid"));
			return new JSONObject().put("message", "采纳成功");
		});

		s.route("helpSkillAnswerReply", r -> {
			viewer(s, r);
			JSONObject a = findAnswer(s, r.param("comid"));
			List<JSONObject> replies = rows(s, "helpskillreplies", "comid", a.optString("comid"));
			replies.sort(newest("created", "rid"));
			JSONArray datas = new JSONArray();
			for (JSONObject reply : replies) {
				datas.put(person(s, reply.optString("uid")).put("rid", reply.getInt("rid"))
						.put("content", reply.optString("content")).put("created", reply.optLong("created")));
			}
			return new JSONObject().put("datas", ApiServer.page(datas, r));
		});

		s.route("replyHelpSkillAnswer", r -> {
			JSONObject me = s.login(r);
			JSONObject a = findAnswer(s, r.param("comid"));
			if (r.param("replycontent").trim().equals("")) {
				throw new ApiServer.Refused("400", "回复内容不能为空");
			}
			s.table("helpskillreplies").put(new JSONObject().put("rid", Integer.parseInt(s.nextId("helpskillreplies", "rid")))
					.put("comid", a.getInt("comid")).put("uid", num(me)).put("content", r.param("replycontent")).put("created", now()));
			return new JSONObject().put("message", "回复成功");
		});

		s.route("addHelpSkillAnswerComment", r -> {
			JSONObject me = s.login(r);
			JSONObject q = question(s, r, r.param("id"));
			String what = noun(q, "回答", "评论");
			if (r.param("content").trim().equals("")) {
				throw new ApiServer.Refused("400", what + "内容不能为空");
			}
			if (findBoth(s, "helpskillanswers", "id", q.optString("id"), "uid", me.getString("uid")) != null) {
				throw new ApiServer.Refused("400", "您已" + what + "过该" + noun(q, "问题", "技能"));
			}
			int comid = Integer.parseInt(s.nextId("helpskillanswers", "comid"));
			s.table("helpskillanswers").put(new JSONObject().put("comid", comid).put("id", q.getInt("id")).put("uid", num(me))
					.put("content", r.param("content")).put("image", upload(s, r, "answer" + comid)).put("created", now()).put("accept", 0));
			act(q, 2, me, comid);
			return new JSONObject().put("message", what + "成功").put("comid", comid);
		});

		s.route("addHelpSkill", r -> {
			JSONObject me = s.login(r);
			String stypeid = r.param("stypeid");
			if (!stypeid.equals("1") && !stypeid.equals("2")) {
				throw new ApiServer.Refused("400", "发布类型错误");
			}
			if (r.param("title").trim().equals("")) {
				throw new ApiServer.Refused("400", "标题不能为空");
			}
			if (r.param("content").trim().equals("")) {
				throw new ApiServer.Refused("400", "内容不能为空");
			}
			JSONArray tids = new JSONArray();
			for (String tid : r.param("tids").split(",")) {
				if (s.find(tagTable(stypeid), "id", tid.trim()) != null) {
					tids.put(Integer.parseInt(tid.trim()));
				}
			}
			if (tids.length() == 0) {
				throw new ApiServer.Refused("400", "请选择标签");
			}
			int id = Integer.parseInt(s.nextId("helpskills", "id"));
			JSONObject q = new JSONObject().put("id", id).put("stypeid", Integer.parseInt(stypeid)).put("uid", num(me))
					.put("title", r.param("title")).put("content", r.param("content")).put("tids", tids)
					.put("image", upload(s, r, "helpskill" + id)).put("created", now());
			act(q, 1, me, 0);
			s.table("helpskills").put(q);
			invite(s, q, me, r.param("uids"));
			return new JSONObject().put("message", "发布成功").put("id", id);
		});

		s.route("getPersonFriend", r -> {
			JSONObject me = s.login(r);
			String keywords = r.param("keywords").trim().toLowerCase();
			JSONArray users = new JSONArray();
			for (JSONObject f : rows(s, "follows", "uid", me.getString("uid"))) {
				JSONObject user = s.find("users", "uid", f.optString("fuid"));
				if (user != null && user.optString("username").toLowerCase().contains(keywords)) {
					users.put(new JSONObject().put("uid", num(user)).put("username", user.optString("username")).put("avatar", avatar(s, user)));
				}
			}
			return new JSONObject().put("users", ApiServer.page(users, r));
		});
	}

	// ---- helpers ----

	/** The questions (stypeid 1) or skills (stypeid 2) whose title, content or a tag name holds the keywords. */
	private static List<JSONObject> questions(ApiServer s, String stypeid, String keywords) throws JSONException {
		List<JSONObject> qs = rows(s, "helpskills", "stypeid", stypeid.equals("") ? "1" : stypeid);
		String key = keywords.trim().toLowerCase();
		if (!key.equals("")) {
			qs.removeIf(q -> !(q.optString("title") + "\n" + q.optString("content") + "\n" + tagNames(s, q)).toLowerCase().contains(key));
		}
		return qs;
	}

	/** The question the id names, in the request's stypeid when one is sent; refuses otherwise. */
	private static JSONObject question(ApiServer s, Request r, String id) throws ApiServer.Refused {
		JSONObject q = id.equals("") ? null : s.find("helpskills", "id", id);
		if (q == null || (!r.param("stypeid").equals("") && !r.param("stypeid").equals(q.optString("stypeid")))) {
			throw new ApiServer.Refused("400", "内容不存在或已删除");
		}
		return q;
	}

	private static JSONObject findAnswer(ApiServer s, String comid) throws ApiServer.Refused {
		JSONObject a = comid.equals("") ? null : s.find("helpskillanswers", "comid", comid);
		if (a == null) {
			throw new ApiServer.Refused("400", "内容不存在或已删除");
		}
		return a;
	}

	/** One answer (comment) as the detail lists and answerHelpDetail show it to the viewer uid. */
	private static JSONObject answer(ApiServer s, JSONObject a, String viewer) throws JSONException {
		String comid = a.optString("comid");
		return person(s, a.optString("uid")).put("comid", a.getInt("comid")).put("content", a.optString("content"))
				.put("imageurl", image(s, a)).put("changed", a.optLong("created")).put("accept", a.optInt("accept"))
				.put("agreenum", likes(s, a)).put("comnum", rows(s, "helpskillreplies", "comid", comid).size())
				.put("ismy", a.optString("uid").equals(viewer) ? 1 : 0)
				.put("islaud", findBoth(s, "helpskilllauds", "comid", comid, "uid", viewer) != null ? 1 : 0);
	}

	/** The feed row: the latest action on the question, with the answer it concerns. */
	private static JSONObject feedRow(ApiServer s, JSONObject q) throws JSONException {
		int optype = q.optInt("optype", 1);
		JSONObject a = optype == 2 || optype == 4 || optype == 5 ? s.find("helpskillanswers", "comid", q.optString("opcomid")) : null;
		return row(s, q, q.optString("opuid", q.optString("uid")), optype, a == null ? "" : a.optString("content"));
	}

	/** A list row (HELP-ROW) of the question, shown as the action optype of user uid. */
	private static JSONObject row(ApiServer s, JSONObject q, String uid, int optype, String comment) throws JSONException {
		String id = q.optString("id"), names = tagNames(s, q);
		return person(s, uid).put("id", q.getInt("id")).put("title", q.optString("title"))
				.put("typevalue", names.contains(",") ? names.substring(0, names.indexOf(',')) : names)
				.put("viewnum", rows(s, "helpskillfollows", "id", id).size()).put("follownum", rows(s, "helpskillfollows", "id", id).size())
				.put("answernum", rows(s, "helpskillanswers", "id", id).size())
				.put("isaccept", findBoth(s, "helpskillanswers", "id", id, "accept", "1") != null ? 1 : 0)
				.put("optype", optype).put("comment", comment);
	}

	/** Records the latest action on the question; the skill board shows only 1 posted, 2 commented, 3 followed. */
	private static void act(JSONObject q, int optype, JSONObject user, int comid) throws JSONException {
		if (q != null && (optype <= 3 || q.optInt("stypeid") == 1)) {
			q.put("acted", now()).put("optype", optype).put("opuid", num(user)).put("opcomid", comid);
		}
	}

	/** Stores invitations of the comma-separated uids (other than the inviter) to the question; the number stored. */
	private static int invite(ApiServer s, JSONObject q, JSONObject me, String uids) throws JSONException {
		int n = 0;
		for (String uid : uids.split(",")) {
			JSONObject user = s.find("users", "uid", uid.trim());
			if (user != null && !user.optString("uid").equals(me.getString("uid"))) {
				if (findBoth(s, "helpskillinvites", "id", q.optString("id"), "fuid", user.optString("uid")) == null) {
					s.table("helpskillinvites").put(new JSONObject().put("id", q.getInt("id")).put("uid", num(me))
							.put("fuid", num(user)).put("created", now()));
				}
				n++;
			}
		}
		return n;
	}

	/** uid, username, avatar URL, position and company of the user ("" for what is not known). */
	private static JSONObject person(ApiServer s, String uid) throws JSONException {
		JSONObject user = s.find("users", "uid", uid);
		return new JSONObject().put("uid", user == null ? 0 : num(user)).put("username", user == null ? "" : user.optString("username"))
				.put("avatar", avatar(s, user)).put("position", user == null ? "" : user.optString("position"))
				.put("company", user == null ? "" : user.optString("company"));
	}

	private static String avatar(ApiServer s, JSONObject user) {
		return user == null || user.optString("avatar").equals("") ? "" : s.imageUrl(user.optString("avatar"));
	}

	private static String image(ApiServer s, JSONObject row) {
		return row.optString("image").equals("") ? "" : s.imageUrl(row.optString("image"));
	}

	/** The name of the uploaded picture part imageurl, kept to be served; "" when none was sent. */
	private static String upload(ApiServer s, Request r, String name) {
		Request.Upload picture = r.files.get("imageurl");
		if (picture == null || picture.bytes.length == 0) {
			return "";
		}
		s.putImage(name, picture.bytes);
		return name;
	}

	private static String tagNames(ApiServer s, JSONObject q) {
		StringBuilder names = new StringBuilder();
		JSONArray tids = q.optJSONArray("tids");
		for (int i = 0; tids != null && i < tids.length(); i++) {
			JSONObject tag = s.find(tagTable(q.optString("stypeid")), "id", tids.optString(i));
			if (tag != null) {
				names.append(names.length() == 0 ? "" : ",").append(tag.optString("name"));
			}
		}
		return names.toString();
	}

	private static String tagTable(String stypeid) {
		return stypeid.equals("2") ? "skilltags" : "helptags";
	}

	private static String noun(JSONObject q, String help, String skill) {
		return q.optInt("stypeid") == 2 ? skill : help;
	}

	private static int likes(ApiServer s, JSONObject a) {
		return rows(s, "helpskilllauds", "comid", a.optString("comid")).size();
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
