package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The paths of the attendance server (AM_SERVER_ADDR, saa/smart/*): clock-in (type 1), field
 * check-in (0) and clock-out (2) with remark, photos and CC; my records by day; the team records
 * of a department's manager and the records CC'd to a user; the CC'd users' comments. A clock-in
 * after the work start is late (status 1), a clock-out before the work end is early (2), others
 * are normal (4), the codes the app's adapters show. The holidays are StartEndpoints'.
 */
public final class AttendanceEndpoints {

	public static final int STATUS_LATE = 1;
	public static final int STATUS_EARLY = 2;
	public static final int STATUS_NORMAL = 4;

	/** One attendance record. */
	public static class Record {
		public int id;
		public String user;
		public int type;
		public long time;
		public int status;
		public String lat;
		public String lng;
		public String address;
		public String remark;
		public List<String> cc = new ArrayList<String>();
		public List<String> files = new ArrayList<String>();
		/** The CC'd users' comments, by user id. */
		public Map<String, String> comments = new LinkedHashMap<String, String>();
	}

	/** The area's state: records, uploads, managers and work hours from seed/attendance.json. */
	public static class State {
		final List<Record> records = new ArrayList<Record>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		final Map<String, String> managers = new LinkedHashMap<String, String>();
		final LocalTime workStart;
		final LocalTime workEnd;

		public State() throws IOException {
			JsonNode seed = Store.seed("attendance");
			workStart = LocalTime.parse(seed.path("workStart").asText("09:00"));
			workEnd = LocalTime.parse(seed.path("workEnd").asText("18:00"));
			for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("managers").fields(); it.hasNext();) {
				Map.Entry<String, JsonNode> entry = it.next();
				managers.put(entry.getKey(), entry.getValue().asText());
			}
		}

		public synchronized List<Record> records() {
			return new ArrayList<Record>(records);
		}
	}

	private AttendanceEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final State state = store.area(State.class);

		server.route("/saa/smart/attendance/doPoint", req -> {
			Store.User user = req.requireUser();
			int type = req.intParam("type", -1);
			if (type < 0 || type > 2) {
				return Reply.fail("打卡类型不正确");
			}
			String address = req.param("address", "").trim();
			if (address.isEmpty() && req.files().isEmpty()) {
				return Reply.fail("请选择打卡地点或拍照");
			}
			long now = System.currentTimeMillis();
			synchronized (state) {
				if (type == 1) {
					for (Record record : state.records) {
						if (record.user.equals(user.id) && record.type == 1 && sameDay(record.time, now)) {
							return Reply.fail("今天已经打过上班卡");
						}
					}
				}
				Record record = new Record();
				record.id = (int) store.nextId();
				record.user = user.id;
				record.type = type;
				record.time = now;
				LocalTime at = toDate(now).toLocalTime();
				record.status = type == 1 && at.isAfter(state.workStart) ? STATUS_LATE
						: type == 2 && at.isBefore(state.workEnd) ? STATUS_EARLY : STATUS_NORMAL;
				record.lat = req.param("lat", "");
				record.lng = req.param("lng", "");
				record.address = address;
				record.remark = req.param("remark", "");
				// DoPoint's CCTo arrives as "ccto" (the app's parameter names lower-case a leading capital run)
				for (String id : req.param("CCTo", req.param("ccto", "")).split("[;,]")) {
					id = id.trim();
					if (!id.isEmpty() && !id.equals(user.id) && !record.cc.contains(id)) {
						if (!store.users.containsKey(id)) {
							return Reply.fail("没有这个用户：" + id);
						}
						record.cc.add(id);
					}
				}
				for (Map.Entry<String, byte[]> file : req.files().entrySet()) {
					String name = record.id + "_" + state.files.size() + "_" + req.fileName(file.getKey());
					state.files.put(name, file.getValue());
					record.files.add(name);
				}
				state.records.add(record);
			}
			return Reply.ok();
		});

		// the photo viewer fetches these without a token
		server.route("/saa/smart/attendance/file", req -> {
			byte[] body;
			synchronized (state) {
				body = state.files.get(req.param("name", ""));
			}
			return body == null ? Reply.fail("文件不存在") : new Reply.Raw(body, "image/jpeg");
		});

		server.route("/saa/smart/attendance/findAttendanceListForUserByApp", req -> {
			Store.User user = req.requireUser();
			String account = req.param("account", user.id);
			if (!account.equals(user.id) && !managerOf(store, state, user, account)) {
				return Reply.fail("无权查看该用户的考勤");
			}
			long from = TaskEndpoints.parseLong(req.param("starttime"), 0);
			long to = TaskEndpoints.parseLong(req.param("endtime"), Long.MAX_VALUE);
			TreeMap<LocalDate, Map<String, Object>> days = new TreeMap<LocalDate, Map<String, Object>>();
			synchronized (state) {
				for (Record record : state.records) {
					if (record.user.equals(account) && record.time >= from && record.time <= to) {
						LocalDate day = toDate(record.time).toLocalDate();
						Map<String, Object> row = days.get(day);
						if (row == null) {
							days.put(day, row = day(day, store.users.get(account)));
						}
						add(row, record);
					}
				}
			}
			Map<String, Object> reply = Reply.ok();
			reply.put("data", new ArrayList<Map<String, Object>>(days.descendingMap().values()));
			return reply;
		});

		server.route("/saa/smart/userDept/ifManagerNew", req -> {
			Store.User user = req.requireUser();
			int pending = 0;
			boolean copied = false;
			synchronized (state) {
				for (Record record : state.records) {
					if (record.cc.contains(user.id)) {
						copied = true;
						if (!record.comments.containsKey(user.id)) {
							pending++;
						}
					}
				}
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("roleType", state.managers.containsValue(user.id) || copied ? "1" : "0");
			data.put("CCTo", pending);
			data.put("updateStatus", "0");
			data.put("wtFlag", 1);
			return Reply.ok(data);
		});

		server.route("/saa/smart/attendance/findAttendanceListByAppNew", req -> {
			Store.User user = req.requireUser();
			LocalDate day = toDate(TaskEndpoints.parseLong(req.param("jobtime"), System.currentTimeMillis()))
					.toLocalDate();
			Map<String, Map<String, Object>> copies = new LinkedHashMap<String, Map<String, Object>>();
			Map<String, Map<String, Object>> team = new LinkedHashMap<String, Map<String, Object>>();
			for (Store.User member : store.users.values()) {
				if (!member.id.equals(user.id) && user.id.equals(state.managers.get(member.deptId))) {
					team.put(member.id, day(day, member));
				}
			}
			synchronized (state) {
				for (Record record : state.records) {
					if (record.cc.contains(user.id)) {
						Map<String, Object> row = copies.get(record.user);
						if (row == null) {
							copies.put(record.user, row = day(day, store.users.get(record.user)));
							row.put("CCFrom", 0);
						}
						if (!record.comments.containsKey(user.id)) {
							row.put("CCFrom", (Integer) row.get("CCFrom") + 1);
						}
					}
					Map<String, Object> row = team.get(record.user);
					if (row != null && toDate(record.time).toLocalDate().equals(day)) {
						add(row, record);
					}
				}
			}
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			data.add(list(copies.values()));
			data.add(list(team.values()));
			return Reply.ok(data);
		});

		server.route("/saa/smart/attendance/getDetailAttendanceForUserByAppNew", req -> {
			Store.User user = req.requireUser();
			String account = req.param("account", user.id);
			boolean copied = "1".equals(req.param("flag"));
			if (!copied && !account.equals(user.id) && !managerOf(store, state, user, account)) {
				return Reply.fail("无权查看该用户的考勤");
			}
			long from = TaskEndpoints.parseLong(req.param("starttime"), 0);
			long to = TaskEndpoints.parseLong(req.param("endtime"), Long.MAX_VALUE);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				for (Record record : state.records) {
					if (record.user.equals(account) && (copied ? record.cc.contains(user.id)
							: record.time >= from && record.time <= to)) {
						list.add(detail(record));
					}
				}
			}
			return Reply.ok(list);
		});

		server.route("/saa/smart/attendance/ratifyAttendanceByIdForApp", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				Record record = null;
				for (Record each : state.records) {
					if (each.id == req.intParam("id", 0)) {
						record = each;
					}
				}
				if (record == null) {
					return Reply.fail("考勤记录不存在");
				}
				if (!record.cc.contains(user.id)) {
					return Reply.fail("该考勤没有抄送给您");
				}
				if (record.comments.containsKey(user.id)) {
					return Reply.fail("您已反馈过该考勤");
				}
				record.comments.put(user.id, req.param("result", ""));
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("result", feedback(record));
				return Reply.ok(data);
			}
		});

		server.route("/saa/smart/attendance/getHistoryCC", req -> {
			Store.User user = req.requireUser();
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			synchronized (state) {
				for (int i = state.records.size() - 1; i >= 0; i--) {
					Record record = state.records.get(i);
					if (record.user.equals(user.id)) {
						for (String id : record.cc) {
							counts.merge(id, 1, Integer::sum);
						}
					}
				}
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(entry -> {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("userId", entry.getKey());
				list.add(row);
			});
			return Reply.ok(list);
		});
	}

	/** Whether the user manages the department of the account. */
	private static boolean managerOf(Store store, State state, Store.User user, String account) {
		Store.User member = store.users.get(account);
		return member != null && user.id.equals(state.managers.get(member.deptId));
	}

	private static boolean sameDay(long a, long b) {
		return toDate(a).toLocalDate().equals(toDate(b).toLocalDate());
	}

	private static java.time.LocalDateTime toDate(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime();
	}

	/** An empty day row of a user, with the keys of ByUserAppKao and TeamCopyObj. */
	private static Map<String, Object> day(LocalDate day, Store.User user) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("date", day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
		row.put("account", user.id);
		row.put("name", user.name);
		row.put("workTime", 0L);
		row.put("workStatus", 0);
		row.put("workAddress", "");
		row.put("workLat", "");
		row.put("workLng", "");
		row.put("freeTime", 0L);
		row.put("freeStatus", 0);
		row.put("freeAddress", "");
		row.put("freeLat", "");
		row.put("freeLng", "");
		row.put("points", 0);
		row.put("updateStatus", "0");
		return row;
	}

	/** Counts a record into its day row: the first clock-in, the last clock-out, field check-ins. */
	private static void add(Map<String, Object> row, Record record) {
		if (record.type == 0) {
			row.put("points", (Integer) row.get("points") + 1);
		} else if (record.type == 1 && (Long) row.get("workTime") == 0L) {
			row.put("workTime", record.time);
			row.put("workStatus", record.status);
			row.put("workAddress", record.address);
			row.put("workLat", record.lat);
			row.put("workLng", record.lng);
		} else if (record.type == 2) {
			row.put("freeTime", record.time);
			row.put("freeStatus", record.status);
			row.put("freeAddress", record.address);
			row.put("freeLat", record.lat);
			row.put("freeLng", record.lng);
		}
	}

	private static Map<String, Object> list(java.util.Collection<Map<String, Object>> rows) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("list", new ArrayList<Map<String, Object>>(rows));
		return map;
	}

	/** A record with the keys of UserDetailInfoNew. */
	private static Map<String, Object> detail(Record record) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("id", record.id);
		map.put("type", record.type);
		map.put("status", record.status);
		map.put("createTime", record.time);
		map.put("address", record.address);
		map.put("lat", record.lat);
		map.put("lng", record.lng);
		map.put("remark", record.remark);
		map.put("reason", "");
		map.put("cc", String.join(",", record.cc));
		map.put("result", feedback(record));
		List<String> paths = new ArrayList<String>();
		for (String name : record.files) {
			paths.add("/saa/smart/attendance/file?name=" + name);
		}
		map.put("attachs", paths);
		map.put("paths", paths);
		return map;
	}

	/** The CC'd users and whether each has commented (CCUser: name is the user id). */
	private static List<Map<String, Object>> feedback(Record record) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : record.cc) {
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("name", id);
			user.put("status", record.comments.containsKey(id) ? "1" : "0");
			list.add(user);
		}
		return list;
	}
}
