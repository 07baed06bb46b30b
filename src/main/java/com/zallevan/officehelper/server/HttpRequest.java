/*
 * Builds and sends HTTP requests with HttpURLConnection and hands back the response stream or
 * text. Every public entry point funnels into get, postJson, postMultipart or a direct open call,
 * and these share the same steps. buildUrl resolves the address, getProperties flattens the
 * parameter object into an ordered map, and noTokenNeeded with withToken decides whether to add
 * the stored token. open then configures the connection, and response turns any non-2xx status
 * into an IOException. Everything is static and no mutable state is kept; the server address,
 * token and service hosts come from PrefName and ServerConfigCache on each call.
 */
package com.zallevan.officehelper.server;

import android.graphics.Bitmap;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 与办公服务器通信的HTTP请求：拼接服务器地址、请求参数和token，返回服务器响应。
 * <p>
 * 地址：protocol已是完整的http(s)地址时直接使用，否则拼在PrefName.getServerUrl()之后。<br>
 * 参数：pram为protocol.send下的请求对象（按其getter取属性）或Map。GET放在查询串中，POST以JSON为请求体，
 * 上传文件的几种方式用multipart/form-data，File与Bitmap属性作为文件上传。<br>
 * token：除POSTNOTOKEN、GET_WITHOUR_TOKEN外，以查询参数token=当前token带上（地址或参数中已有token时不重复）；
 * 只带给办公服务器及其各服务地址（ServerConfigCache），不带给其他网站（如百度坐标转换）。
 */
public class HttpRequest {

	/**
	 * Used for URL encoding, JSON body bytes, multipart headers and decoding response text.
	 */
	private static final String CHARSET = "UTF-8";
	/**
	 * Name of the token property, used both as the query key and to spot a token already present
	 * in the parameter map.
	 */
	private static final String TOKEN = "token";
	/** 连接超时 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	/** 普通请求读取超时 */
	private static final int READ_TIMEOUT = 30 * 1000;
	/** 长时请求及上传文件的读取超时 */
	private static final int LONG_READ_TIMEOUT = 2 * 60 * 1000;
	/**
	 * Multipart lines end in CRLF; this separates headers, the blank line before content and each
	 * part's trailing break.
	 */
	private static final String LINE_END = "\r\n";
	/**
	 * Matches token= only right after ? or &, so /a?x=1&token=abc counts as having a token while
	 * /a?mytoken=abc does not.
	 */
	private static final Pattern TOKEN_IN_URL = Pattern.compile("[?&]token=");

	/**
	 * Shared mapper for JSON bodies and for turning non-simple values into text. With
	 * FAIL_ON_EMPTY_BEANS off, an object with no readable properties serializes as {} instead of
	 * throwing.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	/**
	 * GET请求，参数放在查询串中并带上token
	 */
	public static InputStream GET(String protocol, Object pram) throws IOException,
			InvocationTargetException, NoSuchMethodException, InstantiationException,
			IllegalAccessException {
		return get(protocol, pram, true);
	}

	/**
	 * GET请求，不带token
	 */
	public static InputStream GET_WITHOUR_TOKEN(String protocol, Object pram) throws IOException,
			InvocationTargetException, NoSuchMethodException, InstantiationException,
			IllegalAccessException {
		return get(protocol, pram, false);
	}

	/**
	 * 访问一个完整地址，返回响应内容；服务器未返回200时为null
	 */
	public static String GET_String(String url) throws IOException, InvocationTargetException,
			NoSuchMethodException, InstantiationException, IllegalAccessException {
		// No parameters or token are added here. buildUrl still prefixes the server address when
		// url lacks an http or https scheme.
		HttpURLConnection conn = open(buildUrl(url), "GET", READ_TIMEOUT);
		try {
			// Any status other than 200, including other 2xx codes such as 204, yields null here
			// instead of the IOException that response throws.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Util.print("GET_String " + url + " 返回 " + conn.getResponseCode());
				return null;
			}
			return InputStreamTOString(conn.getInputStream());
		} finally {
			// Runs after InputStreamTOString has read and closed the body, because the return
			// expression is evaluated before finally.
			conn.disconnect();
		}
	}

	/**
	 * POST请求，请求体为参数的JSON，带token
	 */
	public static InputStream POST(String protocol, Object pram) throws IOException,
			InvocationTargetException, NoSuchMethodException, InstantiationException,
			IllegalAccessException {
		return postJson(protocol, pram, true, READ_TIMEOUT);
	}

	/**
	 * POST请求，不带token（登录、注册等尚无token的请求）
	 */
	public static InputStream POSTNOTOKEN(String protocol, Object pram) throws IOException,
			InvocationTargetException, NoSuchMethodException, InstantiationException,
			IllegalAccessException {
		return postJson(protocol, pram, false, READ_TIMEOUT);
	}

	/**
	 * 读取超时较长的POST请求
	 */
	public static InputStream postLongTimeOut(String protocol, Object pram) throws IOException,
			InvocationTargetException, NoSuchMethodException, InstantiationException,
			IllegalAccessException {
		return postJson(protocol, pram, true, LONG_READ_TIMEOUT);
	}

	/**
	 * 上传一个文件（参数中的File属性）及其余参数
	 */
	public static InputStream postImage(String protocol, Object pram) throws IOException,
			InvocationTargetException, NoSuchMethodException, InstantiationException,
			IllegalAccessException {
		// postImage, uploadFile and postWavFile pass no path fields, so only File and Bitmap
		// values become file parts and every other value is text.
		return postMultipart(protocol, pram);
	}

	/**
	 * 上传小图片（参数中的Bitmap属性以JPEG上传）及其余参数
	 */
	public static InputStream uploadFile(String protocol, Object pram) throws IOException,
			InvocationTargetException, NoSuchMethodException, InstantiationException,
			IllegalAccessException {
		return postMultipart(protocol, pram);
	}

	/**
	 * 上传多个文件：参数file为逗号分隔的本地文件路径
	 */
	public static InputStream postMoreFile(String protocol, Object pram) throws IOException,
			InvocationTargetException, NoSuchMethodException, InstantiationException,
			IllegalAccessException {
		// Listing file as a path field makes a String value such as /a.jpg,/b.jpg become two file
		// parts, both named file.
		return postMultipart(protocol, pram, "file");
	}

	/**
	 * 任务签到：imageUploads、wavUploads为逗号分隔的图片、录音路径
	 */
	public static InputStream postSign(String protocol, Object pram) throws IOException,
			InvocationTargetException, NoSuchMethodException, InstantiationException,
			IllegalAccessException {
		return postMultipart(protocol, pram, "imageUploads", "wavUploads");
	}

	/**
	 * 考勤打卡：fileUpload为逗号分隔的照片路径
	 */
	public static InputStream postSignBride(String protocol, Object pram) throws IOException,
			InvocationTargetException, NoSuchMethodException, InstantiationException,
			IllegalAccessException {
		return postMultipart(protocol, pram, "fileUpload");
	}

	/**
	 * 上传录音文件（参数中的File属性）及其余参数
	 */
	public static InputStream postWavFile(String protocol, Object pram) throws IOException,
			InvocationTargetException, NoSuchMethodException, InstantiationException,
			IllegalAccessException {
		return postMultipart(protocol, pram);
	}

	/**
	 * 下载一个完整地址的文件到缓存目录
	 * 
	 * @return 下载后的文件路径
	 */
	public static String downFile(String url) throws IOException {
		// Uses the long read timeout for large bodies. response throws before any file is created
		// when the status is not 2xx.
		HttpURLConnection conn = open(buildUrl(url), "GET", LONG_READ_TIMEOUT);
		try {
			InputStream in = response(conn);
			File dir = new File(MyApplication.getContext().getCacheDir(), "download");
			if (!dir.exists() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			File file = new File(dir, fileNameOf(url));
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				// Both streams are closed even if copy fails, and the outer finally then
				// disconnects.
				out.close();
				in.close();
			}
			return file.getPath();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 以UTF-8读出响应内容并关闭流；流为null时返回null
	 */
	public static String InputStreamTOString(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// Decodes the buffered body in one step, so a multibyte character split across reads
			// stays intact.
			return out.toString(CHARSET);
		} finally {
			in.close();
		}
	}

	// ------------------------------------------------------------------

	private static InputStream get(String protocol, Object pram, boolean withToken)
			throws IOException, InvocationTargetException, IllegalAccessException {
		// Parameters are gathered before the token check so a token already among them suppresses
		// the stored one. The added token becomes the last entry in the LinkedHashMap order.
		String url = buildUrl(protocol);
		Map<String, Object> params = getProperties(pram);
		if (withToken && !noTokenNeeded(url, params)) {
			params.put(TOKEN, PrefName.getToken());
		}
		// All values, the token included, are URL-encoded by toQuery and joined with & or ?
		// depending on whether the address already has a query.
		url = appendQuery(url, toQuery(params));
		Util.print("GET " + url);
		// The connection is not disconnected here; the caller owns the returned stream and must
		// close it.
		return response(open(url, "GET", READ_TIMEOUT));
	}

	private static InputStream postJson(String protocol, Object pram, boolean withToken, int readTimeout)
			throws IOException {
		String url = buildUrl(protocol);
		// The token goes in the query string, never in the JSON body, and with null params the
		// check looks only at the URL.
		if (withToken) {
			url = withToken(url, null);
		}
		// A null parameter is sent as {}; a Map or request object is serialized by Jackson's own
		// property rules, not by getProperties, so null fields are written too.
		String json = pram == null ? "{}" : MAPPER.writeValueAsString(pram);
		Util.print("POST " + url + " " + json);
		HttpURLConnection conn = open(url, "POST", readTimeout);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json;charset=" + CHARSET);
		byte[] body = json.getBytes(CHARSET);
		// Content-Length comes from the encoded byte count, not the character count; for example 你
		// is three bytes in UTF-8.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return response(conn);
	}

	/**
	 * multipart/form-data上传：File、Bitmap属性及pathFields中列出的路径属性作为文件，其余作为文本
	 */
	private static InputStream postMultipart(String protocol, Object pram, String... pathFields)
			throws IOException, InvocationTargetException, IllegalAccessException {
		// The map is built before the token check so a token property in pram keeps the stored
		// token off the URL.
		Map<String, Object> params = getProperties(pram);
		String url = withToken(buildUrl(protocol), params);
		Util.print("POST(multipart) " + url + " " + params.keySet());
		// A random boundary makes a collision with file contents unlikely; the dashes are stripped
		// from the UUID text.
		String boundary = "----OfficeHelper" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = open(url, "POST", LONG_READ_TIMEOUT);
		conn.setDoOutput(true);
		// Chunked mode with 0 lets the platform choose the chunk size, so files stream straight
		// from disk without a known total length.
		conn.setChunkedStreamingMode(0);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		List<String> paths = Arrays.asList(pathFields);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String name = entry.getKey();
				Object value = entry.getValue();
				// File and Bitmap values become file parts whatever their name. Path fields apply
				// only to String values: fileUpload="/a.jpg, /b.jpg" gives two parts after
				// trimming, and empty pieces such as those from ",," are skipped.
				if (value instanceof File) {
					writeFilePart(out, boundary, name, (File) value);
				} else if (value instanceof Bitmap) {
					writeBitmapPart(out, boundary, name, (Bitmap) value);
				} else if (paths.contains(name) && value instanceof String) {
					for (String path : ((String) value).split(",")) {
						if (path.trim().length() > 0) {
							writeFilePart(out, boundary, name, new File(path.trim()));
						}
					}
				} else {
					// Everything else is text, and collections and arrays give one part per
					// non-null element under the same name.
					for (String text : toStrings(value)) {
						writeTextPart(out, boundary, name, text);
					}
				}
			}
			// The closing delimiter is the boundary followed by --, which marks the end of a
			// multipart/form-data body.
			out.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
			out.flush();
		} finally {
			out.close();
		}
		// The response is read only after the whole body is written and the output stream is
		// closed.
		return response(conn);
	}

	/**
	 * Each text part declares UTF-8 so non-ASCII values decode correctly. The name is written
	 * unescaped, so it must not contain a double quote.
	 */
	private static void writeTextPart(OutputStream out, String boundary, String name, String text)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_END);
		sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
		sb.append(LINE_END).append(text).append(LINE_END);
		out.write(sb.toString().getBytes(CHARSET));
	}

	private static void writeFileHeader(OutputStream out, String boundary, String name, String fileName,
			String contentType) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"")
				.append(fileName).append("\"").append(LINE_END);
		sb.append("Content-Type: ").append(contentType).append(LINE_END).append(LINE_END);
		out.write(sb.toString().getBytes(CHARSET));
	}

	private static void writeFilePart(OutputStream out, String boundary, String name, File file)
			throws IOException {
		// The type is guessed from the extension, so a.jpg gives image/jpeg; unknown extensions
		// fall back to application/octet-stream.
		String contentType = URLConnection.guessContentTypeFromName(file.getName());
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		writeFileHeader(out, boundary, name, file.getName(), contentType);
		// A missing path throws FileNotFoundException, which aborts the upload after earlier parts
		// were already written.
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// A CRLF after the content separates it from the next boundary line.
		out.write(LINE_END.getBytes(CHARSET));
	}

	private static void writeBitmapPart(OutputStream out, String boundary, String name, Bitmap bitmap)
			throws IOException {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The whole image is encoded in memory at quality 100 before writing, and the filename is
		// the property name plus .jpg, for example photo.jpg.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		writeFileHeader(out, boundary, name, name + ".jpg", "image/jpeg");
		out.write(jpeg.toByteArray());
		out.write(LINE_END.getBytes(CHARSET));
	}

	private static HttpURLConnection open(String url, String method, int readTimeout) throws IOException {
		// openConnection does not connect yet; the request goes out when the output stream or the
		// response code is first requested.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(readTimeout);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", CHARSET);
		return conn;
	}

	/**
	 * 取响应流；HTTP状态不是2xx时抛出IOException
	 */
	private static InputStream response(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Any code outside 200-299, such as 404 or 500, throws. The error stream is closed first
		// so the connection's resources are released.
		if (code < 200 || code >= 300) {
			InputStream err = conn.getErrorStream();
			if (err != null) {
				err.close();
			}
			throw new IOException("server error " + code);
		}
		return conn.getInputStream();
	}

	/**
	 * 完整地址原样使用，否则拼接在服务器地址之后
	 */
	static String buildUrl(String protocol) {
		String lower = protocol.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			return protocol;
		}
		String server = PrefName.getServerUrl();
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + (protocol.startsWith("/") ? "" : "/") + protocol;
	}

	/**
	 * 是否不需要再加token：地址或参数中已有token，或地址不是办公服务器的
	 */
	private static boolean noTokenNeeded(String url, Map<String, Object> params) {
		return TOKEN_IN_URL.matcher(url).find() || (params != null && params.get(TOKEN) != null)
				|| !isOfficeUrl(url);
	}

	/**
	 * 地址的主机（含端口）是否为办公服务器或其某个服务地址的主机
	 */
	static boolean isOfficeUrl(String url) {
		String authority = authorityOf(url);
		if (authority == null) {
			return false;
		}
		// Addresses are read on every call, so configuration changes apply to the next request.
		// Null or malformed entries give a null authority and never match.
		String[] servers = { PrefName.getServerUrl(), ServerConfigCache.getFileServerUrl(),
				ServerConfigCache.getPublicServerUrl(), ServerConfigCache.getCalendarServerUrl(),
				ServerConfigCache.getWorkMomentServerUrl(), ServerConfigCache.getCaasServerUrl(),
				ServerConfigCache.getSignServerUrl(), ServerConfigCache.getFollowServerUrl(),
				ServerConfigCache.getMeetingServerUrl(), ServerConfigCache.getWorkSpaceServerUrl() };
		for (String server : servers) {
			if (authority.equalsIgnoreCase(authorityOf(server))) {
				return true;
			}
		}
		return false;
	}

	private static String authorityOf(String url) {
		if (url == null) {
			return null;
		}
		try {
			// Malformed input, such as a relative path, yields null instead of an exception, and
			// callers treat it as not an office address.
			return new URL(url).getAuthority();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	private static String withToken(String url, Map<String, Object> params) throws UnsupportedEncodingException {
		if (noTokenNeeded(url, params)) {
			return url;
		}
		// The stored token is URL-encoded before appending, so a+b becomes a%2Bb.
		return appendQuery(url, TOKEN + "=" + URLEncoder.encode(PrefName.getToken(), CHARSET));
	}

	static String appendQuery(String url, String query) {
		if (query == null || query.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	static String toQuery(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			for (String value : toStrings(entry.getValue())) {
				// Separators go only between pairs, so no leading & appears. A list value repeats
				// the key, so ids=[1,2] gives ids=1&ids=2.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder uses form encoding, so spaces become + rather than %20.
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(value, CHARSET));
			}
		}
		return sb.toString();
	}

	/**
	 * 参数值转为文本：集合和数组每个元素一项，简单值取字符串，其余对象转为JSON
	 */
	private static List<String> toStrings(Object value) throws JsonProcessingException {
		List<String> list = new ArrayList<String>();
		// Null elements are dropped, so an empty or all-null collection adds nothing and the key
		// disappears from the query or form.
		if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				if (item != null) {
					list.add(toText(item));
				}
			}
		} else if (value != null && value.getClass().isArray()) {
			// Array reflection handles primitive arrays too, so int[]{3,4} gives "3" and "4".
			for (int i = 0; i < Array.getLength(value); i++) {
				Object item = Array.get(value, i);
				if (item != null) {
					list.add(toText(item));
				}
			}
		} else if (value != null) {
			list.add(toText(value));
		}
		return list;
	}

	private static String toText(Object value) throws JsonProcessingException {
		// Simple values use String.valueOf, which means toString for enums. Anything else, such as
		// a nested object or Map, is sent as its JSON text.
		if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Enum) {
			return String.valueOf(value);
		}
		return MAPPER.writeValueAsString(value);
	}

	/**
	 * 请求参数的属性表：Map取其非空项；其他对象取其公开getter的非空值，属性名与JSON序列化时相同
	 */
	static Map<String, Object> getProperties(Object pram)
			throws InvocationTargetException, IllegalAccessException {
		// Insertion order fixes the order of query pairs and form parts.
		Map<String, Object> props = new LinkedHashMap<String, Object>();
		if (pram == null) {
			return props;
		}
		// Keys are turned into strings with String.valueOf, and entries with a null key or value
		// are skipped.
		if (pram instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) pram).entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					props.put(String.valueOf(entry.getKey()), entry.getValue());
				}
			}
			return props;
		}
		// getMethods returns methods in no fixed order, so sorting by name makes the order stable:
		// getLang, then getToken, then getUserId.
		Method[] methods = pram.getClass().getMethods();
		Arrays.sort(methods, new Comparator<Method>() {
			@Override
			public int compare(Method m1, Method m2) {
				return m1.getName().compareTo(m2.getName());
			}
		});
		for (Method method : methods) {
			String name = propertyName(method);
			if (name != null) {
				// Null results are left out, while primitives are boxed and always present, so an
				// unset int goes out as 0. An exception thrown inside a getter propagates as
				// InvocationTargetException.
				Object value = method.invoke(pram);
				if (value != null) {
					props.put(name, value);
				}
			}
		}
		return props;
	}

	/**
	 * getter对应的属性名：去掉get/is后把开头连续的大写字母改为小写（getUserId为userId，getsTm为sTm）；
	 * 不是getter时为null
	 */
	static String propertyName(Method method) {
		// Static methods, methods with parameters, Object's own methods such as getClass, and void
		// methods are not getters.
		if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
				|| method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) {
			return null;
		}
		String name = method.getName();
		String base;
		// A bare get or is is not a getter, because no name would remain.
		if (name.startsWith("get") && name.length() > 3) {
			base = name.substring(3);
		} else if (name.startsWith("is") && name.length() > 2
				&& (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
			// The is prefix counts only for boolean or Boolean returns, so isDone() returning
			// boolean gives done while isReady() returning String is ignored.
			base = name.substring(2);
		} else {
			return null;
		}
		char[] chars = base.toCharArray();
		// The whole leading uppercase run is lowercased, so getURLPath gives urlpath and getUserId
		// gives userId.
		for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
			chars[i] = Character.toLowerCase(chars[i]);
		}
		return new String(chars);
	}

	private static String fileNameOf(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.length() == 0 || name.equals(".") || name.equals("..")) {
			name = "download";
		}
		return name;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB blocks until read returns -1, and closes neither stream.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
