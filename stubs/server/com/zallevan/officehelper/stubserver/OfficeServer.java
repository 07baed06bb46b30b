package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the office server and its push server, which can't be had: a small HTTP/JSON
 * server on 127.0.0.1 that answers each path the app's jobs call by doing the work on the data
 * in {@link Store}, and a MINA text-line push server beside it. Each area registers its paths in
 * a class of its own (see the constructor).
 * Run alone: java ... OfficeServer [port] (default 9333, ClientConfig.SERVIER_ADDRESS_PORT).
 */
public class OfficeServer {

	public static final int DEFAULT_PORT = 9333;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
	private final Store store;
	private final HttpServer http;
	private final PushServer push;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private OfficeServer(int port) throws IOException {
		store = new Store();
		push = new PushServer();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(executor);
		http.createContext("/", this::serve);
		StartEndpoints.register(this);
		MessageEndpoints.register(this);
		TaskEndpoints.register(this);
		AttendanceEndpoints.register(this);
		MomentEndpoints.register(this);
		PubAccountEndpoints.register(this);
		ContactEndpoints.register(this);
		ApprovalEndpoints.register(this);
		CaasEndpoints.register(this);
		SettingEndpoints.register(this);
		RegistEndpoints.register(this);
		AppStoreEndpoints.register(this);
		WorkspaceEndpoints.register(this);
		BackgroundEndpoints.register(this);
		MeetingEndpoints.register(this);
		CalendarEndpoints.register(this);
	}

	/** Starts the servers; port 0 takes a free port. */
	public static OfficeServer start(int port) throws IOException {
		OfficeServer server = new OfficeServer(port);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.getInteger("officehelper.server.port", DEFAULT_PORT);
		OfficeServer server = start(port);
		System.out.println("office server at " + server.getBaseUrl() + ", push port " + server.getPushPort());
	}

	public void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	public Store store() {
		return store;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The server URL as the login screen's server field takes it (no trailing slash). */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public int getPushPort() {
		return push.getPort();
	}

	/** Pushes one line to a signed-in user's push connections; returns how many got it. */
	public int push(String userId, String line) {
		return push.push(userId, line);
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		push.stop();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		Object reply;
		int status = 200;
		try {
			Endpoint endpoint = routes.get(path);
			if (endpoint == null) {
				status = 404;
				reply = Reply.fail("no such path: " + path);
			} else {
				Req req = new Req(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
						exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody(), store);
				reply = endpoint.handle(req);
			}
		} catch (Reply.Failure failure) {
			Map<String, Object> fail = Reply.fail(failure.getMessage());
			if (failure.force != 0) {
				fail.put("force", failure.force);
			}
			reply = fail;
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = Reply.fail(String.valueOf(e));
		}
		if (status != 200) {
			System.out.println("office server: " + status + " " + exchange.getRequestMethod() + " " + path);
		}
		byte[] body;
		String type;
		if (reply instanceof Reply.Raw) {
			body = ((Reply.Raw) reply).body;
			type = ((Reply.Raw) reply).contentType;
		} else if (reply instanceof String) {
			body = ((String) reply).getBytes(StandardCharsets.UTF_8);
			type = "text/plain;charset=UTF-8";
		} else {
			body = MAPPER.writeValueAsBytes(reply);
			type = "application/json;charset=UTF-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
