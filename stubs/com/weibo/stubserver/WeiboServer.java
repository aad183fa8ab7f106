/*
 * Stand-in for the Weibo API server, which can't be reached here. A small HTTP server on
 * loopback that keeps accounts, follow relations, statuses, comments, favourites, tokens,
 * pictures and call counts in memory, starts from seed.json beside this file, and computes each
 * answer of the calls the app makes (shared/weibo-api.md) from that state.
 *
 * Run: mvn -q compile exec:java -Dexec.mainClass=com.weibo.stubserver.WeiboServer -Dexec.args=8080
 * and point the app's "weibo.server" setting at http://localhost:8080/2/.
 */
package com.weibo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboServer {

	/** Items in every page of every list call. */
	public static final int PAGE_SIZE = 5;
	/** Lifetime of a token handed out at sign-in, in seconds. */
	static final long TOKEN_LIFETIME = 30L * 24 * 3600;
	static final int USER_LIMIT = 1000;
	static final int FOLLOW_LIMIT_HOURS = 60;
	static final int FOLLOW_LIMIT_DAYS = 240;
	static final String SOURCE = "<a href=\"http://weibo.com/\" rel=\"nofollow\">FansClub</a>";
	private static final Pattern TOPIC = Pattern.compile("#([^#]+)#");

	static class Account {
		long id;
		String screenName, name, location, description, gender, verifiedReason;
		boolean verified, profileImage;
		int verifiedType, onlineStatus;
	}

	static class Status {
		long id, uid, created;
		String text, pic, lat, lon;
		Status retweeted;
		int reposts, comments;
	}

	static class Comment {
		long id, uid, created;
		String text;
		Status status;
	}

	static class Favorite {
		long uid, time;
		Status status;
	}

	static class Token {
		long uid, expiresAt;
	}

	static class Call {
		long uid, time;
		String api;
	}

	static class ApiError extends Exception {
		final int httpCode, errorCode;

		ApiError(int httpCode, int errorCode, String message) {
			super(message);
			this.httpCode = httpCode;
			this.errorCode = errorCode;
		}
	}

	private HttpServer http;
	private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	/** follower -> the users they follow, in the order followed. */
	private final Map<Long, Set<Long>> following = new HashMap<Long, Set<Long>>();
	private final List<Status> statuses = new ArrayList<Status>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Favorite> favorites = new ArrayList<Favorite>();
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final List<Call> calls = new ArrayList<Call>();
	private long nextId;

	public static void main(String[] args) throws IOException {
		WeiboServer server = new WeiboServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Weibo stand-in server: " + server.url());
	}

	/** Starts on loopback; port 0 takes a free port. */
	public void start(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The API root to give the app's "weibo.server" setting. */
	public String url() {
		return "http://localhost:" + http.getAddress().getPort() + "/2/";
	}

	/** Forgets every change and loads the seed data again. */
	public synchronized void reset() {
		accounts.clear();
		following.clear();
		statuses.clear();
		comments.clear();
		favorites.clear();
		tokens.clear();
		pictures.clear();
		calls.clear();
		nextId = 10001;
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(
				WeiboServer.class.getResourceAsStream("seed.json"), java.nio.charset.StandardCharsets.UTF_8))
				.getAsJsonObject();
		long now = System.currentTimeMillis();
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pictures").entrySet()) {
			pictures.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			Account a = new Account();
			a.id = u.get("id").getAsLong();
			a.screenName = u.get("screen_name").getAsString();
			a.name = u.get("name").getAsString();
			a.location = u.get("location").getAsString();
			a.description = u.get("description").getAsString();
			a.gender = u.get("gender").getAsString();
			a.profileImage = u.get("profile_image").getAsBoolean();
			a.verified = u.get("verified").getAsBoolean();
			a.verifiedType = u.get("verified_type").getAsInt();
			a.verifiedReason = u.get("verified_reason").getAsString();
			a.onlineStatus = u.get("online_status").getAsInt();
			accounts.put(a.id, a);
		}
		for (JsonElement e : seed.getAsJsonArray("follows")) {
			follow(e.getAsJsonArray().get(0).getAsLong(), e.getAsJsonArray().get(1).getAsLong());
		}
		for (JsonElement e : seed.getAsJsonArray("statuses")) {
			JsonObject s = e.getAsJsonObject();
			Status status = newStatus(s.get("uid").getAsLong(), s.get("text").getAsString(),
					now - s.get("minutes_ago").getAsLong() * 60000);
			if (s.has("retweet_of")) {
				status.retweeted = statuses.get(s.get("retweet_of").getAsInt());
				status.retweeted.reposts++;
			}
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject();
			newComment(c.get("uid").getAsLong(), statuses.get(c.get("status").getAsInt()),
					c.get("text").getAsString(), now - c.get("minutes_ago").getAsLong() * 60000);
		}
		for (JsonElement e : seed.getAsJsonArray("favorites")) {
			JsonObject f = e.getAsJsonObject();
			Favorite favorite = new Favorite();
			favorite.uid = f.get("uid").getAsLong();
			favorite.status = statuses.get(f.get("status").getAsInt());
			favorite.time = now;
			favorites.add(favorite);
		}
		for (JsonElement e : seed.getAsJsonArray("tokens")) {
			JsonObject t = e.getAsJsonObject();
			Token token = new Token();
			token.uid = t.get("uid").getAsLong();
			token.expiresAt = now + t.get("expires_in").getAsLong() * 1000;
			tokens.put(t.get("token").getAsString(), token);
		}
	}

	private void follow(long follower, long followee) {
		Set<Long> set = following.get(follower);
		if (set == null) {
			set = new LinkedHashSet<Long>();
			following.put(follower, set);
		}
		set.add(followee);
	}

	private boolean follows(long follower, long followee) {
		Set<Long> set = following.get(follower);
		return set != null && set.contains(followee);
	}

	private Status newStatus(long uid, String text, long created) {
		Status s = new Status();
		s.id = nextId++;
		s.uid = uid;
		s.text = text;
		s.created = created;
		statuses.add(s);
		return s;
	}

	private Comment newComment(long uid, Status status, String text, long created) {
		Comment c = new Comment();
		c.id = nextId++;
		c.uid = uid;
		c.status = status;
		c.text = text;
		c.created = created;
		status.comments++;
		comments.add(c);
		return c;
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int code = 200;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/pic/")) {
			synchronized (this) {
				body = pictures.get(path.substring(5));
			}
			if (body == null) {
				body = new byte[0];
				code = 404;
			}
			type = path.endsWith(".png") ? "image/png" : "image/jpeg";
		} else {
			String answer;
			try {
				Map<String, Object> params = params(exchange);
				synchronized (this) {
					answer = answer(path, exchange.getRequestMethod(), params, exchange.getRequestHeaders()
							.getFirst("Authorization"), "http://" + exchange.getRequestHeaders().getFirst("Host"))
							.toString();
				}
			} catch (ApiError e) {
				code = e.httpCode;
				JsonObject error = new JsonObject();
				error.addProperty("error", e.getMessage());
				error.addProperty("error_code", e.errorCode);
				error.addProperty("request", path);
				answer = error.toString();
			}
			body = answer.getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Query, form and multipart parameters; a multipart file part is kept as its bytes. */
	private static Map<String, Object> params(HttpExchange exchange) throws IOException {
		Map<String, Object> params = new HashMap<String, Object>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params);
		} else {
			parseForm(new String(body, "UTF-8"), params);
		}
		return params;
	}

	private static void parseForm(String text, Map<String, Object> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, Object> params)
			throws IOException {
		String text = new String(body, "ISO-8859-1");
		String delimiter = "--" + boundary;
		for (String part : text.split(Pattern.quote(delimiter))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			String value = part.substring(headEnd + 4, part.length() - 2);
			if (head.contains("filename=")) {
				params.put(name.group(1), value.getBytes("ISO-8859-1"));
			} else {
				params.put(name.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	// ---- API ----

	JsonElement answer(String path, String method, Map<String, Object> p, String authorization, String base)
			throws ApiError {
		if (!path.startsWith("/2/")) {
			throw new ApiError(404, 10014, "Request api not found!");
		}
		String api = path.substring(2, path.length() - (path.endsWith(".json") ? 5 : 0));
		if (isEmpty(str(p, "source"))) {
			throw new ApiError(400, 10006, "source paramter(appkey) is missing");
		}
		if (api.equals("/oauth2/access_token")) {
			return signIn(str(p, "account"));
		}
		long me = caller(authorization, str(p, "access_token"));
		count(me, api);
		boolean post = "POST".equals(method);
		if (api.equals("/statuses/friends_timeline") && !post) {
			Set<Long> authors = new LinkedHashSet<Long>(following(me));
			authors.add(me);
			return timeline(authors, num(p, "max_id"), me, base);
		} else if (api.equals("/statuses/user_timeline") && !post) {
			return timeline(Collections.singleton(account(p, me).id), num(p, "max_id"), me, base);
		} else if (api.equals("/statuses/show") && !post) {
			return statusJson(status(p), me, base);
		} else if ((api.equals("/statuses/update") || api.equals("/statuses/upload")) && post) {
			return update(me, p, base);
		} else if (api.equals("/statuses/repost") && post) {
			return repost(me, p, base);
		} else if (api.equals("/comments/create") && post) {
			Status status = status(p);
			String text = required(p, "comment");
			Comment comment = newComment(me, status, text, System.currentTimeMillis());
			if ("1".equals(str(p, "comment_ori")) && status.retweeted != null) {
				newComment(me, status.retweeted, text, comment.created);
			}
			return commentJson(comment, me, base);
		} else if (api.equals("/comments/show") && !post) {
			Status status = status(p);
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (int i = comments.size() - 1; i >= 0; i--) {
				if (comments.get(i).status == status) {
					list.add(commentJson(comments.get(i), me, base));
				}
			}
			return page("comments", list, p);
		} else if (api.equals("/favorites/create") && post) {
			Status status = status(p);
			for (Favorite f : favorites) {
				if (f.uid == me && f.status == status) {
					throw new ApiError(400, 20704, "This status has been collected!");
				}
			}
			Favorite favorite = new Favorite();
			favorite.uid = me;
			favorite.status = status;
			favorite.time = System.currentTimeMillis();
			favorites.add(favorite);
			return favoriteJson(favorite, me, base);
		} else if (api.equals("/favorites") && !post) {
			long uid = account(p, me).id;
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (int i = favorites.size() - 1; i >= 0; i--) {
				if (favorites.get(i).uid == uid) {
					list.add(favoriteJson(favorites.get(i), me, base));
				}
			}
			return page("favorites", list, p);
		} else if ((api.equals("/friendships/friends") || api.equals("/friendships/followers")) && !post) {
			long uid = account(p, me).id;
			List<Long> ids = api.endsWith("friends") ? new ArrayList<Long>(following(uid)) : followers(uid);
			Collections.reverse(ids);
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (long id : ids) {
				list.add(userJson(accounts.get(id), me, !"1".equals(str(p, "trim_status")), base));
			}
			return page("users", list, p);
		} else if (api.equals("/friendships/create") && post) {
			Account other = account(p, -1);
			if (other.id == me) {
				throw new ApiError(400, 20504, "Can not follow yourself!");
			}
			if (follows(me, other.id)) {
				throw new ApiError(400, 20506, "Already followed!");
			}
			follow(me, other.id);
			return userJson(other, me, false, base);
		} else if (api.equals("/friendships/destroy") && post) {
			Account other = account(p, -1);
			if (!follows(me, other.id)) {
				throw new ApiError(400, 20522, "Not followed!");
			}
			following.get(me).remove(other.id);
			return userJson(other, me, false, base);
		} else if (api.equals("/users/show") && !post) {
			return userJson(account(p, -1), me, true, base);
		} else if (api.equals("/account/rate_limit_status") && !post) {
			return rateLimits(me);
		} else if (api.equals("/trends/weekly") && !post) {
			return weeklyTrends();
		}
		throw new ApiError(400, 10014, "Request api not found!");
	}

	/**
	 * Signs in from the screen name in the account parameter alone and checks no password, client
	 * id, client secret or grant, while Weibo's OAuth2 access_token call requires the app's client
	 * credentials and a grant.
	 */
	private JsonObject signIn(String account) throws ApiError {
		for (Account a : accounts.values()) {
			if (a.screenName.equals(account)) {
				String token = UUID.randomUUID().toString();
				Token t = new Token();
				t.uid = a.id;
				t.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME * 1000;
				tokens.put(token, t);
				JsonObject json = new JsonObject();
				json.addProperty("access_token", token);
				json.addProperty("expires_in", String.valueOf(TOKEN_LIFETIME));
				json.addProperty("uid", String.valueOf(a.id));
				return json;
			}
		}
		throw new ApiError(400, 21302, "username or password error!");
	}

	private long caller(String authorization, String accessToken) throws ApiError {
		String token = authorization != null && authorization.startsWith("OAuth2 ")
				? authorization.substring(7) : accessToken;
		Token t = token == null ? null : tokens.get(token);
		if (t == null) {
			throw new ApiError(403, 21332, "invalid_access_token");
		}
		if (t.expiresAt <= System.currentTimeMillis()) {
			throw new ApiError(403, 21327, "expired_token");
		}
		return t.uid;
	}

	/** Counts the call, refusing it once the caller's hourly limit, or a follow limit, is used up. */
	private void count(long uid, String api) throws ApiError {
		if (hits(uid, null, 3600) >= USER_LIMIT) {
			throw new ApiError(403, 10023, "User requests out of rate limit!");
		}
		if (api.equals("/friendships/create") && (hits(uid, api, 3600) >= FOLLOW_LIMIT_HOURS
				|| hits(uid, api, 24 * 3600) >= FOLLOW_LIMIT_DAYS)) {
			throw new ApiError(403, 10024, "User requests for " + api + " out of rate limit!");
		}
		Call call = new Call();
		call.uid = uid;
		call.api = api;
		call.time = System.currentTimeMillis();
		calls.add(call);
	}

	private int hits(long uid, String api, long seconds) {
		long since = System.currentTimeMillis() - seconds * 1000;
		int n = 0;
		for (Call c : calls) {
			if (c.uid == uid && c.time > since && (api == null || api.equals(c.api))) {
				n++;
			}
		}
		return n;
	}

	private JsonObject rateLimits(long me) {
		JsonArray limits = new JsonArray();
		limits.add(limit("/friendships/create", FOLLOW_LIMIT_HOURS, "HOURS", hits(me, "/friendships/create", 3600)));
		limits.add(limit("/friendships/create", FOLLOW_LIMIT_DAYS, "DAYS", hits(me, "/friendships/create", 24 * 3600)));
		JsonObject json = new JsonObject();
		json.add("api_rate_limits", limits);
		json.addProperty("user_limit", USER_LIMIT);
		json.addProperty("remaining_user_hits", USER_LIMIT - hits(me, null, 3600));
		return json;
	}

	private static JsonObject limit(String api, int limit, String unit, int used) {
		JsonObject json = new JsonObject();
		json.addProperty("api", api);
		json.addProperty("limit", limit);
		json.addProperty("limit_time_unit", unit);
		json.addProperty("remaining_hits", limit - used);
		return json;
	}

	/** The #topics# of the last week's statuses, most used first. */
	private JsonObject weeklyTrends() {
		long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Status s : statuses) {
			if (s.created > since) {
				Matcher m = TOPIC.matcher(s.text);
				while (m.find()) {
					Integer n = counts.get(m.group(1));
					counts.put(m.group(1), n == null ? 1 : n + 1);
				}
			}
		}
		List<String> names = new ArrayList<String>(counts.keySet());
		Collections.sort(names, new java.util.Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return counts.get(b) - counts.get(a);
			}
		});
		JsonArray list = new JsonArray();
		for (String name : names) {
			JsonObject trend = new JsonObject();
			trend.addProperty("name", name);
			trend.addProperty("query", name);
			list.add(trend);
		}
		JsonObject byTime = new JsonObject();
		byTime.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), list);
		JsonObject json = new JsonObject();
		json.add("trends", byTime);
		return json;
	}

	private JsonObject update(long me, Map<String, Object> p, String base) throws ApiError {
		Status s = newStatus(me, required(p, "status"), System.currentTimeMillis());
		s.lat = str(p, "lat");
		s.lon = str(p, "lon");
		if (p.get("pic") instanceof byte[]) {
			s.pic = s.id + ".jpg";
			pictures.put(s.pic, (byte[]) p.get("pic"));
		}
		return statusJson(s, me, base);
	}

	/** is_comment: 0 none, 1 also a comment on this status, 2 on its original, 3 on both. */
	private JsonObject repost(long me, Map<String, Object> p, String base) throws ApiError {
		Status target = status(p);
		Status root = target.retweeted != null ? target.retweeted : target;
		String text = isEmpty(str(p, "status")) ? "转发微博" : str(p, "status");
		Status s = newStatus(me, text, System.currentTimeMillis());
		s.retweeted = root;
		target.reposts++;
		int isComment = (int) num(p, "is_comment");
		if (isComment == 1 || isComment == 3) {
			newComment(me, target, text, s.created);
		}
		if ((isComment == 2 || isComment == 3) && (root != target || isComment == 2)) {
			newComment(me, root, text, s.created);
		}
		return statusJson(s, me, base);
	}

	/**
	 * Timelines here page only by max_id; a page or since_id parameter is ignored, while Weibo's
	 * timeline calls also accept since_id and page.
	 */
	private JsonObject timeline(Set<Long> authors, long maxId, long me, String base) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		int total = 0;
		for (int i = statuses.size() - 1; i >= 0; i--) {
			Status s = statuses.get(i);
			if (authors.contains(s.uid)) {
				total++;
				if ((maxId <= 0 || s.id <= maxId) && list.size() < PAGE_SIZE) {
					list.add(statusJson(s, me, base));
				}
			}
		}
		JsonObject json = new JsonObject();
		json.add("statuses", array(list));
		json.addProperty("total_number", total);
		return json;
	}

	/**
	 * Pages are always five items long, and the page number comes from the page parameter, where a
	 * missing or non-numeric value counts as page 1.
	 */
	private static JsonObject page(String key, List<JsonElement> all, Map<String, Object> p) {
		int page = Math.max(1, (int) num(p, "page"));
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		JsonObject json = new JsonObject();
		json.add(key, array(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
		json.addProperty("total_number", all.size());
		return json;
	}

	private static JsonArray array(List<JsonElement> list) {
		JsonArray array = new JsonArray();
		for (JsonElement e : list) {
			array.add(e);
		}
		return array;
	}

	private Set<Long> following(long uid) {
		Set<Long> set = following.get(uid);
		return set == null ? Collections.<Long> emptySet() : set;
	}

	private List<Long> followers(long uid) {
		List<Long> list = new ArrayList<Long>();
		for (Map.Entry<Long, Set<Long>> e : following.entrySet()) {
			if (e.getValue().contains(uid)) {
				list.add(e.getKey());
			}
		}
		return list;
	}

	/** The user named by uid or screen_name; without either, the caller (when fallback >= 0). */
	private Account account(Map<String, Object> p, long fallback) throws ApiError {
		Account a = null;
		if (!isEmpty(str(p, "uid"))) {
			a = accounts.get(num(p, "uid"));
		} else if (!isEmpty(str(p, "screen_name"))) {
			for (Account each : accounts.values()) {
				if (each.screenName.equals(str(p, "screen_name"))) {
					a = each;
				}
			}
		} else if (fallback >= 0) {
			a = accounts.get(fallback);
		}
		if (a == null) {
			throw new ApiError(400, 20003, "User does not exists!");
		}
		return a;
	}

	private Status status(Map<String, Object> p) throws ApiError {
		long id = num(p, "id");
		for (Status s : statuses) {
			if (s.id == id) {
				return s;
			}
		}
		throw new ApiError(400, 20101, "Target weibo does not exist!");
	}

	private static String required(Map<String, Object> p, String key) throws ApiError {
		if (isEmpty(str(p, key))) {
			throw new ApiError(400, 10016, "Miss required parameter (" + key + ")");
		}
		return str(p, key);
	}

	private static String str(Map<String, Object> p, String key) {
		Object value = p.get(key);
		return value instanceof String ? (String) value : null;
	}

	private static long num(Map<String, Object> p, String key) {
		try {
			return Long.parseLong(str(p, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	// ---- JSON objects ----

	private static String time(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return format.format(new Date(millis));
	}

	private JsonObject userJson(Account a, long me, boolean withStatus, String base) {
		JsonObject json = new JsonObject();
		json.addProperty("id", a.id);
		json.addProperty("idstr", String.valueOf(a.id));
		json.addProperty("screen_name", a.screenName);
		json.addProperty("name", a.name);
		json.addProperty("location", a.location);
		json.addProperty("description", a.description);
		json.addProperty("profile_image_url", a.profileImage ? base + "/pic/avatar.png" : "");
		json.addProperty("avatar_large", a.profileImage ? base + "/pic/avatar.png" : "");
		json.addProperty("gender", a.gender);
		json.addProperty("followers_count", followers(a.id).size());
		json.addProperty("friends_count", following(a.id).size());
		int statusesCount = 0, favouritesCount = 0;
		Status latest = null;
		for (Status s : statuses) {
			if (s.uid == a.id) {
				statusesCount++;
				latest = s;
			}
		}
		for (Favorite f : favorites) {
			if (f.uid == a.id) {
				favouritesCount++;
			}
		}
		json.addProperty("statuses_count", statusesCount);
		json.addProperty("favourites_count", favouritesCount);
		json.addProperty("verified", a.verified);
		json.addProperty("verified_type", a.verifiedType);
		json.addProperty("verified_reason", a.verifiedReason);
		json.addProperty("online_status", a.onlineStatus);
		json.addProperty("following", follows(me, a.id));
		json.addProperty("follow_me", follows(a.id, me));
		if (withStatus && latest != null) {
			JsonObject status = statusJson(latest, me, base);
			status.remove("user");
			json.add("status", status);
		}
		return json;
	}

	private JsonObject statusJson(Status s, long me, String base) {
		JsonObject json = new JsonObject();
		json.addProperty("id", s.id);
		json.addProperty("idstr", String.valueOf(s.id));
		json.addProperty("created_at", time(s.created));
		json.addProperty("text", s.text);
		json.addProperty("source", SOURCE);
		json.add("user", userJson(accounts.get(s.uid), me, false, base));
		json.addProperty("reposts_count", s.reposts);
		json.addProperty("comments_count", s.comments);
		if (s.pic != null) {
			json.addProperty("thumbnail_pic", base + "/pic/" + s.pic);
			json.addProperty("bmiddle_pic", base + "/pic/" + s.pic);
			json.addProperty("original_pic", base + "/pic/" + s.pic);
		}
		if (!isEmpty(s.lat) && !isEmpty(s.lon)) {
			JsonObject geo = new JsonObject();
			geo.addProperty("type", "Point");
			JsonArray coordinates = new JsonArray();
			coordinates.add(Double.parseDouble(s.lat));
			coordinates.add(Double.parseDouble(s.lon));
			geo.add("coordinates", coordinates);
			json.add("geo", geo);
		}
		if (s.retweeted != null) {
			json.add("retweeted_status", statusJson(s.retweeted, me, base));
		}
		return json;
	}

	private JsonObject commentJson(Comment c, long me, String base) {
		JsonObject json = new JsonObject();
		json.addProperty("id", c.id);
		json.addProperty("idstr", String.valueOf(c.id));
		json.addProperty("created_at", time(c.created));
		json.addProperty("text", c.text);
		json.add("user", userJson(accounts.get(c.uid), me, false, base));
		json.add("status", statusJson(c.status, me, base));
		return json;
	}

	private JsonObject favoriteJson(Favorite f, long me, String base) {
		JsonObject json = new JsonObject();
		json.add("status", statusJson(f.status, me, base));
		json.addProperty("favorited_time", time(f.time));
		return json;
	}
}
