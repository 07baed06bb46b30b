/*
 * Binds chat, group, collection and registration-review paths to handlers on the server; each
 * handler first resolves the caller with requireUser, checks its parameters, and answers with a
 * Reply map or fails through Reply.Failure or Reply.fail. Sent messages are built by newMessage,
 * stored in MessageStore and handed to pushNew, which pushes a short line to every audience member
 * except the sender, along with that member's unread count. Group changes edit the group while
 * holding the MessageStore lock, then post group_system notices carrying an action code to the
 * members concerned. Each uploaded file is kept in State and gets its own route that serves its
 * bytes, while collections are per-user lists in State with the newest entry first.
 */
package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat paths: sending to a person or a group (text, pictures and voice clips, kept and
 * served back), history pages, read state, deleting, group rooms (create, rename, invite, kick,
 * quit, dissolve), the user's collection, and answering registration requests. Messages live in
 * {@link MessageStore}; each stored message is pushed to its receivers' push connections.
 */
public final class MessageEndpoints {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** Sender id of the group notices ("张三邀请李四加入了群聊"). */
	static final String GROUP_SYSTEM = "group_system";
	/** Group notice actions the app reads: 6 the group was dissolved, 8 the reader was removed. */
	public static final int ACTION_CHANGED = 1;
	public static final int ACTION_DISSOLVED = 6;
	public static final int ACTION_REMOVED = 8;

	/** Uploaded files (pictures, voice clips) and each user's collection. */
	public static class State {
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, List<Map<String, Object>>> collections = new LinkedHashMap<String, List<Map<String, Object>>>();
	}

	private MessageEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final MessageStore messages = store.area(MessageStore.class);
		final State state = store.area(State.class);

		server.route("/helper/msg/sendMsg", req -> {
			Store.User user = req.requireUser();
			List<String> to = new ArrayList<String>();
			for (String id : req.param("recipients", "").split(",")) {
				if (!id.trim().isEmpty()) {
					if (!store.users.containsKey(id.trim())) {
						return Reply.fail("接收人不存在");
					}
					to.add(id.trim());
				}
			}
			if (to.isEmpty()) {
				return Reply.fail("请选择接收人");
			}
			MessageStore.Msg msg = newMessage(server, state, req, user);
			msg.type = MessageStore.TYPE_CHAT;
			msg.ext.put("recipients", String.join(",", to));
			msg.audience.addAll(to);
			return sent(server, messages, msg, user);
		});

		server.route("/helper/group/sendMsg", req -> {
			Store.User user = req.requireUser();
			MessageStore.Group group = activeGroup(messages, req.param("groupId", ""));
			if (!group.members.contains(user.id)) {
				return Reply.fail("您已不在该群中");
			}
			MessageStore.Msg msg = newMessage(server, state, req, user);
			msg.type = MessageStore.TYPE_GROUP;
			msg.ext.put("groupId", group.id);
			msg.ext.put("groupName", group.name);
			msg.audience.addAll(group.members);
			return sent(server, messages, msg, user);
		});

		server.route("/helper/msg/getSessionMsgs", req -> {
			Store.User user = req.requireUser();
			String target = req.param("target", "");
			int type = req.intParam("type", MessageStore.TYPE_CHAT);
			long offsetId = req.intParam("offsetId", 0);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (messages) {
				List<MessageStore.Msg> older = new ArrayList<MessageStore.Msg>();
				for (MessageStore.Msg msg : session(messages, user.id, String.valueOf(type), target)) {
					if (offsetId <= 0 || msg.id < offsetId) {
						older.add(msg);
					}
				}
				// the page right before offsetId, oldest first
				int size = Math.max(req.intParam("size", 10), 0);
				for (MessageStore.Msg msg : older.subList(Math.max(0, older.size() - size), older.size())) {
					list.add(messages.toJson(msg, user.id));
				}
			}
			return Reply.ok(list);
		});

		server.route("/helper/msg/batchRead", req -> {
			Store.User user = req.requireUser();
			synchronized (messages) {
				for (MessageStore.Msg msg : session(messages, user.id, req.param("msgType", ""), req.param("target", ""))) {
					msg.readBy.add(user.id);
				}
				messages.reportedUnread.put(user.id, req.intParam("unReadSize", 0));
			}
			return Reply.ok();
		});

		server.route("/helper/msg/readAllSysMsg", req -> {
			Store.User user = req.requireUser();
			synchronized (messages) {
				for (MessageStore.Msg msg : session(messages, user.id, "", "System")) {
					msg.readBy.add(user.id);
				}
				messages.reportedUnread.put(user.id, req.intParam("unReadSize", 0));
			}
			return Reply.ok();
		});

		server.route("/helper/msg/delMsgById", req -> {
			Store.User user = req.requireUser();
			synchronized (messages) {
				for (MessageStore.Msg msg : messages.of(user.id)) {
					if (String.valueOf(msg.id).equals(req.param("msgId", ""))) {
						msg.removedBy.add(user.id);
						return Reply.ok();
					}
				}
			}
			return Reply.fail("消息不存在或已删除");
		});

		server.route("/helper/msg/batchRemove", req -> {
			Store.User user = req.requireUser();
			if (req.param("target", "").isEmpty()) {
				return Reply.fail("请指定会话");
			}
			synchronized (messages) {
				for (MessageStore.Msg msg : session(messages, user.id, req.param("msgType", ""), req.param("target"))) {
					msg.removedBy.add(user.id);
				}
			}
			return Reply.ok();
		});

		server.route("/helper/msg/delAllSysMsg", req -> {
			Store.User user = req.requireUser();
			synchronized (messages) {
				for (MessageStore.Msg msg : session(messages, user.id, "", "System")) {
					msg.removedBy.add(user.id);
				}
			}
			return Reply.ok();
		});

		server.route("/helper/group/addGroup", req -> {
			Store.User user = req.requireUser();
			String name = req.param("name", "").trim();
			if (name.isEmpty()) {
				return Reply.fail("群名称不能为空");
			}
			List<String> ids = userIds(store, req.param("userId", ""), user.id);
			if (ids.isEmpty()) {
				return Reply.fail("请至少选择一位其他成员");
			}
			MessageStore.Group group = new MessageStore.Group();
			synchronized (messages) {
				group.id = String.valueOf(store.nextId());
				group.name = name;
				group.intro = req.param("intro", "");
				group.adminId = user.id;
				group.createTime = System.currentTimeMillis();
				group.members.add(user.id);
				group.members.addAll(ids);
				messages.groups.put(group.id, group);
			}
			notice(server, messages, group, user.name + "邀请" + names(store, ids) + "加入了群聊", ACTION_CHANGED,
					group.members);
			return groupReply(messages, store, group);
		});

		server.route("/helper/group/getGroupInfoById", req -> {
			req.requireUser();
			MessageStore.Group group = messages.groups.get(req.param("groupId", ""));
			if (group == null) {
				return Reply.fail("群不存在");
			}
			return groupReply(messages, store, group);
		});

		server.route("/helper/group/updateGroupName", req -> {
			Store.User user = req.requireUser();
			MessageStore.Group group = activeGroup(messages, req.param("groupId", ""));
			String name = req.param("groupName", "").trim();
			if (name.isEmpty()) {
				return Reply.fail("群名称不能为空");
			}
			if (!user.id.equals(group.adminId)) {
				return Reply.fail("只有群主可以修改群名称");
			}
			synchronized (messages) {
				group.name = name;
			}
			notice(server, messages, group, user.name + "修改群名称为:" + name, ACTION_CHANGED, group.members);
			return groupReply(messages, store, group);
		});

		server.route("/helper/group/invite", req -> {
			Store.User user = req.requireUser();
			MessageStore.Group group = activeGroup(messages, req.param("groupId", ""));
			if (!group.members.contains(user.id)) {
				return Reply.fail("您已不在该群中");
			}
			List<String> added = new ArrayList<String>();
			synchronized (messages) {
				for (String id : userIds(store, req.param("userId", ""), user.id)) {
					if (!group.members.contains(id)) {
						group.members.add(id);
						added.add(id);
					}
				}
			}
			if (added.isEmpty()) {
				return Reply.fail("所选成员已在群中");
			}
			notice(server, messages, group, user.name + "邀请" + names(store, added) + "加入了群聊", ACTION_CHANGED,
					group.members);
			return groupReply(messages, store, group);
		});

		server.route("/helper/group/kick", req -> {
			Store.User user = req.requireUser();
			MessageStore.Group group = activeGroup(messages, req.param("groupId", ""));
			String kicked = req.param("userId", "");
			if (!user.id.equals(group.adminId)) {
				return Reply.fail("只有群主可以移除成员");
			}
			if (kicked.equals(user.id)) {
				return Reply.fail("不能移除自己");
			}
			synchronized (messages) {
				if (!group.members.remove(kicked)) {
					return Reply.fail("该成员不在群中");
				}
			}
			String text = user.name + "将" + names(store, Collections.singletonList(kicked)) + "移出了群聊";
			notice(server, messages, group, text, ACTION_CHANGED, group.members);
			notice(server, messages, group, text, ACTION_REMOVED, Collections.singletonList(kicked));
			return groupReply(messages, store, group);
		});

		server.route("/helper/group/quit", req -> {
			Store.User user = req.requireUser();
			MessageStore.Group group = activeGroup(messages, req.param("groupId", ""));
			if (user.id.equals(group.adminId)) {
				return Reply.fail("群主不能退出群，请解散该群");
			}
			synchronized (messages) {
				if (!group.members.remove(user.id)) {
					return Reply.fail("您已不在该群中");
				}
			}
			notice(server, messages, group, user.name + "退出了群聊", ACTION_CHANGED, group.members);
			return groupReply(messages, store, group);
		});

		server.route("/helper/group/dissolve", req -> {
			Store.User user = req.requireUser();
			MessageStore.Group group = activeGroup(messages, req.param("groupId", ""));
			if (!user.id.equals(group.adminId)) {
				return Reply.fail("只有群主可以解散群");
			}
			List<String> members;
			synchronized (messages) {
				group.state = 0;
				members = new ArrayList<String>(group.members);
				group.members.clear();
			}
			notice(server, messages, group, user.name + "解散了群:" + group.name, ACTION_DISSOLVED, members);
			return groupReply(messages, store, group);
		});

		server.route("/helper/mycollection/addColl", req -> {
			Store.User user = req.requireUser();
			int type = req.intParam("contentType", -1);
			if (type < 0 || type > 2) {
				return Reply.fail("不支持收藏此类内容");
			}
			if (req.param("content", "").isEmpty()) {
				return Reply.fail("收藏内容为空");
			}
			Map<String, Object> collect = new LinkedHashMap<String, Object>();
			collect.put("id", store.nextId());
			collect.put("contentType", type);
			for (String key : new String[] {"content", "contentExt1", "contentExt2", "contentExt3", "senderIcon", "fromName"}) {
				collect.put(key, req.param(key, ""));
			}
			synchronized (state) {
				collectionOf(state, user.id).add(0, collect);
			}
			return Reply.ok();
		});

		server.route("/helper/mycollection/listColl", req -> {
			Store.User user = req.requireUser();
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			synchronized (state) {
				data.put("resObjs", new ArrayList<Map<String, Object>>(collectionOf(state, user.id)));
			}
			return Reply.ok(data);
		});

		server.route("/helper/mycollection/delColl", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				for (Map<String, Object> collect : collectionOf(state, user.id)) {
					if (String.valueOf(collect.get("id")).equals(req.param("id", ""))) {
						collectionOf(state, user.id).remove(collect);
						return Reply.ok();
					}
				}
			}
			return Reply.fail("收藏不存在");
		});

		server.route("/helper/contacts/commitAudit", req -> {
			Store.User user = req.requireUser();
			synchronized (messages) {
				for (MessageStore.Msg msg : messages.of(user.id)) {
					if (msg.type == MessageStore.TYPE_REGIST_AUTH && String.valueOf(msg.id).equals(req.param("msgId", ""))) {
						if (msg.ext.get("state") != null && !"".equals(msg.ext.get("state"))) {
							return Reply.fail("该申请已审核");
						}
						msg.ext.put("state", String.valueOf(req.intParam("state", 0)));
						msg.ext.put("suggestion", req.param("suggestion", ""));
						msg.ext.put("auditor", user.id);
						if (req.intParam("state", 0) == 1) {
							RegistEndpoints.approved(server, msg.id);
						}
						return Reply.ok();
					}
				}
			}
			return Reply.fail("审核消息不存在");
		});
	}

	/** A message of the user with the request's content and uploaded picture or voice clip. */
	private static MessageStore.Msg newMessage(OfficeServer server, State state, Req req, Store.User user) {
		MessageStore.Msg msg = new MessageStore.Msg();
		msg.senderId = user.id;
		msg.senderName = user.name;
		msg.content = req.param("content", "");
		msg.contentType = req.param("contentType", "TEXT_PLAIN");
		byte[] photo = req.files().get("sendPhotoFile");
		byte[] wav = req.files().get("sendWavFile");
		if (photo != null) {
			String url = keep(server, state, photo, req.fileName("sendPhotoFile"), "image/jpeg");
			msg.ext.put("picUrl", url);
			msg.ext.put("picPre", url);
		}
		if (wav != null) {
			msg.ext.put("wavUrl", keep(server, state, wav, req.fileName("sendWavFile"), "audio/wav"));
			msg.ext.put("wavDuration", req.intParam("sendWavDuration", 0));
		}
		if (photo == null && wav == null) {
			if (msg.content.trim().isEmpty()) {
				throw new Reply.Failure("消息内容为空");
			}
			// a text message carries its text in ext too (the app collects text by it)
			msg.ext.put("content", msg.content);
		}
		if (!req.param("addr", "").isEmpty()) {
			msg.ext.put("addr", req.param("addr"));
			msg.ext.put("lat", req.param("lat", ""));
			msg.ext.put("lng", req.param("lng", ""));
		}
		return msg;
	}

	/** Stores the message, pushes it to the receivers and answers as MsgProResult. */
	private static Map<String, Object> sent(OfficeServer server, MessageStore messages, MessageStore.Msg msg,
			Store.User user) {
		messages.add(msg);
		pushNew(server, messages, msg);
		Map<String, Object> reply = Reply.ok();
		reply.put("msgId", String.valueOf(msg.id));
		reply.put("message", messages.toJson(msg, user.id));
		return reply;
	}

	/** A new-message line ("us" unread count, "mc" text, "sn" sender) to each receiver. */
	static void pushNew(OfficeServer server, MessageStore messages, MessageStore.Msg msg) {
		for (String id : msg.audience) {
			if (id.equals(msg.senderId)) {
				continue;
			}
			int unread = 0;
			for (MessageStore.Msg m : messages.of(id)) {
				if (!m.readBy.contains(id)) {
					unread++;
				}
			}
			Map<String, Object> line = new LinkedHashMap<String, Object>();
			line.put("us", unread);
			line.put("mc", msg.ext.containsKey("picUrl") ? "[图片]" : msg.ext.containsKey("wavUrl") ? "[语音]"
					: msg.content);
			line.put("sn", msg.senderName);
			try {
				server.push(id, MAPPER.writeValueAsString(line));
			} catch (Exception e) {
				// the user's app fetches the message at its next refresh
			}
		}
	}

	/** A group notice from "group_system" to the given members. */
	private static void notice(OfficeServer server, MessageStore messages, MessageStore.Group group, String text,
			int action, List<String> to) {
		MessageStore.Msg msg = new MessageStore.Msg();
		msg.type = MessageStore.TYPE_GROUP;
		msg.senderId = GROUP_SYSTEM;
		msg.senderName = "群消息";
		msg.content = text;
		msg.ext.put("groupId", group.id);
		msg.ext.put("groupName", group.name);
		msg.ext.put("action", action);
		msg.audience.addAll(to);
		messages.add(msg);
		pushNew(server, messages, msg);
	}

	/** Keeps an uploaded file and serves it at the returned server path. */
	private static String keep(OfficeServer server, State state, final byte[] data, String fileName, final String type) {
		String name = fileName == null ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "/helper/upload/" + server.store().nextId() + "/" + name;
		synchronized (state) {
			state.files.put(path, data);
		}
		server.route(path, req -> new Reply.Raw(data, type));
		return path;
	}

	/** The user's messages of one conversation: type "10"/"61" and target, or "System" ones. */
	private static List<MessageStore.Msg> session(MessageStore messages, String userId, String type, String target) {
		List<MessageStore.Msg> list = new ArrayList<MessageStore.Msg>();
		for (MessageStore.Msg msg : messages.of(userId)) {
			if (msg.sessionOf(userId).equals(target) && (type.isEmpty() || type.equals(String.valueOf(msg.type)))) {
				list.add(msg);
			}
		}
		return list;
	}

	private static MessageStore.Group activeGroup(MessageStore messages, String groupId) {
		MessageStore.Group group = messages.groups.get(groupId);
		if (group == null) {
			throw new Reply.Failure("群不存在");
		}
		if (group.state == 0) {
			throw new Reply.Failure("该群已解散");
		}
		return group;
	}

	/** The known users of a comma list, without the requesting user. */
	private static List<String> userIds(Store store, String list, String self) {
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : list.split(",")) {
			id = id.trim();
			if (!id.isEmpty() && !id.equals(self)) {
				if (!store.users.containsKey(id)) {
					throw new Reply.Failure("用户不存在：" + id);
				}
				ids.add(id);
			}
		}
		return new ArrayList<String>(ids);
	}

	private static String names(Store store, List<String> ids) {
		List<String> names = new ArrayList<String>();
		for (String id : ids) {
			Store.User user = store.users.get(id);
			names.add(user == null ? id : user.name);
		}
		return String.join("、", names);
	}

	private static Map<String, Object> groupReply(MessageStore messages, Store store, MessageStore.Group group) {
		Map<String, Object> reply = Reply.ok();
		reply.put("group", messages.toJson(group, store));
		return reply;
	}

	private static List<Map<String, Object>> collectionOf(State state, String userId) {
		List<Map<String, Object>> list = state.collections.get(userId);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			state.collections.put(userId, list);
		}
		return list;
	}
}
