package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The workstation service (WS_SERVER_ADDR: hot desks, their devices, energy use, history) and the
 * smart Wi-Fi portal (the plain-text paths of smartwifi/WiFiInterfaceManage, reached when the
 * setting smartWifiServerIp points at this server), with the seats of seed/workspace.json.
 */
public final class WorkspaceEndpoints {

	/** Devices switched on and off, as the app reads deviceState and sends level. */
	public static final String ON = "11";
	public static final String OFF = "1";

	public static class Device {
		public String deviceId;
		public String deviceType;
		public String deviceName;
		public String phoneNumber;
		public String deviceIp;
		public String switchIp;
		public String deviceMac;
		public String portIndex;
		public int watts;
		public String state = OFF;
		public long onSince;
		public long switchedAt;
		public String onFor; // the user the device runs for while on
	}

	public static class Seat {
		public String sn;
		public String name;
		public final List<Device> devices = new ArrayList<Device>();
	}

	public static class Booking {
		public String sn;
		public String userId;
		public long start;
		public long end;
		public long released; // 0 while the seat is held
	}

	/** A device running for a user from one time to another (watts over that time). */
	public static class Usage {
		public String userId;
		public int watts;
		public long from;
		public long to;
	}

	public static class PortalSession {
		public String userId;
		public String userIp;
		public long loginTime;
		public long bytes;
	}

	public static class GuestAccount {
		public String userId;
		public String password;
		public String forUser;
	}

	/** The area's state: seats, bookings, device use, Wi-Fi portal sessions and history. */
	public static class State {
		public final Map<String, Seat> seats = new LinkedHashMap<String, Seat>();
		public final List<Booking> bookings = new ArrayList<Booking>();
		public final List<Usage> usage = new ArrayList<Usage>();
		public final Map<String, PortalSession> portal = new LinkedHashMap<String, PortalSession>(); // by user IP
		public final List<Map<String, Object>> portalHistory = new ArrayList<Map<String, Object>>();
		public final Map<String, GuestAccount> guests = new LinkedHashMap<String, GuestAccount>();
		public final Map<String, String> lastIp = new LinkedHashMap<String, String>(); // address each user's device asked from
		public JsonNode wifi;

		public State() throws IOException {
			JsonNode seed = Store.seed("workspace");
			for (JsonNode s : seed.path("seats")) {
				Seat seat = new Seat();
				seat.sn = s.path("sn").asText();
				seat.name = s.path("name").asText();
				for (JsonNode d : s.path("devices")) {
					Device device = new Device();
					device.deviceId = d.path("deviceId").asText();
					device.deviceType = d.path("deviceType").asText();
					device.deviceName = d.path("deviceName").asText();
					device.phoneNumber = d.path("phoneNumber").asText();
					device.deviceIp = d.path("deviceIp").asText();
					device.switchIp = d.path("switchIp").asText();
					device.deviceMac = d.path("deviceMac").asText();
					device.portIndex = d.path("portIndex").asText();
					device.watts = d.path("watts").asInt();
					seat.devices.add(device);
				}
				seats.put(seat.sn, seat);
			}
			wifi = seed.path("wifi");
		}

		/** The booking that holds the seat now, or null; a booking past its end is closed. */
		public Booking holder(String sn, long now) {
			for (Booking b : bookings) {
				if (b.sn.equals(sn) && b.released == 0) {
					if (now < b.end) {
						return b;
					}
					release(b, b.end);
				}
			}
			return null;
		}

		public Booking heldBy(String userId, long now) {
			for (Seat seat : seats.values()) {
				Booking b = holder(seat.sn, now);
				if (b != null && b.userId.equals(userId)) {
					return b;
				}
			}
			return null;
		}

		void release(Booking b, long at) {
			b.released = at;
			for (Device d : seats.get(b.sn).devices) {
				switchDevice(d, OFF, null, at);
			}
		}

		void switchDevice(Device d, String state, String userId, long at) {
			if (ON.equals(d.state) && !ON.equals(state)) {
				Usage u = new Usage();
				u.userId = d.onFor;
				u.watts = d.watts;
				u.from = d.onSince;
				u.to = at;
				usage.add(u);
			}
			if (ON.equals(state) && !ON.equals(d.state)) {
				d.onSince = at;
				d.onFor = userId;
			}
			d.state = state;
			d.switchedAt = at;
		}

		/** kWh the user's devices used in [from, to], devices still on counted until now. */
		double consumed(String userId, long from, long to, long now) {
			double wh = 0;
			for (Usage u : usage) {
				if (userId.equals(u.userId)) {
					wh += u.watts * hours(u.from, u.to, from, to);
				}
			}
			for (Seat seat : seats.values()) {
				for (Device d : seat.devices) {
					if (ON.equals(d.state) && userId.equals(d.onFor)) {
						wh += d.watts * hours(d.onSince, now, from, to);
					}
				}
			}
			return wh / 1000;
		}

		/** kWh the user's desks would have used with every device on through the bookings. */
		double booked(String userId, long from, long to, long now) {
			double wh = 0;
			for (Booking b : bookings) {
				if (b.userId.equals(userId)) {
					int watts = 0;
					for (Device d : seats.get(b.sn).devices) {
						watts += d.watts;
					}
					wh += watts * hours(b.start, b.released == 0 ? now : b.released, from, to);
				}
			}
			return wh / 1000;
		}
	}

	private WorkspaceEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final State state = store.area(State.class);

		// 扫码取得工位信息：t 为二维码中的工位号
		server.route("/helper/seat/order", req -> {
			req.requireUser();
			synchronized (state) {
				Seat seat = state.seats.get(req.param("t", ""));
				if (seat == null) {
					return Reply.fail("未找到该工位");
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("name", seat.name);
				return Reply.ok(data);
			}
		});

		// 占用工位 duration 分钟
		server.route("/helper/workStation/loginWS", req -> {
			Store.User user = req.requireUser();
			int minutes = req.intParam("duration", 0);
			long now = System.currentTimeMillis();
			synchronized (state) {
				Seat seat = state.seats.get(req.param("stationNum", ""));
				if (seat == null) {
					return Reply.fail("未找到该工位");
				}
				if (minutes <= 0) {
					return Reply.fail("请选择使用时长");
				}
				Booking holder = state.holder(seat.sn, now);
				if (holder != null && !holder.userId.equals(user.id)) {
					return Reply.fail("该工位已被占用");
				}
				Booking mine = state.heldBy(user.id, now);
				if (mine != null && !mine.sn.equals(seat.sn)) {
					return Reply.fail("您已占用" + state.seats.get(mine.sn).name + "，请先退出");
				}
				if (mine != null) {
					mine.end = now + minutes * 60000L;
				} else {
					Booking b = new Booking();
					b.sn = seat.sn;
					b.userId = user.id;
					b.start = now;
					b.end = now + minutes * 60000L;
					state.bookings.add(b);
					for (Device d : seat.devices) {
						state.switchDevice(d, ON, user.id, now);
					}
				}
				return Reply.ok();
			}
		});

		server.route("/helper/workStation/getWSByUser", req -> {
			Store.User user = req.requireUser();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				Booking b = state.heldBy(user.id, System.currentTimeMillis());
				if (b != null) {
					Map<String, Object> info = new LinkedHashMap<String, Object>();
					info.put("sn", b.sn);
					info.put("name", state.seats.get(b.sn).name);
					list.add(info);
				}
			}
			return Reply.ok(list);
		});

		// 退出工位：id 为工位号
		server.route("/helper/workStation/logoutWS", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				long now = System.currentTimeMillis();
				Booking b = state.holder(req.param("id", ""), now);
				if (b == null || !b.userId.equals(user.id)) {
					return Reply.fail("您未占用该工位");
				}
				state.release(b, now);
				return Reply.ok();
			}
		});

		server.route("/helper/workStation/getWS", req -> {
			Store.User user = req.requireUser();
			int offset = req.intParam("offsetId", 0);
			int length = req.intParam("length", 20);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				long now = System.currentTimeMillis();
				for (Booking b : state.bookings) {
					state.holder(b.sn, now);
					if (b.userId.equals(user.id)) {
						Map<String, Object> item = new LinkedHashMap<String, Object>();
						item.put("name", state.seats.get(b.sn).name);
						item.put("startTime", b.start);
						item.put("endTime", b.released == 0 ? b.end : b.released);
						list.add(item);
					}
				}
			}
			Collections.reverse(list);
			return Reply.ok(list.subList(Math.min(offset, list.size()), Math.min(offset + length, list.size())));
		});

		// 设备状态："开着的台数/总台数"
		server.route("/helper/wse/getDeviceState", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				Booking b = state.heldBy(user.id, System.currentTimeMillis());
				if (b == null) {
					return Reply.fail("您当前未占用工位");
				}
				int on = 0;
				List<Device> devices = state.seats.get(b.sn).devices;
				for (Device d : devices) {
					on += ON.equals(d.state) ? 1 : 0;
				}
				return Reply.ok(on + "/" + devices.size());
			}
		});

		server.route("/helper/wse/getDeviceInfo", req -> {
			Store.User user = req.requireUser();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				Booking b = state.heldBy(user.id, System.currentTimeMillis());
				if (b == null) {
					return Reply.fail("您当前未占用工位");
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				for (Device d : state.seats.get(b.sn).devices) {
					Map<String, Object> info = new LinkedHashMap<String, Object>();
					info.put("deviceId", d.deviceId);
					info.put("deviceType", d.deviceType);
					info.put("deviceState", d.state);
					info.put("deviceName", d.deviceName);
					info.put("phoneNumber", d.phoneNumber);
					info.put("deviceIp", d.deviceIp);
					info.put("switchIp", d.switchIp);
					info.put("deviceMac", d.deviceMac);
					info.put("portIndex", d.portIndex);
					info.put("executionTime", format.format(new Date(d.switchedAt)));
					list.add(info);
				}
			}
			return Reply.ok(list);
		});

		// 开关设备：deviceIds 以逗号分隔，level 11 开、1 关
		server.route("/helper/wse/controlDevice", req -> {
			Store.User user = req.requireUser();
			String level = req.param("level", "");
			if (!ON.equals(level) && !OFF.equals(level)) {
				return Reply.fail("不支持的操作");
			}
			synchronized (state) {
				long now = System.currentTimeMillis();
				Booking b = state.heldBy(user.id, now);
				if (b == null) {
					return Reply.fail("您当前未占用工位");
				}
				List<Device> chosen = new ArrayList<Device>();
				for (String id : req.param("deviceIds", "").split(",")) {
					if (id.trim().isEmpty()) {
						continue;
					}
					Device found = null;
					for (Device d : state.seats.get(b.sn).devices) {
						found = d.deviceId.equals(id.trim()) ? d : found;
					}
					if (found == null) {
						return Reply.fail("设备不属于您的工位");
					}
					chosen.add(found);
				}
				for (Device d : chosen) {
					state.switchDevice(d, level, user.id, now);
				}
				return Reply.ok();
			}
		});

		// 本月能耗：用电、节电、排名（用电少者在前）及全体平均、最少、最多
		server.route("/helper/wse/getEnergyConsume", req -> {
			Store.User user = req.requireUser();
			long now = System.currentTimeMillis();
			long from = Long.parseLong(req.param("startTime", "0"));
			long to = Long.parseLong(req.param("endTime", String.valueOf(now)));
			if (to <= from) {
				to = now;
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				TreeMap<String, Double> byUser = new TreeMap<String, Double>();
				for (Booking b : state.bookings) {
					byUser.put(b.userId, state.consumed(b.userId, from, to, now));
				}
				double mine = state.consumed(user.id, from, to, now);
				double saved = Math.max(0, state.booked(user.id, from, to, now) - mine);
				int rank = 1;
				double sum = 0;
				double min = byUser.isEmpty() ? 0 : Double.MAX_VALUE;
				double max = 0;
				for (Map.Entry<String, Double> e : byUser.entrySet()) {
					rank += !e.getKey().equals(user.id) && e.getValue() < mine ? 1 : 0;
					sum += e.getValue();
					min = Math.min(min, e.getValue());
					max = Math.max(max, e.getValue());
				}
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("savingPower", kwh(saved));
				info.put("savingCorbon", kwh(saved * 0.785));
				info.put("deviceSumPower", kwh(mine));
				info.put("ranking", String.valueOf(rank));
				info.put("deviceAvgPower", kwh(byUser.isEmpty() ? 0 : sum / byUser.size()));
				info.put("deviceMinPower", kwh(min));
				info.put("deviceMaxPower", kwh(max));
				list.add(info);
			}
			return Reply.ok(list);
		});

		registerPortal(server, store, state);
	}

	/** The Wi-Fi portal: plain-text replies as WiFiManage splits them, JSON for guest and history. */
	private static void registerPortal(final OfficeServer server, final Store store, final State state) {
		// 在线状态 "status=N"：0 未登录，1 已在其他设备登录，2 本机已登录，4 本机地址被他人登录
		server.route("/isOnline", req -> {
			String userId = req.param("userId", "");
			String userIp = req.param("userIp", "");
			synchronized (state) {
				state.lastIp.put(userId, userIp);
				PortalSession here = state.portal.get(userIp);
				int status = 0;
				if (here != null) {
					status = here.userId.equals(userId) ? 2 : 4;
				} else {
					for (PortalSession s : state.portal.values()) {
						status = s.userId.equals(userId) ? 1 : status;
					}
				}
				return "status=" + status;
			}
		});

		server.route("/authenticationLogin", req -> {
			String userId = req.param("userId", "");
			String password = req.param("password", "");
			synchronized (state) {
				Store.User user = store.users.get(userId);
				GuestAccount guest = state.guests.get(userId);
				boolean valid = (user != null && user.password.equals(password))
						|| (guest != null && guest.password.equals(password));
				if (!valid) {
					return "result=1&msg=用户名或密码错误";
				}
				PortalSession s = new PortalSession();
				s.userId = userId;
				// the login carries no address: the portal takes the one this user's device asked from
				s.userIp = lastAsked(state, userId);
				s.loginTime = System.currentTimeMillis();
				state.portal.put(s.userIp, s);
				return "result=0";
			}
		});

		// 用户信息，九个 键=值 对，顺序为 WiFiManage.getWiFiUserInfo 读取的位置
		server.route("/accessNetwork", req -> {
			String userId = req.param("userId", "");
			synchronized (state) {
				PortalSession s = state.portal.get(req.param("userIp", ""));
				if (s == null || !s.userId.equals(userId)) {
					return "result=1";
				}
				long now = System.currentTimeMillis();
				long minutes = (now - s.loginTime) / 60000;
				boolean guest = state.guests.containsKey(userId);
				int limitMinutes = state.wifi.path(guest ? "guestTimeLimitMinutes" : "timeLimitMinutes").asInt();
				int limitMb = state.wifi.path(guest ? "guestFlowLimitMB" : "flowLimitMB").asInt();
				long usedMb = s.bytes / (1024 * 1024);
				return "userId=" + userId + "&userIp=" + s.userIp
						+ "&userType=" + state.wifi.path(guest ? "guestUserType" : "userType").asText()
						+ "&onlineDuration=" + minutes + "分钟"
						+ "&loginTime=" + s.loginTime
						+ "&leftTime=" + Math.max(0, limitMinutes - minutes) + "分钟"
						+ "&leftFlow=" + Math.max(0, limitMb - usedMb) + "MB"
						+ "&usedFlow=" + usedMb + "MB"
						+ "&accessTime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(s.loginTime));
			}
		});

		server.route("/offline", req -> {
			synchronized (state) {
				PortalSession s = state.portal.remove(req.param("userIp", ""));
				if (s == null) {
					return "result=1";
				}
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("userId", s.userId);
				item.put("loginTime", String.valueOf(s.loginTime));
				item.put("logoutTime", String.valueOf(System.currentTimeMillis()));
				item.put("bytes", String.valueOf(s.bytes));
				state.portalHistory.add(item);
				return "result=0";
			}
		});

		// 上网记录：content 为最近的在前
		server.route("/getHistory", req -> {
			Store.User user = req.requireUser();
			int offset = Math.max(0, req.intParam("cdrId", 0));
			int length = req.intParam("length", 20);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				for (Map<String, Object> item : state.portalHistory) {
					if (user.id.equals(item.get("userId"))) {
						list.add(0, item);
					}
				}
			}
			Map<String, Object> reply = Reply.ok();
			reply.put("content", list.subList(Math.min(offset, list.size()), Math.min(offset + length, list.size())));
			return reply;
		});

		// 访客账号：为登录用户开一个访客上网账号
		server.route("/applyAccountJson", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				GuestAccount account = new GuestAccount();
				account.userId = "guest" + store.nextId();
				account.password = String.format("%06d", (int) (Math.random() * 1000000));
				account.forUser = user.id;
				state.guests.put(account.userId, account);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("userId", account.userId);
				data.put("password", account.password);
				data.put("userType", state.wifi.path("guestUserType").asText());
				data.put("flowLimit", state.wifi.path("guestFlowLimitMB").asInt() + "MB");
				data.put("timeLimit", state.wifi.path("guestTimeLimitMinutes").asInt() + "分钟");
				return Reply.ok(data);
			}
		});
	}

	private static String lastAsked(State state, String userId) {
		return state.lastIp.getOrDefault(userId, "");
	}

	/** Hours of [start, end] that fall within [from, to]. */
	static double hours(long start, long end, long from, long to) {
		return Math.max(0, Math.min(end, to) - Math.max(start, from)) / 3600000.0;
	}

	private static String kwh(double value) {
		return String.format("%.2f", value);
	}
}
