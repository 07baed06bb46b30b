package com.zallevan.officehelper.stubserver;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The work-moment paths: posts with their pictures, likes and comments (replies name the user
 * answered), deletes, each user's cover image, the feed of the people a user follows (the
 * follows are SettingEndpoints'), one person's posts, a post's detail, and each user's reminders
 * (likes and comments on the user's posts, replies to the user) with read and cleared marks.
 */
public final class MomentEndpoints {

	static final int PAGE = 10;
	static final int MY_MSG_PAGE = 20;
	static final int MAX_PICTURES = 9;
	static final String PIC_PATH = "/helper/workhome/pic";

	/** A like (type 0; favour 0 liked, 1 taken back) or a comment (type 1) on a post. */
	public static class Review {
		public long id;
		public int type;
		public int favour;
		public String content = "";
		public String reviewer;
		/** The user answered, "" for a comment on the post itself. */
		public String userId = "";
		public long reviewTime;
	}

	public static class Post {
		public long id;
		public String userId;
		public String words;
		public String addr;
		public long createTime;
		public final List<Long> pictures = new ArrayList<Long>();
		public final List<Review> reviews = new ArrayList<Review>();
	}

	/** Posts (newest last), pictures, covers, and each user's read and cleared times. */
	public static class State {
		public final List<Post> posts = new ArrayList<Post>();
		public final Map<Long, byte[]> pictures = new HashMap<Long, byte[]>();
		final Map<Long, String> pictureTypes = new HashMap<Long, String>();
		public final Map<String, Long> covers = new HashMap<String, Long>();
		public final Map<String, Long> readAt = new HashMap<String, Long>();
		public final Map<String, Long> clearedAt = new HashMap<String, Long>();
		private long lastTime;

		/** Strictly increasing times, so two events in one millisecond keep their order. */
		long now() {
			lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
			return lastTime;
		}

		Post post(long id) {
			for (Post post : posts) {
				if (post.id == id) {
					return post;
				}
			}
			throw new Reply.Failure("该动态已删除");
		}
	}

	private MomentEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final State state = store.area(State.class);

		// a text post (type 0) or a picture post (type 1, up to nine pictures)
		server.route("/helper/workhome/sendNews", req -> {
			Store.User user = req.requireUser();
			String words = req.param("words", "").trim();
			int type = req.intParam("type", 0);
			if (type == 0 && words.isEmpty()) {
				return Reply.fail("内容不能为空");
			}
			if (type == 1 && req.files().isEmpty()) {
				return Reply.fail("请选择图片");
			}
			if (req.files().size() > MAX_PICTURES) {
				return Reply.fail("最多只能发送" + MAX_PICTURES + "张图片");
			}
			synchronized (state) {
				Post post = new Post();
				post.id = store.nextId();
				post.userId = user.id;
				post.words = words;
				post.addr = req.param("addr", "");
				post.createTime = state.now();
				for (Map.Entry<String, byte[]> file : req.files().entrySet()) {
					post.pictures.add(keepPicture(store, state, file.getValue(), req.fileName(file.getKey())));
				}
				state.posts.add(post);
			}
			return Reply.ok();
		});

		server.route("/helper/workhome/changeBgImage", req -> {
			Store.User user = req.requireUser();
			if (req.files().isEmpty()) {
				return Reply.fail("请选择图片");
			}
			Map.Entry<String, byte[]> file = req.files().entrySet().iterator().next();
			synchronized (state) {
				state.covers.put(user.id, keepPicture(store, state, file.getValue(), req.fileName(file.getKey())));
			}
			return Reply.ok();
		});

		server.route(PIC_PATH, req -> {
			long id = parseLong(req.param("id"), -1);
			synchronized (state) {
				byte[] data = state.pictures.get(id);
				if (data == null) {
					return Reply.fail("图片不存在");
				}
				return new Reply.Raw(data, state.pictureTypes.get(id));
			}
		});

		// my posts and those of the people I follow, newest first, older than maxId
		server.route("/helper/workhome/getmyfocususernews", req -> {
			Store.User user = req.requireUser();
			long maxId = req.intParam("maxId", 0) > 0 ? req.intParam("maxId", 0) : Long.MAX_VALUE;
			Set<String> follows = store.area(SettingEndpoints.State.class).followsOf(user.id);
			synchronized (state) {
				List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
				for (int i = state.posts.size() - 1; i >= 0 && news.size() < PAGE; i--) {
					Post post = state.posts.get(i);
					if (post.id < maxId && (post.userId.equals(user.id) || follows.contains(post.userId))) {
						news.add(json(store, post));
					}
				}
				return Reply.ok(feed(state, user.id, news));
			}
		});

		// one person's posts, newest first, older than offsetId
		server.route("/helper/workhome/getnews", req -> {
			req.requireUser();
			String userId = req.param("userId", "");
			if (!store.users.containsKey(userId)) {
				return Reply.fail("用户不存在");
			}
			long offsetId = parseLong(req.param("offsetId"), Long.MAX_VALUE);
			synchronized (state) {
				List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
				for (int i = state.posts.size() - 1; i >= 0 && news.size() < PAGE; i--) {
					Post post = state.posts.get(i);
					if (post.id < offsetId && post.userId.equals(userId)) {
						news.add(json(store, post));
					}
				}
				return Reply.ok(feed(state, userId, news));
			}
		});

		server.route("/helper/workhome/getreviewinfo", req -> {
			req.requireUser();
			synchronized (state) {
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("resObj", json(store, state.post(parseLong(req.param("msgId"), -1))));
				return Reply.ok(data);
			}
		});

		// a like sends the liker's current state (1 liked: take it back, 0: like); a
		// comment names the user it answers, if any
		server.route("/helper/workhome/review", req -> {
			Store.User user = req.requireUser();
			int type = req.intParam("type", 1);
			synchronized (state) {
				Post post = state.post(parseLong(req.param("msgId"), -1));
				if (type == 0) {
					int favour = req.intParam("favour", 0) == 1 ? 1 : 0;
					for (Review review : post.reviews) {
						if (review.type == 0 && review.reviewer.equals(user.id)) {
							review.favour = favour;
							review.reviewTime = state.now();
							return Reply.ok();
						}
					}
					if (favour == 1) {
						return Reply.fail("尚未点赞");
					}
				} else if (req.param("content", "").trim().isEmpty()) {
					return Reply.fail("评论内容不能为空");
				}
				String answered = req.param("userId", "");
				if (!answered.isEmpty() && !store.users.containsKey(answered)) {
					return Reply.fail("用户不存在");
				}
				Review review = new Review();
				review.id = store.nextId();
				review.type = type == 0 ? 0 : 1;
				review.content = type == 0 ? "" : req.param("content", "").trim();
				review.reviewer = user.id;
				review.userId = type == 0 ? "" : answered;
				review.reviewTime = state.now();
				post.reviews.add(review);
			}
			return Reply.ok();
		});

		// the author deletes a post; a comment goes by its writer or the post's author
		server.route("/helper/workhome/deleteNewsById", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				Post post = state.post(parseLong(req.param("msgId"), -1));
				if (!post.userId.equals(user.id)) {
					return Reply.fail("只能删除自己的动态");
				}
				state.posts.remove(post);
			}
			return Reply.ok();
		});

		server.route("/helper/workhome/deleteReviewById", req -> {
			Store.User user = req.requireUser();
			long id = parseLong(req.param("rid"), -1);
			synchronized (state) {
				for (Post post : state.posts) {
					for (Review review : post.reviews) {
						if (review.id == id) {
							if (!review.reviewer.equals(user.id) && !post.userId.equals(user.id)) {
								return Reply.fail("只能删除自己的评论");
							}
							post.reviews.remove(review);
							return Reply.ok();
						}
					}
				}
			}
			return Reply.fail("该评论已删除");
		});

		// the unread reminders, no data when there is none
		server.route("/helper/workhome/syncNewRemindInfo", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				long readAt = state.readAt.containsKey(user.id) ? state.readAt.get(user.id) : 0L;
				int count = 0;
				Review last = null;
				for (Object[] reminder : reminders(state, user.id)) {
					Review review = (Review) reminder[1];
					if (review.reviewTime > readAt) {
						count++;
						if (last == null || review.reviewTime > last.reviewTime) {
							last = review;
						}
					}
				}
				if (count == 0) {
					return Reply.ok();
				}
				Map<String, Object> resObj = new LinkedHashMap<String, Object>();
				resObj.put("count", count);
				resObj.put("lastUserId", last.reviewer);
				resObj.put("time", last.reviewTime);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("resObj", resObj);
				return Reply.ok(data);
			}
		});

		// my reminders, newest first, older than time; reading marks them read
		server.route("/helper/workhome/getmymesinfo", req -> {
			Store.User user = req.requireUser();
			long before = parseLong(req.param("time"), Long.MAX_VALUE);
			synchronized (state) {
				List<Object[]> all = reminders(state, user.id);
				all.sort((a, b) -> Long.compare(((Review) b[1]).reviewTime, ((Review) a[1]).reviewTime));
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Object[] reminder : all) {
					Review review = (Review) reminder[1];
					if (review.reviewTime < before && list.size() < MY_MSG_PAGE) {
						Map<String, Object> json = new LinkedHashMap<String, Object>();
						json.put("id", review.id);
						json.put("type", review.type);
						json.put("content", review.content);
						json.put("reviewer", review.reviewer);
						json.put("reviewTime", review.reviewTime);
						json.put("news", json(store, (Post) reminder[0]));
						list.add(json);
					}
				}
				if (!all.isEmpty()) {
					state.readAt.put(user.id, Math.max(((Review) all.get(0)[1]).reviewTime,
							state.readAt.containsKey(user.id) ? state.readAt.get(user.id) : 0L));
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("resObjs", list);
				return Reply.ok(data);
			}
		});

		server.route("/helper/workhome/deleteAllMyMessage", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				long now = state.now();
				state.clearedAt.put(user.id, now);
				state.readAt.put(user.id, now);
			}
			return Reply.ok();
		});

		// whether I follow the user (0), not (1), or it is me (-1)
		server.route("/helper/workhome/getFocusInfoByUid", req -> {
			Store.User user = req.requireUser();
			String userId = req.param("userId", "");
			int focus = userId.equals(user.id) ? -1
					: store.area(SettingEndpoints.State.class).followsOf(user.id).contains(userId) ? 0 : 1;
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("resObj", focus);
			return Reply.ok(data);
		});
	}

	/** The user's reminders as {post, review}: others' likes and comments on the user's posts and answers to the user. */
	private static List<Object[]> reminders(State state, String userId) {
		long cleared = state.clearedAt.containsKey(userId) ? state.clearedAt.get(userId) : 0L;
		List<Object[]> list = new ArrayList<Object[]>();
		for (Post post : state.posts) {
			for (Review review : post.reviews) {
				boolean forMe = review.type == 0 ? review.favour == 0 && post.userId.equals(userId)
						: post.userId.equals(userId) || review.userId.equals(userId);
				if (forMe && !review.reviewer.equals(userId) && review.reviewTime > cleared) {
					list.add(new Object[] {post, review});
				}
			}
		}
		return list;
	}

	private static long keepPicture(Store store, State state, byte[] data, String fileName) {
		long id = store.nextId();
		String type = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
		state.pictures.put(id, data);
		state.pictureTypes.put(id, type == null ? "image/jpeg" : type);
		return id;
	}

	private static Map<String, Object> feed(State state, String userId, List<Map<String, Object>> news) {
		Map<String, Object> resObj = new LinkedHashMap<String, Object>();
		Long cover = state.covers.get(userId);
		resObj.put("bgImage", cover == null ? "" : PIC_PATH + "?id=" + cover);
		resObj.put("news", news.isEmpty() ? null : news);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("resObj", resObj);
		return data;
	}

	private static Map<String, Object> json(Store store, Post post) {
		List<String> urls = new ArrayList<String>();
		for (Long picture : post.pictures) {
			urls.add(PIC_PATH + "?id=" + picture);
		}
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Review review : post.reviews) {
			Map<String, Object> json = new LinkedHashMap<String, Object>();
			json.put("id", review.id);
			json.put("type", review.type);
			json.put("favour", review.favour);
			json.put("content", review.content);
			json.put("reviewer", review.reviewer);
			json.put("userId", review.userId);
			json.put("reviewTime", review.reviewTime);
			comments.add(json);
		}
		Store.User author = store.users.get(post.userId);
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", post.id);
		json.put("userId", post.userId);
		json.put("userName", author == null ? post.userId : author.name);
		json.put("avatar", "");
		json.put("words", post.words);
		json.put("imageURL", String.join(",", urls));
		json.put("imagePreURL", String.join(",", urls));
		json.put("addr", post.addr);
		json.put("createTime", post.createTime);
		json.put("favour", 0);
		json.put("favourUser", "");
		json.put("comment", comments);
		return json;
	}

	private static long parseLong(String text, long fallback) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
