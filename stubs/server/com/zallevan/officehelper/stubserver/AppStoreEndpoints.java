package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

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
 * The app centre (appMgr paths besides the home list): an app's detail, comments, categories,
 * the apps a user has (the enterprise's defaults and what the user downloaded), download counts
 * and the APK files. The catalogue is seed/apps.json (basic and integrate lists), categories and
 * first comments are seed/appstore.json. An app the enterprise has not authorised (isAuth 0) is
 * refused and left out of the lists a user installs from.
 */
final class AppStoreEndpoints {

	static final String DOWNLOAD_PATH = "/helper/appMgr/download/";

	static class Comment {
		String appId;
		String userName;
		String contents;
		long commentDate;
	}

	/** The catalogue, categories, comments and each user's downloaded apps. */
	static class State {
		final Map<String, ObjectNode> apps = new LinkedHashMap<String, ObjectNode>();
		final Map<Integer, JsonNode> types = new LinkedHashMap<Integer, JsonNode>();
		final List<Comment> comments = new ArrayList<Comment>();
		final Map<String, Set<String>> downloaded = new LinkedHashMap<String, Set<String>>();

		State() throws IOException {
			JsonNode catalogue = Store.seed("apps");
			for (String list : new String[] {"basic", "integrate"}) {
				for (JsonNode app : catalogue.path(list)) {
					apps.put(app.path("uid").asText(), (ObjectNode) app);
				}
			}
			JsonNode seed = Store.seed("appstore");
			for (JsonNode type : seed.path("types")) {
				types.put(type.path("id").asInt(), type);
			}
			for (JsonNode c : seed.path("comments")) {
				Comment comment = new Comment();
				comment.appId = c.path("appId").asText();
				comment.userName = c.path("userId").asText();
				comment.contents = c.path("contents").asText();
				comment.commentDate = c.path("commentDate").asLong();
				comments.add(comment);
			}
		}

		/** The app as a reply gives it: a download path becomes a URL of this server. */
		ObjectNode reply(ObjectNode app, String baseUrl) {
			ObjectNode copy = app.deepCopy();
			String url = copy.path("installUrl").asText("");
			if (url.startsWith("/")) {
				copy.put("installUrl", baseUrl + url);
			}
			return copy;
		}

		/** An authorised app of the catalogue; otherwise a failure as the server answers it. */
		ObjectNode authorised(String uid) {
			ObjectNode app = uid == null ? null : apps.get(uid);
			if (app == null) {
				throw new Reply.Failure("应用不存在");
			}
			if (app.path("isAuth").asInt() != 1) {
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

		server.route("/helper/appMgr/getAppDetail", req -> {
			req.requireUser();
			synchronized (state) {
				ObjectNode app = state.reply(state.authorised(req.param("appId")), server.getBaseUrl());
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
				comment.appId = state.authorised(req.param("appId")).path("uid").asText();
				comment.userName = user.name;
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
			List<ObjectNode> list = new ArrayList<ObjectNode>();
			synchronized (state) {
				JsonNode type = state.types.get(req.intParam("typeId", -1));
				if (type == null) {
					return Reply.fail("应用分类不存在");
				}
				for (JsonNode uid : type.path("apps")) {
					ObjectNode app = state.apps.get(uid.asText());
					if (app != null && app.path("isAuth").asInt() == 1) {
						list.add(state.reply(app, server.getBaseUrl()));
					}
				}
			}
			return Reply.ok(resObjs(list.subList(Math.min(offset, list.size()), Math.min(offset + length, list.size()))));
		});

		// 用户拥有的应用：企业默认的和自己下载过的（均为已授权的）
		server.route("/helper/appMgr/getAppFeatureCodes", req -> {
			Store.User user = req.requireUser();
			List<ObjectNode> list = new ArrayList<ObjectNode>();
			synchronized (state) {
				Set<String> mine = state.downloaded.get(user.id);
				for (ObjectNode app : state.apps.values()) {
					boolean has = app.path("isDef").asInt() == 1 || (mine != null && mine.contains(app.path("uid").asText()));
					if (has && app.path("isAuth").asInt() == 1) {
						list.add(state.reply(app, server.getBaseUrl()));
					}
				}
			}
			return Reply.ok(resObjs(list));
		});

		server.route("/helper/appMgr/addAppDownloadTimes", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				ObjectNode app = state.authorised(req.param("appId"));
				app.put("downloadTimes", app.path("downloadTimes").asInt() + 1);
				Set<String> mine = state.downloaded.get(user.id);
				if (mine == null) {
					mine = new HashSet<String>();
					state.downloaded.put(user.id, mine);
				}
				mine.add(app.path("uid").asText());
			}
			return Reply.ok();
		});

		synchronized (state) {
			for (final ObjectNode app : state.apps.values()) {
				String url = app.path("installUrl").asText("");
				if (url.startsWith(DOWNLOAD_PATH)) {
					server.route(url, req -> {
						if (app.path("isAuth").asInt() != 1) {
							return Reply.fail("该应用未被企业授权");
						}
						return new Reply.Raw(apk(app), "application/vnd.android.package-archive");
					});
				}
			}
		}
	}

	private static Map<String, Object> resObjs(List<?> list) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("resObjs", list);
		return data;
	}

	/** The package file of an app: a zip that names the package and version. */
	private static byte[] apk(JsonNode app) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.write(("<manifest package=\"" + app.path("packageName").asText() + "\" android:versionName=\""
				+ app.path("versionNo").asText() + "\"/>").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
