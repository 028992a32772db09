/*
 * Stand-in for the game's platform server (not to be had): a small HTTP server on 127.0.0.1 that
 * answers each API mid from the request's own values and platform-data.json beside this file.
 * Test scope only; tests and the start runner start it.
 */
package platformstub;

import com.bravalio.platform.android.XinydMid;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
	public static final int PORT = 18080;

	/** One request as it came in: the API name (or the path for home_api/ and assets/) and its params. */
	public static class Request {
		public final String api;
		public final Map<String, String> params;

		Request(String api, Map<String, String> params) {
			this.api = api;
			this.params = params;
		}
	}

	interface Handler {
		JSONObject answer(Map<String, String> p) throws JSONException;
	}

	public final JSONObject data;
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final HttpServer server;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, JSONObject> failures = new HashMap<String, JSONObject>();
	/** Users by "tp_code:tp_user_id", and each uid's accounts by tp code. */
	final Map<String, String> uidByTpUser = new HashMap<String, String>();
	final Map<String, Map<String, String>> tpUsersByUid = new HashMap<String, Map<String, String>>();
	int lastUid = 10000;
	int lastOrder = 0;
	/** The servers each uid has selected, in the order first selected. */
	final Map<String, List<Integer>> playedServersByUid = new HashMap<String, List<Integer>>();
	/** The players each uid has created, by server id, in the order created. */
	final Map<String, Map<String, JSONObject>> playersByUid = new HashMap<String, Map<String, JSONObject>>();
	/** A hot-patch library to serve, and the length its headers give: more than it holds drops the connection midway. */
	public volatile byte[] library;
	public volatile int libraryLength;
	/** Whether each device wants push notifications, as the app last said. */
	public final Map<String, Boolean> pushByDevice = new java.util.concurrent.ConcurrentHashMap<String, Boolean>();

	private PlatformServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/platform-data.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		registerCore();
		registerLogin();
		registerFacebook();
		registerGoogle();
		registerPurchase();
		registerGameSide();
	}

	public static PlatformServer start() throws IOException, JSONException {
		PlatformServer platform = new PlatformServer();
		platform.server.start();
		return platform;
	}

	public void stop() {
		server.stop(0);
	}

	/** The next answer for this API (or home_api/ path) is this error. */
	public void failNext(String api, int errorCode, String errorMsg) throws JSONException {
		failures.put(api, new JSONObject().put("error_code", errorCode).put("error_msg", errorMsg));
	}

	/** The latest request for the API, or null. */
	public Request last(String api) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (requests.get(i).api.equals(api)) {
					return requests.get(i);
				}
			}
		}
		return null;
	}

	/** The params of every request for the API, in the order they came. */
	public List<Map<String, String>> sent(String api) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.api.equals(api)) {
					found.add(r.params);
				}
			}
		}
		return found;
	}

	private void on(String api, Handler handler) {
		handlers.put(api, handler);
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("error_code", 0).put("error_msg", "");
	}

	static JSONObject error(int code, String msg) throws JSONException {
		return new JSONObject().put("error_code", code).put("error_msg", msg);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> params = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		String api = path;
		if (path.isEmpty()) {
			api = "";
			for (String name : handlers.keySet()) {
				if (String.valueOf(XinydMid.mid(name)).equals(params.get("mid"))) {
					api = name;
				}
			}
		}
		requests.add(new Request(api, params));
		if (library != null && path.endsWith("/libandfix.so")) {
			exchange.getResponseHeaders().set("Last-Modified", "Tue, 15 Dec 2026 00:00:00 GMT");
			exchange.sendResponseHeaders(200, libraryLength);
			exchange.getResponseBody().write(library);
			exchange.close();
			return;
		}
		int status = 200;
		String body;
		try {
			JSONObject failure = failures.remove(api);
			Handler handler = handlers.get(api);
			if (failure != null) {
				body = failure.toString();
			} else if (handler != null) {
				body = handler.answer(params).toString();
			} else {
				status = 404;
				body = "";
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** The uid of this account, made on its first login. */
	String uidOf(String tpCode, String tpUserId) {
		String key = tpCode + ":" + tpUserId;
		String uid = uidByTpUser.get(key);
		if (uid == null) {
			uid = String.valueOf(++lastUid);
			uidByTpUser.put(key, uid);
			Map<String, String> accounts = new LinkedHashMap<String, String>();
			accounts.put(tpCode, tpUserId);
			tpUsersByUid.put(uid, accounts);
		}
		return uid;
	}

	private void registerCore() {
		on("get_game_package_info", p -> ok().put("package_info", data.getJSONObject("package_info")));
		on("get_list_of_help_system", p -> ok().put("help_system_list", data.getJSONObject("help_system_list").toString()));
		on("tracking", p -> ok());
	}

	private void registerLogin() {
		on("tp_user_login", p -> {
			String tpCode = p.get("tp_code");
			String tpUserId = p.containsKey("tp_user_id") ? p.get("tp_user_id") : p.get("code");
			if (tpCode == null || tpUserId == null || tpUserId.isEmpty()) {
				return error(2, "tp_code and tp_user_id are needed");
			}
			boolean isNew = !uidByTpUser.containsKey(tpCode + ":" + tpUserId);
			String uid = uidOf(tpCode, tpUserId);
			return ok().put("uid", uid).put("nickname", tpCode + "_" + tpUserId).put("is_reg", isNew ? 1 : 0)
					.put("tp_user_id", tpUserId);
		});
		on("get_user_tp_info", p -> {
			Map<String, String> accounts = tpUsersByUid.get(p.get("uid"));
			if (accounts == null) {
				return error(3, "no such user");
			}
			JSONArray tpInfos = new JSONArray();
			for (Map.Entry<String, String> account : accounts.entrySet()) {
				tpInfos.put(new JSONObject().put("tp_code", account.getKey()).put("tp_user_id", account.getValue()));
			}
			String tpCode = p.get("tp_code");
			return ok().put("tp_infos", tpInfos).put("tp_user_id", tpCode == null || !accounts.containsKey(tpCode) ? "" : accounts.get(tpCode));
		});
		on("tp_user_bind", p -> {
			Map<String, String> accounts = tpUsersByUid.get(p.get("uid"));
			String key = p.get("tp_code") + ":" + p.get("tp_user_id");
			if (accounts == null) {
				return error(3, "no such user");
			}
			if (uidByTpUser.containsKey(key) && !uidByTpUser.get(key).equals(p.get("uid"))) {
				return error(4, "this account is bound to another user");
			}
			uidByTpUser.put(key, p.get("uid"));
			accounts.put(p.get("tp_code"), p.get("tp_user_id"));
			return ok();
		});
		on("tp_user_unbind", p -> {
			Map<String, String> accounts = tpUsersByUid.get(p.get("uid"));
			if (accounts == null || !accounts.containsKey(p.get("tp_code"))) {
				return error(5, "not bound");
			}
			uidByTpUser.remove(p.get("tp_code") + ":" + accounts.remove(p.get("tp_code")));
			return ok();
		});
	}

	/** Each uid's Facebook token as the platform was last given it: {tp_user_id, access_token}. */
	final Map<String, String[]> fbTokens = new HashMap<String, String[]>();

	/** Keeps the token of a Facebook login, bind or token update the platform accepted. */
	private JSONObject keepFbToken(Map<String, String> p, JSONObject answer) {
		if ("fb".equals(p.get("tp_code")) && answer.optInt("error_code", -1) == 0 && p.get("access_token") != null) {
			fbTokens.put(answer.optString("uid", p.get("uid")), new String[] {p.get("tp_user_id"), p.get("access_token")});
		}
		return answer;
	}

	private void registerFacebook() {
		Handler login = handlers.get("tp_user_login");
		Handler bind = handlers.get("tp_user_bind");
		on("tp_user_login", p -> keepFbToken(p, login.answer(p)));
		on("tp_user_bind", p -> keepFbToken(p, bind.answer(p)));
		on("update_third_token", p -> tpUsersByUid.containsKey(p.get("uid")) ? keepFbToken(p, ok()) : error(3, "no such user"));
		on("get_fb_token", p -> {
			String[] token = fbTokens.get(p.get("uid"));
			return token == null ? error(6, "no facebook token") : ok().put("tp_user_id", token[0]).put("access_token", token[1]);
		});
		on("get_unbind_friends", p -> {
			JSONArray ids = new JSONArray(p.get("tp_user_ids"));
			JSONArray unbound = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				if (!uidByTpUser.containsKey("fb:" + ids.getString(i))) {
					unbound.put(ids.getString(i));
				}
			}
			return ok().put("tp_user_ids", unbound);
		});
		on("record_share_data", p -> ok());
		// The like count of the game's fan page.
		on("home_api/get_fb_fanpage_like_status", p -> {
			JSONObject likes = data.getJSONObject("fb_fanpage_likes");
			return likes.has(p.get("game_id")) ? ok().put("result", String.valueOf(likes.getInt(p.get("game_id")))) : error(8, "no fan page");
		});
	}

	private void registerGoogle() {
		// The player that the user bound to the account created on the server, or on any server
		// when none is given; a server of data's kick_out answers 9 with the player.
		on("get_player_info_by_tp_user_id", p -> {
			Map<String, JSONObject> players = playersByUid.get(uidByTpUser.get(p.get("tp_code") + ":" + p.get("tp_user_id")));
			JSONObject player = players == null ? null
					: p.containsKey("server_id") ? players.get(p.get("server_id")) : players.values().stream().findFirst().orElse(null);
			if (player == null) {
				return error(8, "no player on this server");
			}
			String kickOut = data.getJSONObject("kick_out").optString(player.getString("server_id"), null);
			return (kickOut == null ? ok() : error(9, kickOut)).put("player_info", player.toString());
		});
		// The Google sign-in page. Google's web sign-in can't be had here, so it sends back to the app the
		// account its request names (id, name, gender, email), and cancel without one. The answer's
		// scheme is the package name in lower case, as browsers hand schemes on.
		on("home_api/google_login", p -> {
			if (p.get("id") == null) {
				return error(-5001, "google sign-in cancelled");
			}
			StringBuilder back = new StringBuilder(p.get("package_name").toLowerCase() + "://google_login?");
			for (String key : new String[] {"id", "name", "gender", "email"}) {
				back.append(key).append('=').append(java.net.URLEncoder.encode(String.valueOf(p.get(key)), StandardCharsets.UTF_8)).append('&');
			}
			return ok().put("redirect", back.toString());
		});
	}

	/** A payment method of the package info by its payment_id, or null. */
	JSONObject paymentMethod(String paymentId) throws JSONException {
		JSONArray methods = data.getJSONObject("package_info").getJSONArray("payment_methods");
		for (int i = 0; i < methods.length(); i++) {
			if (String.valueOf(methods.getJSONObject(i).getInt("payment_id")).equals(paymentId)) {
				return methods.getJSONObject(i);
			}
		}
		return null;
	}

	/** WeChat Pay's sign: the MD5 of the params sorted by name, in upper-case hex. */
	static String wxSign(Map<String, String> params) throws JSONException {
		StringBuilder text = new StringBuilder();
		for (String name : new java.util.TreeSet<String>(params.keySet())) {
			// WeChat Pay skips empty values and appends &key= and the merchant key before hashing;
			// this sign takes every param and adds no key.
			text.append(text.length() == 0 ? "" : "&").append(name).append('=').append(params.get(name));
		}
		try {
			byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new java.math.BigInteger(1, md5));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new JSONException(e.toString());
		}
	}

	/** Orders by order_sn: the create_order params, "wx_paid" once WeChat took the payment, and "paid" once checked out. */
	final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();

	/** Test only: WeChat has taken the payment of this order, as its payment notice would tell the platform. */
	public void weChatPaid(String orderSn) {
		orders.get(orderSn).put("wx_paid", "1");
	}

	private void registerPurchase() {
		on("create_order", p -> {
			JSONObject method = paymentMethod(p.get("payment_id"));
			if (method == null) {
				return error(10, "no such payment method");
			}
			if (p.get("uid") == null || p.get("uid").isEmpty()) {
				return error(11, "uid is needed");
			}
			String orderSn = String.valueOf(++lastOrder);
			orders.put(orderSn, new HashMap<String, String>(p));
			JSONObject answer = ok().put("order_sn", orderSn);
			if ("wx".equals(method.getString("type"))) {
				Map<String, String> pay = new HashMap<String, String>();
				pay.put("appid", data.getJSONObject("package_info").getString("wxAppId"));
				pay.put("partnerid", method.getString("partner_id"));
				// WeChat issues prepay ids from its unified order call; here one is made from the
				// order number.
				pay.put("prepayid", "wx_prepay_" + orderSn);
				pay.put("package", "Sign=WXPay");
				pay.put("noncestr", Long.toHexString(System.nanoTime()));
				pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				answer.put("initial_res", new JSONObject(pay).put("sign", wxSign(pay)).toString());
			}
			return answer;
		});
		on("checkout_order", p -> {
			Map<String, String> order = orders.get(p.get("order_sn"));
			if (order == null) {
				return error(12, "no such order");
			}
			if (order.containsKey("paid")) {
				return error(13, "order already checked out");
			}
			if ("google".equals(paymentMethod(order.get("payment_id")).getString("type"))) {
				JSONObject purchase = new JSONObject(p.containsKey("purchase_data") ? p.get("purchase_data") : "{}");
				if (!p.get("order_sn").equals(purchase.optString("developerPayload")) || purchase.optInt("purchaseState", -1) != 0) {
					return error(14, "purchase not paid");
				}
			} else if (!order.containsKey("wx_paid")) {
				return error(14, "purchase not paid");
			}
			order.put("paid", "1");
			return ok().put("order_sn", p.get("order_sn")).put("pay_amount", order.get("pay_amount"));
		});
	}

	private void registerGameSide() {
		on("select_server", p -> {
			List<Integer> servers = playedServersByUid.computeIfAbsent(p.get("uid"), uid -> new ArrayList<Integer>());
			Integer server = Integer.valueOf(p.get("server_id"));
			if (!servers.contains(server)) {
				servers.add(server);
			}
			return ok();
		});
		on("create_player", p -> {
			playersByUid.computeIfAbsent(p.get("uid"), uid -> new LinkedHashMap<String, JSONObject>()).put(p.get("server_id"),
					new JSONObject().put("server_id", p.get("server_id")).put("player_id", p.get("player_id")).put("player_name", p.get("player_name")));
			return ok();
		});
		on("get_user_played_server", p -> p.get("uid") == null || p.get("uid").isEmpty() ? error(3, "no such user")
				: ok().put("server_list", new JSONArray(playedServersByUid.getOrDefault(p.get("uid"), new ArrayList<Integer>()))));
		on("report_notification_receive", p -> ok());
		on("report_notification_click", p -> ok());
		on("should_push_notification", p -> {
			pushByDevice.put(p.get("device_id"), "1".equals(p.get("should_push")));
			return ok();
		});
		on("upload_game_log_file", p -> ok());
		on("home_api/receive_sdk_error_info", p -> ok());
	}
}
