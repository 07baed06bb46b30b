package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The public-account paths: the accounts (from {@link PubAccountStore}) with each user's follow
 * (focus 0 followed, 1 not, 2 waiting for review) and receive state, the accounts' articles and
 * the users' text replies, paging by id, reading, deleting, and the article pages.
 */
public final class PubAccountEndpoints {

	static final int PAGE = 10;
	public static final int FOLLOWED = 0;
	public static final int NOT_FOLLOWED = 1;
	public static final int REVIEW = 2;
	/** Followed by everyone and never unfollowed: the home list always shows it. */
	static final String ENT_NOTICE = "EntNotice";

	/** One message of an account: an article (type 0) or a user's text reply (type 1). */
	public static class Msg {
		public long id;
		public int type;
		public String account;
		public String title;
		public String subTitle = "";
		public String detailUrl = "";
		public String senderId;
		public long sendTime;
		/** Who sees it: null for an article (every follower), the sender for a reply. */
		public String audience;
	}

	/** The follow, receive, message and read state. */
	public static class State {
		final Set<String> needReview = new HashSet<String>();
		/** user -> account -> focus */
		final Map<String, Map<String, Integer>> focus = new HashMap<String, Map<String, Integer>>();
		/** user -> account -> receive state (0 receive, 1 not) */
		final Map<String, Map<String, Integer>> receive = new HashMap<String, Map<String, Integer>>();
		/** user -> account -> the largest message id read */
		final Map<String, Map<String, Long>> lastRead = new HashMap<String, Map<String, Long>>();
		public final Map<String, Set<Long>> deleted = new HashMap<String, Set<Long>>();
		public final List<Msg> msgs = new ArrayList<Msg>();
		private final Set<PubAccountStore.Post> mirrored = new HashSet<PubAccountStore.Post>();
		Store store;

		State() throws IOException {
			for (JsonNode node : Store.seed("pubaccounts").path("accounts")) {
				if (node.path("review").asBoolean()) {
					needReview.add(node.path("account").asText());
				}
			}
		}

		public synchronized int focus(String user, String account) {
			Integer value = map(focus, user).get(account);
			return value != null ? value : ENT_NOTICE.equals(account) ? FOLLOWED : NOT_FOLLOWED;
		}

		public synchronized int receive(String user, String account) {
			Integer value = map(receive, user).get(account);
			return value == null ? 0 : value;
		}
	}

	private PubAccountEndpoints() {
	}

	static <V> Map<String, V> map(Map<String, Map<String, V>> maps, String user) {
		Map<String, V> map = maps.get(user);
		if (map == null) {
			map = new HashMap<String, V>();
			maps.put(user, map);
		}
		return map;
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final PubAccountStore accounts = store.area(PubAccountStore.class);
		final State state = store.area(State.class);
		state.store = store;
		accounts.store = store;
		accounts.server = server;

		// all accounts with the user's focus, filtered by name
		server.route("/helper/pubaccount/getpubacoount", req -> {
			Store.User user = req.requireUser();
			String name = req.param("name", "");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				for (PubAccountStore.Account account : accounts.accounts.values()) {
					if (account.name.contains(name) || account.account.contains(name)) {
						list.add(account(accounts, state, user, account));
					}
				}
			}
			return Reply.ok(resObjs(list));
		});

		server.route("/helper/pubaccount/getpubaccountdetail", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				PubAccountStore.Account account = find(accounts, req.param("pubAccount"));
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("resObj", account(accounts, state, user, account));
				return Reply.ok(data);
			}
		});

		// follow; an account that needs review waits (state 2)
		server.route("/helper/pubaccount/userapplypubaccount", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				PubAccountStore.Account account = find(accounts, req.param("pubAccount"));
				int focus = state.focus(user.id, account.account);
				if (focus == FOLLOWED) {
					return Reply.fail("已关注该公众号");
				}
				int now = state.needReview.contains(account.account) ? REVIEW : FOLLOWED;
				map(state.focus, user.id).put(account.account, now);
				map(state.receive, user.id).put(account.account, 0);
				return Reply.ok(followState(now));
			}
		});

		server.route("/helper/pubaccount/usercancelpubaccount", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				PubAccountStore.Account account = find(accounts, req.param("pubAccount"));
				if (ENT_NOTICE.equals(account.account)) {
					return Reply.fail("企业通知不能取消关注");
				}
				if (state.focus(user.id, account.account) == NOT_FOLLOWED) {
					return Reply.fail("未关注该公众号");
				}
				map(state.focus, user.id).put(account.account, NOT_FOLLOWED);
				return Reply.ok(followState(NOT_FOLLOWED));
			}
		});

		server.route("/helper/pubaccount/updatereceivestate", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				PubAccountStore.Account account = find(accounts, req.param("pubAccount"));
				if (state.focus(user.id, account.account) != FOLLOWED) {
					return Reply.fail("未关注该公众号");
				}
				map(state.receive, user.id).put(account.account, req.intParam("receiveState", 0) == 1 ? 1 : 0);
				return Reply.ok();
			}
		});

		// a page of the account's messages older than maxId, oldest first; method 1 (history)
		// gives articles only. Reading marks them read.
		server.route("/helper/pubaccount/getNewArticleListV2", req -> {
			Store.User user = req.requireUser();
			long maxId = parseLong(req.param("maxId"), Long.MAX_VALUE);
			boolean history = req.intParam("method", 0) == 1;
			synchronized (state) {
				PubAccountStore.Account account = find(accounts, req.param("pubAccount"));
				List<Msg> visible = visible(accounts, state, user.id, account.account);
				List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
				for (int i = visible.size() - 1; i >= 0 && page.size() < PAGE; i--) {
					Msg msg = visible.get(i);
					if (msg.id < maxId && (!history || msg.type == 0)) {
						page.add(0, json(msg));
					}
				}
				if (!visible.isEmpty()) {
					Map<String, Long> read = map(state.lastRead, user.id);
					read.put(account.account, Math.max(visible.get(visible.size() - 1).id,
							read.containsKey(account.account) ? read.get(account.account) : 0L));
				}
				return Reply.ok(resObjs(page));
			}
		});

		// the followed accounts with their latest article and unread count
		server.route("/helper/pubaccount/myordermes", req -> {
			Store.User user = req.requireUser();
			String name = req.param("name", "");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				for (PubAccountStore.Account account : accounts.accounts.values()) {
					if (state.focus(user.id, account.account) != FOLLOWED || !account.name.contains(name)) {
						continue;
					}
					List<Msg> visible = visible(accounts, state, user.id, account.account);
					Long read = map(state.lastRead, user.id).get(account.account);
					int unread = 0;
					Msg latest = null;
					for (Msg msg : visible) {
						if (msg.type == 0) {
							latest = msg;
							if (read == null || msg.id > read) {
								unread++;
							}
						}
					}
					Map<String, Object> json = new LinkedHashMap<String, Object>();
					json.put("id", account.id);
					json.put("account", account.account);
					json.put("type", account.type);
					json.put("name", account.name);
					json.put("icon", account.icon);
					json.put("article", latest == null ? "" : latest.title);
					json.put("date", latest == null ? 0 : latest.sendTime);
					json.put("mesCount", unread);
					list.add(json);
				}
			}
			return Reply.ok(resObjs(list));
		});

		// a text reply to a followed account; pictures and voice are refused
		server.route("/helper/pubaccount/replayMessageV2", req -> {
			Store.User user = req.requireUser();
			if (!req.files().isEmpty()) {
				return Reply.fail("公众号只接收文字消息");
			}
			String content = req.param("content", "").trim();
			if (content.isEmpty()) {
				return Reply.fail("回复内容不能为空");
			}
			synchronized (state) {
				PubAccountStore.Account account = find(accounts, req.param("pubAccount"));
				if (state.focus(user.id, account.account) != FOLLOWED) {
					return Reply.fail("未关注该公众号");
				}
				mirror(accounts, state);
				Msg msg = new Msg();
				msg.id = store.nextId();
				msg.type = 1;
				msg.account = account.account;
				msg.title = content;
				msg.senderId = user.id;
				msg.audience = user.id;
				msg.sendTime = System.currentTimeMillis();
				state.msgs.add(msg);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("resObj", json(msg));
				return Reply.ok(data);
			}
		});

		// deleting a message takes it out of the user's view
		server.route("/helper/pubaccount/delMsgById", req -> {
			Store.User user = req.requireUser();
			long id = parseLong(req.param("msgId"), -1);
			synchronized (state) {
				for (Msg msg : state.msgs) {
					if (msg.id == id && (msg.audience == null || msg.audience.equals(user.id))) {
						Set<Long> deleted = state.deleted.get(user.id);
						if (deleted == null) {
							deleted = new HashSet<Long>();
							state.deleted.put(user.id, deleted);
						}
						deleted.add(id);
						return Reply.ok();
					}
				}
			}
			return Reply.fail("消息不存在");
		});

		// the page an article's detailUrl opens
		server.route("/helper/pubaccount/article", req -> {
			long id = parseLong(req.param("id"), -1);
			synchronized (state) {
				mirror(accounts, state);
				for (Msg msg : state.msgs) {
					if (msg.id == id && msg.type == 0) {
						String content = "";
						for (PubAccountStore.Post post : accounts.accounts.get(msg.account).posts) {
							if (post.title.equals(msg.title) && post.time == msg.sendTime) {
								content = post.content;
							}
						}
						String html = "<html><head><meta charset=\"UTF-8\"><title>" + escape(msg.title)
								+ "</title></head><body><h3>" + escape(msg.title) + "</h3><p>" + escape(content)
								+ "</p></body></html>";
						return new Reply.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
					}
				}
			}
			return Reply.fail("文章不存在");
		});
	}

	private static PubAccountStore.Account find(PubAccountStore accounts, String name) {
		PubAccountStore.Account account = name == null ? null : accounts.accounts.get(name);
		if (account == null) {
			throw new Reply.Failure("公众号不存在");
		}
		return account;
	}

	/** Takes the accounts' posts that are not yet messages in as articles, in order. */
	private static void mirror(PubAccountStore accounts, State state) {
		synchronized (accounts) {
			for (PubAccountStore.Account account : accounts.accounts.values()) {
				for (PubAccountStore.Post post : account.posts) {
					if (state.mirrored.add(post)) {
						Msg msg = new Msg();
						msg.id = state.store.nextId();
						msg.type = 0;
						msg.account = account.account;
						msg.title = post.title;
						msg.subTitle = post.content;
						msg.detailUrl = "/helper/pubaccount/article?id=" + msg.id;
						msg.senderId = account.account;
						msg.sendTime = post.time;
						state.msgs.add(msg);
					}
				}
			}
		}
	}

	/** The account's messages that the user sees, oldest first. */
	private static List<Msg> visible(PubAccountStore accounts, State state, String user, String account) {
		mirror(accounts, state);
		Set<Long> deleted = state.deleted.get(user);
		List<Msg> list = new ArrayList<Msg>();
		for (Msg msg : state.msgs) {
			if (msg.account.equals(account) && (msg.audience == null || msg.audience.equals(user))
					&& (deleted == null || !deleted.contains(msg.id))) {
				list.add(msg);
			}
		}
		return list;
	}

	private static Map<String, Object> account(PubAccountStore accounts, State state, Store.User user,
			PubAccountStore.Account account) {
		Map<String, Object> json = accounts.detail(account);
		json.put("focus", state.focus(user.id, account.account));
		json.put("receive", state.receive(user.id, account.account));
		return json;
	}

	private static Map<String, Object> followState(int focus) {
		Map<String, Object> resObj = new LinkedHashMap<String, Object>();
		resObj.put("state", focus);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("resObj", resObj);
		return data;
	}

	private static Map<String, Object> json(Msg msg) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", msg.id);
		json.put("type", msg.type);
		json.put("title", msg.title);
		json.put("subTitle", msg.subTitle);
		json.put("picUrl", "");
		json.put("detailUrl", msg.detailUrl);
		json.put("senderId", msg.senderId);
		json.put("ext", "");
		json.put("sendTime", msg.sendTime);
		return json;
	}

	private static Map<String, Object> resObjs(List<?> list) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("resObjs", list);
		return data;
	}

	private static long parseLong(String text, long fallback) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
