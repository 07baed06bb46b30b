package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The paths of password reset, enterprise trial registration and third-party authorisation.
 * SMS and mail are devices and services outside the server: what they would carry is kept in
 * {@link State#outbox}, and the codes the server issued in the state's maps.
 */
public final class RegistEndpoints {

	/** A text message or mail the server sent. */
	public static class Sent {
		public final String to;
		public final String text;

		Sent(String to, String text) {
			this.to = to;
			this.text = text;
		}
	}

	/** A third-party app allowed to ask for authorisation. */
	public static class App {
		public String clientId;
		public String secret;
		public String appName;
		public String appBrief;
		public String appLogo;
	}

	/** This area's data on the server. */
	public static class State {
		/** Picture codes by the temp token they were issued for. */
		public final Map<String, String> pictureCodes = new ConcurrentHashMap<String, String>();
		/** Registration SMS codes by mobile number. */
		public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
		/** Registration tokens (given for a checked SMS code) by the mobile number they stand for. */
		public final Map<String, String> registTokens = new ConcurrentHashMap<String, String>();
		/** Password reset SMS codes by user id. */
		public final Map<String, String> resetCodes = new ConcurrentHashMap<String, String>();
		/** Enterprises registered here (name to the department that holds its users). */
		public final Map<String, String> enterprises = new ConcurrentHashMap<String, String>();
		/** Requests to join an enterprise that already exists: mobile, name, password, entName, msgId (the administrator's message). */
		public final List<Map<String, String>> joinRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
		public final List<Sent> outbox = Collections.synchronizedList(new ArrayList<Sent>());
		public final Map<String, App> apps = new ConcurrentHashMap<String, App>();
		/** Access tokens by the client id they were given to. */
		public final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();

		public State() {
			try {
				for (JsonNode node : Store.seed("regist").path("apps")) {
					App app = new App();
					app.clientId = node.path("clientId").asText();
					app.secret = node.path("secret").asText();
					app.appName = node.path("appName").asText();
					app.appBrief = node.path("appBrief").asText();
					app.appLogo = node.path("appLogo").asText();
					apps.put(app.clientId, app);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/** The last message sent to an address or number, or null. */
		public String lastSentTo(String to) {
			synchronized (outbox) {
				for (int i = outbox.size() - 1; i >= 0; i--) {
					if (outbox.get(i).to.equals(to)) {
						return outbox.get(i).text;
					}
				}
			}
			return null;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long TOKEN_LIFE_SECONDS = 7200;

	private RegistEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final State state = store.area(State.class);

		// ---- 找回密码 ----

		server.route("/helper/password/verificationPasswordReset", req -> {
			String account = req.param("userId", "").trim();
			if (req.intParam("resetType", 0) == 1) {
				// 按邮箱：发一个临时密码到邮箱
				Store.User user = userByMail(store, account);
				if (user == null) {
					return Reply.fail("该邮箱未绑定账号");
				}
				String password = digits(8);
				user.password = password;
				state.outbox.add(new Sent(user.email, "您的办公助手账号" + user.id + "的密码已重置为：" + password
						+ "，请登录后尽快修改。"));
				return Reply.ok();
			}
			Store.User user = userByAccount(store, account);
			if (user == null) {
				return Reply.fail("账号不存在");
			}
			if (user.mobile == null || user.mobile.isEmpty()) {
				return Reply.fail("该账号未绑定手机号");
			}
			String code = digits(6);
			state.resetCodes.put(user.id, code);
			state.outbox.add(new Sent(user.mobile, "【办公助手】您正在重置密码，验证码" + code + "。"));
			return Reply.ok();
		});

		server.route("/helper/password/passwordReset", req -> {
			Store.User user = userByAccount(store, req.param("userId", "").trim());
			String code = user == null ? null : state.resetCodes.get(user.id);
			if (code == null || !code.equals(req.param("phoneUnique", "").trim())) {
				return Reply.fail("验证码错误");
			}
			String password = req.param("password", "");
			if (password.length() < 6) {
				return Reply.fail("新密码不能少于6位");
			}
			state.resetCodes.remove(user.id);
			user.password = password;
			return Reply.ok();
		});

		// ---- 企业试用注册 ----

		server.route("/out/trial/getTempToken", req -> {
			String tempToken = UUID.randomUUID().toString().replace("-", "");
			state.pictureCodes.put(tempToken, digits(4));
			return Reply.ok(tempToken);
		});

		server.route("/out/trial/getKaptchaImage", req -> {
			String code = state.pictureCodes.get(req.param("tempToken", ""));
			if (code == null) {
				return Reply.fail("图片验证码已失效");
			}
			return new Reply.Raw(pictureOf(code), "image/png");
		});

		server.route("/out/trial/generateRemoteCode", req -> {
			String mobile = req.param("mobile", "").trim();
			// 图片验证码只能用一次，对错都作废
			String pictureCode = state.pictureCodes.remove(req.param("tempToken", ""));
			if (pictureCode == null || !pictureCode.equals(req.param("imgCode", "").trim())) {
				return Reply.fail("图片验证码错误");
			}
			if (!mobile.matches("1[0-9]{10}")) {
				return Reply.fail("手机号码格式不正确");
			}
			if (store.users.containsKey(mobile)) {
				return Reply.fail("该手机号已注册");
			}
			String code = digits(6);
			state.smsCodes.put(mobile, code);
			state.outbox.add(new Sent(mobile, "【办公助手】您的注册验证码为" + code + "。"));
			return Reply.ok();
		});

		server.route("/out/trial/validateRemoteCode", req -> {
			String mobile = req.param("mobile", "").trim();
			String code = state.smsCodes.get(mobile);
			if (code == null || !code.equals(req.param("remoteCode", "").trim())) {
				return Reply.fail("短信验证码错误");
			}
			state.smsCodes.remove(mobile);
			String registToken = UUID.randomUUID().toString().replace("-", "");
			state.registTokens.put(registToken, mobile);
			return Reply.ok(registToken);
		});

		server.route("/out/trial/getEntNames", req -> {
			String key = req.param("key", "").trim();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			if (!key.isEmpty()) {
				List<String> names = new ArrayList<String>(state.enterprises.keySet());
				names.add(0, store.entName);
				for (String name : names) {
					if (name.contains(key)) {
						Map<String, Object> ent = new LinkedHashMap<String, Object>();
						ent.put("name", name);
						list.add(ent);
					}
				}
			}
			return Reply.ok(list);
		});

		server.route("/out/trial/register", req -> {
			String mobile = state.registTokens.get(req.param("token", ""));
			if (mobile == null) {
				return Reply.fail("注册已失效，请重新验证手机号");
			}
			String entName = req.param("entName", "").trim();
			String userName = req.param("userName", "").trim();
			String password = req.param("password", "");
			if (!password.matches("[0-9a-zA-Z,]{6,16}")) {
				return Reply.fail("密码需为6到16位字母或数字");
			}
			if (entName.length() < 3 || userName.isEmpty()) {
				return Reply.fail("请填写企业名称和姓名");
			}
			state.registTokens.remove(req.param("token", ""));
			if (entName.equals(store.entName) || state.enterprises.containsKey(entName)) {
				// 企业已存在：提交加入申请，由企业管理员审核
				Map<String, String> request = new LinkedHashMap<String, String>();
				request.put("mobile", mobile);
				request.put("name", userName);
				request.put("password", password);
				request.put("entName", entName);
				// the enterprise's administrator gets the request among the system messages
				MessageStore.Msg msg = new MessageStore.Msg();
				msg.type = MessageStore.TYPE_REGIST_AUTH;
				msg.senderId = "system";
				msg.senderName = "系统消息";
				msg.content = userName + "（" + mobile + "）申请加入" + entName;
				msg.ext.put("title", "注册申请");
				msg.ext.put("content", msg.content);
				msg.audience.add(adminOf(store, state, entName));
				store.area(MessageStore.class).add(msg);
				request.put("msgId", String.valueOf(msg.id));
				state.joinRequests.add(request);
				MessageEndpoints.pushNew(server, store.area(MessageStore.class), msg);
				return Reply.ok(0);
			}
			// 新企业：建企业（作为一个顶级部门）和管理员账号，账号即手机号
			synchronized (store) {
				Store.Dept dept = new Store.Dept();
				dept.id = "ent" + store.nextId();
				dept.name = entName;
				store.depts.put(dept.id, dept);
				addUser(store, mobile, userName, password, dept.id).job = "管理员";
				state.enterprises.put(entName, dept.id);
			}
			// a user joined the directory
			contactsChanged(server);
			return Reply.ok(1);
		});

		// ---- 第三方应用授权 ----

		server.route("/helper/app/checkback", req -> {
			App app = state.apps.get(req.param("clientid", ""));
			if (app == null) {
				return Reply.fail("应用未注册");
			}
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("appName", app.appName);
			info.put("appBrief", app.appBrief);
			info.put("appLogo", app.appLogo);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("resObj", info);
			return Reply.ok(data);
		});

		server.route("/oauth/token", req -> {
			App app = state.apps.get(req.param("client_id", ""));
			if (app == null || !app.secret.equals(req.param("client_secret", ""))) {
				Map<String, Object> error = new LinkedHashMap<String, Object>();
				error.put("error", "invalid_client");
				return error;
			}
			String accessToken = UUID.randomUUID().toString().replace("-", "");
			state.accessTokens.put(accessToken, app.clientId);
			Map<String, Object> token = new LinkedHashMap<String, Object>();
			token.put("access_token", accessToken);
			token.put("token_type", "bearer");
			token.put("expires_in", TOKEN_LIFE_SECONDS);
			token.put("scope", req.param("scope", "read"));
			return token;
		});

		server.route("/helper/oauth/me", req -> {
			Store.User user = req.requireUser();
			String accessToken = req.param("access_token", "");
			if (!state.accessTokens.containsKey(accessToken)) {
				return Reply.fail("access_token无效");
			}
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("userid", user.id);
			info.put("username", user.name);
			info.put("token", accessToken);
			info.put("domain", store.domain);
			info.put("userPhoto", "");
			info.put("lang", "zh_CN");
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("resObj", info);
			return Reply.ok(data);
		});
	}

	/**
	 * An approved request to join (the audit of its message msgId): the account is made as a new
	 * enterprise's is, with the mobile number as user id, in the enterprise's top department.
	 */
	static void approved(OfficeServer server, long msgId) throws Exception {
		Store store = server.store();
		State state = store.area(State.class);
		Map<String, String> found = null;
		synchronized (state.joinRequests) {
			for (Map<String, String> request : state.joinRequests) {
				if (String.valueOf(msgId).equals(request.get("msgId"))) {
					found = request;
				}
			}
		}
		if (found == null) {
			return;
		}
		synchronized (store) {
			// an enterprise registered here is one department; the seed's top one has no parent
			String deptId = state.enterprises.get(found.get("entName"));
			for (Store.Dept dept : store.depts.values()) {
				if (deptId == null && dept.parentId == null) {
					deptId = dept.id;
				}
			}
			addUser(store, found.get("mobile"), found.get("name"), found.get("password"), deptId);
		}
		contactsChanged(server);
	}

	/** A registered user's account; the mobile number is the user id. */
	private static Store.User addUser(Store store, String mobile, String name, String password, String deptId) {
		Store.User user = new Store.User();
		user.id = mobile;
		user.name = name;
		user.password = password;
		user.deptId = deptId;
		user.mobile = mobile;
		user.ipPhone = "";
		user.email = "";
		user.job = "";
		user.enName = "";
		user.domainType = 1;
		store.users.put(user.id, user);
		return user;
	}

	/** Sends every user the contacts change: a user joined the directory. */
	private static void contactsChanged(OfficeServer server) throws Exception {
		for (String userId : server.store().users.keySet()) {
			BackgroundEndpoints.contactsChanged(server, userId);
		}
	}

	/** The administrator of an enterprise: the user who registered it here, or the seed's. */
	private static String adminOf(Store store, State state, String entName) {
		String deptId = state.enterprises.get(entName);
		for (Store.User user : store.users.values()) {
			if (user.deptId.equals(deptId)) {
				return user.id;
			}
		}
		return store.admin;
	}

	/** The user of an account as typed: the id, "id@domain" or the mobile number. */
	private static Store.User userByAccount(Store store, String account) {
		String id = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
		Store.User user = store.users.get(id);
		if (user == null) {
			for (Store.User u : store.users.values()) {
				if (account.equals(u.mobile)) {
					return u;
				}
			}
		}
		return user;
	}

	private static Store.User userByMail(Store store, String mail) {
		for (Store.User user : store.users.values()) {
			if (user.email != null && !user.email.isEmpty() && user.email.equalsIgnoreCase(mail)) {
				return user;
			}
		}
		return null;
	}

	private static String digits(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	/** 3x5 dot shapes of the digits 0-9, row by row. */
	private static final String[] DIGIT_DOTS = {"111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001010010010",
			"111101111101111", "111101111001111"};

	/** The picture of a code: its digits drawn large with a little noise, as a PNG. */
	private static byte[] pictureOf(String code) throws IOException {
		int scale = 6;
		int width = code.length() * 5 * scale + scale * 2;
		int height = 9 * scale;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, RANDOM.nextInt(8) == 0 ? 0xc8c8c8 : 0xf4f4f4);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			String dots = DIGIT_DOTS[code.charAt(i) - '0'];
			int left = scale * 2 + i * 5 * scale;
			int top = scale * 2 + RANDOM.nextInt(scale);
			for (int d = 0; d < dots.length(); d++) {
				if (dots.charAt(d) == '1') {
					for (int dx = 0; dx < scale; dx++) {
						for (int dy = 0; dy < scale; dy++) {
							image.setRGB(left + (d % 3) * scale + dx, top + (d / 3) * scale + dy, 0x1e4e8c);
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
