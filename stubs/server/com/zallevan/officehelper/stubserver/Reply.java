package com.zallevan.officehelper.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reply shapes the app reads: "result" 0 on success, "result" and "msg" on failure, "force" 9
 * when the token is no longer valid.
 */
public final class Reply {

	private Reply() {
	}

	public static Map<String, Object> ok() {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("result", "0");
		reply.put("msg", "");
		return reply;
	}

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> reply = ok();
		reply.put("data", data);
		return reply;
	}

	public static Map<String, Object> fail(String msg) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("result", "1");
		reply.put("msg", msg);
		return reply;
	}

	/** Thrown by an endpoint to answer with a failure. */
	public static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int force;

		public Failure(String msg) {
			this(msg, 0);
		}

		Failure(String msg, int force) {
			super(msg);
			this.force = force;
		}
	}

	/** A body written as it is (a file, plain text). */
	public static class Raw {
		final byte[] body;
		final String contentType;

		public Raw(byte[] body, String contentType) {
			this.body = body;
			this.contentType = contentType;
		}
	}
}
