package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The paths of the app's start: login, guest login, the service address list, and what the
 * splash, login and home screens load (beacons, groups, messages, apps, holidays, the update
 * check, device and push registration). The contact directory, today's calendar and the
 * enterprise notice are served by ContactEndpoints, CalendarEndpoints and PubAccountEndpoints.
 */
public final class StartEndpoints {

	/** LoginActivity sends Base64(password + this suffix). */
	static final String PASSWORD_SUFFIX = "PASSWORD_SALT_PLACEHOLDER";

	/** The services whose addresses the list gives; each points at this server. */
	private static final String[] SERVICES = {"STO", "SPC", "SOC", "SWH", "AM_SERVER_ADDR",
			"PA_SERVER_ADDR", "CAAS_SERVER_ADDR", "MEETING_SERVER_ADDR", "WS_SERVER_ADDR"};

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** The newest app build the server offers (none until one is published); its file is served at url. */
	public static class Releases {
		public String version;
		public String url;
		public String description;
		public boolean force;

		public synchronized void publish(String version, String description, boolean force) {
			this.version = version;
			this.url = "/helper/version/download/officehelper_" + version + ".apk";
			this.description = description;
			this.force = force;
		}
	}

	/** What each user's app registered: its device info and its push token. */
	public static class Devices {
		public final Map<String, Map<String, String>> deviceInfo = new LinkedHashMap<String, Map<String, String>>();
		public final Map<String, Map<String, String>> pushTokens = new LinkedHashMap<String, Map<String, String>>();
	}

	/** The app catalogue of seed/apps.json: the basic and the integrated apps. */
	public static class AppCatalogue {
		public final List<Map<String, Object>> basic = new ArrayList<Map<String, Object>>();
		public final List<Map<String, Object>> integrate = new ArrayList<Map<String, Object>>();

		@SuppressWarnings("unchecked")
		public AppCatalogue() throws IOException {
			JsonNode seed = Store.seed("apps");
			for (JsonNode app : seed.path("basic")) {
				basic.add(MAPPER.treeToValue(app, Map.class));
			}
			for (JsonNode app : seed.path("integrate")) {
				integrate.add(MAPPER.treeToValue(app, Map.class));
			}
		}
	}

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
			if ("android".equals(req.param("clientType", "android"))) {
				// a sign-in on another phone ends the older session: its push connections are told
				BackgroundEndpoints.kickOff(server, user.id, "您的账号已在另一台设备登录");
				store.signOutAll(user);
			} else {
				BackgroundEndpoints.pcLogin(server, user.id, "您的账号已在电脑上登录");
			}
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

		final JsonNode start;
		try {
			start = Store.seed("start");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}

		server.route("/helper/ibeacon/getIBeacons", req -> {
			req.requireUser();
			List<JsonNode> beacons = new ArrayList<JsonNode>();
			for (JsonNode beacon : start.path("beacons")) {
				// enabled devices that are public or belong to this enterprise's domain
				if (beacon.path("flag").asBoolean() && ("PUBLIC".equals(beacon.path("authority").asText())
						|| store.domain.equals(beacon.path("domain").asText()))) {
					beacons.add(beacon);
				}
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("resObjs", beacons);
			return Reply.ok(data);
		});

		server.route("/helper/group/getMyGroups", req -> {
			Store.User user = req.requireUser();
			MessageStore messages = store.area(MessageStore.class);
			List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
			for (MessageStore.Group group : messages.groupsOf(user.id)) {
				groups.add(messages.toJson(group, store));
			}
			Map<String, Object> reply = Reply.ok();
			reply.put("groups", groups);
			return reply;
		});

		server.route("/helper/msg/getMsg", req -> {
			Store.User user = req.requireUser();
			long offsetId;
			try {
				offsetId = Long.parseLong(req.param("offsetId", String.valueOf(Integer.MAX_VALUE)));
			} catch (NumberFormatException e) {
				return Reply.fail("offsetId无效");
			}
			MessageStore messages = store.area(MessageStore.class);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (MessageStore.Msg msg : messages.page(user.id, offsetId, req.intParam("dir", -1),
					req.intParam("length", 100))) {
				list.add(messages.toJson(msg, user.id));
			}
			return Reply.ok(list);
		});

		server.route("/helper/msg/getMsgSessions", req -> {
			Store.User user = req.requireUser();
			MessageStore messages = store.area(MessageStore.class);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (MessageStore.Msg msg : messages.sessions(user.id, req.intParam("offset", 0), req.intParam("size", 20))) {
				list.add(messages.toJson(msg, user.id));
			}
			return Reply.ok(list);
		});

		server.route("/helper/msg/readMsgById", req -> {
			Store.User user = req.requireUser();
			MessageStore messages = store.area(MessageStore.class);
			synchronized (messages) {
				for (String id : req.param("msgId", "").split(",")) {
					for (MessageStore.Msg msg : messages.of(user.id)) {
						if (String.valueOf(msg.id).equals(id.trim())) {
							msg.readBy.add(user.id);
						}
					}
				}
				// an empty msgId only reports the app's unread count
				messages.reportedUnread.put(user.id, req.intParam("unReadSize", 0));
			}
			return Reply.ok();
		});

		server.route("/helper/login/recordDeviceInfo", req -> {
			Store.User user = req.requireUser();
			Map<String, String> info = new LinkedHashMap<String, String>();
			info.put("clientType", req.param("clientType", ""));
			info.put("appProdType", req.param("appProdType", ""));
			info.put("version", req.param("version", ""));
			Devices devices = store.area(Devices.class);
			synchronized (devices) {
				devices.deviceInfo.put(user.id, info);
			}
			return Reply.ok();
		});

		server.route("/helper/devToken/saveDevToken", req -> {
			Store.User user = req.requireUser();
			if (req.param("devToken", "").isEmpty()) {
				return Reply.fail("设备令牌为空");
			}
			Map<String, String> push = new LinkedHashMap<String, String>();
			push.put("devToken", req.param("devToken"));
			push.put("devType", req.param("devType", ""));
			push.put("pushType", req.param("pushType", ""));
			Devices devices = store.area(Devices.class);
			synchronized (devices) {
				devices.pushTokens.put(user.id, push);
			}
			return Reply.ok();
		});

		server.route("/helper/version/last", req -> {
			Releases releases = store.area(Releases.class);
			Map<String, Object> reply = Reply.ok();
			synchronized (releases) {
				// a build is offered only to android clients older than it; otherwise the version is blank
				boolean newer = "apk".equals(req.param("clientType")) && releases.version != null
						&& compareVersions(releases.version, req.param("nowVersion", "")) > 0;
				reply.put("version", newer ? releases.version : "");
				reply.put("url", newer ? releases.url : "");
				reply.put("description", newer ? releases.description : "");
				reply.put("force", newer && releases.force);
				if (newer) {
					// the offered build's file, served where its url points
					Map<String, Object> build = new LinkedHashMap<String, Object>();
					build.put("packageName", "com.zallevan.officehelper");
					build.put("versionNo", releases.version);
					server.route(releases.url, r -> new Reply.Raw(AppStoreEndpoints.apk(build),
							"application/vnd.android.package-archive"));
				}
			}
			return reply;
		});

		server.route("/helper/appMgr/getAppBriefsV2", req -> {
			req.requireUser();
			AppCatalogue catalogue = store.area(AppCatalogue.class);
			String format = req.param("appFormat", "android");
			Map<String, Object> resObj = new LinkedHashMap<String, Object>();
			resObj.put("basic", forFormat(catalogue.basic, format));
			resObj.put("integrate", forFormat(catalogue.integrate, format));
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("resObj", resObj);
			return Reply.ok(data);
		});

		server.route("/saa/smart/systemConfig/findHolidayData", req -> {
			req.requireUser();
			JsonNode holidays = start.path("holidays");
			Map<String, Object> resObj = new LinkedHashMap<String, Object>();
			resObj.put("rest", days(holidays.path("rest")));
			resObj.put("work", days(holidays.path("work")));
			resObj.put("workRemindTime", timeToday(holidays.path("workRemindTime").asText()));
			resObj.put("freeRemindTime", timeToday(holidays.path("freeRemindTime").asText()));
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("resObj", resObj);
			return Reply.ok(data);
		});
	}

	/** The apps that a client of the format can use: android has no use for iOS-only packages. */
	private static List<Map<String, Object>> forFormat(List<Map<String, Object>> apps, String format) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> app : apps) {
			boolean packaged = Integer.valueOf(2).equals(app.get("sourceType"));
			String url = (String) app.get("android".equals(format) ? "androidInstallUrl" : "iosInstallUrl");
			if (!packaged || (url != null && !url.isEmpty())) {
				list.add(app);
			}
		}
		return list;
	}

	/** Dates (yyyy-MM-dd) as the epoch millis of their noon here. */
	private static List<Long> days(JsonNode dates) {
		List<Long> list = new ArrayList<Long>();
		for (JsonNode date : dates) {
			list.add(LocalDate.parse(date.asText()).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		}
		return list;
	}

	/** A time of day (HH:mm) as epoch millis today; the app reads only its hour and minute. */
	private static long timeToday(String time) {
		return LocalDate.now().atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** Compares dotted versions number by number ("1.10" is newer than "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = Integer.compare(number(x, i), number(y, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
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
