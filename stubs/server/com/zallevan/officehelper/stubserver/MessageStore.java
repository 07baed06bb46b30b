package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The office server's messages and chat groups (got with store.area(MessageStore.class)), with the
 * messages of seed/messages.json: the start reads them (getMsg, getMsgSessions, getMyGroups,
 * readMsgById); the chat paths add to them.
 */
public class MessageStore {

	/** Message types as the app reads them: single chat, group chat, subscription, public account window. */
	public static final int TYPE_CHAT = 10;
	public static final int TYPE_GROUP = 61;
	public static final int TYPE_SUBSCRIPTION = 81;
	public static final int TYPE_PUBLIC = 82;
	/** A registration request for an administrator to approve. */
	public static final int TYPE_REGIST_AUTH = 101;
	/** A message from an outside app; ext clientId names the app. */
	public static final int TYPE_OUT_APP = 2000;

	/** One message; audience holds every user who receives it (the sender included). */
	public static class Msg {
		public long id;
		public int type;
		public String content;
		public long timeStamp;
		public String senderId;
		public String senderName;
		public String contentType = "TEXT_PLAIN";
		public final Map<String, Object> ext = new LinkedHashMap<String, Object>();
		public final Set<String> audience = new LinkedHashSet<String>();
		public final Set<String> readBy = new LinkedHashSet<String>();
		public final Set<String> removedBy = new LinkedHashSet<String>();

		/** The conversation this message belongs to, seen by the user. */
		public String sessionOf(String userId) {
			if (type == TYPE_CHAT) {
				return userId.equals(senderId) ? String.valueOf(ext.get("recipients")) : senderId;
			}
			if (type == TYPE_GROUP) {
				return String.valueOf(ext.get("groupId"));
			}
			if (type == TYPE_OUT_APP) {
				return String.valueOf(ext.get("clientId"));
			}
			if (type == TYPE_SUBSCRIPTION) {
				return String.valueOf(TYPE_SUBSCRIPTION);
			}
			return type == TYPE_PUBLIC ? senderId : "System";
		}
	}

	public static class Group {
		public String id;
		public String name;
		public String adminId;
		public String icon = "";
		public String intro = "";
		public long createTime;
		public int state = 1;
		public final List<String> members = new ArrayList<String>();
	}

	private final AtomicLong ids = new AtomicLong(0);
	public final List<Msg> messages = new ArrayList<Msg>();
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** The unread count each user's app last reported. */
	public final Map<String, Integer> reportedUnread = new LinkedHashMap<String, Integer>();

	@SuppressWarnings("unchecked")
	public MessageStore() throws IOException {
		for (JsonNode node : Store.seed("messages").path("messages")) {
			Msg msg = new Msg();
			msg.type = node.path("type").asInt();
			msg.senderId = node.path("senderId").asText();
			msg.senderName = node.path("senderName").asText();
			msg.content = node.path("content").asText();
			msg.ext.putAll(new ObjectMapper().treeToValue(node.path("ext"), Map.class));
			for (JsonNode to : node.path("to")) {
				msg.audience.add(to.asText());
			}
			add(msg);
		}
	}

	/** Stores a message with the next id and the current time. */
	public synchronized Msg add(Msg msg) {
		msg.id = ids.incrementAndGet();
		if (msg.timeStamp == 0) {
			msg.timeStamp = System.currentTimeMillis();
		}
		msg.audience.add(msg.senderId);
		msg.readBy.add(msg.senderId);
		messages.add(msg);
		return msg;
	}

	/** A single-chat text from one user to another. */
	public Msg chat(Store.User from, Store.User to, String text) {
		Msg msg = new Msg();
		msg.type = TYPE_CHAT;
		msg.content = text;
		msg.senderId = from.id;
		msg.senderName = from.name;
		msg.ext.put("recipients", to.id);
		// the app shows and collects a text message by its ext content
		msg.ext.put("content", text);
		msg.audience.add(to.id);
		return add(msg);
	}

	/** The messages a user receives and has not removed, oldest first. */
	public synchronized List<Msg> of(String userId) {
		List<Msg> list = new ArrayList<Msg>();
		for (Msg msg : messages) {
			if (msg.audience.contains(userId) && !msg.removedBy.contains(userId)) {
				list.add(msg);
			}
		}
		return list;
	}

	/** Up to length messages after (dir 1) or before (dir -1, the newest ones) offsetId. */
	public synchronized List<Msg> page(String userId, long offsetId, int dir, int length) {
		List<Msg> list = new ArrayList<Msg>();
		for (Msg msg : of(userId)) {
			if (dir < 0 ? msg.id < offsetId : msg.id > offsetId) {
				list.add(msg);
			}
		}
		if (dir < 0) {
			Collections.reverse(list);
		}
		return new ArrayList<Msg>(list.subList(0, Math.min(Math.max(length, 0), list.size())));
	}

	/** The latest message of each of a user's conversations, newest first, from offset on. */
	public synchronized List<Msg> sessions(String userId, int offset, int size) {
		Map<String, Msg> latest = new LinkedHashMap<String, Msg>();
		List<Msg> list = of(userId);
		Collections.reverse(list);
		for (Msg msg : list) {
			String session = msg.sessionOf(userId);
			if (!latest.containsKey(session)) {
				latest.put(session, msg);
			}
		}
		List<Msg> result = new ArrayList<Msg>(latest.values());
		int from = Math.min(Math.max(offset, 0), result.size());
		return new ArrayList<Msg>(result.subList(from, Math.min(from + Math.max(size, 0), result.size())));
	}

	public synchronized List<Group> groupsOf(String userId) {
		List<Group> list = new ArrayList<Group>();
		for (Group group : groups.values()) {
			if (group.members.contains(userId)) {
				list.add(group);
			}
		}
		return list;
	}

	/** A message as the app's MsgResult reads it, for the given user. */
	public synchronized Map<String, Object> toJson(Msg msg, String userId) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", String.valueOf(msg.id));
		json.put("type", String.valueOf(msg.type));
		json.put("content", msg.content);
		json.put("timeStamp", String.valueOf(msg.timeStamp));
		json.put("senderId", msg.senderId);
		json.put("senderName", msg.senderName);
		json.put("state", msg.readBy.contains(userId) ? "2" : "0");
		json.put("ownerId", userId);
		Object recipients = msg.ext.get("recipients");
		json.put("recipients", recipients == null ? userId : String.valueOf(recipients));
		json.put("groupId", msg.sessionOf(userId));
		json.put("contentType", msg.contentType);
		json.put("ext", msg.ext);
		return json;
	}

	public synchronized Map<String, Object> toJson(Group group, Store store) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", group.id);
		json.put("name", group.name);
		json.put("adminId", group.adminId);
		json.put("icon", group.icon);
		json.put("intro", group.intro);
		json.put("createTime", group.createTime);
		json.put("state", group.state);
		List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
		for (String id : group.members) {
			Map<String, Object> member = new LinkedHashMap<String, Object>();
			Store.User user = store.users.get(id);
			member.put("userId", id);
			member.put("userName", user == null ? id : user.name);
			members.add(member);
		}
		json.put("members", members);
		return json;
	}
}
