// Stand-in for the app's API server (not part of the app): the evaluations (branching questions that
// lead to a result: lists, intro, questions, submit, result) and the work tests (questions with a right
// option and a score: lists by category and mine, intro, questions, answers, score).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tables: evals {id, title, descp, pic, picsmall, joinum, created, firstid}, evalsubjects {id, eid,
 * number, subject, options[{id, title, nextid}]} (a nextid names the next evalsubject or an evalresult;
 * the two share one id space), evalresults {id, eid, title, descp}, evaltakes {id, eid, uid, rid,
 * created}; cepings {cid, secid (a child id of the getDictCepingType dictionary), title, descp, pic,
 * picsmall, joinum, created, advice[{min (percent of the full score), text}]}, cepingsubjects {sid, cid,
 * num, title, score, knowledge, options[{oid, answer, flag ("1" right), weight}]}, cepinganswers {uid,
 * cid, sid, oid, created}.
 */
final class EvalRoutes {

	private EvalRoutes() {
	}

	static void register(final ApiServer s) {
		s.route("getEvalList", r -> {
			String filter = r.param("filter");
			List<JSONObject> evals = rows(s, "evals", null, null);
			JSONArray data = new JSONArray();
			if (filter.equals("mine")) {
				String me = s.login(r).getString("uid");
				List<JSONObject> takes = rows(s, "evaltakes", "uid", me);
				takes.sort(newest("created", "id"));
				Set<String> seen = new LinkedHashSet<String>();
				for (JSONObject take : takes) {
					JSONObject e = s.find("evals", "id", take.optString("eid"));
					if (e != null && seen.add(e.optString("id"))) {
						data.put(evalRow(s, e).put("sid", take.optString("id")));
					}
				}
			} else {
				viewer(s, r);
				evals.sort(filter.equals("hot") ? Comparator.<JSONObject>comparingLong(e -> -e.optLong("joinum"))
						.thenComparing(newest("created", "id")) : newest("created", "id"));
				for (JSONObject e : evals) {
					data.put(evalRow(s, e));
				}
			}
			return new JSONObject().put("data", ApiServer.page(data, r));
		});

		s.route("getEvalDetail", r -> {
			viewer(s, r);
			JSONObject e = find(s, "evals", "id", r.param("id"), "测评不存在");
			int total = 0;
			for (JSONObject q : rows(s, "evalsubjects", "eid", e.optString("id"))) {
				total = Math.max(total, q.optInt("number"));
			}
			return new JSONObject().put("data", evalRow(s, e).put("firstid", e.optString("firstid")).put("total", String.valueOf(total)));
		});

		s.route("getEvalSubjectDetail", r -> {
			viewer(s, r);
			String id = r.param("id");
			JSONObject q = id.equals("") ? null : s.find("evalsubjects", "id", id);
			if (q == null) {
				find(s, "evalresults", "id", id, "题目不存在");
				return new JSONObject().put("data", new JSONObject().put("islast", 1));
			}
			JSONArray options = new JSONArray();
			JSONArray all = q.optJSONArray("options");
			for (int i = 0; all != null && i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				options.put(new JSONObject().put("id", o.optString("id")).put("nextid", o.optString("nextid")).put("title", o.optString("title")));
			}
			return new JSONObject().put("data", new JSONObject().put("islast", 0).put("number", q.optString("number"))
					.put("subject", q.optString("subject")).put("option", options));
		});

		s.route("evalSubmit", r -> {
			JSONObject me = s.login(r);
			JSONObject result = find(s, "evalresults", "id", r.param("id"), "请先完成测评");
			JSONObject e = find(s, "evals", "id", result.optString("eid"), "测评不存在");
			int id = Integer.parseInt(s.nextId("evaltakes", "id"));
			s.table("evaltakes").put(new JSONObject().put("id", id).put("eid", e.getInt("id")).put("uid", num(me))
					.put("rid", result.getInt("id")).put("created", now()));
			e.put("joinum", e.optInt("joinum") + 1);
			return new JSONObject().put("message", "提交成功").put("id", String.valueOf(id));
		});

		s.route("getEvalResult", r -> {
			viewer(s, r);
			JSONObject take = find(s, "evaltakes", "id", r.param("id"), "测评结果不存在");
			JSONObject e = find(s, "evals", "id", take.optString("eid"), "测评不存在");
			JSONObject result = find(s, "evalresults", "id", take.optString("rid"), "测评结果不存在");
			return new JSONObject().put("data", new JSONObject().put("id", take.optString("id")).put("eid", e.optString("id"))
					.put("evaltitle", e.optString("title")).put("joinum", e.optString("joinum")).put("pic", s.imageUrl(e.optString("pic")))
					.put("title", result.optString("title")).put("descp", result.optString("descp")));
		});

		s.route("getCepingList", r -> {
			viewer(s, r);
			String secid = r.param("secid");
			List<JSONObject> tests = rows(s, "cepings", secid.equals("") ? null : "secid", secid);
			tests.sort(newest("created", "cid"));
			JSONArray data = new JSONArray();
			for (JSONObject c : tests) {
				data.put(cepingRow(s, c));
			}
			return new JSONObject().put("data", ApiServer.page(data, r));
		});

		s.route("getCepingMine", r -> {
			String me = s.login(r).getString("uid");
			List<JSONObject> answers = rows(s, "cepinganswers", "uid", me);
			answers.sort(newest("created", "sid"));
			Set<String> seen = new LinkedHashSet<String>();
			JSONArray data = new JSONArray();
			for (JSONObject a : answers) {
				JSONObject c = s.find("cepings", "cid", a.optString("cid"));
				if (c != null && seen.add(c.optString("cid"))) {
					data.put(cepingRow(s, c).put("answernum", String.valueOf(mine(s, c, me).size())));
				}
			}
			return new JSONObject().put("data", ApiServer.page(data, r));
		});

		s.route("getCepingDetail", r -> {
			viewer(s, r);
			JSONObject c = find(s, "cepings", "cid", r.param("cid"), "测评不存在");
			List<JSONObject> qs = subjects(s, c);
			return new JSONObject().put("data", new JSONObject().put("ceping", cepingRow(s, c)
					.put("pic", s.imageUrl(c.optString("pic"))).put("firstsid", qs.isEmpty() ? "0" : qs.get(0).optString("sid"))));
		});

		s.route("getCepingSubject", r -> {
			JSONObject me = viewer(s, r);
			JSONObject q = find(s, "cepingsubjects", "sid", r.param("sid"), "题目不存在");
			JSONObject c = find(s, "cepings", "cid", q.optString("cid"), "测评不存在");
			JSONObject answer = me == null ? null : findAnswer(s, me.getString("uid"), q.optString("sid"));
			JSONArray options = new JSONArray();
			JSONObject right = null;
			JSONArray all = q.optJSONArray("options");
			for (int i = 0; all != null && i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				options.put(new JSONObject().put("oid", o.optString("oid")).put("sid", q.optString("sid")).put("cid", c.optString("cid"))
						.put("answer", o.optString("answer")).put("weight", o.optString("weight")).put("flag", o.optString("flag", "0")));
				if (o.optString("flag").equals("1") && right == null) {
					right = new JSONObject().put("answer", o.optString("answer")).put("oid", o.optString("oid"));
				}
			}
			JSONObject data = new JSONObject().put("optionselid", answer == null ? "" : answer.optString("oid"))
					.put("optionright", answer == null || right == null ? "" : right)
					.put("ceping", new JSONObject().put("cid", c.optString("cid")).put("title", c.optString("title"))
							.put("subjectnum", String.valueOf(subjects(s, c).size())))
					.put("subject", subject(s, c, q)).put("option", options);
			return new JSONObject().put("data", data);
		});

		s.route("subCepingOption", r -> {
			JSONObject me = s.login(r);
			String oid = r.param("oid");
			JSONObject q = null;
			for (JSONObject row : rows(s, "cepingsubjects", null, null)) {
				if (!oid.equals("") && option(row, oid) != null) {
					q = row;
				}
			}
			if (q == null) {
				throw new ApiServer.Refused("400", "请选择答案");
			}
			JSONObject c = find(s, "cepings", "cid", q.optString("cid"), "测评不存在");
			if (findAnswer(s, me.getString("uid"), q.optString("sid")) != null) {
				throw new ApiServer.Refused("400", "您已答过这道题");
			}
			if (mine(s, c, me.getString("uid")).isEmpty()) {
				c.put("joinum", c.optInt("joinum") + 1);
			}
			s.table("cepinganswers").put(new JSONObject().put("uid", num(me)).put("cid", c.getInt("cid")).put("sid", q.getInt("sid"))
					.put("oid", Integer.parseInt(oid)).put("created", now()));
			return new JSONObject().put("message", "提交成功").put("data", new JSONObject().put("subject", subject(s, c, q)));
		});

		s.route("getCepingResult", r -> {
			String me = s.login(r).getString("uid");
			JSONObject c = find(s, "cepings", "cid", r.param("cid"), "测评不存在");
			int[] mine = score(s, c, me);
			int full = 0;
			for (JSONObject q : subjects(s, c)) {
				full += q.optInt("score");
			}
			Set<String> others = new LinkedHashSet<String>();
			for (JSONObject a : rows(s, "cepinganswers", "cid", c.optString("cid"))) {
				if (!a.optString("uid").equals(me)) {
					others.add(a.optString("uid"));
				}
			}
			int lower = 0;
			for (String uid : others) {
				lower += score(s, c, uid)[0] < mine[0] ? 1 : 0;
			}
			int percent = full == 0 ? 0 : mine[0] * 100 / full;
			String advice = "";
			JSONArray advices = c.optJSONArray("advice");
			for (int i = 0; advices != null && i < advices.length(); i++) {
				JSONObject a = advices.getJSONObject(i);
				if (advice.equals("") && percent >= a.optInt("min")) {
					advice = a.optString("text");
				}
			}
			JSONObject data = new JSONObject().put("cid", c.optString("cid")).put("title", c.optString("title"))
					.put("pic", s.imageUrl(c.optString("pic"))).put("scoremem", String.valueOf(mine[0]))
					.put("succnum", String.valueOf(mine[1])).put("failnum", String.valueOf(mine[2]))
					.put("defeat", others.isEmpty() ? 0 : lower * 100 / others.size()).put("advice", advice);
			return new JSONObject().put("data", data);
		});
	}

	// ---- helpers ----

	/** An evaluation as the lists show it (all values text, pictures as URLs). */
	private static JSONObject evalRow(ApiServer s, JSONObject e) throws JSONException {
		return new JSONObject().put("id", e.optString("id")).put("title", e.optString("title")).put("descp", e.optString("descp"))
				.put("pic", s.imageUrl(e.optString("pic"))).put("picsmall", s.imageUrl(e.optString("picsmall")))
				.put("joinum", e.optString("joinum"));
	}

	/** A work test as the lists show it (all values text, the small picture as a URL). */
	private static JSONObject cepingRow(ApiServer s, JSONObject c) throws JSONException {
		return new JSONObject().put("cid", c.optString("cid")).put("secid", c.optString("secid")).put("title", c.optString("title"))
				.put("descp", c.optString("descp")).put("picsmall", s.imageUrl(c.optString("picsmall")))
				.put("joinum", c.optString("joinum")).put("subjectnum", String.valueOf(subjects(s, c).size()));
	}

	/** The question's place in its work test: num and plan (percent) as numbers, the neighbours' sids ("0" at the ends). */
	private static JSONObject subject(ApiServer s, JSONObject c, JSONObject q) throws JSONException {
		List<JSONObject> qs = subjects(s, c);
		int at = qs.indexOf(q);
		return new JSONObject().put("sid", q.optString("sid")).put("title", q.optString("title")).put("num", at + 1)
				.put("previd", at > 0 ? qs.get(at - 1).optString("sid") : "0")
				.put("nextid", at + 1 < qs.size() ? qs.get(at + 1).optString("sid") : "0")
				.put("plan", (at + 1) * 100 / qs.size()).put("score", q.optString("score")).put("knowledge", q.optString("knowledge"));
	}

	/** The work test's questions in order of num. */
	private static List<JSONObject> subjects(ApiServer s, JSONObject c) {
		List<JSONObject> qs = rows(s, "cepingsubjects", "cid", c.optString("cid"));
		qs.sort(Comparator.<JSONObject>comparingInt(q -> q.optInt("num")).thenComparingInt(q -> q.optInt("sid")));
		return qs;
	}

	/** The user's answers to the work test. */
	private static List<JSONObject> mine(ApiServer s, JSONObject c, String uid) {
		List<JSONObject> answers = rows(s, "cepinganswers", "cid", c.optString("cid"));
		answers.removeIf(a -> !a.optString("uid").equals(uid));
		return answers;
	}

	/** {score, right answers, wrong answers} of the user in the work test. */
	private static int[] score(ApiServer s, JSONObject c, String uid) {
		int[] score = new int[3];
		for (JSONObject a : mine(s, c, uid)) {
			JSONObject q = s.find("cepingsubjects", "sid", a.optString("sid"));
			JSONObject o = q == null ? null : option(q, a.optString("oid"));
			if (o != null && o.optString("flag").equals("1")) {
				score[0] += q.optInt("score");
				score[1]++;
			} else {
				score[2]++;
			}
		}
		return score;
	}

	private static JSONObject option(JSONObject q, String oid) {
		JSONArray all = q.optJSONArray("options");
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (o != null && o.optString("oid").equals(oid)) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject findAnswer(ApiServer s, String uid, String sid) {
		for (JSONObject a : rows(s, "cepinganswers", "sid", sid)) {
			if (a.optString("uid").equals(uid)) {
				return a;
			}
		}
		return null;
	}

	/** The row whose key equals value; refuses with the message otherwise. */
	private static JSONObject find(ApiServer s, String table, String key, String value, String message) throws ApiServer.Refused {
		JSONObject row = value.equals("") ? null : s.find(table, key, value);
		if (row == null) {
			throw new ApiServer.Refused("400", message);
		}
		return row;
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
