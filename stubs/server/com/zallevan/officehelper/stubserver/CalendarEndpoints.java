package com.zallevan.officehelper.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The calendar paths: schedules (calType 1) and to-dos (calType 2) kept in {@link CalendarStore}
 * (owner is the creator; the home screen lists today's), shared schedules seen by their sharers,
 * the "usual sharers" list and who shares to whom. A schedule added or changed (a meeting's too) is
 * pushed to the users it involves.
 */
public final class CalendarEndpoints {

	public static final int TYPE_SCHEDULE = 1;
	public static final int TYPE_TODO = 2;
	public static final int STATE_PENDING = 1;
	public static final int STATE_DONE = 3;
	/** The calendar push types (the app's SaveMeetingToCalendar): an entry added, an entry changed. */
	static final int CAL_ADDED = 90;
	static final int CAL_CHANGED = 91;

	/** The "usual sharers" of each user: the users they shared schedules to. */
	public static class State {
		public final Map<String, Set<String>> popShares = new LinkedHashMap<String, Set<String>>();
	}

	private CalendarEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final CalendarStore cals = store.area(CalendarStore.class);
		final State state = store.area(State.class);

		server.route("/helper/calendarInfo/search", req -> {
			Store.User user = req.requireUser();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (cals) {
				if (req.param("calId") != null) {
					// 日程详情
					CalendarStore.Entry cal = find(cals, req.intParam("calId", 0));
					if (cal == null || !visible(cal, user.id)) {
						return Reply.fail("日程不存在或已被删除");
					}
					list.add(toJson(cal));
				} else {
					List<CalendarStore.Entry> found = new ArrayList<CalendarStore.Entry>();
					int calType = req.intParam("calType", 0);
					long start = longParam(req, "startTime", 0);
					long end = longParam(req, "endTime", Long.MAX_VALUE);
					if (end < start) {
						return Reply.fail("结束时间早于开始时间");
					}
					for (CalendarStore.Entry cal : cals.entries) {
						if (!visible(cal, user.id)) {
							continue;
						}
						if (calType != 0) {
							// 待办列表：自己的、指定状态的
							if (cal.calType == calType && cal.owner.equals(user.id)
									&& cal.calState == req.intParam("state", cal.calState)) {
								found.add(cal);
							}
						} else if (cal.startTime <= end && cal.endTime >= start) {
							// 时间段内的日程（自己的和共享给自己的）
							found.add(cal);
						}
					}
					found.sort(Comparator.comparingLong(c -> c.startTime));
					int length = req.intParam("length", found.size());
					for (CalendarStore.Entry cal : found.subList(0, Math.min(length, found.size()))) {
						list.add(toJson(cal));
					}
				}
			}
			Map<String, Object> reply = Reply.ok();
			reply.put("cals", list);
			return reply;
		});

		// 新建日程（完整）
		server.route("/helper/calendarInfo/add", req -> {
			Store.User user = req.requireUser();
			CalendarStore.Entry cal = new CalendarStore.Entry();
			cal.calType = req.intParam("calType", TYPE_SCHEDULE);
			fill(cal, req, store);
			cal.contentType = req.intParam("contentType", 0);
			return saved(server, cals, state, cal, user.id);
		});

		// 快速新建：日历事件（带 isAllDay）或待办
		server.route("/helper/calendarInfo/quickAdd", req -> {
			Store.User user = req.requireUser();
			CalendarStore.Entry cal = new CalendarStore.Entry();
			cal.calType = req.param("isAllDay") != null ? TYPE_SCHEDULE : TYPE_TODO;
			fill(cal, req, store);
			return saved(server, cals, state, cal, user.id);
		});

		server.route("/helper/calendarInfo/modify", req -> {
			Store.User user = req.requireUser();
			synchronized (cals) {
				CalendarStore.Entry cal = find(cals, req.intParam("calId", 0));
				if (cal == null) {
					return Reply.fail("日程不存在或已被删除");
				}
				if (!cal.owner.equals(user.id)) {
					return Reply.fail("只有创建人可以修改日程");
				}
				CalendarStore.Entry changed = new CalendarStore.Entry();
				fill(changed, req, store);
				cal.reTitle = changed.reTitle;
				if (req.param("content") != null) {
					cal.content = changed.content;
				}
				cal.startTime = changed.startTime;
				cal.endTime = changed.endTime;
				cal.isAllDay = changed.isAllDay;
				if (req.param("alertList") != null || req.param("remind") != null) {
					cal.alertMinutes = changed.alertMinutes;
				}
				if (req.param("repeateString") != null) {
					cal.repeateString = changed.repeateString;
				}
				if (req.param("inviteList") != null) {
					cal.sharers.clear();
					cal.sharers.addAll(changed.sharers);
					cal.belongs = cal.sharers.isEmpty() ? 1 : 2;
					synchronized (state) {
						popShares(state, user.id).addAll(cal.sharers);
					}
				}
				tellInvolved(server, cal, CAL_CHANGED);
				Map<String, Object> reply = Reply.ok();
				reply.put("calendarInfoId", cal.id);
				reply.put("calendarInfo", toJson(cal));
				return reply;
			}
		});

		// 删除：创建人删除日程；共享人删除时只退出共享
		server.route("/helper/calendarInfo/del", req -> {
			Store.User user = req.requireUser();
			synchronized (cals) {
				CalendarStore.Entry cal = find(cals, req.intParam("calId", 0));
				if (cal == null) {
					return Reply.fail("日程不存在或已被删除");
				}
				if (cal.owner.equals(user.id)) {
					cals.entries.remove(cal);
				} else if (!cal.sharers.remove(user.id)) {
					return Reply.fail("无权删除该日程");
				}
			}
			return Reply.ok();
		});

		// 待办完成/未完成：stateList 为 "id,state"，多条以 ";" 分隔
		server.route("/helper/calendarInfo/changeStateList", req -> {
			Store.User user = req.requireUser();
			synchronized (cals) {
				for (String pair : req.param("stateList", "").split(";")) {
					String[] parts = pair.split(",");
					if (parts.length != 2) {
						return Reply.fail("参数错误");
					}
					CalendarStore.Entry cal = find(cals, Integer.parseInt(parts[0].trim()));
					if (cal == null || !cal.owner.equals(user.id)) {
						return Reply.fail("待办不存在或已被删除");
					}
					int newState = Integer.parseInt(parts[1].trim());
					if (newState != STATE_PENDING && newState != STATE_DONE) {
						return Reply.fail("参数错误");
					}
					cal.calState = newState;
				}
			}
			return Reply.ok();
		});

		server.route("/helper/calendarInfo/getPopShare", req -> {
			Store.User user = req.requireUser();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				for (String id : popShares(state, user.id)) {
					list.add(userEntry(id));
				}
			}
			Map<String, Object> reply = Reply.ok();
			reply.put("cals", list);
			return reply;
		});

		server.route("/helper/calendarInfo/delPopShare", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				if (!popShares(state, user.id).remove(req.param("userID", ""))) {
					return Reply.fail("该共享人不存在");
				}
			}
			return Reply.ok();
		});

		// 把日程共享给我的人
		server.route("/helper/calendarInfo/getAllShareCreater", req -> {
			Store.User user = req.requireUser();
			Set<String> creators = new LinkedHashSet<String>();
			synchronized (cals) {
				for (CalendarStore.Entry cal : cals.entries) {
					if (cal.sharers.contains(user.id)) {
						creators.add(cal.owner);
					}
				}
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String id : creators) {
				list.add(userEntry(id));
			}
			Map<String, Object> reply = Reply.ok();
			reply.put("cfs", list);
			return reply;
		});
	}

	/** Puts a booked meeting into the calendars of its creator and attendees, or changes its entry there. */
	static CalendarStore.Entry addMeetingEntry(Store store, String creator, String title, long start, long end,
			String meetingId, Set<String> attendees) {
		CalendarStore cals = store.area(CalendarStore.class);
		synchronized (cals) {
			CalendarStore.Entry cal = null;
			for (CalendarStore.Entry entry : cals.entries) {
				if (meetingId.equals(entry.meetingId)) {
					cal = entry;
				}
			}
			if (cal == null) {
				cal = cals.add(creator, title, start, end);
			}
			cal.reTitle = title;
			cal.startTime = start;
			cal.endTime = end;
			cal.contentType = 1;
			cal.meetingId = meetingId;
			cal.sharers.clear();
			cal.sharers.addAll(attendees);
			cal.sharers.remove(creator);
			cal.belongs = cal.sharers.isEmpty() ? 1 : 2;
			return cal;
		}
	}

	/** Pushes a schedule's change to the users it involves: its creator and its sharers. */
	static void tellInvolved(OfficeServer server, CalendarStore.Entry cal, int type) throws Exception {
		if (cal.calType != TYPE_SCHEDULE) {
			return;
		}
		Set<String> users = new LinkedHashSet<String>(cal.sharers);
		users.add(cal.owner);
		for (String userId : users) {
			BackgroundEndpoints.calendarChanged(server, userId, type, cal.id);
		}
	}

	/** Removes the calendar entries of a meeting (changed or cancelled). */
	static void removeMeetingEntries(Store store, String meetingId) {
		CalendarStore cals = store.area(CalendarStore.class);
		synchronized (cals) {
			cals.entries.removeIf(cal -> meetingId.equals(cal.meetingId));
		}
	}

	private static Map<String, Object> saved(OfficeServer server, CalendarStore cals, State state,
			CalendarStore.Entry changed, String userId) throws Exception {
		CalendarStore.Entry cal;
		synchronized (cals) {
			cal = cals.add(userId, changed.reTitle, changed.startTime, changed.endTime);
			cal.content = changed.content;
			cal.isAllDay = changed.isAllDay;
			cal.calType = changed.calType;
			cal.calState = changed.calType == TYPE_TODO ? STATE_PENDING : 0;
			cal.repeateString = changed.repeateString;
			cal.alertMinutes = changed.alertMinutes;
			cal.sharers.addAll(changed.sharers);
			cal.belongs = changed.belongs;
		}
		synchronized (state) {
			popShares(state, userId).addAll(cal.sharers);
		}
		tellInvolved(server, cal, CAL_ADDED);
		Map<String, Object> reply = Reply.ok();
		reply.put("calendarInfoId", cal.id);
		reply.put("calendarInfo", toJson(cal));
		return reply;
	}

	/** Reads the fields the app's send classes carry, with the checks a server makes. */
	private static void fill(CalendarStore.Entry cal, Req req, Store store) {
		String title = req.param("title", "").trim();
		if (title.isEmpty()) {
			throw new Reply.Failure("标题不能为空");
		}
		cal.reTitle = title;
		cal.content = req.param("content", "");
		cal.startTime = longParam(req, "startTime", 0);
		cal.endTime = longParam(req, "endTime", cal.startTime);
		if (cal.startTime <= 0 || cal.endTime < cal.startTime) {
			throw new Reply.Failure("结束时间不能早于开始时间");
		}
		cal.isAllDay = req.intParam("isAllDay", 0);
		cal.repeateString = req.param("repeateString", null);
		// alertList "2,分钟,0"（日程）或 remind/remindTime（快速日历，-1 为不提醒）
		String alertList = req.param("alertList");
		if (alertList != null) {
			String[] parts = alertList.split(",");
			long minutes = parts.length > 1 ? Long.parseLong(parts[1].trim()) : 0;
			cal.alertMinutes = minutes > 0 ? Long.valueOf(minutes) : null;
		} else if ("true".equals(req.param("remind")) && req.intParam("remindTime", -1) >= 0) {
			cal.alertMinutes = Long.valueOf(req.intParam("remindTime", 0));
		}
		// inviteList: "id,1;id2,1"（日程）或 "1,id;1,id2"（快速日历）
		for (String entry : req.param("inviteList", "").split(";")) {
			for (String part : entry.split(",")) {
				String id = part.trim();
				if (store.users.containsKey(id)) {
					if (id.equals(req.user().id)) {
						throw new Reply.Failure("不能共享给自己");
					}
					cal.sharers.add(id);
				}
			}
		}
		cal.belongs = cal.sharers.isEmpty() ? 1 : 2;
	}

	private static CalendarStore.Entry find(CalendarStore cals, int id) {
		for (CalendarStore.Entry cal : cals.entries) {
			if (cal.id == id) {
				return cal;
			}
		}
		return null;
	}

	private static boolean visible(CalendarStore.Entry cal, String userId) {
		return cal.owner.equals(userId) || cal.sharers.contains(userId);
	}

	private static Set<String> popShares(State state, String userId) {
		Set<String> set = state.popShares.get(userId);
		if (set == null) {
			set = new LinkedHashSet<String>();
			state.popShares.put(userId, set);
		}
		return set;
	}

	private static long longParam(Req req, String name, long fallback) {
		try {
			return Long.parseLong(req.param(name, String.valueOf(fallback)).trim());
		} catch (NumberFormatException e) {
			throw new Reply.Failure("查询时间无效");
		}
	}

	private static Map<String, Object> userEntry(String userId) {
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		entry.put("userID", userId);
		return entry;
	}

	/** The entry in the shape of the app's CalenderQuery. */
	private static Map<String, Object> toJson(CalendarStore.Entry cal) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", cal.id);
		json.put("reTitle", cal.reTitle);
		json.put("content", cal.content);
		json.put("startTime", cal.startTime);
		json.put("endTime", cal.endTime);
		json.put("isAllDay", cal.isAllDay);
		json.put("belongs", cal.belongs);
		json.put("calState", cal.calState);
		json.put("calType", cal.calType);
		json.put("contentType", cal.contentType);
		json.put("calCreate", cal.owner);
		json.put("repeateString", cal.repeateString);
		json.put("meetingId", cal.meetingId);
		json.put("createTime", cal.createTime);
		if (!cal.sharers.isEmpty()) {
			List<Map<String, Object>> collaborators = new ArrayList<Map<String, Object>>();
			for (String id : cal.sharers) {
				collaborators.add(userEntry(id));
			}
			Map<String, Object> share = new LinkedHashMap<String, Object>();
			share.put("id", cal.id);
			share.put("isShow", 1);
			share.put("sahreCreater", cal.owner);
			share.put("calendarCollaboratorsSet", collaborators);
			json.put("calendarShare", share);
		}
		List<Map<String, Object>> alerts = new ArrayList<Map<String, Object>>();
		if (cal.alertMinutes != null) {
			Map<String, Object> alert = new LinkedHashMap<String, Object>();
			alert.put("id", cal.id);
			alert.put("alertType", 2);
			alert.put("alertTime", cal.alertMinutes);
			alert.put("alertUnit", 0);
			alert.put("relTime", cal.startTime - cal.alertMinutes * 60000L);
			alert.put("calCreater", cal.owner);
			alert.put("startTime", cal.startTime);
			alerts.add(alert);
		}
		json.put("calendarAlertSet", alerts);
		return json;
	}
}
