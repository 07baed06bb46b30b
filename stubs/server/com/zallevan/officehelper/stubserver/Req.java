package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request as the app's HttpRequest sends it: parameters in the query string (GET and the
 * token), a JSON body (POST) or a multipart body (uploads: text fields and files).
 */
public class Req {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final String method;
	private final String path;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final Map<String, String> fileNames = new LinkedHashMap<String, String>();
	private JsonNode json = JsonNodeFactory.instance.objectNode();
	private final Store store;

	Req(String method, String path, String query, String contentType, InputStream body, Store store)
			throws IOException {
		this.method = method;
		this.path = path;
		this.store = store;
		parseForm(query);
		byte[] bytes = readAll(body);
		if (bytes.length == 0) {
			return;
		}
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(bytes, contentType.substring(contentType.indexOf("boundary=") + 9));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(bytes, StandardCharsets.UTF_8));
		} else {
			json = MAPPER.readTree(bytes);
			if (json != null && json.isObject()) {
				for (Iterator<Map.Entry<String, JsonNode>> it = json.fields(); it.hasNext();) {
					Map.Entry<String, JsonNode> field = it.next();
					if (field.getValue().isValueNode() && !field.getValue().isNull()) {
						params.put(field.getKey(), field.getValue().asText());
					}
				}
			}
		}
	}

	public String method() {
		return method;
	}

	public String path() {
		return path;
	}

	/** A parameter from the query, the form, a multipart text field or the JSON body's top level. */
	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String fallback) {
		String value = params.get(name);
		return value == null || value.isEmpty() ? fallback : value;
	}

	public int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(params.get(name));
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public Map<String, String> params() {
		return params;
	}

	/** The JSON body (an empty object when there is none). */
	public JsonNode json() {
		return json == null ? JsonNodeFactory.instance.objectNode() : json;
	}

	public Map<String, byte[]> files() {
		return files;
	}

	public String fileName(String part) {
		return fileNames.get(part);
	}

	public String token() {
		return params.get("token");
	}

	/** The signed-in user of the token, or null. */
	public Store.User user() {
		return store.userByToken(token());
	}

	/** The signed-in user; a missing or unknown token answers with force 9 (logged off). */
	public Store.User requireUser() {
		Store.User user = user();
		if (user == null) {
			throw new Reply.Failure("登录已失效，请重新登录", 9);
		}
		return user;
	}

	private void parseForm(String text) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (params.containsKey(key)) {
				params.put(key, params.get(key) + "," + value);
			} else {
				params.put(key, value);
			}
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (fileName != null) {
				String key = files.containsKey(name) ? name + files.size() : name;
				files.put(key, data);
				fileNames.put(key, fileName);
			} else if (name != null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String name) {
		String marker = " " + name + "=\"";
		int at = headers.indexOf(marker);
		if (at < 0) {
			marker = ";" + name + "=\"";
			at = headers.indexOf(marker);
		}
		if (at < 0) {
			return null;
		}
		int from = at + marker.length();
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
