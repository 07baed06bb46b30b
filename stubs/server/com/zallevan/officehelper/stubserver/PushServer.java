package com.zallevan.officehelper.stubserver;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push server: the app connects with a text line "PhoneConn{userId, domain}" and then reads
 * one JSON line per pushed message or control command (mina/ConnectionHandler).
 */
class PushServer {

	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	private final Map<String, List<IoSession>> sessions = new ConcurrentHashMap<String, List<IoSession>>();

	PushServer() throws IOException {
		TextLineCodecFactory codec = new TextLineCodecFactory(StandardCharsets.UTF_8,
				LineDelimiter.WINDOWS.getValue(), LineDelimiter.WINDOWS.getValue());
		codec.setDecoderMaxLineLength(Integer.MAX_VALUE);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) throws Exception {
				String line = message.toString();
				if (line.startsWith("PhoneConn")) {
					String userId = new JSONObject(line.substring("PhoneConn".length())).optString("userId");
					session.setAttribute("userId", userId);
					List<IoSession> list = sessions.get(userId);
					if (list == null) {
						list = new ArrayList<IoSession>();
						sessions.put(userId, list);
					}
					synchronized (list) {
						list.add(session);
					}
					session.write("PhoneConn@" + userId);
				}
			}

			@Override
			public void sessionClosed(IoSession session) {
				List<IoSession> list = sessions.get(String.valueOf(session.getAttribute("userId")));
				if (list != null) {
					synchronized (list) {
						list.remove(session);
					}
				}
			}
		});
		acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
	}

	int getPort() {
		return acceptor.getLocalAddress().getPort();
	}

	/** Writes a line to each connection of the user; returns how many got it. */
	int push(String userId, String line) {
		List<IoSession> list = sessions.get(userId);
		int sent = 0;
		if (list != null) {
			synchronized (list) {
				for (IoSession session : list) {
					session.write(line);
					sent++;
				}
			}
		}
		return sent;
	}

	void stop() {
		acceptor.unbind();
		acceptor.dispose(false);
	}
}
