package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The office server's data, kept in memory from the seed file seed/office.json: the enterprise,
 * its administrator, departments and users, and the tokens handed out at login. Each area keeps its own state
 * in an object of its own class ({@link #area}).
 */
public class Store {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static class User {
		public String id;
		public String name;
		public String password;
		public String deptId;
		public String mobile;
		public String ipPhone;
		public String email;
		public String job;
		public String enName;
		public int domainType;
	}

	public static class Dept {
		public String id;
		public String name;
		public String parentId;
	}

	public final String entName;
	public final String domain;
	public final String defaultPassword;
	/** The user id of the enterprise's administrator. */
	public final String admin;
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Dept> depts = new LinkedHashMap<String, Dept>();
	private final Map<String, String> tokens = new LinkedHashMap<String, String>();
	private final Map<Class<?>, Object> areas = new LinkedHashMap<Class<?>, Object>();
	private final AtomicLong ids = new AtomicLong(1000);

	Store() throws IOException {
		JsonNode seed = seed("office");
		entName = seed.path("entName").asText();
		domain = seed.path("domain").asText();
		defaultPassword = seed.path("defaultPassword").asText();
		admin = seed.path("admin").asText();
		for (JsonNode node : seed.path("depts")) {
			Dept dept = MAPPER.treeToValue(node, Dept.class);
			depts.put(dept.id, dept);
		}
		for (JsonNode node : seed.path("users")) {
			User user = MAPPER.treeToValue(node, User.class);
			users.put(user.id, user);
		}
	}

	/** Reads the seed file seed/NAME.json that ships beside these classes. */
	public static JsonNode seed(String name) throws IOException {
		InputStream in = Store.class.getResourceAsStream("seed/" + name + ".json");
		if (in == null) {
			throw new IOException("no seed file seed/" + name + ".json");
		}
		try {
			return MAPPER.readTree(in);
		} finally {
			in.close();
		}
	}

	/** A new id, unique within this server's life. */
	public long nextId() {
		return ids.incrementAndGet();
	}

	public synchronized String signIn(User user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.id);
		return token;
	}

	public synchronized void signOut(String token) {
		tokens.remove(token);
	}

	/** Ends every session of the user. */
	public synchronized void signOutAll(User user) {
		tokens.values().removeIf(user.id::equals);
	}

	/** The ids of the users who hold a valid token now (online). */
	public synchronized java.util.Set<String> signedInUsers() {
		return new java.util.LinkedHashSet<String>(tokens.values());
	}

	public synchronized User userByToken(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : users.get(id);
	}

	/** The department chain of a user as the login reply gives it: "id=name" pairs, own first. */
	public String deptChain(User user) {
		List<String> parts = new ArrayList<String>();
		Dept dept = depts.get(user.deptId);
		while (dept != null) {
			parts.add(dept.id + "=" + dept.name);
			dept = dept.parentId == null ? null : depts.get(dept.parentId);
		}
		return String.join(",", parts);
	}

	/** The state object of an area, made once with its no-argument constructor. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T area(Class<T> cls) {
		Object state = areas.get(cls);
		if (state == null) {
			try {
				state = cls.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			areas.put(cls, state);
		}
		return (T) state;
	}
}
