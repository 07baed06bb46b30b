package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The meeting paths: rooms in zones (seed/meetings.json), their busy times, booking with clash
 * checks, the meeting lists of creator, host, attendees and room manager, receipts, approval,
 * cancelling, attachments, and the beacon sign-in of the meeting server.
 */
public final class MeetingEndpoints {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** Stored states; the shown status also follows the clock (in progress, closed). */
	public static final int APPROVED = 0;
	public static final int IN_PROGRESS = 1;
	public static final int CLOSED = 2;
	public static final int CANCELLED = 3;
	public static final int REJECTED = 6;
	public static final int PENDING_AUDIT = 9;

	public static class Receipt {
		public String userId;
		public int status; // 0 接受，1 拒绝
		public String remark;
		public long time;
	}

	public static class Doc {
		public int docId;
		public String docName;
		public String docType;
		public byte[] data;
	}

	public static class MeetingRec {
		public long id;
		public String title;
		public String creator;
		public String host;
		/** Room ids, several for a combined booking. */
		public List<String> roomIds = new ArrayList<String>();
		public long start;
		public long end;
		public int state = APPROVED;
		/** Internal attendees, the host included. */
		public Set<String> members = new LinkedHashSet<String>();
		public JsonNode inviters = MAPPER.createArrayNode();
		public String deviceIds;
		public int isNeedConfirm;
		public int remindType;
		public String remark;
		public String contact;
		public String tip1 = "0";
		public String tip2 = "0";
		public int cycleType = 2;
		public String cycleWeek;
		public String cycleDayForMonth;
		public long cycleStartDate;
		public long cycleEndDate;
		public String auditReason;
		public final Map<String, Receipt> receipts = new LinkedHashMap<String, Receipt>();
		public final Set<String> signedIn = new LinkedHashSet<String>();
		public final List<Doc> docs = new ArrayList<Doc>();
	}

	public static class State {
		public final JsonNode zones;
		public final Map<String, ObjectNode> rooms = new LinkedHashMap<String, ObjectNode>();
		public final Map<Long, MeetingRec> meetings = new LinkedHashMap<Long, MeetingRec>();

		State() {
			try {
				zones = Store.seed("meetings").path("zones");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			collectRooms(zones);
		}

		private void collectRooms(JsonNode zoneList) {
			for (JsonNode zone : zoneList) {
				for (JsonNode room : zone.path("rooms")) {
					rooms.put(room.path("roomId").asText(), (ObjectNode) room);
				}
				collectRooms(zone.path("zones"));
			}
		}
	}

	private MeetingEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final State state = store.area(State.class);
		seedMeetings(store, state);

		server.route("/helper/meeting/getAllMeetingRoomsForMap", req -> {
			req.requireUser();
			return zonesReply(state, 0, 0);
		});

		server.route("/helper/meeting/getIdleMeetingRoomsForMap", req -> {
			req.requireUser();
			long start = longParam(req, "startTime");
			long end = longParam(req, "endTime");
			if (start <= 0 || end <= start) {
				return Reply.fail("请选择正确的会议时间");
			}
			return zonesReply(state, start, end);
		});

		// 会议室某天已被占用的时间段
		server.route("/helper/meeting/getIdleTime", req -> {
			req.requireUser();
			// 按时间预订时还没有选会议室：没有占用时间
			String roomId = req.param("roomId", "");
			if (!roomId.isEmpty() && !state.rooms.containsKey(roomId)) {
				return Reply.fail("会议室不存在");
			}
			Calendar day = Calendar.getInstance();
			day.setTimeInMillis(longParam(req, "date"));
			long dayStart = dayStart(day);
			long dayEnd = dayStart + 24L * 3600 * 1000;
			List<Map<String, Object>> times = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				for (MeetingRec m : state.meetings.values()) {
					if (holdsRoom(m) && m.roomIds.contains(roomId) && m.start < dayEnd && m.end > dayStart) {
						Map<String, Object> time = new LinkedHashMap<String, Object>();
						time.put("startTime", m.start);
						time.put("endTime", m.end);
						time.put("creatorId", m.creator);
						time.put("contact", m.contact);
						times.add(time);
					}
				}
			}
			times.sort((a, b) -> Long.compare((Long) a.get("startTime"), (Long) b.get("startTime")));
			Map<String, Object> reply = Reply.ok();
			reply.put("times", times);
			return reply;
		});

		server.route("/helper/meeting/saveMeetingAppointment", req -> {
			Store.User user = req.requireUser();
			MeetingRec m = new MeetingRec();
			m.creator = user.id;
			synchronized (state) {
				fill(m, req, store, state);
				m.id = store.nextId();
				if (needsAudit(state, m)) {
					m.state = PENDING_AUDIT;
				}
				state.meetings.put(m.id, m);
			}
			CalendarEndpoints.tellInvolved(server, CalendarEndpoints.addMeetingEntry(store, m.creator, m.title, m.start,
					m.end, String.valueOf(m.id), m.members), CalendarEndpoints.CAL_ADDED);
			Map<String, Object> reply = Reply.ok();
			reply.put("id", String.valueOf(m.id));
			return reply;
		});

		server.route("/helper/meeting/updateMeetingAppointment", req -> {
			Store.User user = req.requireUser();
			MeetingRec m;
			synchronized (state) {
				m = state.meetings.get(Long.valueOf(req.intParam("meetingId", 0)));
				if (m == null) {
					return Reply.fail("会议不存在");
				}
				if (!m.creator.equals(user.id)) {
					return Reply.fail("只有会议创建人可以修改会议");
				}
				if (status(m) != APPROVED && status(m) != PENDING_AUDIT) {
					return Reply.fail("会议已开始、结束或取消，不能修改");
				}
				fill(m, req, store, state);
				m.receipts.keySet().retainAll(m.members);
				m.state = needsAudit(state, m) ? PENDING_AUDIT : APPROVED;
			}
			CalendarEndpoints.tellInvolved(server, CalendarEndpoints.addMeetingEntry(store, m.creator, m.title, m.start,
					m.end, String.valueOf(m.id), m.members), CalendarEndpoints.CAL_CHANGED);
			Map<String, Object> reply = Reply.ok();
			reply.put("id", String.valueOf(m.id));
			return reply;
		});

		// 我的会议：state 0 进行中/待开，2 历史
		server.route("/helper/meeting/getMeetings", req -> {
			Store.User user = req.requireUser();
			boolean history = req.intParam("state", 0) == 2;
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				List<MeetingRec> mine = new ArrayList<MeetingRec>();
				for (MeetingRec m : state.meetings.values()) {
					int status = status(m);
					boolean old = status == CLOSED || status == CANCELLED || status == REJECTED;
					if (old == history && visible(state, m, user.id)) {
						mine.add(m);
					}
				}
				mine.sort((a, b) -> history ? Long.compare(b.start, a.start) : Long.compare(a.start, b.start));
				int offset = req.intParam("offsetId", 0);
				int length = req.intParam("length", 100);
				for (int i = offset; i < mine.size() && i < offset + length; i++) {
					list.add(toJson(server, store, state, mine.get(i), user.id));
				}
			}
			Map<String, Object> reply = Reply.ok();
			reply.put("meetings", list);
			return reply;
		});

		server.route("/helper/meeting/getMeetingDetailByMeetingId", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				MeetingRec m = state.meetings.get(Long.valueOf(req.intParam("meetingId", 0)));
				if (m == null || !visible(state, m, user.id)) {
					return Reply.fail("会议不存在");
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				list.add(toJson(server, store, state, m, user.id));
				Map<String, Object> reply = Reply.ok();
				reply.put("meetings", list);
				return reply;
			}
		});

		// 回执：status 0 接受，1 拒绝
		server.route("/helper/meeting/responseMeetingInviter", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				MeetingRec m = state.meetings.get(Long.valueOf(req.intParam("meetingId", 0)));
				if (m == null) {
					return Reply.fail("会议不存在");
				}
				if (!m.members.contains(user.id) || m.creator.equals(user.id)) {
					return Reply.fail("您不是该会议的参会人");
				}
				if (status(m) != APPROVED) {
					return Reply.fail("会议当前状态不能回执");
				}
				int answer = req.intParam("status", -1);
				if (answer != 0 && answer != 1) {
					return Reply.fail("参数错误");
				}
				Receipt receipt = new Receipt();
				receipt.userId = user.id;
				receipt.status = answer;
				receipt.remark = req.param("remark", "");
				receipt.time = System.currentTimeMillis();
				m.receipts.put(user.id, receipt);
			}
			return Reply.ok();
		});

		// 审批：status "0" 通过，"6" 拒绝
		server.route("/helper/meeting/auditMeetingAppointment", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				MeetingRec m = state.meetings.get(Long.valueOf(req.intParam("meetingId", 0)));
				if (m == null) {
					return Reply.fail("会议不存在");
				}
				if (!managers(state, m).contains(user.id)) {
					return Reply.fail("您不是该会议室的管理员，无权审批");
				}
				if (m.state != PENDING_AUDIT) {
					return Reply.fail("该会议不在待审批状态");
				}
				String answer = req.param("status", "");
				if ("0".equals(answer)) {
					m.state = APPROVED;
				} else if ("6".equals(answer)) {
					m.state = REJECTED;
					m.auditReason = req.param("reason", "");
				} else {
					return Reply.fail("参数错误");
				}
			}
			return Reply.ok();
		});

		server.route("/helper/meeting/cancelMeetingAppointment", req -> {
			Store.User user = req.requireUser();
			MeetingRec m;
			synchronized (state) {
				m = state.meetings.get(Long.valueOf(req.intParam("meetingId", 0)));
				if (m == null) {
					return Reply.fail("会议不存在");
				}
				if (!m.creator.equals(user.id)) {
					return Reply.fail("只有会议创建人可以取消会议");
				}
				int status = status(m);
				if (status == CANCELLED || status == CLOSED || status == REJECTED) {
					return Reply.fail("会议已结束或已取消");
				}
				m.state = CANCELLED;
			}
			CalendarEndpoints.removeMeetingEntries(store, String.valueOf(m.id));
			Map<String, Object> reply = Reply.ok();
			reply.put("id", String.valueOf(m.id));
			return reply;
		});

		// 会议资料（在浏览器中打开，不带token）
		server.route("/helper/meeting/doc", req -> {
			synchronized (state) {
				for (MeetingRec m : state.meetings.values()) {
					for (Doc doc : m.docs) {
						if (doc.docId == req.intParam("docId", -1)) {
							return new Reply.Raw(doc.data, "text/plain;charset=UTF-8");
						}
					}
				}
			}
			return Reply.fail("资料不存在");
		});

		// 网络会议的入会页（网络会议服务的替身）
		server.route("/webmeeting/join", req -> {
			String page;
			synchronized (state) {
				MeetingRec m = state.meetings.get(Long.valueOf(req.intParam("meetingId", 0)));
				page = m == null || m.state == CANCELLED ? "会议不存在或已取消"
						: ("host".equals(req.param("role")) ? "您已作为主持人进入网络会议：" : "您已进入网络会议：") + m.title;
			}
			String html = "<html><head><meta charset=\"UTF-8\"></head><body><h3>" + page + "</h3></body></html>";
			return new Reply.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
		});

		// 会议服务器：ibeacon 所在会议室当前可签到的会议（开始前30分钟至结束）
		server.route("/smart/sign/checkSignIn", req -> {
			Store.User user = req.requireUser();
			String roomId = req.param("rId", "");
			long now = System.currentTimeMillis();
			long found = 0;
			synchronized (state) {
				for (MeetingRec m : state.meetings.values()) {
					if (m.state == APPROVED && m.roomIds.contains(roomId) && m.members.contains(user.id)
							&& now >= m.start - 30 * 60 * 1000L && now < m.end && !m.signedIn.contains(user.id)) {
						found = m.id;
						break;
					}
				}
			}
			Map<String, Object> reply = Reply.ok();
			reply.put("data", found);
			return reply;
		});

		// 签到页（WebView 打开）
		server.route("/smart/sign/signIn", req -> {
			Store.User user = req.user();
			String page;
			synchronized (state) {
				MeetingRec m = state.meetings.get(Long.valueOf(req.intParam("id", 0)));
				if (user == null) {
					page = "登录已失效，请重新登录";
				} else if (m == null || !m.roomIds.contains(req.param("rId", "")) || !m.members.contains(user.id)) {
					page = "没有找到需要签到的会议";
				} else {
					m.signedIn.add(user.id);
					page = "签到成功：" + m.title + "（" + roomNames(state, m) + "）";
				}
			}
			String html = "<html><head><meta charset=\"UTF-8\"></head><body><h3>" + page + "</h3></body></html>";
			return new Reply.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
		});
	}

	/** Reads MeetingContent as MeetingSubmitActivity sends it, with the checks a server makes. */
	private static void fill(MeetingRec m, Req req, Store store, State state) {
		String title = req.param("title", "").trim();
		if (title.isEmpty()) {
			throw new Reply.Failure("会议主题不能为空");
		}
		List<String> roomIds = new ArrayList<String>();
		for (String id : req.param("meetingRoomId", "").split(",")) {
			if (!id.trim().isEmpty()) {
				if (!state.rooms.containsKey(id.trim())) {
					throw new Reply.Failure("会议室不存在");
				}
				roomIds.add(id.trim());
			}
		}
		if (roomIds.isEmpty()) {
			throw new Reply.Failure("请选择会议室");
		}
		long start = longParam(req, "startTime");
		long end = longParam(req, "endTime");
		if (start <= 0 || end <= start) {
			throw new Reply.Failure("会议结束时间必须晚于开始时间");
		}
		if (end < System.currentTimeMillis()) {
			throw new Reply.Failure("会议时间已过");
		}
		String host = req.param("hostId", "");
		if (!store.users.containsKey(host)) {
			throw new Reply.Failure("请选择主持人");
		}
		Set<String> members = new LinkedHashSet<String>();
		for (String id : req.param("attendIds", "").split("[,;]")) {
			if (!id.trim().isEmpty()) {
				if (!store.users.containsKey(id.trim())) {
					throw new Reply.Failure("参会人不存在：" + id.trim());
				}
				members.add(id.trim());
			}
		}
		members.add(host);
		// 冲突：同一会议室的时间段（含会议室的间隔时间）已有会议
		for (String roomId : roomIds) {
			long gap = state.rooms.get(roomId).path("intervalTime").asLong() * 60 * 1000;
			for (MeetingRec other : state.meetings.values()) {
				if (other != m && holdsRoom(other) && other.roomIds.contains(roomId)
						&& start < other.end + gap && end > other.start - gap) {
					throw new Reply.Failure(state.rooms.get(roomId).path("name").asText() + "在该时间段已被预订");
				}
			}
		}
		m.title = title;
		m.roomIds = roomIds;
		m.start = start;
		m.end = end;
		m.host = host;
		m.members = members;
		JsonNode inviters = req.json().path("inviterList");
		m.inviters = inviters.isArray() ? inviters : MAPPER.createArrayNode();
		m.deviceIds = req.param("deviceIds");
		m.isNeedConfirm = req.intParam("isNeedConfirm", 0);
		m.remindType = req.intParam("remindType", 0);
		m.remark = req.param("remark", "");
		m.contact = req.param("contact", "");
		m.tip1 = req.param("tip1", "0");
		m.tip2 = req.param("tip2", "0");
		m.cycleType = req.intParam("isCycle", 0) == 1 ? req.intParam("cycleType", 2) : 2;
		m.cycleWeek = req.param("cycleWeek");
		m.cycleDayForMonth = req.param("cycleDayForMonth");
		m.cycleStartDate = longParam(req, "cycleStartDate");
		m.cycleEndDate = longParam(req, "cycleEndDate");
	}

	/** The status a user sees now. */
	static int status(MeetingRec m) {
		if (m.state != APPROVED) {
			return m.state;
		}
		long now = System.currentTimeMillis();
		if (now >= m.end) {
			return CLOSED;
		}
		return now >= m.start ? IN_PROGRESS : APPROVED;
	}

	/** Whether the meeting keeps its rooms busy. */
	private static boolean holdsRoom(MeetingRec m) {
		return m.state == APPROVED || m.state == PENDING_AUDIT;
	}

	private static boolean needsAudit(State state, MeetingRec m) {
		for (String roomId : m.roomIds) {
			if (state.rooms.get(roomId).path("audit").asInt() == 1) {
				return true;
			}
		}
		return false;
	}

	private static Set<String> managers(State state, MeetingRec m) {
		Set<String> managers = new LinkedHashSet<String>();
		for (String roomId : m.roomIds) {
			managers.add(state.rooms.get(roomId).path("manager").asText());
		}
		return managers;
	}

	private static boolean visible(State state, MeetingRec m, String userId) {
		return m.creator.equals(userId) || m.members.contains(userId)
				|| (m.state == PENDING_AUDIT && managers(state, m).contains(userId));
	}

	private static String roomNames(State state, MeetingRec m) {
		List<String> names = new ArrayList<String>();
		for (String roomId : m.roomIds) {
			names.add(state.rooms.get(roomId).path("name").asText());
		}
		return String.join(",", names);
	}

	/** The zone tree as MeetingZoneResult reads it; with a time window, only rooms free then. */
	private static Map<String, Object> zonesReply(State state, long start, long end) {
		Map<String, Object> reply = Reply.ok();
		synchronized (state) {
			reply.put("zones", copyZones(state, state.zones, start, end));
		}
		return reply;
	}

	private static ArrayNode copyZones(State state, JsonNode zones, long start, long end) {
		ArrayNode list = MAPPER.createArrayNode();
		for (JsonNode zone : zones) {
			ObjectNode copy = MAPPER.createObjectNode();
			copy.put("id", zone.path("id").asInt());
			copy.put("name", zone.path("name").asText());
			ArrayNode rooms = copy.putArray("rooms");
			for (JsonNode room : zone.path("rooms")) {
				if (end > 0 && busy(state, room.path("roomId").asText(), start, end)) {
					continue;
				}
				ObjectNode r = room.deepCopy();
				r.remove("manager");
				rooms.add(r);
			}
			copy.set("zones", copyZones(state, zone.path("zones"), start, end));
			list.add(copy);
		}
		return list;
	}

	private static boolean busy(State state, String roomId, long start, long end) {
		long gap = state.rooms.get(roomId).path("intervalTime").asLong() * 60 * 1000;
		for (MeetingRec m : state.meetings.values()) {
			if (holdsRoom(m) && m.roomIds.contains(roomId) && start < m.end + gap && end > m.start - gap) {
				return true;
			}
		}
		return false;
	}

	/** The meeting in the shape of the app's Meeting. */
	private static Map<String, Object> toJson(OfficeServer server, Store store, State state, MeetingRec m,
			String userId) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int status = status(m);
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", m.id);
		json.put("meetingRoomId", String.join(",", m.roomIds));
		json.put("status", status);
		json.put("meetingRoomName", roomNames(state, m));
		json.put("meetingName", m.title);
		json.put("startTime", format.format(new Date(m.start)));
		json.put("endTime", format.format(new Date(m.end)));
		json.put("creatorId", m.creator);
		json.put("holdId", m.host);
		json.put("members", String.join(";", m.members));
		json.put("beginTime", m.start);
		json.put("stopTime", m.end);
		json.put("inviters", m.inviters.toString());
		json.put("isNeedConfirm", m.isNeedConfirm);
		json.put("remindType", m.remindType);
		json.put("roomManager", String.join(",", managers(state, m)));
		int rates = 0;
		boolean web = false;
		ArrayNode devices = MAPPER.createArrayNode();
		List<String> chosen = new ArrayList<String>();
		Set<String> wanted = new LinkedHashSet<String>();
		for (String id : (m.deviceIds == null ? "" : m.deviceIds).split(",")) {
			wanted.add(id.trim());
		}
		for (String roomId : m.roomIds) {
			JsonNode room = state.rooms.get(roomId);
			rates += room.path("rates").asInt();
			web |= room.path("category").asInt() == 1;
			for (JsonNode device : room.path("devices")) {
				devices.add(device);
				if (wanted.contains(device.path("deviceId").asText())) {
					chosen.add(device.path("deviceName").asText());
				}
			}
		}
		long hours = (m.end - m.start + 3600 * 1000 - 1) / (3600 * 1000);
		json.put("offerValue", (int) (hours * rates));
		json.put("roomDevices", String.join(",", chosen));
		json.put("roomDeivceId", m.deviceIds);
		json.put("roomOptionDevices", devices.toString());
		json.put("remark", status == REJECTED && m.auditReason != null && !m.auditReason.isEmpty()
				? m.remark + "（审批未通过：" + m.auditReason + "）" : m.remark);
		// 网络会议室的会议才有入会链接
		String link = server.getBaseUrl() + "/webmeeting/join?meetingId=" + m.id;
		json.put("hostUrl", web ? link + "&role=host" : "");
		json.put("memberUrl", web ? link : "");
		json.put("cycleType", m.cycleType);
		json.put("cycleWeek", m.cycleWeek);
		json.put("cycleDayForMonth", m.cycleDayForMonth);
		json.put("cycleStartDate", m.cycleStartDate > 0 ? String.valueOf(m.cycleStartDate) : null);
		json.put("cycleEndDate", m.cycleEndDate > 0 ? String.valueOf(m.cycleEndDate) : null);
		List<Map<String, Object>> receipts = new ArrayList<Map<String, Object>>();
		for (Receipt receipt : m.receipts.values()) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("userId", receipt.userId);
			r.put("status", receipt.status);
			r.put("remark", receipt.remark);
			r.put("resTime", format.format(new Date(receipt.time)));
			r.put("userName", store.users.get(receipt.userId).name);
			receipts.add(r);
		}
		json.put("responseInfo", receipts);
		List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
		for (Doc doc : m.docs) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("docId", doc.docId);
			d.put("docName", doc.docName);
			d.put("docType", doc.docType);
			d.put("docSize", doc.data.length);
			d.put("docUrl", server.getBaseUrl() + "/helper/meeting/doc?docId=" + doc.docId);
			docs.add(d);
		}
		json.put("docList", docs);
		json.put("contact", m.contact);
		json.put("tip1", m.tip1);
		json.put("tip2", m.tip2);
		json.put("allowEdit", m.creator.equals(userId) && (status == APPROVED || status == PENDING_AUDIT) ? 1 : 0);
		return json;
	}

	/** The seed's meetings, placed relative to today. */
	private static void seedMeetings(Store store, State state) {
		synchronized (state) {
			JsonNode seed;
			try {
				seed = Store.seed("meetings");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			for (JsonNode node : seed.path("meetings")) {
				MeetingRec m = new MeetingRec();
				m.id = store.nextId();
				m.title = node.path("title").asText();
				m.creator = node.path("creator").asText();
				m.host = node.path("host").asText();
				m.roomIds.add(node.path("roomId").asText());
				m.start = at(node.path("dayOffset").asInt(), node.path("from").asText());
				m.end = at(node.path("dayOffset").asInt(), node.path("to").asText());
				for (JsonNode member : node.path("members")) {
					m.members.add(member.asText());
				}
				m.contact = node.path("contact").asText();
				m.isNeedConfirm = node.path("isNeedConfirm").asInt();
				m.remark = "";
				for (JsonNode d : node.path("docs")) {
					Doc doc = new Doc();
					doc.docId = d.path("docId").asInt();
					doc.docName = d.path("docName").asText();
					doc.docType = d.path("docType").asText();
					doc.data = d.path("text").asText().getBytes(StandardCharsets.UTF_8);
					m.docs.add(doc);
				}
				state.meetings.put(m.id, m);
				CalendarEndpoints.addMeetingEntry(store, m.creator, m.title, m.start, m.end,
						String.valueOf(m.id), m.members);
			}
		}
	}

	private static long at(int dayOffset, String hhmm) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		String[] parts = hhmm.split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static long dayStart(Calendar day) {
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static long longParam(Req req, String name) {
		try {
			return Long.parseLong(req.param(name, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
