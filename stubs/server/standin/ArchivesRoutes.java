// Stand-in for the app's API server (not part of the app): the résumé and archives area (résumé basics
// and avatar, work and education, certificates, IT skills, languages, personal tags and their likes,
// a person's archive, friend requests, comments on experiences and invitations to comment, contacts)
// and the private-letter chat.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Tables: resumes {uid, realname, gender, byear, bmonth, bday, curprov(id), curcity(id), bprov(id),
 * bcity(id), workexp, phone, email, qq}, works {id, uid, company, position, joblevel, wyear, wmonth,
 * lyear, lmonth, enddate ("1" = ongoing), prov(id), city(id), tradefirid, tradeid, jobtype, identity,
 * descp}, edus {eid, uid, school, specialty, edu, eduid, schyear, schmonth, gradyear, gradmonth,
 * identity, descp}, resumecerts {uid, ctype, cid} and resumeskills {uid, stype, sid} (ctype/stype "0" =
 * a getDictCert/getDictSkill entry, "1" = a custom one), customcerts {cid, uid, name}, customskills
 * {sid, uid, name}, resumelangs {id, uid, lanid, language, readlevel, speaklevel}, personaltags {tid,
 * uid, name, fromuid, state (1 shown, 0 given by another user and waiting for the owner), created},
 * personaltaglikes {tid, uid}, expcomments {comid, uid, touid, type (1 work, 2 education), weid,
 * content, credit, relation, anony ("1" = named), created}, expcommentinvites {id, uid, fuid, type,
 * weid, posedu, compsch, created}, friendrequests {pmid, uid, fuid, state (0 waiting), created},
 * privateletters {id, uid, touid, content, created, isread}, follows {uid, fuid} (uid follows fuid;
 * both ways = friends). Users' company and position follow their current work entry.
 */
final class ArchivesRoutes {

	private static final String[] RESUME = {"realname", "gender", "byear", "bmonth", "bday", "curprov", "curprovid",
			"curcity", "curcityid", "bprov", "bprovid", "bcity", "bcityid", "workexp", "phone", "email", "qq"};
	private static final String[] WORK = {"company", "position", "joblevel", "wyear", "wmonth", "lyear", "lmonth",
			"prov", "provid", "city", "cityid", "tradefirid", "tradeid", "jobtype", "identity", "descp"};
	private static final String[] EDU = {"school", "specialty", "edu", "eduid", "schyear", "schmonth", "gradyear",
			"gradmonth", "identity", "descp"};

	private ArchivesRoutes() {
	}

	static void register(final ApiServer s) {
		JSONArray users = s.table("users");
		for (int i = 0; i < users.length(); i++) {
			try {
				syncProfile(s, users.getJSONObject(i).optString("uid"));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		// ---- résumé basics and avatar ----

		s.route("getResume", r -> new JSONObject().put("data", resume(s, target(s, r))));

		s.route("editResume", r -> {
			JSONObject me = s.login(r);
			String gender = r.param("gender"), email = r.param("email").trim();
			need(r, "realname", "姓名不能为空");
			if (!gender.equals("1") && !gender.equals("2")) {
				throw new ApiServer.Refused("400", "请选择性别");
			}
			if (!email.equals("") && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new ApiServer.Refused("400", "邮箱格式不正确");
			}
			JSONObject row = resumeRow(s, me);
			for (String key : RESUME) {
				row.put(key, r.param(key).trim());
			}
			place(s, row, "curprov", "curcity");
			place(s, row, "bprov", "bcity");
			me.put("gender", gender);
			return new JSONObject().put("message", "保存成功");
		});

		s.route("saveAvatar", r -> {
			JSONObject me = s.login(r);
			Request.Upload file = r.files.get("avatar");
			if (file == null || file.bytes.length == 0) {
				throw new ApiServer.Refused("400", "请选择头像图片");
			}
			String name = "avatar" + me.getString("uid") + "-" + System.currentTimeMillis();
			s.putImage(name, file.bytes);
			me.put("avatar", name);
			return new JSONObject().put("message", "头像修改成功").put("avatar", s.imageUrl(name));
		});

		// ---- work and education ----

		s.route("getWorkExp", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject w : works(s, target(s, r).getString("uid"))) {
				data.put(new JSONObject().put("id", w.optString("id")).put("company", w.optString("company"))
						.put("position", w.optString("position")).put("datescope", scope(w, "wyear", "wmonth", "lyear", "lmonth")));
			}
			return new JSONObject().put("data", data);
		});

		s.route("getWorkExpDetail", r -> {
			JSONObject w = own(s, "works", "id", r.param("id"), s.login(r), "工作经历不存在或已删除");
			return new JSONObject().put("data", copy(w, WORK).put("id", w.optString("id")).put("enddate", w.optString("enddate")));
		});

		s.route("saveWorkExp", r -> {
			JSONObject me = s.login(r);
			need(r, "company", "公司名称不能为空");
			need(r, "position", "职位名称不能为空");
			checkRange(r, "wyear", "wmonth", "lyear", "lmonth", "入职时间不能晚于离职时间");
			JSONObject w = added(s, r.param("id"), "works", "id", me, "工作经历不存在或已删除");
			for (String key : WORK) {
				w.put(key, r.param(key).trim());
			}
			w.put("identity", r.param("identity").equals("1") ? "1" : "0");
			w.put("enddate", r.param("enddate").equals("1") || w.optString("lyear").equals("") ? "1" : "0");
			place(s, w, "prov", "city");
			syncProfile(s, me.getString("uid"));
			return new JSONObject().put("message", "保存成功").put("id", w.optString("id"));
		});

		s.route("delWorkExp", r -> {
			JSONObject me = s.login(r);
			JSONObject w = own(s, "works", "id", first(r, "wid", "id"), me, "工作经历不存在或已删除");
			dropExperience(s, w, "1", "id");
			syncProfile(s, me.getString("uid"));
			return new JSONObject().put("message", "删除成功");
		});

		s.route("getEdu", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject e : edus(s, target(s, r).getString("uid"))) {
				data.put(new JSONObject().put("eid", e.optString("eid")).put("school", e.optString("school"))
						.put("specialty", e.optString("specialty")).put("edu", e.optString("edu"))
						.put("datescope", scope(e, "schyear", "schmonth", "gradyear", "gradmonth")));
			}
			return new JSONObject().put("data", data);
		});

		s.route("getEduDetail", r -> {
			JSONObject e = own(s, "edus", "eid", r.param("id"), s.login(r), "教育经历不存在或已删除");
			return new JSONObject().put("data", copy(e, EDU).put("eid", e.optString("eid")));
		});

		s.route("saveEdu", r -> {
			JSONObject me = s.login(r);
			need(r, "school", "学校名称不能为空");
			need(r, "specialty", "专业名称不能为空");
			checkRange(r, "schyear", "schmonth", "gradyear", "gradmonth", "入学时间不能晚于毕业时间");
			JSONObject e = added(s, r.param("id"), "edus", "eid", me, "教育经历不存在或已删除");
			for (String key : EDU) {
				e.put(key, r.param(key).trim());
			}
			e.put("identity", r.param("identity").equals("1") ? "1" : "0");
			String level = dictName(s, "getDictEduLevel", "value", e.optString("eduid"));
			if (e.optString("edu").equals("") && level != null) {
				e.put("edu", level);
			}
			return new JSONObject().put("message", "保存成功").put("eid", e.optString("eid"));
		});

		// DictEduExpListActivity sends eid, DictEduExpDetailActivity sends wid.
		s.route("delEdu", r -> {
			JSONObject e = own(s, "edus", "eid", first(r, "eid", "wid"), s.login(r), "教育经历不存在或已删除");
			dropExperience(s, e, "2", "eid");
			return new JSONObject().put("message", "删除成功");
		});

		// ---- certificates, IT skills, languages ----

		s.route("getCert", r -> new JSONObject().put("data", picks(s, target(s, r), true)));
		s.route("getITSkill", r -> new JSONObject().put("data", picks(s, target(s, r), false)));
		s.route("addCert", r -> addCustom(s, r, true));
		s.route("addITSkill", r -> addCustom(s, r, false));
		s.route("saveResumeCert", r -> savePicks(s, r, true));
		s.route("saveResumeIT", r -> savePicks(s, r, false));

		s.route("getResumeLang", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject l : rows(s, "resumelangs", "uid", target(s, r).getString("uid"))) {
				data.put(lang(l));
			}
			return new JSONObject().put("data", data);
		});

		s.route("saveResumeLang", r -> {
			JSONObject me = s.login(r);
			String lanid = r.param("lanid").trim(), language = dictName(s, "getDictLang", "id", lanid);
			if (language == null) {
				throw new ApiServer.Refused("400", "请选择语言");
			}
			if (dictName(s, "getDictLangLevel", "value", r.param("readlevel")) == null
					|| dictName(s, "getDictLangLevel", "value", r.param("speaklevel")) == null) {
				throw new ApiServer.Refused("400", "请选择语言水平");
			}
			JSONObject same = findBoth(s, "resumelangs", "uid", me.getString("uid"), "lanid", lanid);
			if (same != null && !same.optString("id").equals(r.param("id"))) {
				throw new ApiServer.Refused("400", "该语言已添加");
			}
			JSONObject l = added(s, r.param("id"), "resumelangs", "id", me, "语言不存在或已删除");
			l.put("lanid", lanid).put("language", language).put("readlevel", r.param("readlevel"))
					.put("speaklevel", r.param("speaklevel"));
			return new JSONObject().put("message", "保存成功").put("id", l.optString("id"));
		});

		s.route("delResumeLang", r -> {
			s.remove("resumelangs", own(s, "resumelangs", "id", r.param("id"), s.login(r), "语言不存在或已删除"));
			return new JSONObject().put("message", "删除成功");
		});

		// ---- personal tags ----

		s.route("addPersonTag", r -> {
			JSONObject me = s.login(r);
			return tag(s, me, me, need(r, "name", "标签不能为空"), "添加成功");
		});

		s.route("addOtherPersonTag", r -> {
			JSONObject me = s.login(r);
			JSONObject to = user(s, r.param("touid"));
			return tag(s, me, to, need(r, "name", "标签不能为空"), to == me ? "添加成功" : "贴标签成功，等待对方确认");
		});

		s.route("AgreePersonTag", r -> {
			JSONObject me = s.login(r);
			JSONObject t = s.find("personaltags", "tid", r.param("tid"));
			if (t == null || t.optInt("state") != 1) {
				throw new ApiServer.Refused("400", "标签不存在或已删除");
			}
			if (t.optString("uid").equals(me.getString("uid"))) {
				throw new ApiServer.Refused("400", "本人不可以点赞");
			}
			if (findBoth(s, "personaltaglikes", "tid", t.optString("tid"), "uid", me.getString("uid")) != null) {
				throw new ApiServer.Refused("400", "您已经赞过了");
			}
			s.table("personaltaglikes").put(new JSONObject().put("tid", t.getInt("tid")).put("uid", num(me)));
			return new JSONObject().put("message", "点赞成功").put("num", String.valueOf(likes(s, t)));
		});

		s.route("editPersonTag", r -> {
			JSONObject me = s.login(r);
			List<String> keep = ids(r.param("tids"));
			if (keep.size() > 50) {
				throw new ApiServer.Refused("400", "个人标签，最多50个");
			}
			for (JSONObject t : shownTags(s, me.getString("uid"))) {
				if (!keep.contains(t.optString("tid"))) {
					s.remove("personaltags", t);
					for (JSONObject like : rows(s, "personaltaglikes", "tid", t.optString("tid"))) {
						s.remove("personaltaglikes", like);
					}
				}
			}
			return new JSONObject().put("message", "保存成功");
		});

		// ---- a person's archive, friends, contacts ----

		s.route("getPersonDetail", r -> {
			JSONObject me = s.login(r), who = target(s, r);
			String uid = who.getString("uid"), viewer = me.getString("uid");
			JSONObject cv = resume(s, who);
			JSONArray tags = new JSONArray(), works = new JSONArray(), edus = new JSONArray();
			for (JSONObject t : shownTags(s, uid)) {
				tags.put(new JSONObject().put("tid", t.optString("tid")).put("name", t.optString("name")).put("num", String.valueOf(likes(s, t))));
			}
			for (JSONObject w : works(s, uid)) {
				works.put(experience(s, w, "1", "id", viewer).put("company", w.optString("company")).put("position", w.optString("position"))
						.put("startyear", w.optString("wyear")).put("startmonth", w.optString("wmonth"))
						.put("endyear", w.optString("enddate").equals("1") ? "0" : w.optString("lyear")).put("endmonth", w.optString("lmonth")));
			}
			for (JSONObject e : edus(s, uid)) {
				edus.put(experience(s, e, "2", "eid", viewer).put("school", e.optString("school")).put("specialty", e.optString("specialty"))
						.put("startyear", e.optString("schyear")).put("startmonth", e.optString("schmonth"))
						.put("endyear", e.optString("gradyear").equals("") ? "0" : e.optString("gradyear")).put("endmonth", e.optString("gradmonth")));
			}
			JSONObject info = new JSONObject().put("uid", uid).put("username", who.optString("username")).put("avatar", cv.getString("avatar"))
					.put("phone", cv.getString("phone")).put("email", cv.getString("email")).put("qq", cv.getString("qq"))
					.put("company", who.optString("company")).put("position", who.optString("position"))
					.put("credit", credit(s, uid)).put("emplauth", "0").put("url", s.baseUrl() + "/share/archives/" + uid)
					.put("isfriend", friends(s, viewer, uid) ? 1 : 0)
					.put("personaltag", tags).put("personalwork", works).put("personaledu", edus);
			return new JSONObject().put("personinfo", info);
		});

		s.route("requestFriend", r -> {
			JSONObject me = s.login(r), to = user(s, r.param("fuid"));
			String uid = me.getString("uid"), fuid = to.getString("uid");
			if (uid.equals(fuid)) {
				throw new ApiServer.Refused("400", "不能添加自己为好友");
			}
			if (friends(s, uid, fuid)) {
				throw new ApiServer.Refused("400", "你们已经是好友了");
			}
			for (JSONObject q : rows(s, "friendrequests", "uid", uid)) {
				if (q.optString("fuid").equals(fuid) && q.optInt("state") == 0) {
					throw new ApiServer.Refused("400", "已发送过好友请求，请等待对方确认");
				}
			}
			s.table("friendrequests").put(new JSONObject().put("pmid", Integer.parseInt(s.nextId("friendrequests", "pmid")))
					.put("uid", num(me)).put("fuid", num(to)).put("state", 0).put("created", now()));
			return new JSONObject().put("message", "好友请求已发送");
		});

		// Removes the follows between me and uid, both ways (no longer friends, out of each other's lists).
		s.route("delDoubleFriend", r -> {
			JSONObject me = s.login(r), to = user(s, r.param("uid"));
			String uid = me.getString("uid"), fuid = to.getString("uid");
			List<JSONObject> gone = new ArrayList<JSONObject>();
			for (JSONObject f : rows(s, "follows", null, null)) {
				if (f.optString("uid").equals(uid) && f.optString("fuid").equals(fuid) || f.optString("uid").equals(fuid) && f.optString("fuid").equals(uid)) {
					gone.add(f);
				}
			}
			if (uid.equals(fuid) || gone.isEmpty()) {
				throw new ApiServer.Refused("400", "你们还不是好友");
			}
			for (JSONObject f : gone) {
				s.remove("follows", f);
			}
			return new JSONObject().put("message", "已解除好友");
		});

		// type=1 (InviteCommentActivity, MyRelationActivity): the people I follow; type=2 (MyRelationActivity): my fans,
		// who follow me; no type (RelationSearchActivity): everyone else. isfriend 1 = we follow each other.
		s.route("getRelation", r -> {
			JSONObject me = s.login(r);
			String uid = me.getString("uid"), keywords = r.param("keywords").trim().toLowerCase(Locale.ROOT);
			List<JSONObject> people = new ArrayList<JSONObject>();
			if (r.param("type").equals("1") || r.param("type").equals("2")) {
				boolean fans = r.param("type").equals("2");
				for (JSONObject f : rows(s, "follows", fans ? "fuid" : "uid", uid)) {
					JSONObject u = s.find("users", "uid", f.optString(fans ? "uid" : "fuid"));
					if (u != null && !people.contains(u)) {
						people.add(u);
					}
				}
			} else {
				people = rows(s, "users", null, null);
				people.removeIf(u -> u.optString("uid").equals(uid));
			}
			JSONArray data = new JSONArray();
			for (JSONObject u : people) {
				JSONObject cv = resume(s, u);
				if ((u.optString("username") + "\n" + cv.getString("realname")).toLowerCase(Locale.ROOT).contains(keywords)) {
					data.put(new JSONObject().put("uid", u.getString("uid")).put("username", u.optString("username"))
							.put("logourl", cv.getString("avatar")).put("scname", u.optString("company")).put("sjname", u.optString("position"))
							.put("prov", cv.getString("curprov")).put("city", cv.getString("curcity"))
							.put("isfriend", friends(s, uid, u.getString("uid")) ? 1 : 0));
				}
			}
			return new JSONObject().put("data", ApiServer.page(data, r));
		});

		// ---- comments on experiences ----

		s.route("getPersonComment", r -> {
			s.login(r);
			JSONObject owner = target(s, r);
			JSONObject exp = experienceRow(s, r.param("type"), r.param("weid"), owner);
			List<JSONObject> list = comments(s, r.param("type"), exp);
			list.sort(newest("created", "comid"));
			JSONArray data = new JSONArray();
			for (JSONObject c : list) {
				boolean named = c.optString("anony").equals("1");
				JSONObject u = named ? s.find("users", "uid", c.optString("uid")) : null;
				data.put(new JSONObject().put("comid", c.optString("comid")).put("uid", u == null ? "0" : u.getString("uid"))
						.put("username", u == null ? "" : u.optString("username")).put("avatar", u == null ? "" : avatar(s, u))
						.put("anony", named ? "1" : "0").put("content", c.optString("content")).put("credit", c.optString("credit"))
						.put("releation", relation(s, c.optString("relation"))).put("created", c.optString("created")));
			}
			return new JSONObject().put("comment", ApiServer.page(data, r));
		});

		// WriteCommentActivity sends the experience id as comid (weid is taken too).
		s.route("addPersonComment", r -> {
			JSONObject me = s.login(r), owner = user(s, r.param("touid"));
			String type = r.param("type");
			JSONObject exp = experienceRow(s, type, first(r, "weid", "comid"), owner);
			if (owner == me) {
				throw new ApiServer.Refused("400", "不能评价自己的经历");
			}
			if (commented(s, type, exp, me.getString("uid"))) {
				throw new ApiServer.Refused("400", "您已评价过该经历");
			}
			if (r.param("relation").trim().equals("")) {
				throw new ApiServer.Refused("400", "你和Ta的关系不能为空");
			}
			if (!Arrays.asList("1", "2", "3", "4", "5").contains(r.param("credit").trim())) {
				throw new ApiServer.Refused("400", "对Ta的认可度不能为空");
			}
			String content = need(r, "content", "评价描述不能为空");
			int comid = Integer.parseInt(s.nextId("expcomments", "comid"));
			s.table("expcomments").put(new JSONObject().put("comid", comid).put("uid", num(me)).put("touid", num(owner))
					.put("type", Integer.parseInt(type)).put("weid", exp.getInt(type.equals("1") ? "id" : "eid"))
					.put("content", content).put("credit", r.param("credit").trim()).put("relation", r.param("relation").trim())
					.put("anony", "1").put("created", now()));
			return new JSONObject().put("message", "评价成功").put("comid", String.valueOf(comid));
		});

		Route invite = r -> {
			JSONObject me = s.login(r);
			String type = r.param("type"), weid = r.param("id");
			if (!weid.equals("")) {
				experienceRow(s, type, weid, me);
			}
			int n = 0;
			for (String fuid : ids(r.param("touid"))) {
				JSONObject to = s.find("users", "uid", fuid);
				if (to != null && to != me) {
					s.table("expcommentinvites").put(new JSONObject().put("id", Integer.parseInt(s.nextId("expcommentinvites", "id")))
							.put("uid", num(me)).put("fuid", num(to)).put("type", type).put("weid", weid)
							.put("posedu", r.param("posedu")).put("compsch", r.param("compsch")).put("created", now()));
					n++;
				}
			}
			if (n == 0) {
				throw new ApiServer.Refused("400", "邀请的好友不能为空");
			}
			return new JSONObject().put("message", "邀请成功");
		};
		s.route("invitePersonComment", invite);
		s.route("inviteUserForWorkEduComment", invite);

		// ---- private letters ----

		s.route("notifyPriMsgDetail", r -> {
			JSONObject me = s.login(r), other = user(s, r.param("objectid"));
			String uid = me.getString("uid"), ouid = other.getString("uid");
			List<JSONObject> thread = new ArrayList<JSONObject>();
			for (JSONObject l : rows(s, "privateletters", null, null)) {
				if ((l.optString("uid").equals(uid) && l.optString("touid").equals(ouid))
						|| (l.optString("uid").equals(ouid) && l.optString("touid").equals(uid))) {
					thread.add(l);
					if (l.optString("touid").equals(uid)) {
						l.put("isread", 1);
					}
				}
			}
			thread.sort(newest("created", "id"));
			JSONArray rows = new JSONArray();
			for (JSONObject l : thread) {
				JSONObject from = s.find("users", "uid", l.optString("uid"));
				rows.put(new JSONObject().put("id", l.optString("id")).put("uid", l.optString("uid")).put("touid", l.optString("touid"))
						.put("username", from == null ? "" : from.optString("username")).put("avatar", avatar(s, from))
						.put("content", l.optString("content")).put("created", l.optString("created")));
			}
			JSONArray page = ApiServer.page(rows, r);
			// An empty page answers "400": the screen then takes the other party from the request.
			if (page.length() == 0) {
				throw new ApiServer.Refused("400", "暂无私信");
			}
			return new JSONObject().put("data", new JSONObject().put("total", rows.length()).put("data", page));
		});

		s.route("notifyPriMsgSend", r -> {
			JSONObject me = s.login(r), to = user(s, r.param("touid"));
			if (to == me) {
				throw new ApiServer.Refused("400", "不能给自己发私信");
			}
			String content = need(r, "content", "私信内容不能为空");
			int id = Integer.parseInt(s.nextId("privateletters", "id"));
			s.table("privateletters").put(new JSONObject().put("id", id).put("uid", num(me)).put("touid", num(to))
					.put("content", content).put("created", now()).put("isread", 0));
			return new JSONObject().put("message", "发送成功").put("id", String.valueOf(id));
		});
	}

	// ---- résumé helpers ----

	/** The résumé as getResume shows it: the basic fields ("" when not set), avatar URL and the five section lists. */
	private static JSONObject resume(ApiServer s, JSONObject user) throws JSONException {
		String uid = user.getString("uid");
		JSONObject row = s.find("resumes", "uid", uid), data = new JSONObject().put("uid", uid);
		for (String key : RESUME) {
			data.put(key, row == null ? "" : row.optString(key));
		}
		if (data.getString("workexp").equals("")) {
			data.put("workexp", "0"); // unset, as a numeric column holds it
		}
		if (row == null) {
			data.put("gender", user.optString("gender", "1")).put("phone", user.optString("phone")).put("email", user.optString("email"));
		}
		JSONArray worklist = new JSONArray(), edulist = new JSONArray(), langlist = new JSONArray();
		for (JSONObject w : works(s, uid)) {
			worklist.put(new JSONObject().put("id", w.optString("id")).put("name", w.optString("company")));
		}
		for (JSONObject e : edus(s, uid)) {
			edulist.put(new JSONObject().put("eid", e.optString("eid")).put("name", e.optString("school")));
		}
		for (JSONObject l : rows(s, "resumelangs", "uid", uid)) {
			langlist.put(lang(l).put("name", l.optString("language")));
		}
		return data.put("avatar", avatar(s, user)).put("worklist", worklist).put("edulist", edulist)
				.put("itlist", picks(s, user, false)).put("certlist", picks(s, user, true)).put("langlist", langlist);
	}

	private static JSONObject resumeRow(ApiServer s, JSONObject user) throws JSONException {
		JSONObject row = s.find("resumes", "uid", user.getString("uid"));
		if (row == null) {
			row = new JSONObject().put("uid", num(user));
			s.table("resumes").put(row);
		}
		return row;
	}

	/** Fills the province and city names from getDictProvinceCity when their ids name an entry there. */
	private static void place(ApiServer s, JSONObject row, String prov, String city) throws JSONException {
		for (String key : new String[] {prov, city}) {
			String name = dictName(s, "getDictProvinceCity", "id", row.optString(key + "id"));
			if (name != null) {
				row.put(key, name);
			}
		}
	}

	/** The user's work entries, the latest start first. */
	private static List<JSONObject> works(ApiServer s, String uid) {
		List<JSONObject> list = rows(s, "works", "uid", uid);
		list.sort(Comparator.<JSONObject>comparingLong(w -> -month(w, "wyear", "wmonth")).thenComparingLong(w -> -w.optLong("id")));
		return list;
	}

	private static List<JSONObject> edus(ApiServer s, String uid) {
		List<JSONObject> list = rows(s, "edus", "uid", uid);
		list.sort(Comparator.<JSONObject>comparingLong(e -> -month(e, "schyear", "schmonth")).thenComparingLong(e -> -e.optLong("eid")));
		return list;
	}

	private static long month(JSONObject row, String year, String month) {
		try {
			return Long.parseLong(row.optString(year)) * 12 + Long.parseLong(row.optString(month));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "2014.7-2019.6", or "2019.7-至今" for an entry without an end. */
	private static String scope(JSONObject row, String y1, String m1, String y2, String m2) {
		String start = row.optString(y1).equals("") ? "" : row.optString(y1) + "." + row.optString(m1);
		boolean open = row.optString("enddate").equals("1") || row.optString(y2).equals("");
		return start + "-" + (open ? "至今" : row.optString(y2) + "." + row.optString(m2));
	}

	/** Refuses a start later than the end when both are sent as numbers. */
	private static void checkRange(Request r, String y1, String m1, String y2, String m2, String message) throws Exception {
		try {
			if (Integer.parseInt(r.param(y1)) * 12 + Integer.parseInt(r.param(m1)) > Integer.parseInt(r.param(y2)) * 12 + Integer.parseInt(r.param(m2))) {
				throw new ApiServer.Refused("400", message);
			}
		} catch (NumberFormatException e) {
			// an unpicked time range is stored as sent
		}
	}

	/** Makes the user's company and position those of the current work entry ("" when none). */
	private static void syncProfile(ApiServer s, String uid) throws JSONException {
		JSONObject user = s.find("users", "uid", uid);
		if (user != null) {
			List<JSONObject> list = works(s, uid);
			list.sort(Comparator.comparingInt(w -> w.optString("enddate").equals("1") ? 0 : 1));
			JSONObject current = list.isEmpty() ? null : list.get(0);
			user.put("company", current == null ? "" : current.optString("company")).put("position", current == null ? "" : current.optString("position"));
		}
	}

	/** Removes a work (type 1) or education (type 2) entry with its comments and invitations. */
	private static void dropExperience(ApiServer s, JSONObject row, String type, String idKey) {
		for (String table : new String[] {"expcomments", "expcommentinvites"}) {
			for (JSONObject c : rows(s, table, "weid", row.optString(idKey))) {
				if (c.optString("type").equals(type)) {
					s.remove(table, c);
				}
			}
		}
		s.remove(idKey.equals("id") ? "works" : "edus", row);
	}

	private static JSONObject lang(JSONObject l) throws JSONException {
		return new JSONObject().put("id", l.optString("id")).put("lanid", l.optString("lanid")).put("language", l.optString("language"))
				.put("readlevel", l.optString("readlevel")).put("speaklevel", l.optString("speaklevel"));
	}

	// ---- certificates (cert = true) and IT skills (cert = false) ----

	/** The user's chosen entries in the order saved: {cid, ctype, name} or {sid, stype, name}. */
	private static JSONArray picks(ApiServer s, JSONObject user, boolean cert) throws JSONException {
		String id = cert ? "cid" : "sid", type = cert ? "ctype" : "stype";
		JSONArray data = new JSONArray();
		for (JSONObject p : rows(s, cert ? "resumecerts" : "resumeskills", "uid", user.getString("uid"))) {
			String name = p.optString(type).equals("0") ? dictName(s, cert ? "getDictCert" : "getDictSkill", "id", p.optString(id))
					: custom(s, cert, p.optString(id)).optString("name");
			data.put(new JSONObject().put(id, p.optString(id)).put(type, p.optString(type)).put("name", name == null ? "" : name));
		}
		return data;
	}

	private static JSONObject custom(ApiServer s, boolean cert, String id) {
		JSONObject row = s.find(cert ? "customcerts" : "customskills", cert ? "cid" : "sid", id);
		return row == null ? new JSONObject() : row;
	}

	/** addCert / addITSkill: a custom entry of the user (the same one again for the same name); the app reads sid. */
	private static JSONObject addCustom(ApiServer s, Request r, boolean cert) throws Exception {
		JSONObject me = s.login(r);
		String name = need(r, "name", cert ? "证书不能为空" : "技能不能为空");
		String table = cert ? "customcerts" : "customskills", id = cert ? "cid" : "sid";
		if (name.length() > 50) {
			throw new ApiServer.Refused("400", "名称不能超过50个字");
		}
		JSONObject row = findBoth(s, table, "uid", me.getString("uid"), "name", name);
		if (row == null) {
			row = new JSONObject().put(id, Math.max(1001, Integer.parseInt(s.nextId(table, id)))).put("uid", num(me)).put("name", name);
			s.table(table).put(row);
		}
		return new JSONObject().put("message", "添加成功").put("sid", row.optString(id)).put("cid", row.optString(id))
				.put(cert ? "ctype" : "stype", "1").put("name", name);
	}

	/** saveResumeCert (cids) / saveResumeIT (sids): "0-<dictionary id>" and "1-<custom id>" replace the user's choice. */
	private static JSONObject savePicks(ApiServer s, Request r, boolean cert) throws Exception {
		JSONObject me = s.login(r);
		String table = cert ? "resumecerts" : "resumeskills", id = cert ? "cid" : "sid", type = cert ? "ctype" : "stype";
		JSONArray chosen = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (String pick : ids(r.param(cert ? "cids" : "sids"))) {
			String[] parts = pick.split("-", 2);
			boolean known = parts.length == 2 && (parts[0].equals("0")
					? dictName(s, cert ? "getDictCert" : "getDictSkill", "id", parts[1]) != null
					: parts[0].equals("1") && custom(s, cert, parts[1]).optString("uid").equals(me.getString("uid")));
			if (known && !seen.contains(parts[0] + "-" + parts[1])) {
				seen.add(parts[0] + "-" + parts[1]);
				chosen.put(new JSONObject().put("uid", num(me)).put(type, parts[0]).put(id, Integer.parseInt(parts[1])));
			}
		}
		for (JSONObject old : rows(s, table, "uid", me.getString("uid"))) {
			s.remove(table, old);
		}
		for (int i = 0; i < chosen.length(); i++) {
			s.table(table).put(chosen.get(i));
		}
		return new JSONObject().put("message", "保存成功");
	}

	// ---- tags ----

	/** Adds the tag to user to (shown at once when I tag myself, waiting for the owner otherwise). */
	private static JSONObject tag(ApiServer s, JSONObject me, JSONObject to, String name, String message) throws Exception {
		for (JSONObject t : rows(s, "personaltags", "uid", to.getString("uid"))) {
			if (t.optString("name").equals(name) && (t.optInt("state") == 1 || t.optString("fromuid").equals(me.getString("uid")))) {
				throw new ApiServer.Refused("400", t.optInt("state") == 1 ? (to == me ? "标签已存在" : "Ta已经有这个标签了") : "您已贴过该标签，等待对方确认");
			}
		}
		int tid = Integer.parseInt(s.nextId("personaltags", "tid"));
		s.table("personaltags").put(new JSONObject().put("tid", tid).put("uid", num(to)).put("name", name)
				.put("fromuid", num(me)).put("state", to == me ? 1 : 0).put("created", now()));
		return new JSONObject().put("message", message).put("tag", new JSONObject().put("tid", String.valueOf(tid)).put("name", name));
	}

	private static List<JSONObject> shownTags(ApiServer s, String uid) {
		List<JSONObject> list = rows(s, "personaltags", "uid", uid);
		list.removeIf(t -> t.optInt("state") != 1);
		list.sort(Comparator.comparingLong(t -> t.optLong("tid")));
		return list;
	}

	private static int likes(ApiServer s, JSONObject tag) {
		return rows(s, "personaltaglikes", "tid", tag.optString("tid")).size();
	}

	// ---- comments ----

	/** The work (type 1) or education (type 2) entry weid of the owner; refuses otherwise. */
	private static JSONObject experienceRow(ApiServer s, String type, String weid, JSONObject owner) throws ApiServer.Refused {
		JSONObject row = null;
		if (type.equals("1") || type.equals("2")) {
			row = weid.equals("") ? null : s.find(type.equals("1") ? "works" : "edus", type.equals("1") ? "id" : "eid", weid);
		}
		if (row == null || !row.optString("uid").equals(owner.optString("uid"))) {
			throw new ApiServer.Refused("400", "经历不存在或已删除");
		}
		return row;
	}

	private static List<JSONObject> comments(ApiServer s, String type, JSONObject exp) {
		List<JSONObject> list = rows(s, "expcomments", "weid", exp.optString(type.equals("1") ? "id" : "eid"));
		list.removeIf(c -> !c.optString("type").equals(type));
		return list;
	}

	private static boolean commented(ApiServer s, String type, JSONObject exp, String uid) {
		for (JSONObject c : comments(s, type, exp)) {
			if (c.optString("uid").equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/** type, weid, content, comment count and whether the viewer commented, for getPersonDetail. */
	private static JSONObject experience(ApiServer s, JSONObject row, String type, String idKey, String viewer) throws JSONException {
		return new JSONObject().put("type", type).put("weid", row.optString(idKey)).put("content", row.optString("descp"))
				.put("comnum", String.valueOf(comments(s, type, row).size())).put("iscomment", commented(s, type, row, viewer) ? 1 : 0);
	}

	/** The average credit of the comments the user received, "0" when none. */
	private static String credit(ApiServer s, String uid) {
		List<JSONObject> list = rows(s, "expcomments", "touid", uid);
		double sum = 0;
		for (JSONObject c : list) {
			sum += c.optDouble("credit", 0);
		}
		return list.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / list.size());
	}

	private static String relation(ApiServer s, String value) {
		String name = dictName(s, "getDictUserRelation", "value", value);
		return name == null ? "" : name;
	}

	private static boolean friends(ApiServer s, String a, String b) {
		return findBoth(s, "follows", "uid", a, "fuid", b) != null && findBoth(s, "follows", "uid", b, "fuid", a) != null;
	}

	// ---- small helpers ----

	/** The user the uid parameter names, or the requesting user when none is sent. */
	private static JSONObject target(ApiServer s, Request r) throws ApiServer.Refused {
		JSONObject me = s.login(r);
		return r.param("uid").trim().equals("") ? me : user(s, r.param("uid"));
	}

	private static JSONObject user(ApiServer s, String uid) throws ApiServer.Refused {
		JSONObject user = uid.trim().equals("") ? null : s.find("users", "uid", uid.trim());
		if (user == null) {
			throw new ApiServer.Refused("400", "用户不存在");
		}
		return user;
	}

	/** The row of the table whose idKey is id and that belongs to the user; refuses otherwise. */
	private static JSONObject own(ApiServer s, String table, String idKey, String id, JSONObject me, String message) throws ApiServer.Refused {
		JSONObject row = id.equals("") ? null : s.find(table, idKey, id);
		if (row == null || !row.optString("uid").equals(me.optString("uid"))) {
			throw new ApiServer.Refused("400", message);
		}
		return row;
	}

	/** A new row of the user (id "0" or not sent) or the user's row id. */
	private static JSONObject added(ApiServer s, String id, String table, String idKey, JSONObject me, String message) throws Exception {
		if (!id.equals("") && !id.equals("0")) {
			return own(s, table, idKey, id, me, message);
		}
		JSONObject row = new JSONObject().put(idKey, Integer.parseInt(s.nextId(table, idKey))).put("uid", num(me));
		s.table(table).put(row);
		return row;
	}

	private static JSONObject copy(JSONObject row, String[] keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, row.optString(key));
		}
		return out;
	}

	/** The trimmed parameter; refuses with the message when it is empty. */
	private static String need(Request r, String name, String message) throws ApiServer.Refused {
		String value = r.param(name).trim();
		if (value.equals("")) {
			throw new ApiServer.Refused("400", message);
		}
		return value;
	}

	private static String first(Request r, String name, String other) {
		return r.param(name).trim().equals("") ? r.param(other).trim() : r.param(name).trim();
	}

	/** The values of a comma list, also in Java list form "[2, 3]". */
	private static List<String> ids(String text) {
		List<String> out = new ArrayList<String>();
		for (String part : text.replace("[", "").replace("]", "").split(",")) {
			if (!part.trim().equals("")) {
				out.add(part.trim());
			}
		}
		return out;
	}

	/** The name of the dictionary item whose key, as text, is value; null when none is. */
	private static String dictName(ApiServer s, String dict, String key, String value) {
		JSONObject d = s.dicts().optJSONObject(dict);
		JSONArray items = d == null ? null : d.optJSONArray("items");
		for (int i = 0; items != null && !value.equals("") && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null && item.optString(key).equals(value)) {
				return item.optString("name");
			}
		}
		return null;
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

	private static String avatar(ApiServer s, JSONObject user) {
		return user == null || user.optString("avatar").equals("") ? "" : s.imageUrl(user.optString("avatar"));
	}

	private static int num(JSONObject user) {
		return Integer.parseInt(user.optString("uid"));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
