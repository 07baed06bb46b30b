package com.zallevan.officehelper.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The contacts paths: the directory (its version and the zip that ContactDataUpdate downloads),
 * each user's frequent contacts and personal contacts, who is online, and the meeting favourites
 * (the people of the meetings the user made).
 */
public final class ContactEndpoints {

	/** The frequent and personal contacts of each user. */
	public static class State {
		final Map<String, Set<String>> commonly = new LinkedHashMap<String, Set<String>>();
		final Map<String, List<Map<String, Object>>> personal = new LinkedHashMap<String, List<Map<String, Object>>>();

		public synchronized Set<String> commonlyOf(String userId) {
			Set<String> set = commonly.get(userId);
			if (set == null) {
				set = new LinkedHashSet<String>();
				commonly.put(userId, set);
			}
			return set;
		}

		public synchronized List<Map<String, Object>> personalOf(String userId) {
			List<Map<String, Object>> list = personal.get(userId);
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
				personal.put(userId, list);
			}
			return list;
		}
	}

	private ContactEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final State state = store.area(State.class);

		// the directory the app keeps in contact_table
		server.route("/helper/contacts/getLatestContactsVersion", req -> {
			req.requireUser();
			return Reply.ok(contactsVersion(store));
		});

		server.route("/helper/contacts/getCacheFile", req -> {
			req.requireUser();
			return new Reply.Raw(contactsZip(store), "application/zip");
		});

		// the frequent contacts as comma-separated ids
		server.route("/helper/contacts/getContactsCommonly", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				Map<String, Object> reply = Reply.ok();
				reply.put("data", String.join(",", state.commonlyOf(user.id)));
				return reply;
			}
		});

		// adds the ";"-joined ids
		server.route("/helper/contacts/saveContactsCommonly", req -> {
			Store.User user = req.requireUser();
			List<String> ids = new ArrayList<String>();
			for (String id : req.param("userId", "").split(";")) {
				id = id.trim();
				if (id.isEmpty()) {
					continue;
				}
				if (!store.users.containsKey(id)) {
					return Reply.fail("联系人不存在：" + id);
				}
				if (id.equals(user.id)) {
					return Reply.fail("不能把自己加为常用联系人");
				}
				ids.add(id);
			}
			if (ids.isEmpty()) {
				return Reply.fail("请选择联系人");
			}
			synchronized (state) {
				state.commonlyOf(user.id).addAll(ids);
			}
			return Reply.ok();
		});

		// who is signed in now
		server.route("/helper/online/getOnlineUser", req -> {
			req.requireUser();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String id : store.signedInUsers()) {
				list.add(Collections.<String, Object>singletonMap("userId", id));
			}
			return Reply.ok(list);
		});

		// personal contacts: a page, save (new or changed by personalId), delete
		server.route("/helper/contacts/getContactsPersonal", req -> {
			Store.User user = req.requireUser();
			int offset = Math.max(0, req.intParam("offsetId", 0));
			int length = req.intParam("length", 20) > 0 ? req.intParam("length", 20) : 20;
			synchronized (state) {
				List<Map<String, Object>> all = state.personalOf(user.id);
				return Reply.ok(new ArrayList<Map<String, Object>>(
						all.subList(Math.min(offset, all.size()), Math.min(offset + length, all.size()))));
			}
		});

		server.route("/helper/contacts/saveContactsPersonal", req -> {
			Store.User user = req.requireUser();
			String name = req.param("name", "").trim();
			if (name.isEmpty()) {
				return Reply.fail("姓名不能为空");
			}
			if (req.param("mobileNumber", "").isEmpty() && req.param("email", "").isEmpty()) {
				return Reply.fail("手机号码和邮箱不能都为空");
			}
			synchronized (state) {
				List<Map<String, Object>> list = state.personalOf(user.id);
				Map<String, Object> contact = findPersonal(list, req.param("personalId"));
				if (contact == null) {
					contact = new LinkedHashMap<String, Object>();
					contact.put("personalId", req.param("personalId", UUID.randomUUID().toString()));
					contact.put("id", contact.get("personalId"));
					contact.put("type", "1");
					list.add(contact);
				}
				contact.put("name", name);
				contact.put("mobileNumber", req.param("mobileNumber", ""));
				contact.put("email", req.param("email", ""));
			}
			return Reply.ok();
		});

		server.route("/helper/contacts/deleteContactsPersonal", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				List<Map<String, Object>> list = state.personalOf(user.id);
				Map<String, Object> contact = findPersonal(list, req.param("personalId"));
				if (contact == null) {
					return Reply.fail("联系人不存在");
				}
				list.remove(contact);
			}
			return Reply.ok();
		});

		// the people of the meetings the user made, the most frequent first
		server.route("/helper/meeting/queryMyFcUser", req -> {
			Store.User user = req.requireUser();
			MeetingEndpoints.State meetings = store.area(MeetingEndpoints.State.class);
			final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			synchronized (meetings) {
				for (MeetingEndpoints.MeetingRec meeting : meetings.meetings.values()) {
					if (user.id.equals(meeting.creator)) {
						for (String member : meeting.members) {
							if (!member.equals(user.id) && store.users.containsKey(member)) {
								counts.merge(member, 1, Integer::sum);
							}
						}
					}
				}
			}
			List<String> ids = new ArrayList<String>(counts.keySet());
			ids.sort((a, b) -> counts.get(b) - counts.get(a));
			List<Map<String, Object>> fc = new ArrayList<Map<String, Object>>();
			for (String id : ids) {
				Store.User member = store.users.get(id);
				Map<String, Object> json = new LinkedHashMap<String, Object>();
				json.put("id", fc.size() + 1);
				json.put("userId", member.id);
				json.put("userName", member.name);
				json.put("email", member.email);
				json.put("mobilePhone", member.mobile);
				fc.add(json);
			}
			Map<String, Object> fcUser = new LinkedHashMap<String, Object>();
			fcUser.put("ownerId", user.id);
			fcUser.put("fc", fc);
			Map<String, Object> reply = Reply.ok();
			reply.put("fcUser", fcUser);
			return reply;
		});
	}

	/**
	 * The contact directory as ContactDataUpdate reads it: department.txt (id;name;pId;enName;
	 * childCount) and contact.txt (id;name;photoUrl;ipPhone;mobile;homePhone;email;job;pId;
	 * jobType;isAdmin;isDelete;enName;enJob), one row a line; guests are not in it. The tree's
	 * root is the row with the empty id (getNodesById("")), and its children have the empty pId:
	 * the top department (no parent) is that root.
	 */
	static Map<String, String> contactFiles(Store store) {
		StringBuilder people = new StringBuilder();
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Store.User user : store.users.values()) {
			if (user.domainType == 3) {
				continue;
			}
			people.append(String.join(";", user.id, user.name, "", nz(user.ipPhone), nz(user.mobile), "",
					nz(user.email), nz(user.job), treeId(store, user.deptId), "1", "0", "0", nz(user.enName), ""))
					.append('\n');
			// a department counts the people at or below it
			for (Store.Dept dept = store.depts.get(user.deptId); dept != null;
					dept = dept.parentId == null ? null : store.depts.get(dept.parentId)) {
				counts.merge(dept.id, 1, Integer::sum);
			}
		}
		StringBuilder depts = new StringBuilder();
		for (Store.Dept dept : store.depts.values()) {
			depts.append(String.join(";", treeId(store, dept.id), dept.name,
					dept.parentId == null ? "" : treeId(store, dept.parentId), "",
					String.valueOf(counts.getOrDefault(dept.id, 0)))).append('\n');
		}
		Map<String, String> files = new LinkedHashMap<String, String>();
		files.put("department.txt", depts.toString());
		files.put("contact.txt", people.toString());
		return files;
	}

	/** A department's id in the tree: "" for the top one. */
	private static String treeId(Store store, String deptId) {
		Store.Dept dept = store.depts.get(deptId);
		return dept != null && dept.parentId == null ? "" : deptId;
	}

	/** The directory's version: a checksum of its rows, so it changes whenever they do. */
	static long contactsVersion(Store store) {
		CRC32 crc = new CRC32();
		for (String text : contactFiles(store).values()) {
			crc.update(text.getBytes(StandardCharsets.UTF_8));
		}
		return crc.getValue();
	}

	private static byte[] contactsZip(Store store) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (Map.Entry<String, String> file : contactFiles(store).entrySet()) {
			zip.putNextEntry(new ZipEntry(file.getKey()));
			zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static String nz(String text) {
		return text == null ? "" : text;
	}

	private static Map<String, Object> findPersonal(List<Map<String, Object>> list, String personalId) {
		for (Map<String, Object> contact : list) {
			if (personalId != null && personalId.equals(contact.get("personalId"))) {
				return contact;
			}
		}
		return null;
	}
}
