// Stand-in for the crash-report, launch-tracking and push-message servers, which can't be had here:
// one local HTTP server (JDK com.sun.net.httpserver) on localhost port 17801, started by tests. It
// keeps each form posted to /index.php (crash reports) and /phone/getStart/ (launch tracking), and
// answers a push poll, GET /phone/sendnotifications?action=getmsg&pid=..&time=..&sign=.., with the
// messages queued for that pid once its sign checks out.
package com.platform.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportServer {
	public static final int PORT = 17801;
	/** The private key BTPushService signs its polls with. */
	private static final String PRIVATE_KEY = "PRIVATE_KEY_PLACEHOLDER";

	private final HttpServer server;
	private final Map<String, List<Map<String, String>>> forms = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, JSONArray> messages = new HashMap<String, JSONArray>();

	public ReportServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		HttpHandler keepForm = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = parse(new String(readAll(exchange.getRequestBody()), "UTF-8"));
				synchronized (forms) {
					forms.get(exchange.getHttpContext().getPath()).add(form);
				}
				answer(exchange, "ok");
			}
		};
		for (String path : new String[] {"/index.php", "/phone/getStart/"}) {
			forms.put(path, new ArrayList<Map<String, String>>());
			server.createContext(path, keepForm);
		}
		server.createContext("/phone/sendnotifications", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, poll(parse(exchange.getRequestURI().getRawQuery())).toString());
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The forms posted so far to a path, oldest first. */
	public List<Map<String, String>> forms(String path) {
		synchronized (forms) {
			return new ArrayList<Map<String, String>>(forms.get(path));
		}
	}

	/** Queues a message for the next poll of this pid; time is in seconds. */
	public synchronized void queue(String pid, long time, String title, String content, String key) throws Exception {
		if (!messages.containsKey(pid)) {
			messages.put(pid, new JSONArray());
		}
		messages.get(pid).put(new JSONObject().put("time", time).put("title", title)
				.put("content", content).put("key", key));
	}

	private synchronized JSONObject poll(Map<String, String> query) {
		JSONObject result = new JSONObject();
		try {
			String sign = query.remove("sign");
			StringBuilder signed = new StringBuilder();
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(query).entrySet()) {
				signed.append(entry.getKey()).append('=').append(entry.getValue());
			}
			if (!"getmsg".equals(query.get("action")) || !md5(signed + PRIVATE_KEY).equals(sign)) {
				return result.put("errcode", 1).put("msg", new JSONArray());
			}
			JSONArray queued = messages.remove(query.get("pid"));
			result.put("errcode", 0).put("msg", queued == null ? new JSONArray() : queued);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	private static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded != null && encoded.length() > 0) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
