package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app's background parts call: the crash report upload, and the control lines the
 * server pushes to a signed-in user's push connection (mina/cmd: a line {"mc": "{md, ob}"}; md CAL
 * a calendar change, IM a PC-login notice (type 1) or a kick-off (type 2), AD a contacts change,
 * anything else a broadcast in the app). The server's other parts call the push methods when the
 * event happens.
 */
public final class BackgroundEndpoints {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** The crash reports received, in order. */
	public static class State {
		public final List<Map<String, String>> exceptions = new ArrayList<Map<String, String>>();
	}

	private BackgroundEndpoints() {
	}

	static void register(final OfficeServer server) {
		final State state = server.store().area(State.class);

		server.route("/helper/exception/save", req -> {
			Store.User user = req.user();
			if (req.param("expContent", "").isEmpty()) {
				return Reply.fail("异常内容为空");
			}
			Map<String, String> report = new LinkedHashMap<String, String>(req.params());
			report.remove("token");
			report.put("userId", user == null ? "" : user.id);
			synchronized (state) {
				state.exceptions.add(report);
			}
			return Reply.ok();
		});
	}

	/** Pushes a control command to the user; returns how many connections got it. */
	public static int pushControl(OfficeServer server, String userId, String md, Object ob) throws Exception {
		Map<String, Object> mc = new LinkedHashMap<String, Object>();
		mc.put("md", md);
		mc.put("ob", ob instanceof String ? ob : MAPPER.writeValueAsString(ob));
		Map<String, Object> line = new LinkedHashMap<String, Object>();
		line.put("mc", MAPPER.writeValueAsString(mc));
		return server.push(userId, MAPPER.writeValueAsString(line));
	}

	/** A calendar entry of the user changed (type as the calendar messages number it). */
	public static int calendarChanged(OfficeServer server, String userId, int type, long calId) throws Exception {
		Map<String, Object> ext = new LinkedHashMap<String, Object>();
		ext.put("calId", calId);
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("type", type);
		message.put("ext", ext);
		Map<String, Object> ob = new LinkedHashMap<String, Object>();
		ob.put("message", message);
		return pushControl(server, userId, "CAL", ob);
	}

	/** The user signed in on a PC client. */
	public static int pcLogin(OfficeServer server, String userId, String content) throws Exception {
		return pushControl(server, userId, "IM", imNotice(1, content));
	}

	/** The user's session on the phone is ended (signed in elsewhere or password changed). */
	public static int kickOff(OfficeServer server, String userId, String content) throws Exception {
		return pushControl(server, userId, "IM", imNotice(2, content));
	}

	/** The enterprise's contacts changed. */
	public static int contactsChanged(OfficeServer server, String userId) throws Exception {
		Map<String, Object> ob = new LinkedHashMap<String, Object>();
		ob.put("type", 1);
		return pushControl(server, userId, "AD", ob);
	}

	private static Map<String, Object> imNotice(int type, String content) {
		Map<String, Object> ob = new LinkedHashMap<String, Object>();
		ob.put("type", type);
		ob.put("content", content);
		return ob;
	}
}
