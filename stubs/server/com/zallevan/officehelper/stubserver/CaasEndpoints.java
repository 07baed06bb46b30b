package com.zallevan.officehelper.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The call service (CAAS_SERVER_ADDR), standing in for the telephone network: multi-party calls
 * whose members and their states change as the app's requests say (start, add, remove, call again,
 * hang up all; each change is also pushed to the call's owner as a "CAS" control message), rating a
 * call, voice notices (text to speech or an uploaded recording), the history of both, the
 * enterprise's activation by an SMS code (calls and notices answer "function not active" until
 * then); each ended leg of a call also goes into the call records that SettingEndpoints serves.
 * Every number rings and answers, except the phones in {@link State#switchedOff}.
 */
public final class CaasEndpoints {

	private static final String NOT_ACTIVE = "该功能暂未开放";
	private static final int MAX_CALLED = 8;
	/** What the app accepts: 11 digits starting 1, or 9 to 12 starting 0 ('a' for * and #). */
	private static final Pattern NUMBER = Pattern.compile("1[0-9a]{10}|0[0-9a]{8,11}");
	private static final Pattern MOBILE = Pattern.compile("1[0-9]{10}");

	/** One leg of a call or notice (the app's CaasCallerStatus). */
	public static class Member {
		public int id;
		public String callee;
		public String calleeNbr;
		public String calleeNbrType;
		public String callState;
		public long during;
		long answeredAt;
	}

	public static class Session {
		public String sessionId;
		public String workId;
		public int callType; // 0 多方通话，1 语音通知
		public String callName;
		public String userId;
		public String caller;
		public String callerNumber;
		public String callerNumType;
		public String called;
		public String calledNumTypes;
		public String calledNumbers;
		public long time;
		public long disconnectTime;
		public String content;
		public String voiceName;
		public String voiceUrl;
		public final List<Member> members = new ArrayList<Member>();
		public int score = -1;
		public String comment;
		public String usersinfo;
		public byte[] voice;

		public Member member(String calleeOrNumber) {
			for (Member member : members) {
				if (calleeOrNumber != null
						&& (calleeOrNumber.equals(member.callee) || calleeOrNumber.equals(member.calleeNbr))) {
					return member;
				}
			}
			return null;
		}

		/** The call is over once its caller's leg is (the app reads it the same way). */
		public boolean isLive() {
			return callType == 0 && disconnectTime == 0;
		}
	}

	public static class State {
		/** Domains whose enterprise has activated the service. */
		public final Set<String> established = new HashSet<String>();
		/** The SMS codes sent, by phone number: the phone's inbox. */
		public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
		/** Phones that are off: calls to them fail. */
		public final Set<String> switchedOff = new HashSet<String>();
		public final List<Session> sessions = new ArrayList<Session>();

		public synchronized Session find(String sessionId) {
			for (Session session : sessions) {
				if (session.sessionId.equals(sessionId)) {
					return session;
				}
			}
			return null;
		}
	}

	private CaasEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final State state = store.area(State.class);
		final Random random = new Random();

		server.route("/caashelper/caas/isEstablish", req -> {
			req.requireUser();
			Map<String, Object> status = new LinkedHashMap<String, Object>();
			synchronized (state) {
				status.put("status", state.established.contains(req.param("domain", store.domain)) ? 1 : 0);
			}
			return Reply.ok(status);
		});

		server.route("/caashelper/caas/verify", req -> {
			req.requireUser();
			checkDomain(store, req);
			String number = req.param("verifyNumber", "").trim();
			if (!MOBILE.matcher(number).matches()) {
				return Reply.fail("手机号码格式不正确");
			}
			synchronized (state) {
				state.smsCodes.put(number, String.format("%06d", random.nextInt(1000000)));
			}
			return Reply.ok();
		});

		server.route("/caashelper/caas/enableCaas", req -> {
			req.requireUser();
			checkDomain(store, req);
			String number = req.param("verifyNumber", "").trim();
			synchronized (state) {
				String code = state.smsCodes.get(number);
				if (code == null || !code.equals(req.param("verifyCode", "").trim())) {
					return Reply.fail("验证码错误");
				}
				state.smsCodes.remove(number);
				state.established.add(store.domain);
			}
			return Reply.ok();
		});

		server.route("/caashelper/caasAbility/startCall", req -> {
			Store.User user = req.requireUser();
			checkActive(store, state);
			String callName = req.param("callName", "").trim();
			if (callName.isEmpty()) {
				return Reply.fail("通话名称不能为空");
			}
			Store.User caller = store.users.get(req.param("caller", ""));
			if (caller == null) {
				return Reply.fail("主叫不存在");
			}
			String callerType = req.param("callerNumType", "1");
			String callerNumber = req.param("numCaller", numberOf(caller, callerType));
			if (callerNumber == null || callerNumber.isEmpty()) {
				return Reply.fail(caller.name + "没有可呼叫的号码");
			}
			Session session = newSession(server, state, user, 0, callName);
			session.caller = caller.id;
			session.callerNumber = callerNumber;
			session.callerNumType = callerType;
			addMember(store, session, caller.id, callerNumber, callerType);
			addCalled(store, state, session, req.param("called", ""), req.param("numTypes", ""),
					req.param("numCalled", ""));
			if (session.members.size() == 1) {
				return Reply.fail("被叫不能为空");
			}
			if (session.members.size() - 1 > MAX_CALLED) {
				return Reply.fail("被叫人数不能超过" + MAX_CALLED + "个");
			}
			save(state, session);
			return recordReply(store, session);
		});

		server.route("/caashelper/caasAbility/addCall", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				Session session = liveCallOf(state, user, req.param("session"));
				int before = session.members.size();
				List<Member> added = addCalled(store, state, session, req.param("called", ""),
						req.param("numTypes", ""), req.param("numCalled", ""));
				if (added.isEmpty()) {
					return Reply.fail("被叫不能为空");
				}
				if (session.members.size() - 1 > MAX_CALLED) {
					session.members.subList(before, session.members.size()).clear();
					return Reply.fail("被叫人数不能超过" + MAX_CALLED + "个");
				}
				for (Member member : added) {
					push(server, session, member);
				}
				return listReply(store, session);
			}
		});

		server.route("/caashelper/caasAbility/removeCall", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				Session session = liveCallOf(state, user, req.param("session"));
				String who = req.param("outOff", req.param("numOutOff", ""));
				Member member = session.member(who);
				if (member == null || isFinished(member)) {
					return Reply.fail("该成员不在通话中");
				}
				if (member == session.members.get(0)) {
					return Reply.fail("不能移除主叫");
				}
				hangUp(store, session, member);
				push(server, session, member);
				return listReply(store, session);
			}
		});

		server.route("/caashelper/caasAbility/stopCall", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				Session session = liveCallOf(state, user, req.param("session"));
				for (Member member : session.members) {
					if (!isFinished(member)) {
						hangUp(store, session, member);
						push(server, session, member);
					}
				}
				session.disconnectTime = System.currentTimeMillis();
				return listReply(store, session);
			}
		});

		Endpoint record = req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				Session session = state.find(req.param("session", ""));
				if (session == null) {
					return Reply.fail("通话不存在");
				}
				if (!session.userId.equals(user.id) && session.member(user.id) == null) {
					return Reply.fail("无权查看该通话");
				}
				return recordReply(store, session);
			}
		};
		server.route("/caashelper/caasAbility/callstate", record);
		server.route("/caashelper/caasAbility/historyInfo", record);

		server.route("/caashelper/caasAbility/history", req -> {
			Store.User user = req.requireUser();
			int type = req.intParam("type", 0);
			boolean mine = req.intParam("isMine", 0) == 1;
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				for (Session session : state.sessions) {
					if (session.callType == type
							&& (session.userId.equals(user.id) || !mine && session.member(user.id) != null)) {
						records.add(0, record(store, session));
					}
				}
			}
			int from = Math.min(Math.max(0, req.intParam("offset", 0)), records.size());
			int to = Math.min(records.size(), from + Math.max(0, req.intParam("length", records.size())));
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("resObjs", records.subList(from, to));
			return Reply.ok(data);
		});

		server.route("/caashelper/caasAbility/scoreCall", req -> {
			Store.User user = req.requireUser();
			int score = req.intParam("score", -1);
			if (score < 0 || score > 5) {
				return Reply.fail("评分错误");
			}
			synchronized (state) {
				Session session = state.find(req.param("session", ""));
				if (session == null || !session.userId.equals(user.id)) {
					return Reply.fail("通话不存在");
				}
				session.score = score;
				session.comment = req.param("comment", "");
				session.usersinfo = req.param("usersinfo", "");
			}
			return Reply.ok();
		});

		server.route("/caashelper/caasAbility/sendTtsNotice", req -> {
			Store.User user = req.requireUser();
			checkActive(store, state);
			String content = req.param("content", "").trim();
			String voiceName = req.param("voiceName", "");
			if (content.isEmpty() && voiceName.isEmpty()) {
				return Reply.fail("通知内容不能为空");
			}
			Session notice = notice(server, store, state, user, req);
			notice.content = content;
			notice.voiceName = voiceName;
			notice.voiceUrl = req.param("voiceUrl");
			return deliver(store, notice);
		});

		server.route("/caashelper/caasAbility/sendNotice", req -> {
			Store.User user = req.requireUser();
			checkActive(store, state);
			byte[] voice = req.files().get("fileUpload");
			if (voice == null || voice.length == 0) {
				return Reply.fail("通知内容不能为空");
			}
			Session notice = notice(server, store, state, user, req);
			notice.voice = voice;
			notice.voiceName = req.fileName("fileUpload");
			notice.voiceUrl = server.getBaseUrl() + "/caashelper/caasAbility/voice?session=" + notice.sessionId;
			return deliver(store, notice);
		});

		server.route("/caashelper/caasAbility/voice", req -> {
			req.requireUser();
			Session notice = state.find(req.param("session", ""));
			if (notice == null || notice.voice == null) {
				return Reply.fail("录音不存在");
			}
			return new Reply.Raw(notice.voice, "audio/wav");
		});
	}

	private static void checkDomain(Store store, Req req) {
		if (!store.domain.equals(req.param("domain", ""))) {
			throw new Reply.Failure("企业不存在");
		}
	}

	private static void checkActive(Store store, State state) {
		synchronized (state) {
			if (!state.established.contains(store.domain)) {
				throw new Reply.Failure(NOT_ACTIVE);
			}
		}
	}

	private static Session newSession(OfficeServer server, State state, Store.User user, int callType, String name) {
		Session session = new Session();
		long id = server.store().nextId();
		session.sessionId = "S" + id;
		session.workId = "W" + id;
		session.callType = callType;
		session.callName = name;
		session.userId = user.id;
		session.time = System.currentTimeMillis();
		return session;
	}

	private static void save(State state, Session session) {
		synchronized (state) {
			state.sessions.add(session);
		}
	}

	/** A user's number of a type: 0 IP phone, 1 mobile (2, home, the seed users have none). */
	private static String numberOf(Store.User user, String type) {
		if ("0".equals(type)) {
			return user.ipPhone;
		}
		if ("1".equals(type)) {
			return user.mobile;
		}
		return null;
	}

	/** Adds colleagues (ids with their number types) and typed numbers; a member already there is called again. */
	private static List<Member> addCalled(Store store, State state, Session session, String ids, String types,
			String numbers) {
		List<Member> added = new ArrayList<Member>();
		String[] typeList = types.split(",");
		String[] idList = ids.split(",");
		for (int i = 0; i < idList.length; i++) {
			String id = idList[i].trim();
			if (id.isEmpty()) {
				continue;
			}
			Store.User called = store.users.get(id);
			if (called == null) {
				throw new Reply.Failure("被叫不存在：" + id);
			}
			String type = i < typeList.length && !typeList[i].trim().isEmpty() ? typeList[i].trim() : "1";
			String number = numberOf(called, type);
			if (number == null || number.isEmpty()) {
				throw new Reply.Failure(called.name + "没有可呼叫的号码");
			}
			added.add(addMember(store, session, called.id, number, type));
		}
		for (String number : numbers.split(",")) {
			number = number.trim();
			if (number.isEmpty()) {
				continue;
			}
			if (!NUMBER.matcher(number).matches()) {
				throw new Reply.Failure("不支持的号码：" + number);
			}
			added.add(addMember(store, session, number, number, "1"));
		}
		return added;
	}

	/** Rings a number: it answers unless the phone is off. */
	private static Member addMember(Store store, Session session, String callee, String number, String type) {
		State state = store.area(State.class);
		Member member = session.member(callee);
		if (member == null) {
			member = new Member();
			member.id = session.members.size() + 1;
			member.callee = callee;
			session.members.add(member);
		}
		member.calleeNbr = number;
		member.calleeNbrType = type;
		member.during = 0;
		boolean off;
		synchronized (state) {
			off = state.switchedOff.contains(number);
		}
		// The leg goes straight to ANSWERED or FAILED within the request that adds it, with no
		// ringing or pending state in between; a real telephone network takes time to ring and
		// answer, so here a leg's talk time counts from the moment it is added.
		member.callState = off ? "FAILED" : "ANSWERED";
		member.answeredAt = off ? 0 : System.currentTimeMillis();
		if (off) {
			logLeg(store, session, member);
		}
		return member;
	}

	private static boolean isFinished(Member member) {
		return !"ANSWERED".equals(member.callState);
	}

	private static void hangUp(Store store, Session session, Member member) {
		member.callState = "DISCONNECTED";
		if (member.answeredAt > 0) {
			member.during = System.currentTimeMillis() - member.answeredAt;
		}
		logLeg(store, session, member);
	}

	/**
	 * An ended leg of a call goes into the call records of the virtual group phone (the personal
	 * area's SettingEndpoints keeps them): dialled (1) for the caller, answered (2) or missed (3)
	 * for a colleague called.
	 */
	private static void logLeg(Store store, Session session, Member leg) {
		if (session.callType != 0 || leg == session.members.get(0)) {
			return;
		}
		Store.User caller = store.users.get(session.caller);
		Store.User called = store.users.get(leg.callee);
		Map<String, List<Map<String, Object>>> records = store.area(SettingEndpoints.State.class).calls;
		if (caller != null) {
			records.computeIfAbsent(caller.id, k -> Collections.synchronizedList(new ArrayList<Map<String, Object>>()))
					.add(0, callRecord(session, leg, 1, called, leg.calleeNbr, leg.calleeNbrType));
		}
		if (called != null) {
			records.computeIfAbsent(called.id, k -> Collections.synchronizedList(new ArrayList<Map<String, Object>>()))
					.add(0, callRecord(session, leg, leg.answeredAt > 0 ? 2 : 3, caller, session.callerNumber,
							session.callerNumType));
		}
	}

	/** A record as the app's CallRecord reads it; the other party is a colleague or just a number. */
	private static Map<String, Object> callRecord(Session session, Member leg, int type, Store.User other,
			String number, String numberType) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("id", session.sessionId + "-" + leg.id + "-" + type);
		c.put("type", type);
		c.put("timeLength", (int) (leg.during / 1000));
		c.put("phoneType", "0".equals(numberType) ? 0 : 1);
		c.put("callerName", other == null ? "" : other.name);
		c.put("phoneNum", number);
		c.put("callerId", other == null ? "" : other.id);
		c.put("timeStamp", System.currentTimeMillis());
		return c;
	}

	/** The caller's own live call. */
	private static Session liveCallOf(State state, Store.User user, String sessionId) {
		Session session = state.find(sessionId == null ? "" : sessionId);
		if (session == null || session.callType != 0) {
			throw new Reply.Failure("通话不存在");
		}
		if (!session.userId.equals(user.id)) {
			throw new Reply.Failure("只有发起人可以操作该通话");
		}
		if (!session.isLive()) {
			throw new Reply.Failure("通话已结束");
		}
		return session;
	}

	/** Tells the owner's app of a member's new state (CaasPushStatus in a "CAS" control message). */
	private static void push(OfficeServer server, Session session, Member member) {
		String ob = "{\"ss\":\"" + session.sessionId + "\",\"wk\":\"" + session.workId + "\",\"cl\":\""
				+ member.callee + "\",\"st\":\"" + member.callState + "\",\"dr\":" + member.during + "}";
		String mc = "{\"md\":\"CAS\",\"ob\":" + ob + "}";
		server.push(session.userId, "{\"mc\":\"" + mc.replace("\"", "\\\"") + "\"}");
	}

	/** A notice to colleagues and typed numbers: the sender's leg first, then each receiver's. */
	private static Session notice(OfficeServer server, Store store, State state, Store.User user, Req req) {
		String callName = req.param("callName", "").trim();
		if (callName.isEmpty()) {
			throw new Reply.Failure("通知名称不能为空");
		}
		Session notice = newSession(server, state, user, 1, callName);
		notice.caller = user.id;
		notice.callerNumber = user.mobile;
		notice.callerNumType = "1";
		addMember(store, notice, user.id, user.mobile, "1");
		List<Member> receivers = addCalled(store, state, notice, req.param("called", ""), req.param("numTypes", ""),
				req.param("numCalled", ""));
		if (receivers.isEmpty()) {
			throw new Reply.Failure("接收人不能为空");
		}
		return notice;
	}

	/** The network plays the notice to every receiver at once; the sender's leg then ends. */
	private static Object deliver(Store store, Session notice) {
		List<String> called = new ArrayList<String>();
		for (Member member : notice.members.subList(1, notice.members.size())) {
			called.add(member.callee);
		}
		notice.called = String.join(",", called);
		hangUp(store, notice, notice.members.get(0));
		notice.disconnectTime = System.currentTimeMillis();
		save(store.area(State.class), notice);
		return recordReply(store, notice);
	}

	private static Map<String, Object> recordReply(Store store, Session session) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("resObj", record(store, session));
		return Reply.ok(data);
	}

	private static Map<String, Object> listReply(Store store, Session session) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("resObjs", Collections.singletonList(record(store, session)));
		return Reply.ok(data);
	}

	/** A session as the app's CaasHistoryRecord reads it. */
	private static Map<String, Object> record(Store store, Session session) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("sessionId", session.sessionId);
		r.put("workId", session.workId);
		r.put("callType", session.callType);
		r.put("callName", session.callName);
		r.put("userId", session.userId);
		r.put("caller", session.caller);
		r.put("callerNumber", session.callerNumber);
		r.put("callerNumType", session.callerNumType);
		List<String> ids = new ArrayList<String>();
		List<String> types = new ArrayList<String>();
		List<String> numbers = new ArrayList<String>();
		int received = 0;
		for (Member member : session.members.subList(1, session.members.size())) {
			if (member.callee.equals(member.calleeNbr)) {
				numbers.add(member.calleeNbr);
			} else {
				ids.add(member.callee);
				types.add(member.calleeNbrType);
			}
			if (member.answeredAt > 0) {
				received++;
			}
		}
		List<String> all = new ArrayList<String>(ids);
		all.addAll(numbers);
		r.put("called", String.join(",", all));
		r.put("calledNumTypes", String.join(",", types));
		r.put("calledNumbers", String.join(",", numbers));
		r.put("receivedNumber", received);
		r.put("time", session.time);
		r.put("disconnectTime", session.disconnectTime);
		r.put("session2", session.isLive() ? session.sessionId + "-conf" : null);
		r.put("content", session.content);
		r.put("voiceName", session.voiceName);
		r.put("voiceUrl", session.voiceUrl);
		List<Map<String, Object>> statuses = new ArrayList<Map<String, Object>>();
		for (Member member : session.members) {
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("id", member.id);
			s.put("callee", member.callee);
			s.put("calleeNbr", member.calleeNbr);
			s.put("calleeNbrType", member.calleeNbrType);
			s.put("callState", member.callState);
			s.put("during", member.during);
			s.put("caller", session.caller);
			s.put("callerNbr", session.callerNumber);
			s.put("sessionsId", session.sessionId);
			s.put("contacts", contactOf(store, member));
			statuses.add(s);
		}
		r.put("callerStatus", statuses);
		return r;
	}

	/** Who a leg calls, as the app's Contacts: a colleague from the address book, or just the number. */
	private static Map<String, Object> contactOf(Store store, Member member) {
		Store.User user = store.users.get(member.callee);
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("id", member.callee);
		c.put("name", user == null ? member.calleeNbr : user.name);
		c.put("enName", user == null ? member.calleeNbr : user.enName);
		c.put("mobileNumber", user == null ? member.calleeNbr : user.mobile);
		c.put("ipPhone", user == null ? null : user.ipPhone);
		c.put("type", "1");
		c.put("adType", user != null);
		c.put("selectType", parseType(member.calleeNbrType));
		return c;
	}

	private static int parseType(String type) {
		try {
			return Integer.parseInt(type);
		} catch (RuntimeException e) {
			return 1;
		}
	}
}
