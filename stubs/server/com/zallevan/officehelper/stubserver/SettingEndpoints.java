package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The paths of the personal and settings screens: call forwarding, mail auto-receive, photo,
 * password change, logout, feedback, invitations, call and mail records, and follows.
 */
public final class SettingEndpoints {

	/** This area's data on the server. */
	public static class State {
		/** Call forwarding per user: the number it forwards to; absent when off. */
		public final Map<String, String> cfw = new ConcurrentHashMap<String, String>();
		/** Users who have mail auto-receive on. */
		public final Set<String> mailAutoReceive = Collections.synchronizedSet(new LinkedHashSet<String>());
		/** Uploaded profile photos (JPEG or PNG) per user. */
		public final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();
		public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
		/** Call records (the app's CallRecord fields) per user, newest first. */
		public final Map<String, List<Map<String, Object>>> calls = new ConcurrentHashMap<String, List<Map<String, Object>>>();
		/** Mail records (sender, title, timeStamp) per user, newest first. */
		public final Map<String, List<Map<String, Object>>> mails = new ConcurrentHashMap<String, List<Map<String, Object>>>();
		/** Whom each user follows. */
		public final Map<String, Set<String>> follows = new ConcurrentHashMap<String, Set<String>>();

		public State() {
			try {
				JsonNode seed = Store.seed("setting");
				long now = System.currentTimeMillis();
				for (JsonNode call : seed.path("calls")) {
					Map<String, Object> record = new LinkedHashMap<String, Object>();
					record.put("id", call.path("id").asText());
					record.put("type", call.path("type").asInt());
					record.put("timeLength", call.path("timeLength").asInt());
					record.put("phoneType", call.path("phoneType").asInt());
					record.put("callerName", call.path("callerName").asText());
					record.put("phoneNum", call.path("phoneNum").asText());
					record.put("callerId", call.path("callerId").asText());
					record.put("timeStamp", now - call.path("minutesAgo").asLong() * 60000L);
					listOf(calls, call.path("owner").asText()).add(record);
				}
				for (JsonNode mail : seed.path("mails")) {
					Map<String, Object> record = new LinkedHashMap<String, Object>();
					record.put("sender", mail.path("sender").asText());
					record.put("title", mail.path("title").asText());
					record.put("timeStamp", now - mail.path("minutesAgo").asLong() * 60000L);
					listOf(mails, mail.path("owner").asText()).add(record);
				}
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public Set<String> followsOf(String userId) {
			return follows.computeIfAbsent(userId, k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
		}
	}

	private static final String APP_DOWNLOAD_PATH = "/download/officehelper.apk";

	private SettingEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final State state = store.area(State.class);

		server.route("/helper/client/getCfw", req -> {
			String number = state.cfw.get(req.requireUser().id);
			Map<String, Object> reply = Reply.ok();
			reply.put("state", number == null ? 0 : 1);
			reply.put("number", number == null ? "" : number);
			return reply;
		});

		server.route("/helper/client/changeCfw", req -> {
			Store.User user = req.requireUser();
			if (req.intParam("state", 0) == 1) {
				String number = req.param("number", "").trim();
				if (!number.matches("\\+?[0-9]{2,20}")) {
					return Reply.fail("请输入正确的转移号码");
				}
				state.cfw.put(user.id, number);
			} else {
				state.cfw.remove(user.id);
			}
			return Reply.ok();
		});

		server.route("/helper/email/getMailAutoReceiveState", req -> {
			Map<String, Object> reply = Reply.ok();
			reply.put("state", state.mailAutoReceive.contains(req.requireUser().id) ? 1 : 0);
			return reply;
		});

		server.route("/helper/email/setMailAutoReceiveState", req -> {
			Store.User user = req.requireUser();
			if (req.intParam("state", 0) == 1) {
				state.mailAutoReceive.add(user.id);
			} else {
				state.mailAutoReceive.remove(user.id);
			}
			return Reply.ok();
		});

		server.route("/helper/client/changePhoto", req -> {
			Store.User user = req.requireUser();
			for (byte[] file : req.files().values()) {
				// JPEG or PNG only
				boolean jpeg = file.length > 3 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8;
				boolean png = file.length > 8 && file[0] == (byte) 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
				if (jpeg || png) {
					state.photos.put(user.id, file);
					return Reply.ok();
				}
			}
			return Reply.fail("请上传图片文件");
		});

		server.route("/helper/client/updatePwd", req -> {
			Store.User user = req.requireUser();
			String newPassword = req.param("newPassword", "");
			if (!user.password.equals(req.param("oldPassword", ""))) {
				return Reply.fail("原密码错误");
			}
			if (newPassword.length() < 6) {
				return Reply.fail("新密码不能少于6位");
			}
			user.password = newPassword;
			return Reply.ok();
		});

		server.route("/helper/devToken/logout", req -> {
			store.signOut(req.token());
			return Reply.ok();
		});

		server.route("/helper/feedback/saveFeedback", req -> {
			Store.User user = req.requireUser();
			String content = req.param("content", "").trim();
			if (content.isEmpty()) {
				return Reply.fail("反馈内容不能为空");
			}
			Map<String, String> feedback = new LinkedHashMap<String, String>();
			feedback.put("userId", user.id);
			feedback.put("typeId", req.param("typeId", "2"));
			feedback.put("content", content);
			feedback.put("terminal", req.param("terminalCompany", "") + " " + req.param("terminalProduct", "") + " "
					+ req.param("terminalSystem", "") + " " + req.param("terminalVersion", ""));
			state.feedbacks.add(feedback);
			return Reply.ok();
		});

		// 邀请同事（注册时填写本企业名称即可申请加入）和推荐本应用，都带下载地址
		Endpoint invite = req -> {
			Store.User user = req.requireUser();
			String link = server.getBaseUrl() + APP_DOWNLOAD_PATH;
			String text = req.path().endsWith("Link") ? link
					: user.name + "邀请你加入" + store.entName + "，下载办公助手：" + link + " ，注册时企业名称填写“"
							+ store.entName + "”";
			return shareReply(text);
		};
		server.route("/helper/share/Invited", invite);
		server.route("/helper/share/InvitedLink", invite);
		Endpoint recommend = req -> {
			Store.User user = req.requireUser();
			String link = server.getBaseUrl() + APP_DOWNLOAD_PATH;
			String text = req.path().endsWith("Link") ? link
					: user.name + "向你推荐办公助手，消息、日程、会议随时处理，下载地址：" + link;
			return shareReply(text);
		};
		server.route("/helper/share/recommend", recommend);
		server.route("/helper/share/recommendLink", recommend);

		server.route("/helper/client/getCallRecord", req -> {
			Store.User user = req.requireUser();
			int type = req.intParam("type", 0);
			int length = req.intParam("length", 100);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> record : listOf(state.calls, user.id)) {
				if (list.size() < length && (type == 0 || type == (Integer) record.get("type"))) {
					list.add(record);
				}
			}
			Map<String, Object> reply = Reply.ok();
			reply.put("cdrs", list);
			return reply;
		});

		server.route("/helper/client/getMailRecord", req -> {
			Store.User user = req.requireUser();
			List<Map<String, Object>> all = listOf(state.mails, user.id);
			int length = req.intParam("length", 0) > 0 ? req.intParam("length", 0) : all.size();
			Map<String, Object> reply = Reply.ok();
			reply.put("mails", new ArrayList<Map<String, Object>>(all.subList(0, Math.min(length, all.size()))));
			return reply;
		});

		server.route("/helper/workhome/getMyFocus", req -> {
			Store.User user = req.requireUser();
			List<String> focusMe = new ArrayList<String>();
			for (Map.Entry<String, Set<String>> entry : state.follows.entrySet()) {
				if (entry.getValue().contains(user.id)) {
					focusMe.add(entry.getKey());
				}
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("focusMe", focusMe);
			synchronized (state.followsOf(user.id)) {
				data.put("myFocus", new ArrayList<String>(state.followsOf(user.id)));
			}
			return Reply.ok(data);
		});

		server.route("/helper/workhome/focususer", req -> {
			Store.User user = req.requireUser();
			List<String> ids = new ArrayList<String>();
			for (String id : req.param("userId", "").split(";")) {
				if (id.trim().isEmpty() || id.trim().equals(user.id)) {
					continue;
				}
				if (!store.users.containsKey(id.trim())) {
					return Reply.fail("用户不存在：" + id.trim());
				}
				ids.add(id.trim());
			}
			if (ids.isEmpty()) {
				return Reply.fail("请选择要关注的同事");
			}
			state.followsOf(user.id).addAll(ids);
			return Reply.ok();
		});

		server.route("/helper/workhome/cancelfocususer", req -> {
			Store.User user = req.requireUser();
			if (!state.followsOf(user.id).remove(req.param("userId", ""))) {
				return Reply.fail("未关注该用户");
			}
			return Reply.ok();
		});
	}

	private static Map<String, Object> shareReply(String text) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("resObj", text);
		return Reply.ok(data);
	}

	private static List<Map<String, Object>> listOf(Map<String, List<Map<String, Object>>> map, String userId) {
		return map.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
	}
}
