package com.zallevan.officehelper.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The paths of the app's start: login, guest login and the service address list.
 */
final class StartEndpoints {

	/** LoginActivity sends Base64(password + this suffix). */
	static final String PASSWORD_SUFFIX = "PASSWORD_SALT_PLACEHOLDER";

	/** The services whose addresses the list gives; each points at this server. */
	private static final String[] SERVICES = {"STO", "SPC", "SOC", "SWH", "AM_SERVER_ADDR",
			"PA_SERVER_ADDR", "CAAS_SERVER_ADDR", "MEETING_SERVER_ADDR", "WS_SERVER_ADDR"};

	private StartEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();

		server.route("/helper/login/do", req -> {
			Store.User user = store.users.get(req.param("userId", ""));
			String password = decodePassword(req.param("password", ""));
			if (user == null || password == null || !password.equals(user.password)) {
				return Reply.fail("用户名或密码错误");
			}
			Map<String, Object> param = new LinkedHashMap<String, Object>();
			param.put("entName", store.entName);
			param.put("minaServer", "127.0.0.1");
			param.put("minaPort", server.getPushPort());
			param.put("defaultPassword", store.defaultPassword);
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("id", user.id);
			info.put("name", user.name);
			info.put("domain", store.domain);
			info.put("domainType", user.domainType);
			info.put("dept", store.deptChain(user));
			info.put("photoURL", "");
			info.put("mobilePhone", user.mobile);
			info.put("ipPhone", user.ipPhone);
			info.put("email", user.email);
			info.put("job", user.job);
			info.put("param", param);
			Map<String, Object> reply = Reply.ok();
			reply.put("token", store.signIn(user));
			reply.put("userInfo", info);
			return reply;
		});

		server.route("/register/getGuestUser", req -> {
			for (Store.User user : store.users.values()) {
				if (user.domainType == 3) {
					Map<String, Object> reply = Reply.ok();
					reply.put("guestUserId", user.id);
					reply.put("password", user.password);
					return reply;
				}
			}
			return Reply.fail("暂无可用的访客账号");
		});

		server.route("/out/interface/getAllServiceAddressList", req -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String sid : SERVICES) {
				Map<String, Object> config = new LinkedHashMap<String, Object>();
				config.put("sid", sid);
				config.put("state", 1);
				config.put("value", server.getBaseUrl());
				list.add(config);
			}
			return Reply.ok(list);
		});
	}

	/** The typed password, or null when the text is not what the login screen sends. */
	static String decodePassword(String encoded) {
		try {
			String text = new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
			return text.endsWith(PASSWORD_SUFFIX) ? text.substring(0, text.length() - PASSWORD_SUFFIX.length()) : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
