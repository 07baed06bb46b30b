package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app centre (appMgr paths besides the home list of StartEndpoints): an app's detail,
 * comments, categories, the apps a user has (the enterprise's defaults and what the user
 * downloaded), download counts and the APK files. The apps are the catalogue the home list gives
 * (seed/apps.json); categories and first comments are seed/appstore.json. An app the enterprise has not authorised (isAuth 0) is
 * refused and left out of the lists a user installs from.
 */
public final class AppStoreEndpoints {

	static final String DOWNLOAD_PATH = "/helper/appMgr/download/";

	public static class Comment {
		public String appId;
		/** The author as "userId@domain". */
		public String userName;
		public String contents;
		public long commentDate;
	}

	/** The catalogue, categories, comments and each user's downloaded apps. */
	public static class State {
		/** The apps of the catalogue that the home list gives (StartEndpoints.AppCatalogue), by uid. */
		public final Map<String, Map<String, Object>> apps = new LinkedHashMap<String, Map<String, Object>>();
		public final Map<Integer, JsonNode> types = new LinkedHashMap<Integer, JsonNode>();
		public final List<Comment> comments = new ArrayList<Comment>();
		public final Map<String, Set<String>> downloaded = new LinkedHashMap<String, Set<String>>();

		void index(StartEndpoints.AppCatalogue catalogue) {
			for (Map<String, Object> app : catalogue.basic) {
				apps.put(String.valueOf(app.get("uid")), app);
			}
			for (Map<String, Object> app : catalogue.integrate) {
				apps.put(String.valueOf(app.get("uid")), app);
			}
		}

		public State() throws IOException {
			JsonNode seed = Store.seed("appstore");
			for (JsonNode type : seed.path("types")) {
				types.put(type.path("id").asInt(), type);
			}
			for (JsonNode c : seed.path("comments")) {
				Comment comment = new Comment();
				comment.appId = c.path("appId").asText();
				comment.userName = c.path("userName").asText();
				comment.contents = c.path("contents").asText();
				comment.commentDate = c.path("commentDate").asLong();
				comments.add(comment);
			}
		}

		/** The app as a reply gives it: a download path becomes a URL of this server. */
		Map<String, Object> reply(Map<String, Object> app, String baseUrl) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>(app);
			for (String key : new String[] {"installUrl", "androidInstallUrl"}) {
				Object url = copy.get(key);
				if (url instanceof String && ((String) url).startsWith("/")) {
					copy.put(key, baseUrl + url);
				}
			}
			return copy;
		}

		/** An authorised app of the catalogue; otherwise a failure as the server answers it. */
		Map<String, Object> authorised(String uid) {
			Map<String, Object> app = uid == null ? null : apps.get(uid);
			if (app == null) {
				throw new Reply.Failure("应用不存在");
			}
			if (!isAuth(app)) {
				throw new Reply.Failure("该应用未被企业授权");
			}
			return app;
		}
	}

	private AppStoreEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final State state = store.area(State.class);
		synchronized (state) {
			state.index(store.area(StartEndpoints.AppCatalogue.class));
		}

		server.route("/helper/appMgr/getAppDetail", req -> {
			req.requireUser();
			synchronized (state) {
				Map<String, Object> app = state.reply(state.authorised(req.param("appId")), server.getBaseUrl());
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("resObj", app);
				return Reply.ok(data);
			}
		});

		server.route("/helper/appMgr/getAppComments", req -> {
			req.requireUser();
			String appId = req.param("appId", "");
			int offset = Math.max(0, req.intParam("offsetId", 0));
			int length = req.intParam("length", 20);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				state.authorised(appId);
				for (Comment c : state.comments) {
					if (c.appId.equals(appId)) {
						Map<String, Object> item = new LinkedHashMap<String, Object>();
						item.put("contents", c.contents);
						item.put("userName", c.userName);
						item.put("commentDate", c.commentDate);
						list.add(0, item);
					}
				}
			}
			return Reply.ok(resObjs(list.subList(Math.min(offset, list.size()), Math.min(offset + length, list.size()))));
		});

		// 发表评论：contents 由应用先做了一次 URL 编码
		server.route("/helper/appMgr/saveAppComment", req -> {
			Store.User user = req.requireUser();
			String contents = URLDecoder.decode(req.param("contents", ""), "UTF-8").trim();
			if (contents.isEmpty()) {
				return Reply.fail("评论内容不能为空");
			}
			synchronized (state) {
				Comment comment = new Comment();
				comment.appId = String.valueOf(state.authorised(req.param("appId")).get("uid"));
				comment.userName = user.id + "@" + store.domain; // the app looks the name up by the id
				comment.contents = contents;
				comment.commentDate = System.currentTimeMillis();
				state.comments.add(comment);
			}
			return Reply.ok();
		});

		server.route("/helper/appMgr/getAppTypes", req -> {
			req.requireUser();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				for (JsonNode type : state.types.values()) {
					Map<String, Object> group = new LinkedHashMap<String, Object>();
					group.put("id", type.path("id").asInt());
					group.put("name", type.path("name").asText());
					group.put("icon", type.path("icon").asText());
					list.add(group);
				}
			}
			return Reply.ok(resObjs(list));
		});

		// 某分类下企业已授权的应用
		server.route("/helper/appMgr/getAppBriefsByType", req -> {
			req.requireUser();
			int offset = Math.max(0, req.intParam("offsetId", 0));
			int length = req.intParam("length", 20);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				JsonNode type = state.types.get(req.intParam("typeId", -1));
				if (type == null) {
					return Reply.fail("应用分类不存在");
				}
				for (JsonNode uid : type.path("apps")) {
					Map<String, Object> app = state.apps.get(uid.asText());
					if (app != null && isAuth(app)) {
						list.add(state.reply(app, server.getBaseUrl()));
					}
				}
			}
			return Reply.ok(resObjs(list.subList(Math.min(offset, list.size()), Math.min(offset + length, list.size()))));
		});

		// 用户拥有的应用：企业默认的和自己下载过的（均为已授权的）
		server.route("/helper/appMgr/getAppFeatureCodes", req -> {
			Store.User user = req.requireUser();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				Set<String> mine = state.downloaded.get(user.id);
				for (Map<String, Object> app : state.apps.values()) {
					boolean has = Integer.valueOf(1).equals(app.get("isDef")) || (mine != null && mine.contains(app.get("uid")));
					if (has && isAuth(app)) {
						list.add(state.reply(app, server.getBaseUrl()));
					}
				}
			}
			return Reply.ok(resObjs(list));
		});

		server.route("/helper/appMgr/addAppDownloadTimes", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				Map<String, Object> app = state.authorised(req.param("appId"));
				app.put("downloadTimes", ((Number) app.get("downloadTimes")).intValue() + 1);
				Set<String> mine = state.downloaded.get(user.id);
				if (mine == null) {
					mine = new HashSet<String>();
					state.downloaded.put(user.id, mine);
				}
				mine.add(String.valueOf(app.get("uid")));
			}
			return Reply.ok();
		});

		synchronized (state) {
			for (final Map<String, Object> app : state.apps.values()) {
				Object url = app.get("installUrl");
				if (url instanceof String && ((String) url).startsWith(DOWNLOAD_PATH)) {
					server.route((String) url, req -> {
						if (!isAuth(app)) {
							return Reply.fail("该应用未被企业授权");
						}
						return new Reply.Raw(apk(app), "application/vnd.android.package-archive");
					});
				}
			}
		}
	}

	static boolean isAuth(Map<String, Object> app) {
		return Integer.valueOf(1).equals(app.get("isAuth"));
	}

	private static Map<String, Object> resObjs(List<?> list) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("resObjs", list);
		return data;
	}

	/** The package file of an app: a zip that names the package and version. */
	static byte[] apk(Map<String, Object> app) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.write(("<manifest package=\"" + app.get("packageName") + "\" android:versionName=\""
				+ app.get("versionNo") + "\"/>").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
