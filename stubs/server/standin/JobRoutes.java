// Stand-in for the app's API server (not part of the app): the jobs area (the job tab's banner, the
// recommended job list and the job search with its filters, a job's detail, collecting a job and
// applying to one, and the lists of the user's collected and applied-to jobs).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables: adimgs {id, type, name (image), link ("" or a path on this server)}, jobtags {tagid, name}
 * (benefit tags), jobs {jid, uid, cid, company, companyen, avatar (image), position, type (1 full-time,
 * 2 internship), jobcate (getDictPositionCate id), tradeid (second-level getDictIndustry id), provid,
 * cityid (getDictProvinceCity ids), address, workexp (getDictWorkYear value), eduid (getDictEduLevel
 * value), wagemin, wagemax (thousands a month), neednum, astatus ("1" = a reward of amount yuan is
 * offered, "0" none, "2" the reward is over), amount, recommend (1 = shown first), published, ended,
 * tagids[], descp (HTML)}, jobcollects {uid, jid, created}, jobapplies {uid, jid, state ("delivered",
 * "seed", "wait_interview" or "accept_no"), created}. Seed rows may give "daysago" (and jobs
 * "validdays") instead of times: they are made epoch seconds relative to the server's start.
 */
final class JobRoutes {

	private static final String[] STATES = {"delivered", "seed", "wait_interview", "accept_no"};

	private JobRoutes() {
	}

	static void register(final ApiServer s) {
		datesFromSeed(s);

		s.route("getAdImg", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject ad : rows(s, "adimgs", "type", r.param("type"))) {
				String link = ad.optString("link");
				data.put(new JSONObject().put("imgurl", s.imageUrl(ad.getString("name")))
						.put("link", link.equals("") || link.startsWith("http") ? link : s.baseUrl() + "/" + link));
			}
			if (data.length() == 0) {
				throw new ApiServer.Refused("400", "暂无广告");
			}
			return new JSONObject().put("data", data);
		});

		s.route("getJobList", r -> {
			String filter = r.param("filter");
			List<JSONObject> jobs = new ArrayList<JSONObject>();
			List<JSONObject> applies = new ArrayList<JSONObject>();
			if (filter.equals("collect") || filter.equals("apply")) {
				String me = s.login(r).getString("uid");
				boolean collect = filter.equals("collect");
				String state = r.param("state");
				if (!collect && !state.equals("") && !Arrays.asList(STATES).contains(state)) {
					throw new ApiServer.Refused("400", "未知的投递状态: " + state);
				}
				List<JSONObject> mine = rows(s, collect ? "jobcollects" : "jobapplies", "uid", me);
				mine.removeIf(a -> !collect && !state.equals("") && !a.optString("state").equals(state));
				mine.sort(newest("created"));
				for (JSONObject m : mine) {
					JSONObject job = s.find("jobs", "jid", m.optString("jid"));
					if (job != null) {
						jobs.add(job);
						applies.add(collect ? null : m);
					}
				}
			} else if (filter.equals("")) {
				viewer(s, r);
				jobs = rows(s, "jobs", null, null);
				jobs.sort(Comparator.<JSONObject>comparingInt(j -> -j.optInt("recommend")).thenComparing(newest("published")));
				for (int i = 0; i < jobs.size(); i++) {
					applies.add(null);
				}
			} else {
				throw new ApiServer.Refused("400", "未知的列表类型: " + filter);
			}
			JSONArray data = new JSONArray();
			for (int i = 0; i < jobs.size(); i++) {
				JSONObject job = jobs.get(i), apply = applies.get(i);
				if (matches(s, job, r)) {
					JSONObject row = row(s, job);
					if (apply != null) {
						// MyJobStateAdapter shows published as "申请时间": in this view it is the application's time.
						row.put("published", String.valueOf(apply.optLong("created"))).put("state", apply.optString("state"))
								.put("created", String.valueOf(apply.optLong("created")));
					}
					data.put(row);
				}
			}
			return new JSONObject().put("data", ApiServer.page(data, r));
		});

		s.route("getJobDetail", r -> {
			JSONObject me = viewer(s, r);
			JSONObject job = job(s, r);
			String uid = me == null ? "" : me.getString("uid"), jid = job.optString("jid");
			JSONArray tags = new JSONArray();
			JSONArray tagids = job.optJSONArray("tagids");
			for (int i = 0; tagids != null && i < tagids.length(); i++) {
				JSONObject tag = s.find("jobtags", "tagid", tagids.optString(i));
				if (tag != null) {
					tags.put(new JSONObject().put("tagid", tag.getInt("tagid")).put("name", tag.getString("name")));
				}
			}
			JSONObject data = row(s, job).put("ended", String.valueOf(job.optLong("ended"))).put("neednum", job.optString("neednum"))
					.put("jobtype", dictName(s, "getDictPositionCate", "id", job.optString("jobcate")))
					.put("descp", job.optString("descp")).put("address", job.optString("address"))
					.put("url", s.baseUrl() + "/share/job/" + jid).put("taglist", tags)
					.put("isapply", findBoth(s, "jobapplies", "jid", jid, "uid", uid) != null)
					.put("iscolloect", findBoth(s, "jobcollects", "jid", jid, "uid", uid) != null);
			return new JSONObject().put("data", data);
		});

		s.route("setjobCollect", r -> {
			JSONObject me = s.login(r);
			JSONObject job = job(s, r);
			JSONObject collected = findBoth(s, "jobcollects", "jid", job.optString("jid"), "uid", me.getString("uid"));
			if (collected != null) {
				s.remove("jobcollects", collected);
				return new JSONObject().put("message", "已取消收藏").put("iscolloect", false);
			}
			s.table("jobcollects").put(new JSONObject().put("uid", num(me)).put("jid", job.getInt("jid")).put("created", now()));
			return new JSONObject().put("message", "收藏成功").put("iscolloect", true);
		});

		s.route("addjobApply", r -> {
			JSONObject me = s.login(r);
			JSONObject job = job(s, r);
			if (findBoth(s, "jobapplies", "jid", job.optString("jid"), "uid", me.getString("uid")) != null) {
				throw new ApiServer.Refused("400", "您已投递过该职位");
			}
			s.table("jobapplies").put(new JSONObject().put("uid", num(me)).put("jid", job.getInt("jid"))
					.put("state", "delivered").put("created", now()));
			return new JSONObject().put("message", "投递成功");
		});
	}

	// ---- helpers ----

	/** The list row (the keys JobFragment, SearchJobActivity, JobChoiceActivity and the list adapters read). */
	private static JSONObject row(ApiServer s, JSONObject job) throws JSONException {
		int type = job.optInt("type", 1);
		JSONObject city = city(s, job.optString("cityid")), prov = city(s, job.optString("provid"));
		return new JSONObject().put("jid", job.getInt("jid")).put("uid", job.optInt("uid")).put("cid", job.optInt("cid"))
				.put("type", type).put("typename", type == 2 ? "实习" : "全职")
				.put("position", job.optString("position")).put("company", job.optString("company"))
				.put("companyen", job.optString("companyen"))
				.put("avatar", job.optString("avatar").equals("") ? "" : s.imageUrl(job.optString("avatar")))
				.put("prov", prov == null ? "" : prov.optString("name")).put("city", city == null ? "" : city.optString("name"))
				.put("wagemin", job.optInt("wagemin")).put("wagemax", job.optInt("wagemax"))
				.put("wage", job.optInt("wagemin") + "K-" + job.optInt("wagemax") + "K")
				.put("published", String.valueOf(job.optLong("published")))
				.put("amount", job.optString("amount", "0")).put("astatus", job.optString("astatus", "0"))
				.put("trade", dictName(s, "getDictIndustry", "id", job.optString("tradeid")))
				.put("workexp", dictName(s, "getDictWorkYear", "value", job.optString("workexp")))
				.put("edu", dictName(s, "getDictEduLevel", "value", job.optString("eduid")));
	}

	/** Whether the job passes the request's search filters (a missing or "0" code does not filter). */
	private static boolean matches(ApiServer s, JSONObject job, Request r) {
		String key = r.param("keywords").trim().toLowerCase();
		if (!key.equals("") && !(job.optString("position") + "\n" + job.optString("company") + "\n"
				+ job.optString("descp")).toLowerCase().contains(key)) {
			return false;
		}
		if (!code(r, "type").equals("") && !code(r, "type").equals(job.optString("type"))) {
			return false;
		}
		// tradecode: one industry id, or several joined by commas (the job matches any of them)
		List<String> trades = Arrays.asList(code(r, "tradecode").split(","));
		if (!trades.get(0).equals("") && !trades.contains(job.optString("tradeid"))) {
			JSONObject industry = dictItem(s, "getDictIndustry", "id", job.optString("tradeid"));
			if (industry == null || !trades.contains(industry.optString("upid"))) {
				return false;
			}
		}
		if (!code(r, "provcode").equals("") && !code(r, "provcode").equals(job.optString("provid"))
				|| !code(r, "citycode").equals("") && !code(r, "citycode").equals(job.optString("cityid"))
				|| !code(r, "workexpcode").equals("") && !code(r, "workexpcode").equals(job.optString("workexp"))
				|| !code(r, "jobtype").equals("") && !code(r, "jobtype").equals(job.optString("jobcate"))) {
			return false;
		}
		String wage = code(r, "wagecode");
		if (!wage.equals("")) {
			JSONObject salary = dictItem(s, "getDictSalary", "value", wage);
			double[] range = salary == null ? new double[] {0, -1} : range(salary.optString("name"));
			return job.optInt("wagemin") < range[1] && job.optInt("wagemax") > range[0];
		}
		return true;
	}

	/** The parameter, "" when not sent or "0" (the app's "不限"). */
	private static String code(Request r, String name) {
		String value = r.param(name).trim();
		return value.equals("0") ? "" : value;
	}

	/** A salary name ("3000以下", "3000-5000", "15000以上") as a [from, to) range in thousands. */
	private static double[] range(String name) {
		List<Double> n = new ArrayList<Double>();
		Matcher m = Pattern.compile("\\d+").matcher(name);
		while (m.find()) {
			n.add(Double.parseDouble(m.group()) / 1000);
		}
		if (n.isEmpty()) {
			return new double[] {0, Double.MAX_VALUE};
		}
		if (name.contains("以下")) {
			return new double[] {0, n.get(0)};
		}
		return name.contains("以上") || n.size() == 1 ? new double[] {n.get(0), Double.MAX_VALUE} : new double[] {n.get(0), n.get(1)};
	}

	/** The job the request's jid names; refuses otherwise. */
	private static JSONObject job(ApiServer s, Request r) throws ApiServer.Refused {
		JSONObject job = r.param("jid").equals("") ? null : s.find("jobs", "jid", r.param("jid"));
		if (job == null) {
			throw new ApiServer.Refused("400", "职位不存在或已下架");
		}
		return job;
	}

	private static JSONObject city(ApiServer s, String id) {
		return dictItem(s, "getDictProvinceCity", "id", id);
	}

	private static JSONObject dictItem(ApiServer s, String dict, String key, String value) {
		JSONObject d = s.dicts().optJSONObject(dict);
		JSONArray items = d == null ? null : d.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null && item.optString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static String dictName(ApiServer s, String dict, String key, String value) {
		JSONObject item = dictItem(s, dict, key, value);
		return item == null ? "" : item.optString("name");
	}

	/** Turns the seed's "daysago"/"validdays" into published/created and ended epoch seconds. */
	private static void datesFromSeed(ApiServer s) {
		long now = now();
		try {
			for (String table : new String[] {"jobs", "jobcollects", "jobapplies"}) {
				for (JSONObject row : rows(s, table, null, null)) {
					if (row.has("daysago")) {
						long at = now - row.optLong("daysago") * 86400 - (table.equals("jobs") ? 0 : 3600);
						row.put(table.equals("jobs") ? "published" : "created", at).remove("daysago");
						if (row.has("validdays")) {
							row.put("ended", at + row.optLong("validdays") * 86400).remove("validdays");
						}
					}
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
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

	/** Newest first by the key, then by jid. */
	private static Comparator<JSONObject> newest(String key) {
		return Comparator.<JSONObject>comparingLong(row -> -row.optLong(key)).thenComparingLong(row -> -row.optLong("jid"));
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
