package com.zallevan.officehelper.testsupport;

import com.zallevan.officehelper.stubserver.OfficeServer;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The push connection of a user's other phone: it connects as the app's push service does and
 * reads the lines the server pushes to it.
 */
public class OtherPhone implements Closeable {

	private final Socket socket;
	private final BufferedReader in;

	public OtherPhone(OfficeServer server, String userId) throws IOException {
		socket = new Socket("127.0.0.1", server.getPushPort());
		socket.setSoTimeout(10000);
		OutputStream out = socket.getOutputStream();
		out.write(("PhoneConn{\"userId\":\"" + userId + "\"}\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		in.readLine(); // "PhoneConn@userId": the server has the connection
	}

	/** The "ob" of the next control line whose "md" is md; fails when none comes within 10 s. */
	public JSONObject control(String md) throws Exception {
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String text = new JSONObject(line).optString("mc");
			JSONObject mc = text.startsWith("{") ? new JSONObject(text) : null; // else a new-message line
			if (mc != null && md.equals(mc.optString("md"))) {
				return new JSONObject(mc.getString("ob"));
			}
		}
		throw new AssertionError("connection closed");
	}

	/** The next new-message line ("us", "mc", "sn"); fails when none comes within 10 s. */
	public JSONObject message() throws Exception {
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!new JSONObject(line).optString("mc").startsWith("{")) {
				return new JSONObject(line);
			}
		}
		throw new AssertionError("connection closed");
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
