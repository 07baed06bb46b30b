package com.zallevan.officehelper.stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The paths of the task area (helper/task/*): tasks with receivers and CC, receipts, check-ins
 * with the photos and voice clips they upload, the creator's audit of check-ins, editing and
 * cancelling before the start. Also the Baidu coordinate conversion that the check-in screens
 * call (a stand-in reached only through a proxy setting; it keeps the coordinates as they are).
 */
public final class TaskEndpoints {

	/** One task as the creator made it. */
	public static class TaskRec {
		public int id;
		public String name;
		public String content;
		public String desc;
		public String weekDays;
		public int repeat;
		public long startDate;
		public long endDate;
		public long start;
		public long end;
		public String creator;
		public List<String> receivers = new ArrayList<String>();
		public List<String> ccs = new ArrayList<String>();
		public int needReceipt;
		public boolean cancelled;
		/** Receipts in the order they came: userId, stat (0 accept, 1 refuse), rem. */
		public List<Map<String, Object>> receipts = new ArrayList<Map<String, Object>>();
	}

	/** One check-in on a task, with its uploads. */
	public static class SignRec {
		public int id;
		public int taskId;
		public String user;
		public long time;
		public float lo;
		public float la;
		public String des;
		public String content;
		public int audStat = -1;
		public String audUser;
		public long audTm;
		public String audRem;
		public List<String> images = new ArrayList<String>();
		public List<String> voices = new ArrayList<String>();
		public List<Integer> voiceLens = new ArrayList<Integer>();
	}

	/** The area's state. */
	public static class State {
		final Map<Integer, TaskRec> tasks = new LinkedHashMap<Integer, TaskRec>();
		final Map<Integer, SignRec> signs = new LinkedHashMap<Integer, SignRec>();
		/** Uploaded files by the name they are served under. */
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		public synchronized List<TaskRec> tasks() {
			return new ArrayList<TaskRec>(tasks.values());
		}

		public synchronized List<SignRec> signs() {
			return new ArrayList<SignRec>(signs.values());
		}

		public synchronized byte[] file(String name) {
			return files.get(name);
		}
	}

	private TaskEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final State state = store.area(State.class);

		server.route("/helper/task/getTasks", req -> {
			Store.User user = req.requireUser();
			int sType = req.intParam("sType", 3);
			int stat = req.intParam("stat", 2);
			long now = System.currentTimeMillis();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				List<TaskRec> tasks = new ArrayList<TaskRec>(state.tasks.values());
				for (int i = tasks.size() - 1; i >= 0; i--) {
					TaskRec task = tasks.get(i);
					boolean mine = sType == 3 ? user.id.equals(task.creator)
							: task.receivers.contains(user.id) || task.ccs.contains(user.id);
					int status = status(task, now);
					boolean finished = status == 2 || status == -1;
					if (mine && (stat == 2 || (stat == 1) == finished)) {
						list.add(json(state, task, now));
					}
				}
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("resObjs", list);
			return Reply.ok(data);
		});

		server.route("/helper/task/getTask", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				TaskRec task = visibleTask(state, req, user);
				return Reply.ok(resObj(json(state, task, System.currentTimeMillis())));
			}
		});

		server.route("/helper/task/addTask", req -> {
			Store.User user = req.requireUser();
			TaskRec task = new TaskRec();
			task.creator = user.id;
			fill(store, task, req);
			synchronized (state) {
				task.id = (int) store.nextId();
				state.tasks.put(task.id, task);
				List<String> to = new ArrayList<String>(task.receivers);
				to.addAll(task.ccs);
				systemMessage(store, 71, user, user.name + "给您分配了任务：" + task.name, "tId", task.id, to);
				return Reply.ok(resObj(json(state, task, System.currentTimeMillis())));
			}
		});

		server.route("/helper/task/updateTask", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				TaskRec task = changeableTask(state, req, user);
				TaskRec changed = new TaskRec();
				fill(store, changed, req);
				task.name = changed.name;
				task.content = changed.content;
				task.desc = changed.desc;
				task.weekDays = changed.weekDays;
				task.repeat = changed.repeat;
				task.startDate = changed.startDate;
				task.endDate = changed.endDate;
				task.start = changed.start;
				task.end = changed.end;
				task.receivers = changed.receivers;
				task.ccs = changed.ccs;
				task.needReceipt = changed.needReceipt;
				return Reply.ok(resObj(json(state, task, System.currentTimeMillis())));
			}
		});

		server.route("/helper/task/cancelTask", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				TaskRec task = changeableTask(state, req, user);
				task.cancelled = true;
				systemMessage(store, 72, user, "任务已撤销：" + task.name, "tId", task.id, task.receivers);
				Map<String, Object> cancelled = new LinkedHashMap<String, Object>();
				cancelled.put("tId", task.id);
				return Reply.ok(resObj(cancelled));
			}
		});

		server.route("/helper/task/receiptTask", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				TaskRec task = visibleTask(state, req, user);
				if (!task.receivers.contains(user.id)) {
					return Reply.fail("您不是该任务的接收人");
				}
				if (task.cancelled) {
					return Reply.fail("任务已取消");
				}
				if (task.needReceipt != 1) {
					return Reply.fail("该任务不需要回执");
				}
				for (Map<String, Object> receipt : task.receipts) {
					if (user.id.equals(receipt.get("userId"))) {
						return Reply.fail("您已发送过回执");
					}
				}
				int stat = req.intParam("stat", 0);
				Map<String, Object> receipt = new LinkedHashMap<String, Object>();
				receipt.put("userId", user.id);
				receipt.put("stat", stat == 1 ? 1 : 0);
				receipt.put("rem", req.param("rem", ""));
				task.receipts.add(receipt);
				systemMessage(store, 73, user, user.name + (stat == 1 ? "拒绝了任务：" : "接受了任务：") + task.name, "tId",
						task.id, java.util.Collections.singletonList(task.creator));
				return Reply.ok(resObj(json(state, task, System.currentTimeMillis())));
			}
		});

		server.route("/helper/task/taskSign", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				TaskRec task = visibleTask(state, req, user);
				if (!task.receivers.contains(user.id)) {
					return Reply.fail("您不是该任务的执行人");
				}
				if (task.cancelled) {
					return Reply.fail("任务已取消");
				}
				String content = req.param("sCt", "").trim();
				String address = req.param("sDes", "").trim();
				if (content.isEmpty()) {
					return Reply.fail("签到内容不能为空");
				}
				if (address.isEmpty()) {
					return Reply.fail("没有签到地址");
				}
				SignRec sign = new SignRec();
				sign.id = (int) store.nextId();
				sign.taskId = task.id;
				sign.user = user.id;
				sign.time = parseLong(req.param("sTm"), System.currentTimeMillis());
				sign.lo = (float) parseDouble(req.param("sLo"));
				sign.la = (float) parseDouble(req.param("sLa"));
				sign.des = address;
				sign.content = content;
				String[] lens = req.param("wavDurs", "").split(",");
				for (Map.Entry<String, byte[]> file : req.files().entrySet()) {
					String name = sign.id + "_" + state.files.size() + "_" + req.fileName(file.getKey());
					state.files.put(name, file.getValue());
					if (file.getKey().startsWith("wavUploads")) {
						int index = sign.voices.size();
						sign.voices.add(name);
						sign.voiceLens.add(index < lens.length ? (int) parseDouble(lens[index]) : 0);
					} else if (file.getKey().startsWith("imageUploads")) {
						sign.images.add(name);
					}
				}
				state.signs.put(sign.id, sign);
				systemMessage(store, 74, user, user.name + "在任务中签到：" + task.name, "sId", sign.id,
						java.util.Collections.singletonList(task.creator));
				return Reply.ok();
			}
		});

		server.route("/helper/task/getSignRecords", req -> {
			Store.User user = req.requireUser();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				TaskRec task = visibleTask(state, req, user);
				for (SignRec sign : state.signs.values()) {
					if (sign.taskId == task.id) {
						list.add(json(server, sign));
					}
				}
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("resObjs", list);
			return Reply.ok(data);
		});

		server.route("/helper/task/getSignRecord", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				SignRec sign = state.signs.get(req.intParam("sId", 0));
				if (sign == null || !canSee(state.tasks.get(sign.taskId), user)) {
					return Reply.fail("签到记录不存在");
				}
				return Reply.ok(resObj(json(server, sign)));
			}
		});

		server.route("/helper/task/auditSignRecord", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				SignRec sign = state.signs.get(req.intParam("sId", 0));
				if (sign == null || !canSee(state.tasks.get(sign.taskId), user)) {
					return Reply.fail("签到记录不存在");
				}
				if (!user.id.equals(state.tasks.get(sign.taskId).creator)) {
					return Reply.fail("只有任务创建人可以审核签到");
				}
				if (sign.audStat != -1) {
					return Reply.fail("该签到已审核");
				}
				int audStat = req.intParam("audStat", -1);
				if (audStat != 0 && audStat != 1) {
					return Reply.fail("审核结果不正确");
				}
				sign.audStat = audStat;
				sign.audUser = user.id;
				sign.audTm = System.currentTimeMillis();
				sign.audRem = req.param("audRem", "");
				systemMessage(store, 75, user, "您的签到已审核：" + (audStat == 0 ? "通过" : "未通过"), "sId", sign.id,
						java.util.Collections.singletonList(sign.user));
				return Reply.ok();
			}
		});

		// the image loader and the voice player fetch these without a token
		server.route("/helper/task/signFile", req -> {
			byte[] body = state.file(req.param("name", ""));
			if (body == null) {
				return Reply.fail("文件不存在");
			}
			String name = req.param("name");
			return new Reply.Raw(body, name.endsWith(".wav") || name.endsWith(".amr") ? "audio/wav" : "image/jpeg");
		});

		// 百度坐标转换的替身：x、y以Base64文本返回（坐标保持不变）
		server.route("/ag/coord/convert", req -> {
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("error", 0);
			// Both x and y come back unchanged, only Base64 encoded, and error is fixed at 0. The
			// public Baidu coordinate conversion service instead returns the point converted into
			// Baidu's own coordinate system.
			reply.put("x", Base64.getEncoder().withoutPadding().encodeToString(req.param("x", "0").getBytes("UTF-8")));
			reply.put("y", Base64.getEncoder().withoutPadding().encodeToString(req.param("y", "0").getBytes("UTF-8")));
			return reply;
		});
	}

	/**
	 * A system message of the task area (the types MessageSystemActivity opens: 71 new task, 72
	 * cancelled, 73 receipt, 74 a check-in to audit, 75 an audited check-in), kept for the users' next
	 * message refresh.
	 */
	private static void systemMessage(Store store, int type, Store.User from, String text, String key, int id,
			List<String> to) {
		MessageStore.Msg msg = new MessageStore.Msg();
		msg.type = type;
		msg.senderId = from.id;
		msg.senderName = from.name;
		msg.content = text;
		msg.ext.put(key, id);
		msg.audience.addAll(to);
		store.area(MessageStore.class).add(msg);
	}

	/** -1 cancelled, 0 not started, 1 going on, 2 over (the order of the app's task_do_status). */
	static int status(TaskRec task, long now) {
		if (task.cancelled) {
			return -1;
		}
		return now < task.start ? 0 : now <= task.end ? 1 : 2;
	}

	private static boolean canSee(TaskRec task, Store.User user) {
		return task != null && (user.id.equals(task.creator) || task.receivers.contains(user.id)
				|| task.ccs.contains(user.id));
	}

	private static TaskRec visibleTask(State state, Req req, Store.User user) {
		TaskRec task = state.tasks.get(req.intParam("tId", 0));
		if (!canSee(task, user)) {
			throw new Reply.Failure("任务不存在");
		}
		return task;
	}

	/** A task that the user may still change: his own, not cancelled, not started. */
	private static TaskRec changeableTask(State state, Req req, Store.User user) {
		TaskRec task = visibleTask(state, req, user);
		if (!user.id.equals(task.creator)) {
			throw new Reply.Failure("只有任务创建人可以修改任务");
		}
		if (task.cancelled) {
			throw new Reply.Failure("任务已取消");
		}
		if (task.start <= System.currentTimeMillis()) {
			throw new Reply.Failure("任务已开始，不能修改");
		}
		return task;
	}

	/** Fills a task from the Task JSON that the create and edit screens post, checking it. */
	private static void fill(Store store, TaskRec task, Req req) {
		task.name = req.param("tN", "").trim();
		task.content = req.param("tCt", "").trim();
		if (task.name.isEmpty()) {
			throw new Reply.Failure("任务名称不能为空");
		}
		if (task.content.isEmpty()) {
			throw new Reply.Failure("任务内容不能为空");
		}
		task.receivers = users(store, req.param("tRcps", ""), task.creator);
		if (task.receivers.isEmpty()) {
			throw new Reply.Failure("请选择任务接收人");
		}
		task.ccs = users(store, req.param("tCc", req.param("tCcs", "")), task.creator);
		task.repeat = req.intParam("tRpt", 0);
		if (task.repeat < 0 || task.repeat > 2) {
			throw new Reply.Failure("重复方式不正确");
		}
		task.weekDays = req.param("tWs", "");
		task.desc = req.param("tDs", "");
		task.start = parseLong(req.param("tSt"), 0);
		task.end = parseLong(req.param("tEt"), 0);
		task.startDate = parseLong(req.param("tSd"), task.start);
		task.endDate = parseLong(req.param("tEd"), task.end);
		if (task.start <= 0 || task.end <= 0) {
			throw new Reply.Failure("请设置任务时间");
		}
		if (task.end < task.start) {
			throw new Reply.Failure("结束时间不能早于开始时间");
		}
		task.needReceipt = req.intParam("tIsR", req.intParam("tIsRcp", 0)) == 1 ? 1 : 0;
	}

	/** The known user ids of a ';' or ',' separated list, the creator left out. */
	private static List<String> users(Store store, String ids, String creator) {
		List<String> list = new ArrayList<String>();
		for (String id : ids.split("[;,]")) {
			id = id.trim();
			if (id.isEmpty() || id.equals(creator) || list.contains(id)) {
				continue;
			}
			if (!store.users.containsKey(id)) {
				throw new Reply.Failure("没有这个用户：" + id);
			}
			list.add(id);
		}
		return list;
	}

	private static Map<String, Object> resObj(Object obj) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("resObj", obj);
		return data;
	}

	/** A task with the keys of the app's model.Task. */
	private static Map<String, Object> json(State state, TaskRec task, long now) {
		int signs = 0;
		for (SignRec sign : state.signs.values()) {
			if (sign.taskId == task.id) {
				signs++;
			}
		}
		int status = status(task, now);
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("tId", task.id);
		map.put("tN", task.name);
		map.put("tCt", task.content);
		map.put("tDs", task.desc);
		map.put("tWs", task.weekDays);
		map.put("tRpt", task.repeat);
		map.put("tSd", task.startDate);
		map.put("tEd", task.endDate);
		map.put("tSt", task.start);
		map.put("tEt", task.end);
		map.put("tC", task.creator);
		map.put("tRcpt", 0);
		map.put("tRcps", String.join(";", task.receivers));
		map.put("tCc", String.join(";", task.ccs));
		map.put("tCcs", String.join(";", task.ccs));
		map.put("tIsRcp", task.needReceipt);
		map.put("tIsR", task.needReceipt);
		map.put("respInfos", new ArrayList<Map<String, Object>>(task.receipts));
		map.put("tSigns", signs);
		map.put("tResps", task.receipts.size());
		map.put("tStat", status);
		map.put("tstate", status);
		return map;
	}

	/** A check-in with the keys of the app's model.TaskSignInfo. */
	private static Map<String, Object> json(OfficeServer server, SignRec sign) {
		String base = server.getBaseUrl() + "/helper/task/signFile?name=";
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("sId", sign.id);
		map.put("sUser", sign.user);
		map.put("sTm", sign.time);
		map.put("sLo", sign.lo);
		map.put("sLa", sign.la);
		map.put("sDes", sign.des);
		map.put("sCt", sign.content);
		map.put("audUser", sign.audUser);
		map.put("audTm", sign.audTm);
		map.put("audRem", sign.audRem);
		map.put("audStat", sign.audStat);
		map.put("sIsAtta", sign.images.isEmpty() && sign.voices.isEmpty() ? 0 : 1);
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (String name : sign.images) {
			Map<String, Object> image = new LinkedHashMap<String, Object>();
			image.put("picPre", base + name);
			image.put("picUrl", base + name);
			images.add(image);
		}
		map.put("sImgs", images);
		List<Map<String, Object>> voices = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < sign.voices.size(); i++) {
			Map<String, Object> voice = new LinkedHashMap<String, Object>();
			voice.put("voiUrl", base + sign.voices.get(i));
			voice.put("voiLen", sign.voiceLens.get(i));
			voices.add(voice);
		}
		map.put("sVois", voices);
		return map;
	}

	static long parseLong(String text, long fallback) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
