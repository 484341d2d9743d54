// Stand-in for the app's API server (not part of the app): the "me" tab's index (the user's header and
// the counters of the user's job applications by state). The tab's header itself comes from
// getPersonDetail (ArchivesRoutes).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables read: users (company and position follow the current work entry, see ArchivesRoutes) and
 * jobapplies {uid, jid, state ("delivered", "seed", "wait_interview" or "accept_no"), created} (JobRoutes).
 */
final class MeRoutes {

	private MeRoutes() {
	}

	static void register(final ApiServer s) {
		s.route("UserIndex", r -> {
			JSONObject me = s.login(r);
			String uid = me.getString("uid");
			int delivered = 0, seen = 0, interview = 0, refused = 0;
			JSONArray applies = s.table("jobapplies");
			for (int i = 0; i < applies.length(); i++) {
				JSONObject apply = applies.optJSONObject(i);
				if (apply == null || !apply.optString("uid").equals(uid)) {
					continue;
				}
				switch (apply.optString("state")) {
					case "delivered":
						delivered++;
						break;
					case "seed":
						seen++;
						break;
					case "wait_interview":
						interview++;
						break;
					case "accept_no":
						refused++;
						break;
					default:
						break;
				}
			}
			String avatar = me.optString("avatar");
			// the fragment shows jobsuccnum in the delivered box, jobreadnum in the seen one
			JSONObject data = new JSONObject().put("uid", uid).put("username", me.optString("username"))
					.put("company", me.optString("company")).put("position", me.optString("position"))
					.put("avatar", avatar.equals("") ? "" : s.imageUrl(avatar))
					.put("jobsuccnum", String.valueOf(delivered)).put("jobreadnum", String.valueOf(seen))
					.put("jobnoticenum", String.valueOf(interview)).put("jobnonum", String.valueOf(refused));
			return new JSONObject().put("data", data);
		});
	}
}
