/*
 * Stand-in for the app's API server, which can't be had here. A small HTTP server on a free local
 * port, holding its data in memory, seeded from confessions.json. It answers the requests that the
 * app makes (paths under /api/) as the app's code reads them. The JVM's http.proxyHost and
 * http.proxyPort, which start() sets, send the app's URLs here whatever their host.
 */
package com.belterex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	/** A confession or a comment: its fields as the API names them, all strings. */
	public static class Item extends LinkedHashMap<String, String> {
		int num(String key) {
			return Integer.parseInt(get(key));
		}
	}

	public final List<Item> confessions = new ArrayList<Item>();
	public final List<Item> comments = new ArrayList<Item>();
	/** Each request's path and query, in the order they came. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final long shuffleSeed = new Random().nextLong();
	private int nextId = 1000;
	private HttpServer http;

	/** Starts a server with the seed data and points the JVM's HTTP proxy at it. */
	public static ApiServer start() throws IOException {
		ApiServer server = new ApiServer();
		server.load();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	private void load() throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream("/confessions.json")) {
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			read(seed.getJSONArray("confessions"), confessions);
			read(seed.getJSONArray("comments"), comments);
		} catch (Exception e) {
			throw new IOException("Cannot read the seed data", e);
		}
	}

	private static void read(JSONArray array, List<Item> into) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Item item = new Item();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				item.put(key, o.getString(key));
			}
			into.add(item);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path + (query == null ? "" : "?" + query));
		String body;
		synchronized (this) {
			try {
				body = answer(path, params(query));
			} catch (JSONException | NumberFormatException e) {
				body = error(e.toString());
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private String answer(String path, Map<String, String> p) throws JSONException {
		String id = p.getOrDefault("id", "");
		switch (path) {
		case "/api/main.php":
			return page(p.getOrDefault("sort", ""), Integer.parseInt(p.getOrDefault("value", "0")),
					Integer.parseInt(p.getOrDefault("step", "10")));
		case "/api/load_comments.php":
			return loadComments(p.getOrDefault("isp_id", ""));
		case "/api/add_like.php":
			return add(find(confessions, id, false), "oprost", 1);
		case "/api/add_hate.php":
			return add(find(confessions, id, false), "osuda", 1);
		case "/api/add_comm_like.php":
			return add(find(comments, id, null), "likes", 1);
		case "/api/add_comm_hate.php":
			return add(find(comments, id, null), "likes", -1);
		case "/api/upload_comment.php":
			return uploadComment(p.getOrDefault("commentField", ""), p.getOrDefault("komime", ""),
					p.getOrDefault("idIsp", ""));
		case "/api/upload_reply_comment.php":
			return uploadReply(p.getOrDefault("reply-text", ""), p.getOrDefault("reply-name", ""),
					p.getOrDefault("reply-cid", ""));
		case "/api/upload_confession.php":
			return uploadConfession(p.getOrDefault("leave_conf_field", ""));
		case "/api/get_moderate_confession.php":
			return moderateConfession();
		case "/api/add_moderate_yes.php":
		case "/api/add_moderate_no.php":
			return moderate(find(confessions, id, true), path.endsWith("yes.php"));
		default:
			return "";
		}
	}

	/** The item with that id; waiting confessions only when waiting is true, neither when false. */
	private static Item find(List<Item> items, String id, Boolean waiting) {
		for (Item item : items) {
			if (item.get("id").equals(id) && (waiting == null || waiting == item.containsKey("waiting"))) {
				return item;
			}
		}
		return null;
	}

	private static String error(String text) {
		return new JSONObject(Collections.singletonMap("error", text)).toString();
	}

	private static String success(boolean done) {
		return new JSONObject(Collections.singletonMap("success", String.valueOf(done))).toString();
	}

	private static String add(Item item, String key, int by) {
		if (item == null) {
			return error("unknown id");
		}
		item.put(key, String.valueOf(item.num(key) + by));
		return "success";
	}

	private int commentCount(String confessionId) {
		int count = 0;
		for (Item comment : comments) {
			if (comment.get("isp").equals(confessionId)) {
				count++;
			}
		}
		return count;
	}

	private String page(String sort, int page, int step) throws JSONException {
		List<Item> published = new ArrayList<Item>();
		for (Item c : confessions) {
			if (!c.containsKey("waiting")) {
				published.add(c);
			}
		}
		// newest first, which also breaks the ties of the other orders
		published.sort(Comparator.comparingLong((Item c) -> Long.parseLong(c.get("unix_time"))).reversed());
		Comparator<Item> order;
		switch (sort) {
		case "popularno": order = Comparator.comparingInt(c -> c.num("oprost") + c.num("osuda")); break;
		case "najbolje": order = Comparator.comparingInt(c -> c.num("oprost")); break;
		case "najgore": order = Comparator.comparingInt(c -> c.num("osuda")); break;
		case "komentarisano": order = Comparator.comparingInt(c -> commentCount(c.get("id"))); break;
		case "najnovije": order = null; break;
		case "nasumicno": order = null; Collections.shuffle(published, new Random(shuffleSeed)); break;
		default: return error("unknown sort");
		}
		if (order != null) {
			published.sort(order.reversed());
		}
		JSONObject result = new JSONObject();
		for (int i = page * step; i < Math.min(published.size(), page * step + step); i++) {
			Item c = published.get(i);
			JSONObject row = new JSONObject();
			for (String key : new String[] { "id", "text", "time", "oprost", "osuda", "unix_time" }) {
				row.put(key, c.get(key));
			}
			row.put("komentari", String.valueOf(commentCount(c.get("id"))));
			result.put("isp" + (i - page * step + 1), row);
		}
		return result.toString();
	}

	private JSONObject comment(Item c) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : new String[] { "id", "text", "time", "likes", "name" }) {
			o.put(key, c.get(key));
		}
		JSONArray replies = new JSONArray();
		for (Item r : comments) {
			if (r.get("parent").equals(c.get("id"))) {
				replies.put(comment(r));
			}
		}
		o.put("num", String.valueOf(replies.length()));
		if (c.get("parent").equals("0")) {
			o.put("replies", replies);
		}
		return o;
	}

	private String loadComments(String confessionId) throws JSONException {
		List<Item> top = new ArrayList<Item>();
		JSONArray all = new JSONArray();
		for (Item c : comments) {
			if (c.get("isp").equals(confessionId) && c.get("parent").equals("0")) {
				all.put(comment(c));
				if (c.num("likes") > 30) {
					top.add(c);
				}
			}
		}
		top.sort(Comparator.comparingInt((Item c) -> c.num("likes")).reversed());
		JSONArray topComments = new JSONArray();
		for (Item c : top.subList(0, Math.min(2, top.size()))) {
			topComments.put(comment(c));
		}
		JSONObject result = new JSONObject();
		result.put("top_comments", topComments);
		result.put("all_comments", all);
		return result.toString();
	}

	private Item newItem(String text) {
		Item item = new Item();
		item.put("id", String.valueOf(nextId++));
		item.put("text", text);
		stamp(item);
		return item;
	}

	private static void stamp(Item item) {
		item.put("time", new SimpleDateFormat("dd.MM.yyyy. HH:mm").format(new Date()));
		item.put("unix_time", String.valueOf(System.currentTimeMillis() / 1000));
	}

	private Item newComment(String text, String name, String confessionId, String parent) {
		Item comment = newItem(text);
		comment.put("likes", "0");
		comment.put("name", name);
		comment.put("isp", confessionId);
		comment.put("parent", parent);
		comments.add(comment);
		return comment;
	}

	private String uploadComment(String text, String name, String confessionId) {
		if (text.isEmpty() || find(confessions, confessionId, false) == null) {
			return success(false);
		}
		newComment(text, name, confessionId, "0");
		return success(true);
	}

	private String uploadReply(String text, String name, String commentId) {
		Item parent = find(comments, commentId, null);
		if (parent == null || !parent.get("parent").equals("0")) {
			return error("unknown comment");
		}
		newComment(text, name, parent.get("isp"), commentId);
		return "success";
	}

	private String uploadConfession(String text) {
		if (text.isEmpty()) {
			return success(false);
		}
		Item confession = newItem(text);
		confession.put("waiting", "true");
		confession.put("oprost", "0");
		confession.put("osuda", "0");
		confessions.add(confession);
		return success(true);
	}

	private String moderateConfession() throws JSONException {
		for (Item c : confessions) {
			if (c.containsKey("waiting")) {
				JSONObject o = new JSONObject();
				o.put("id", c.get("id"));
				o.put("text", c.get("text"));
				return o.toString();
			}
		}
		return error("nothing to moderate");
	}

	private String moderate(Item confession, boolean yes) {
		if (confession == null) {
			return error("unknown id");
		}
		if (yes) {
			confession.remove("waiting");
			stamp(confession);
		} else {
			confessions.remove(confession);
		}
		return "success";
	}
}
