// Stand-in for the app's API server (not part of the app): the account, guide-image and dictionary
// endpoints (register, log in and out, phone codes, password reset, getGuideImg, the dictionaries).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

final class CoreRoutes {

	private CoreRoutes() {
	}

	static void register(final ApiServer s) {
		s.route("getPhoneCode", r -> {
			String phone = r.param("phone");
			if (!phone.matches("\\d{11}")) {
				throw new ApiServer.Refused("400", "请输入正确的手机号");
			}
			String code = String.format(Locale.US, "%06d", ThreadLocalRandom.current().nextInt(1000000));
			JSONObject row = s.find("phonecodes", "phone", phone);
			if (row == null) {
				row = new JSONObject().put("phone", phone);
				s.table("phonecodes").put(row);
			}
			row.put("code", code);
			return new JSONObject().put("code", code);
		});

		s.route("UserRegister", r -> {
			String phone = r.param("phone");
			if (r.param("username").equals("") || phone.equals("") || r.param("password").equals("")) {
				throw new ApiServer.Refused("400", "请填写完整的注册信息");
			}
			JSONObject code = checkCode(s, r);
			if (s.find("users", "phone", phone) != null || s.find("users", "loginname", phone) != null) {
				throw new ApiServer.Refused("400", "该手机号已注册");
			}
			String uid = s.nextId("users", "uid");
			JSONObject user = new JSONObject().put("uid", uid).put("loginname", phone).put("phone", phone)
					.put("password", r.param("password")).put("username", r.param("username"))
					.put("gender", r.param("gender").equals("2") ? "2" : "1").put("email", "")
					.put("avatar", "avatar" + uid).put("access_token", ApiServer.token());
			Request.Upload avatar = r.files.get("avatar");
			if (avatar != null && avatar.bytes.length > 0) {
				s.putImage("avatar" + uid, avatar.bytes);
			}
			s.table("users").put(user);
			s.remove("phonecodes", code);
			return account(s, user);
		});

		s.route("UserLogin", r -> {
			String name = r.param("loginname");
			if (name.equals("") || r.param("password").equals("")) {
				throw new ApiServer.Refused("400", "请输入用户名和密码");
			}
			JSONObject user = s.find("users", "loginname", name);
			if (user == null) {
				user = s.find("users", "phone", name);
			}
			if (user == null || !user.optString("password").equals(r.param("password"))) {
				throw new ApiServer.Refused("400", "用户名或密码错误");
			}
			user.put("access_token", ApiServer.token());
			return account(s, user).put("loginname", user.optString("loginname"));
		});

		s.route("UserResetPassword", r -> {
			if (r.param("password").equals("")) {
				throw new ApiServer.Refused("400", "请输入新密码");
			}
			JSONObject code = checkCode(s, r);
			JSONObject user = s.find("users", "phone", r.param("phone"));
			if (user == null) {
				throw new ApiServer.Refused("400", "该手机号未注册");
			}
			user.put("password", r.param("password"));
			s.remove("phonecodes", code);
			return new JSONObject().put("message", "密码已重置");
		});

		s.route("UserLogout", r -> {
			s.login(r).remove("access_token");
			return new JSONObject().put("message", "已退出登录");
		});

		s.route("getGuideImg", r -> {
			JSONArray rows = s.table("guideimgs");
			JSONArray data = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (r.param("type").equals("") || r.param("type").equals(row.optString("type"))) {
					data.put(new JSONObject().put("imgurl", s.imageUrl(row.getString("name"))));
				}
			}
			return new JSONObject().put("data", data);
		});

		s.route("checkDictVersion", r -> {
			JSONArray all = new JSONArray();
			Iterator<String> keys = s.dicts().keys();
			while (keys.hasNext()) {
				String key = keys.next();
				all.put(new JSONObject().put("key", key).put("version", s.dicts().getJSONObject(key).getInt("version")));
			}
			return new JSONObject().put("allversion", all);
		});
		Route dict = r -> {
			JSONObject d = s.dicts().getJSONObject(r.endpoint);
			return new JSONObject().put("version", d.getInt("version")).put(d.getString("array"), d.getJSONArray("items"));
		};
		Iterator<String> keys = s.dicts().keys();
		while (keys.hasNext()) {
			s.route(keys.next(), dict);
		}
	}

	/** The phone code row issued for the request's phone when phonecode matches it; refuses otherwise. */
	private static JSONObject checkCode(ApiServer s, Request r) throws ApiServer.Refused {
		JSONObject row = s.find("phonecodes", "phone", r.param("phone"));
		if (row == null || r.param("phonecode").equals("") || !row.optString("code").equals(r.param("phonecode"))) {
			throw new ApiServer.Refused("400", "验证码错误");
		}
		return row;
	}

	/** The session keys the app stores after registering or logging in. */
	private static JSONObject account(ApiServer s, JSONObject user) throws JSONException {
		return new JSONObject().put("uid", user.getString("uid")).put("phone", user.optString("phone"))
				.put("username", user.optString("username")).put("avatar", s.imageUrl(user.optString("avatar")))
				.put("access_token", user.getString("access_token")).put("email", user.optString("email"));
	}
}
