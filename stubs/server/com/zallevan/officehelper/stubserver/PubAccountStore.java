package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The office server's public accounts and their posts, from seed/pubaccounts.json (got with
 * store.area(PubAccountStore.class)); the account "EntNotice" is the enterprise notice. A post
 * gives the followers who receive the account a subscription message, pushed as a new-message line.
 */
public class PubAccountStore {

	public static class Post {
		public long id;
		public String title;
		public String content;
		public long time;
	}

	/** An account with the fields the app's PublicAccount reads. */
	public static class Account {
		public int id;
		public String account;
		public int type;
		public String name;
		public String icon = "";
		public String intro = "";
		public String source = "";
		@JsonIgnore
		public final List<Post> posts = new ArrayList<Post>();
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private long postIds;
	Store store;
	OfficeServer server;

	public PubAccountStore() {
		ObjectMapper mapper = new ObjectMapper();
		try {
			for (JsonNode node : Store.seed("pubaccounts").path("accounts")) {
				Account account = new Account();
				account.id = node.path("id").asInt();
				account.account = node.path("account").asText();
				account.type = node.path("type").asInt();
				account.name = node.path("name").asText();
				account.intro = node.path("intro").asText();
				accounts.put(account.account, account);
				for (JsonNode post : node.path("posts")) {
					Post p = mapper.treeToValue(post, Post.class);
					p.id = ++postIds;
					account.posts.add(p);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Publishes a post on an account; it becomes the account's latest. */
	public Post post(String account, String title, String content) {
		Post post = new Post();
		synchronized (this) {
			post.id = ++postIds;
			post.title = title;
			post.content = content;
			post.time = System.currentTimeMillis();
			accounts.get(account).posts.add(post);
		}
		PubAccountEndpoints.State follows = store.area(PubAccountEndpoints.State.class);
		MessageStore.Msg msg = new MessageStore.Msg();
		msg.type = MessageStore.TYPE_SUBSCRIPTION;
		msg.senderId = account;
		msg.senderName = accounts.get(account).name;
		msg.content = title;
		for (Store.User user : store.users.values()) {
			if (follows.focus(user.id, account) == PubAccountEndpoints.FOLLOWED && follows.receive(user.id, account) == 0) {
				msg.audience.add(user.id);
			}
		}
		if (!msg.audience.isEmpty()) {
			store.area(MessageStore.class).add(msg);
			MessageEndpoints.pushNew(server, store.area(MessageStore.class), msg);
		}
		return post;
	}

	/** The account as the detail reply gives it, with its latest post; every user follows it. */
	public synchronized Map<String, Object> detail(Account account) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", account.id);
		json.put("account", account.account);
		json.put("type", account.type);
		json.put("name", account.name);
		json.put("icon", account.icon);
		json.put("intro", account.intro);
		json.put("focus", 1);
		json.put("receive", 1);
		json.put("follow", 1);
		json.put("source", account.source);
		Post latest = null;
		for (Post post : account.posts) {
			if (latest == null || post.time >= latest.time) {
				latest = post;
			}
		}
		json.put("latestMsgTitle", latest == null ? "" : latest.title);
		json.put("latestMsgTime", latest == null ? 0 : latest.time);
		return json;
	}
}
