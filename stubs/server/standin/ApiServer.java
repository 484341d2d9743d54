// Stand-in for the app's API server (not part of the app): answers every endpoint by its name from
// in-memory tables loaded from seed.json, serves placeholder images and the policy page.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * One engine for all endpoints: the endpoint is the last path segment, the parameters are the query
 * merged with the form or multipart body, and a route table answers. Data lives in memory.
 */
public class ApiServer {

	/** Thrown by a route to refuse a request with a status other than "200". */
	public static class Refused extends Exception {
		final String status;

		public Refused(String status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static final String POLICY = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>特例声明</title></head>"
			+ "<body><h2>特例声明</h2><p>本应用提供的职位、活动、圈子和测评信息由用户及合作方发布，仅供参考。</p>"
			+ "<p>您在使用本应用时发布的内容须真实合法，我们会依法保护您的个人信息，未经您同意不会向第三方提供。</p>"
			+ "<p>如有疑问，请通过意见反馈与我们联系。</p></body></html>";

	private final JSONObject data;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	private HttpServer http;
	private ExecutorService executor;

	private ApiServer(JSONObject data) {
		this.data = data;
		CoreRoutes.register(this);
		HelpSkillRoutes.register(this);
		ArchivesRoutes.register(this);
		JobRoutes.register(this);
		EvalRoutes.register(this);
		EventRoutes.register(this);
		WalletRoutes.register(this);
		NotifyRoutes.register(this);
		CircleRoutes.register(this);
		MeRoutes.register(this);
	}

	/** Starts on 127.0.0.1 and a free port with the seed file (system property wedoli.seed, else stubs/server/standin/seed.json). */
	public static ApiServer start() {
		try {
			String seed = System.getProperty("wedoli.seed", "stubs/server/standin/seed.json");
			ApiServer server = new ApiServer(new JSONObject(new String(readAll(new FileInputStream(seed)), "UTF-8")));
			server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.executor = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "standin-api");
					thread.setDaemon(true);
					return thread;
				}
			});
			server.http.setExecutor(server.executor);
			final ApiServer s = server;
			server.http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					s.serve(exchange);
				}
			});
			server.http.start();
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("the stand-in API server did not start", e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The live table (a top-level array of the data), made empty when the seed has none. */
	public synchronized JSONArray table(String name) {
		JSONArray table = data.optJSONArray(name);
		if (table == null) {
			table = new JSONArray();
			try {
				data.put(name, table);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return table;
	}

	/** How many requests the endpoint has answered. */
	public synchronized int requestCount(String endpoint) {
		Integer count = counts.get(endpoint);
		return count == null ? 0 : count;
	}

	/** The dictionaries: {key: {"version": n, "array": name, "items": [...]}}. */
	JSONObject dicts() {
		JSONObject dicts = data.optJSONObject("dicts");
		return dicts == null ? new JSONObject() : dicts;
	}

	void route(String endpoint, Route route) {
		routes.put(endpoint, route);
	}

	// ---- helpers for the routes ----

	/** The user whose access_token the request carries; refuses with "407" otherwise. */
	JSONObject login(Request request) throws Refused {
		String token = request.param("access_token");
		JSONObject user = token.equals("") ? null : find("users", "access_token", token);
		if (user == null) {
			throw new Refused("407", "请重新登录");
		}
		return user;
	}

	/** The first row of the table whose key, as text, equals value; null when none does. */
	JSONObject find(String table, String key, String value) {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && row.has(key) && row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** Removes the row (the same object) from the table. */
	void remove(String table, JSONObject row) {
		JSONArray rows = table(table);
		for (int i = rows.length() - 1; i >= 0; i--) {
			if (rows.opt(i) == row) {
				rows.remove(i);
			}
		}
	}

	/** One more than the largest number in the key's column, as text. */
	String nextId(String table, String key) {
		JSONArray rows = table(table);
		long max = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			max = Math.max(max, row == null ? 0 : row.optLong(key));
		}
		return String.valueOf(max + 1);
	}

	/** The rows of page pageindex (1-based) of size pagesize; all rows when pagesize is not sent. */
	static JSONArray page(JSONArray rows, Request request) throws JSONException {
		int size = number(request.param("pagesize"), rows.length());
		int index = Math.max(1, number(request.param("pageindex"), 1));
		JSONArray page = new JSONArray();
		long from = size <= 0 ? 0 : (long) (index - 1) * size;
		long to = size <= 0 ? rows.length() : Math.min(rows.length(), from + size);
		for (long i = from; i < to; i++) {
			page.put(rows.get((int) i));
		}
		return page;
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The URL this server serves the named image at. */
	String imageUrl(String name) {
		return baseUrl() + "/img/" + name + ".png";
	}

	/** Keeps uploaded image bytes to be served at imageUrl(name). */
	void putImage(String name, byte[] bytes) {
		images.put(name, bytes);
	}

	static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---- the engine ----

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			while (path.endsWith("/") && path.length() > 1) {
				path = path.substring(0, path.length() - 1);
			}
			String endpoint = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/img/")) {
				String name = endpoint.endsWith(".png") ? endpoint.substring(0, endpoint.length() - 4) : endpoint;
				byte[] image;
				synchronized (this) {
					image = images.get(name);
				}
				send(exchange, "image/png", image != null ? image : png(name));
			} else if (endpoint.equals("policy")) {
				send(exchange, "text/html; charset=utf-8", POLICY.getBytes("UTF-8"));
			} else {
				Request request = new Request(exchange.getRequestMethod(), endpoint);
				parseForm(exchange.getRequestURI().getRawQuery(), request.params);
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				byte[] body = readAll(exchange.getRequestBody());
				if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
					parseMultipart(body, boundary(type), request);
				} else if (body.length > 0) {
					parseForm(new String(body, "UTF-8"), request.params);
				}
				send(exchange, "application/json; charset=utf-8", answer(request).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private synchronized String answer(Request request) throws JSONException {
		JSONObject reply;
		counts.put(request.endpoint, requestCount(request.endpoint) + 1);
		try {
			Route route = routes.get(request.endpoint);
			if (route == null) {
				throw new Refused("404", "接口不存在: " + request.endpoint);
			}
			reply = route.handle(request);
			if (!reply.has("status")) {
				reply.put("status", "200");
			}
			if (!reply.has("message")) {
				reply.put("message", "成功");
			}
		} catch (Refused e) {
			reply = new JSONObject().put("status", e.status).put("message", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = new JSONObject().put("status", "500").put("message", "服务器错误");
		}
		return reply.toString();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Adds name=value pairs (URL-encoded as UTF-8; raw or malformed text is kept as it came). */
	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (!pair.equals("")) {
				int eq = pair.indexOf('=');
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	private static String boundary(String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		return m.find() ? m.group(1) : "";
	}

	/** Splits a multipart/form-data body into string parameters and file parts. */
	private static void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		byte[] blank = "\r\n\r\n".getBytes("ISO-8859-1");
		Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
		Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			int headersEnd = indexOf(body, blank, start);
			int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + blank.length);
			if (next < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, "UTF-8");
			int contentStart = headersEnd + blank.length;
			byte[] content = Arrays.copyOfRange(body, contentStart, Math.max(contentStart, next - 2));
			Matcher n = name.matcher(headers);
			if (n.find()) {
				Matcher f = fileName.matcher(headers);
				if (f.find()) {
					request.files.put(n.group(1), new Request.Upload(f.group(1), content));
				} else {
					request.params.put(n.group(1), new String(content, "UTF-8"));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A 16x16 PNG of one light colour picked from the name. */
	static byte[] png(String name) throws IOException {
		int rgb = name.hashCode() | 0x808080;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < 16; y++) {
			deflater.write(0);
			for (int x = 0; x < 16; x++) {
				deflater.write(rgb >> 16);
				deflater.write(rgb >> 8);
				deflater.write(rgb);
			}
		}
		deflater.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] content) throws IOException {
		byte[] typeBytes = type.getBytes("ISO-8859-1");
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(content);
		out.writeInt(content.length);
		out.write(typeBytes);
		out.write(content);
		out.writeInt((int) crc.getValue());
	}
}
