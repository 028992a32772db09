/*
 * Implements the SDK's operations as static methods that share global state in Constant. init
 * fills Constant from its arguments, resources and the device, and startup then fetches the
 * package info. Most other flows build form params, call request on a worker thread and report to
 * listener callbacks. Every platform call goes through request, makeRequest and post, which add
 * common params and a mid, POST form-encoded UTF-8 and parse the JSON answer, where error_code 0
 * means success. init must run first, and a login must succeed before bind, unbind, server or
 * purchase calls, which read Constant.CURRENT_USER.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.PurchaseActivity;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.google.GooglePlayPurchaseHelper;
import com.bravalio.platform.android.google.IabHelper;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.LoginSession;
import com.bravalio.platform.android.model.PaymentMethod;
import com.bravalio.platform.android.model.PingResult;
import com.cnchannel.sdk.CNChannelSdk;
import com.bravalio.platform.android.model.XinydUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's work: set-up, the platform protocol, and the flows that Xinyd starts. State lives in
 * Constant.
 */
public class XinydUtils {
	private static final String TAG = "XinydUtils";

	/**
	 * Callback for getGamePackageInfo: when a listener is given, exactly one of the two methods is
	 * called, after isGetGamePackageInfoIng has been cleared.
	 */
	public static interface OnGetGamePackageInfoListener {
		public void onSuccess();

		public void onFailed();
	}

	/**
	 * Order matters here. resPackageName must be stored before getStringResource and loadWords
	 * look up resources in that package, and the words must be loaded before the language is
	 * checked against them.
	 */
	public static void init(Activity activity, int gameID, String language, int platformID, String clientID,
			String clientSecret, boolean debugMode, String displayMode, String packageName, String resPackageName) {
		Constant.activity = activity;
		Constant.gameID = gameID;
		Constant.platformID = platformID;
		Constant.clientID = clientID;
		Constant.clientSecret = clientSecret;
		Constant.isDebugMode = debugMode;
		// Debug mode lowers the threshold to 0, so every non-negative level logs; otherwise level
		// 0 messages are dropped.
		XinydDebug.setDebugMode(debugMode ? 0 : 1);
		Constant.mode = displayMode;
		// A CNChannelSdk is created only in CN channel mode; in every other mode the field is
		// null.
		Constant.CURRENT_CNCHANNEL = Xinyd.Mode.MODE_CN_CHANNEL.equals(displayMode) ? new CNChannelSdk() : null;
		Constant.packageName = packageName;
		Constant.resPackageName = resPackageName;
		// Both URLs come from string resources in resPackageName; a missing name makes
		// getIdentifier return 0, getString then throws, and init stops before isInited is set.
		Constant.platformURL = getStringResource("xinyd_platform_url");
		Constant.backupPlatformURL = getStringResource("xinyd_backup_platform_url");
		Constant.deviceID = getDeviceID(activity);
		loadWords(activity);
		// Keeps the requested language only when the words file has a table for it; a code with no
		// table becomes LANG_DEFAULT.
		Constant.language = Constant.words.get(language) != null ? language : Xinyd.Language.LANG_DEFAULT;
		// Set last, so checkInit passes only once every field above has been filled without an
		// exception.
		Constant.isInited = true;
		logE("init game " + gameID + ", mode " + displayMode + ", platform " + Constant.platformURL);
	}

	/**
	 * Public entry points call this to reject use before init, and it tests nothing but the flag
	 * that init sets at its end.
	 */
	public static void checkInit() throws XinydCallMethodBeforeInitException {
		if (!Constant.isInited) {
			throw new XinydCallMethodBeforeInitException("call Xinyd.init before any other method of the SDK");
		}
	}

	/**
	 * Loads the game package info on a worker thread, hands it to AndFix, then marks start-up
	 * finished. A failed load leaves start-up unfinished.
	 */
	public static void startup() {
		// The request blocks on network I/O, so it runs off the calling thread; the listener
		// callbacks then run on this worker thread too.
		new Thread() {
			@Override
			public void run() {
				getGamePackageInfo(new OnGetGamePackageInfoListener() {
					@Override
					public void onSuccess() {
						AndFixPatchManager patchManager = AndFixPatchManager.getInstance(Constant.activity);
						// getInstance may answer null; patching is then skipped, but start-up
						// still counts as finished.
						if (patchManager != null) {
							patchManager.initPatchManager(Constant.packageInfo);
						}
						// Set only on success; nothing here retries a failed load.
						Constant.isStartUpFinished = true;
						logE("startup finished");
					}

					@Override
					public void onFailed() {
						logE("startup failed: no game package info");
					}
				});
			}
		}.start();
	}

	/**
	 * Blocking: asks the platform for the game package info and fills Constant from it.
	 */
	public static void getGamePackageInfo(OnGetGamePackageInfoListener listener) {
		// Brackets the request so other code can see a fetch in progress; it is cleared on every
		// path, exceptions included, before the listener runs.
		Constant.isGetGamePackageInfoIng = true;
		boolean ok = false;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("package_name", Constant.packageName);
			JSONObject json = request("get_game_package_info", params);
			// A missing error_code reads as -1, so an answer without one counts as a failure.
			if (json.optInt("error_code", -1) == 0) {
				// getJSONObject throws when package_info is absent, and the catch below turns that
				// into a failure.
				JSONObject info = json.getJSONObject("package_info");
				Constant.packageInfo = info;
				Constant.fbAppID = info.optString("fbAppId");
				Constant.WxAppId = info.optString("wxAppId");
				Constant.first_double_on = info.optBoolean("first_double_on");
				// open_recharge_view defaults to true when absent, while first_double_on defaults
				// to false.
				Constant.shouldOpenRechargeView = info.optBoolean("open_recharge_view", true);
				HashMap<String, String> functions = new HashMap<String, String>();
				// The key is spelled founctionMap both in the answer and in Constant; each value
				// is read with optString, so a nested object is stored as its JSON text.
				JSONObject functionJson = info.optJSONObject("founctionMap");
				if (functionJson != null) {
					for (Iterator<String> keys = functionJson.keys(); keys.hasNext(); ) {
						String key = keys.next();
						functions.put(key, functionJson.optString(key));
					}
				}
				// Replaced as a whole, so keys missing from this answer do not linger from an
				// earlier fetch.
				Constant.founctionMap = functions;
				Constant.helper_picture = info.optString("helper_picture");
				// -1 when the answer carries no helper_picture_version.
				Constant.helper_picture_version = info.optInt("helper_picture_version", -1);
				// The finished flag and ok are set only after every field is stored, so an
				// exception partway leaves the flag false while some Constant fields may already
				// hold new values.
				Constant.isGetGamePackageInfoFinished = true;
				ok = true;
			} else {
				logE("get game package info failed:" + json.optString("error_msg"));
			}
		} catch (Exception e) {
			logE("get game package info failed:" + e.getMessage());
		}
		Constant.isGetGamePackageInfoIng = false;
		if (listener != null) {
			if (ok) {
				listener.onSuccess();
			} else {
				listener.onFailed();
			}
		}
	}

	/**
	 * Looks the string up by name in resPackageName rather than through a generated R class; it
	 * needs Constant.activity and resPackageName to be set already.
	 */
	private static String getStringResource(String name) {
		return Constant.activity.getString(Constant.activity.getResources().getIdentifier(name, "string", Constant.resPackageName));
	}

	/**
	 * Prefers ANDROID_ID. When that is empty, a random UUID is kept in the private "xinyd"
	 * preferences, so the id stays the same across launches while the app data remains.
	 */
	private static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences preferences = context.getSharedPreferences("xinyd", Context.MODE_PRIVATE);
			id = preferences.getString("device_id", "");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				// commit writes synchronously, so the id is on disk before init goes on.
				preferences.edit().putString("device_id", id).commit();
			}
		}
		return id;
	}

	/**
	 * Parses the raw resource xinyd_words as a JSON object of language to (key to text) and stores
	 * it in Constant.words. The map is assigned only at the end, so any failure, such as a missing
	 * resource or a language entry that is not an object, is only logged and leaves Constant.words
	 * unchanged.
	 */
	private static void loadWords(Context context) {
		try {
			int id = context.getResources().getIdentifier("xinyd_words", "raw", Constant.resPackageName);
			JSONObject json = new JSONObject(new String(readStream(context.getResources().openRawResource(id)), "UTF-8"));
			HashMap<String, HashMap<String, String>> words = new HashMap<String, HashMap<String, String>>();
			for (Iterator<String> languages = json.keys(); languages.hasNext(); ) {
				String language = languages.next();
				JSONObject languageJson = json.getJSONObject(language);
				HashMap<String, String> texts = new HashMap<String, String>();
				for (Iterator<String> keys = languageJson.keys(); keys.hasNext(); ) {
					String key = keys.next();
					texts.put(key, languageJson.getString(key));
				}
				words.put(language, texts);
			}
			Constant.words = words;
		} catch (Exception e) {
			logE("words not loaded:" + e.getMessage());
		}
	}

	/**
	 * The text for the key in the current language, else in the default one, else the key.
	 */
	public static String getWords(String key) {
		HashMap<String, String> texts = Constant.words.get(Constant.language);
		if (texts == null || !texts.containsKey(key)) {
			texts = Constant.words.get(Xinyd.Language.LANG_DEFAULT);
		}
		return texts == null || !texts.containsKey(key) ? key : texts.get(key);
	}

	/**
	 * Logs at level -2, which XinydDebug always writes to the error log whatever the debug
	 * setting.
	 */
	public static void logE(String msg) {
		XinydDebug.log(TAG, msg, -2);
	}

	/**
	 * The level given to the file logger is only written into the line; it never filters anything.
	 */
	public static class SDKLog {
		/**
		 * Appends the line to xinyd_sdk.log in the app's files directory.
		 */
		public static void writeLogTOFile(String msg, int level) {
			// Goes to logcat first, so the message is kept there even when there is no activity or
			// the file write fails.
			logE(msg);
			if (Constant.activity == null) {
				return;
			}
			try {
				// The second argument opens the file in append mode, and nothing here trims it, so
				// it grows with every call.
				FileWriter writer = new FileWriter(new File(Constant.activity.getFilesDir(), "xinyd_sdk.log"), true);
				// Each line holds the epoch milliseconds, the level in brackets and then the
				// message, for example "<millis> [2] text".
				writer.write(System.currentTimeMillis() + " [" + level + "] " + msg + "\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * POSTs the params and mid, with the game's common params, to the platform and returns the
	 * body.
	 */
	public static String makeRequest(String url, Map<String, String> params, int mid) throws IOException {
		return makeRequest(url, params, mid, true);
	}

	/**
	 * withCommonParams adds game_id, device_id, platform_id, client_id and language where the
	 * params do not set them.
	 */
	public static String makeRequest(String url, Map<String, String> params, int mid, boolean withCommonParams) throws IOException {
		// Common params go in first and the caller's params after them, so a caller's value
		// replaces a common one with the same key.
		Map<String, String> all = new HashMap<String, String>();
		if (withCommonParams) {
			all.put("game_id", String.valueOf(Constant.gameID));
			all.put("device_id", Constant.deviceID);
			all.put("platform_id", String.valueOf(Constant.platformID));
			all.put("client_id", Constant.clientID);
			all.put("language", Constant.language);
		}
		all.putAll(params);
		// Put last, so mid always overrides any mid the caller put in params.
		all.put("mid", String.valueOf(mid));
		return post(url, all);
	}

	/**
	 * The platform's answer to the API, with the game's common params.
	 */
	public static JSONObject request(String api, Map<String, String> params) throws IOException, JSONException {
		// XinydMid.mid turns the API name into its numeric mid; because the body is parsed as a
		// JSON object, an answer that is not JSON throws JSONException.
		return request(XinydMid.mid(api), params, true);
	}

	public static JSONObject request(int mid, Map<String, String> params, boolean withCommonParams) throws IOException, JSONException {
		// Always targets Constant.platformURL; this path never uses backupPlatformURL.
		return new JSONObject(makeRequest(Constant.platformURL, params, mid, withCommonParams));
	}

	/**
	 * Sends the params as they are, with no common params and no mid, and throws on network
	 * failure or a status other than 200.
	 */
	public static String makePostRequest(String url, HashMap<String, String> params) throws IOException {
		return post(url, params);
	}

	/**
	 * Like makePostRequest, but answers "" when the platform cannot be reached.
	 */
	public static String urlPost(String url, HashMap<String, String> params) {
		try {
			return post(url, params);
		} catch (IOException e) {
			logE("urlPost " + url + " failed:" + e.getMessage());
			return "";
		}
	}

	/**
	 * Builds an x-www-form-urlencoded body, POSTs it with a 10 s connect timeout and a 20 s read
	 * timeout, and returns the body decoded as UTF-8. Any status but 200 throws IOException, so
	 * callers see server errors and network errors the same way.
	 */
	private static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// A separator goes before every pair but the first: for example a=1 and b="x y" encode
			// as a=1&b=x+y, in whatever order the map iterates.
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent as an empty string, not as the text null.
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// getResponseCode sends the request and waits for the status line before the body is read.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
		}
		// readStream closes the input stream before the connection is disconnected.
		String res = new String(readStream(conn.getInputStream()), "UTF-8");
		conn.disconnect();
		return res;
	}

	/**
	 * A spinner with the message; built, not shown.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// FEATURE_NO_TITLE has to be requested before setContentView, which is why it comes first.
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 20 dp of padding on every side, converted for the screen density by dip2px.
		layout.setPadding(dip2px(context, 20), dip2px(context, 20), dip2px(context, 20), dip2px(context, 20));
		layout.setBackgroundColor(Color.DKGRAY);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		layout.addView(text);
		dialog.setContentView(layout);
		// Not cancelable, so back presses and outside taps leave it open, and the caller must
		// dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * False when there is no ConnectivityManager, no active network, or a network that is not
	 * connected; it does not test whether the platform answers.
	 */
	public static boolean isNetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Compares the size bits of screenLayout: LARGE and XLARGE count as tablets, and SMALL and
	 * NORMAL do not.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at density 1.5 gives 1.5 +
	 * 0.5 = 2.0, so 2, and 20 dp gives 30.5, so 30.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Same rounding, but it uses scaledDensity, so the user's font size setting is included.
	 */
	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * Checks against Constant.activity, so it needs init first.
	 */
	public static boolean selfPermissionGranted(String permission) {
		return ContextCompat.checkSelfPermission(Constant.activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Reads to the end of the stream in 4 KB chunks and closes the stream once the end is reached,
	 * so callers must not reuse it.
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * The file's text, or "" when it cannot be read.
	 */
	public static String readBinFile(String absPath) {
		try {
			// Reads the whole file into memory and decodes it as UTF-8.
			return new String(readStream(new java.io.FileInputStream(absPath)), "UTF-8");
		} catch (IOException e) {
			logE("read " + absPath + " failed:" + e.getMessage());
			return "";
		}
	}

	/**
	 * Overwrites the file with the content encoded as UTF-8 and answers true, or logs and answers
	 * false on IOException.
	 */
	public static boolean printBinFile(String absPath, String content) {
		try {
			FileOutputStream out = new FileOutputStream(absPath);
			out.write(content.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			logE("write " + absPath + " failed:" + e.getMessage());
			return false;
		}
	}

	/**
	 * Guest login: logs the device's own user (tp code "anonymous") in at the platform on a
	 * worker thread.
	 */
	public static void anonymousLogin() {
		// The params are built on the caller's thread and only read by the worker.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("tp_code", "anonymous");
		params.put("tp_user_id", Constant.deviceID);
		new Thread() {
			@Override
			public void run() {
				// Type 3 is the anonymous slot in the local record (see TpUnbind's numbering). No
				// stored user is passed, so a new one is built, and the result goes to whatever
				// listener Constant.mXydLoginListener holds when the worker runs.
				tpUserLogin(params, XinydMid.mid("tp_user_login"), 3, null, Constant.mXydLoginListener);
			}
		}.start();
	}

	/**
	 * Starts AutoLoginThread when a user stored from an earlier login can log in again without
	 * the login view, and answers whether it did.
	 */
	public static boolean autoLogin() {
		XinydUser user = UserDBManager.getLastLoginUser(Constant.activity);
		if (user == null || user.getSession().isEmpty()) {
			return false;
		}
		// Returns true as soon as the thread starts, not when the login succeeds.
		new AutoLoginThread().start();
		return true;
	}

	/**
	 * Logs the stored user in again but selects no server.
	 */
	public static void afterAutoLogin() {
		afterAutoLogin(false);
	}

	/**
	 * Blocking: logs the last stored user in again by sending its login request once more. With
	 * shouldSelectServer, the game's current server (Constant.CURRENT_SERVER) is then selected
	 * again for that user.
	 */
	public static void afterAutoLogin(boolean shouldSelectServer) {
		// With no stored user or an empty session, -3001 is reported with a toast and nothing is
		// sent.
		XinydUser user = UserDBManager.getLastLoginUser(Constant.activity);
		if (user == null || user.getSession().isEmpty()) {
			reportLoginFail(Constant.mXydLoginListener, -3001, "no user to log in");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		JSONObject session = user.getSession().getParams();
		// The session holds the original request params as JSON; each value is read back as a
		// string, so the request is rebuilt as it was first sent.
		for (Iterator<String> keys = session.keys(); keys.hasNext(); ) {
			String key = keys.next();
			params.put(key, session.optString(key));
		}
		// The stored user is passed, so tpUserLogin keeps its data instead of building a new user.
		// A server is selected only after a successful login and only when CURRENT_SERVER is a
		// non-empty string of digits: "12" selects 12, while "s12" is skipped.
		if (tpUserLogin(params, user.getSession().getMid(), user.getUserType(), user, Constant.mXydLoginListener) && shouldSelectServer
				&& !TextUtils.isEmpty(Constant.CURRENT_SERVER) && TextUtils.isDigitsOnly(Constant.CURRENT_SERVER)) {
			// A null player id leaves player_id out of the select_server request.
			selectServer(Integer.parseInt(Constant.CURRENT_SERVER), null);
		}
	}

	/**
	 * Wraps the params as JSON so afterAutoLogin can later replay the same request with the same
	 * mid and type.
	 */
	public static LoginSession getLoginSession(Map<String, String> params, int mid, int type) {
		return new LoginSession(new JSONObject(params), mid, type);
	}

	/**
	 * Blocking: sends the login request (params, mid) to the platform; on success makes the
	 * user current, stores and tracks it and reports it to the listener, else reports the failure
	 * there. A stored user given is logged in again as it is; otherwise a new user of the tp type is
	 * made, with the account's tp_data (the platform's nickname standing in for a missing name).
	 * Answers whether the login succeeded.
	 */
	public static boolean tpUserLogin(Map<String, String> params, int mid, int tpType, XinydUser user, Xinyd.XydLoginListener listener) {
		JSONObject json;
		try {
			// Common params are added, so game_id, device_id and the rest go with every login.
			json = request(mid, params, true);
			int errorCode = json.optInt("error_code", -1);
			// Platform errors are reported with the platform's own code and message; a missing
			// error_code counts as -1.
			if (errorCode != 0) {
				reportLoginFail(listener, errorCode, json.optString("error_msg"));
				return false;
			}
			if (user == null) {
				// tp_data is the account's JSON, and a missing key gives an empty object; an
				// invalid JSON string throws and ends as the -401 network error below.
				JSONObject data = new JSONObject(params.containsKey("tp_data") ? params.get("tp_data") : "{}");
				if (TextUtils.isEmpty(data.optString("name"))) {
					data.put("name", json.optString("nickname"));
				}
				user = new XinydUser();
				user.setSession(getLoginSession(params, mid, tpType));
				user.setUserType(tpType);
				// tp_user_id prefers the platform's answer and falls back to the id that was sent.
				user.addTpUser(tpType, json.optString("tp_user_id", params.get("tp_user_id")), data.toString());
			}
			// getString throws when uid is missing, so an answer without one is reported as a
			// network failure.
			user.setUserId(json.getString("uid"));
		} catch (Exception e) {
			logE("login failed:" + e.getMessage());
			reportLoginFail(listener, -401, getWords("networkError"));
			return false;
		}
		// The last login time is stored in seconds since the epoch.
		user.setLastLoginTime(System.currentTimeMillis() / 1000);
		Constant.CURRENT_USER = user;
		// The user is stored on every successful login, whether new or repeated.
		UserDBManager.insertUser(Constant.activity, user);
		// is_reg 1 is tracked as a registration; any other value, or none, is tracked as a login.
		if (json.optInt("is_reg", -1) == 1) {
			XinydTracking.registerTracking(user);
		} else {
			XinydTracking.loginTracking(user);
		}
		if (listener != null) {
			// The response code is the mid shifted into the upper 16 bits: for example, mid 5
			// gives 5 << 16 = 327680.
			listener.onComplete(new XinydResponse(mid << 16, getWords("success"), null), user);
		}
		return true;
	}

	/**
	 * Always toasts, using the networkError text when the message is empty, and then gives onFail
	 * the raw, possibly empty, message.
	 */
	private static void reportLoginFail(Xinyd.XydLoginListener listener, int errorCode, String msg) {
		XinydToastUtil.showMessage(Constant.activity, TextUtils.isEmpty(msg) ? getWords("networkError") : msg);
		if (listener != null) {
			listener.onFail(errorCode, msg);
		}
	}

	/**
	 * A user object without a uid does not count, and googleLogin can leave such an empty user in
	 * CURRENT_USER.
	 */
	public static boolean isThereAnyLoginUser() {
		return Constant.CURRENT_USER != null && !TextUtils.isEmpty(Constant.CURRENT_USER.getUserId());
	}

	/**
	 * Blocking: binds the account that the params name (tp_code, tp_user_id and what the tp type
	 * adds) to the current user and tells the listener, which may be null. Given tpData, the
	 * account is kept in the user's local record too, under the record's number for its tp type.
	 */
	public static void tpUserBind(Map<String, String> params, int tpNumber, String tpData, Xinyd.TpBindListener listener) {
		// CURRENT_USER is read without a check, so callers must make sure a login has happened
		// first.
		XinydUser user = Constant.CURRENT_USER;
		// The caller's map itself is changed: uid is added to it.
		params.put("uid", user.getUserId());
		try {
			JSONObject json = request("tp_user_bind", params);
			int errorCode = json.optInt("error_code", -1);
			if (errorCode != 0) {
				if (listener != null) {
					listener.onFailed(errorCode, json.optString("error_msg"));
				}
				return;
			}
			// With a null tpData, as in the Play Games bind, only the platform is told and the
			// local record is left alone.
			if (tpData != null) {
				user.addTpUser(tpNumber, params.get("tp_user_id"), tpData);
				// The record is keyed by the tp number as a string, for example 3 becomes "3".
				UserDBManager.updateUserTpAccount(Constant.activity, user.getUserId(), String.valueOf(tpNumber), user.getTpUser(tpNumber));
			}
			if (listener != null) {
				listener.onComplete();
			}
		} catch (Exception e) {
			if (listener != null) {
				// Any exception, network failure included, goes to onException with -401.
				listener.onException(-401, e);
			}
		}
	}

	/**
	 * Binds the device's own user to the current user, on a worker thread.
	 */
	public static void bindDeviceUser(final Xinyd.TpBindListener listener) {
		final Map<String, String> params = new HashMap<String, String>();
		// The device's id is bound under tp code DEVICE and stored under number 3 with empty data
		// "{}", the same slot anonymousLogin uses.
		params.put("tp_code", Xinyd.TpTypes.DEVICE);
		params.put("tp_user_id", Constant.deviceID);
		new Thread() {
			@Override
			public void run() {
				tpUserBind(params, 3, "{}", listener);
			}
		}.start();
	}

	/**
	 * Unbinds the account of that tp type ("fb", "google", "anonymous", "wx") from the current
	 * user, on a worker thread.
	 */
	public static void TpUnbind(final String tpType, final Xinyd.TpUnbindListener listener) {
		// The user is captured now, so the local record updated later belongs to this user even if
		// CURRENT_USER changes in the meantime.
		final XinydUser user = Constant.CURRENT_USER;
		if (!isThereAnyLoginUser()) {
			// This failure is reported on the caller's thread; every other outcome arrives on the
			// worker thread.
			listener.onFailed(-3001, new NullPointerException("no user to unbind"));
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("uid", user.getUserId());
		params.put("tp_code", tpType);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = request("tp_user_unbind", params);
					int errorCode = json.optInt("error_code", -1);
					if (errorCode != 0) {
						listener.onFailed(errorCode, new Exception(json.optString("error_msg")));
						return;
					}
					// the local record keeps accounts by number: 1 fb, 2 google, 3 anonymous, 4 wx
					String number = String.valueOf(Arrays.asList("fb", "google", "anonymous", "wx").indexOf(tpType) + 1);
					user.getTpUsers().remove(number);
					// Null clears that slot in the stored record.
					UserDBManager.updateUserTpAccount(Constant.activity, user.getUserId(), number, null);
					listener.onComplete();
				} catch (Exception e) {
					listener.onFailed(-401, e);
				}
			}
		}.start();
	}

	/**
	 * The tp codes bound to the current user, from the platform, on a worker thread.
	 */
	public static void getCurrentUserBindedTpTypes(final Xinyd.GetBindedTpTypesListener listener) {
		// Without a logged-in user, fails at once on the calling thread with -3001.
		if (!isThereAnyLoginUser()) {
			listener.onFailed(-3001, "no user");
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Constant.CURRENT_USER.getUserId());
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = request("get_user_tp_info", params);
					int errorCode = json.optInt("error_code", -1);
					if (errorCode != 0) {
						listener.onFailed(errorCode, json.optString("error_msg"));
						return;
					}
					ArrayList<String> tpTypes = new ArrayList<String>();
					JSONArray tpInfos = json.optJSONArray("tp_infos");
					// A missing tp_infos array gives an empty list, not a failure.
					for (int i = 0; tpInfos != null && i < tpInfos.length(); i++) {
						tpTypes.add(tpInfos.getJSONObject(i).optString("tp_code"));
					}
					listener.onComplete(tpTypes);
				} catch (Exception e) {
					// Any exception, JSON or network, is reported as -401 with the network error
					// text.
					listener.onFailed(-401, getWords("networkError"));
				}
			}
		}.start();
	}

	/**
	 * Stores the listener, then runs FbLoginRunnable on a worker thread behind a loading dialog.
	 */
	public static void fbLogin(final Xinyd.XydLoginListener listener) {
		// Stored in Constant as well as passed on, so the paths that read
		// Constant.mXydLoginListener report to this caller.
		Constant.mXydLoginListener = listener;
		Constant.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is built and shown on the UI thread; FbLoginRunnable receives it
				// together with the listener.
				Dialog waitingDialog = createLoadingDialog(Constant.activity, getWords("loading"));
				waitingDialog.show();
				new Thread(new FbLoginRunnable(listener, waitingDialog)).start();
			}
		});
	}

	/**
	 * Signs in to Facebook again and gives the platform the new token.
	 */
	public static void fbLoginToUpdateToken(final Xinyd.OnUpdateFBTokenListener listener) {
		FacebookFunction.getInstance(Constant.activity).login(new FacebookInterface.FbLoginListener() {
			@Override
			public void onComplete(XinydResponse response) {
				// -5001 is handed to onCancel, and any other non-zero code goes to onError with
				// the response message.
				if (response.getErrorCode() == -5001) {
					listener.onCancel();
				} else if (response.getErrorCode() != 0) {
					listener.onError(response.getMsg());
				} else {
					// The platform request blocks, so it leaves the Facebook callback's thread,
					// and the listener is then called on this worker thread.
					new Thread() {
						@Override
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("uid", currentUid());
							// The user id and token are read from Constant.fbAccessToken only
							// after the sign-in has reported success.
							params.put("tp_user_id", Constant.fbAccessToken.getUserId());
							params.put("tp_app_id", Constant.fbAppID);
							params.put("tp_code", "fb");
							params.put("access_token", Constant.fbAccessToken.getToken());
							try {
								JSONObject json = request("update_third_token", params);
								if (json.optInt("error_code", -1) == 0) {
									listener.onSuccess();
								} else {
									listener.onError(json.optString("error_msg", "unknown error"));
								}
							} catch (Exception e) {
								listener.onError(getWords("networkError"));
							}
						}
					}.start();
				}
			}
		}, FacebookFunction.MODE_SIGN_IN);
	}

	/**
	 * Binds the current user to the Facebook account signed in now.
	 */
	public static void bindFacebookUser(Xinyd.TpBindListener listener) {
		FacebookFunction facebookFunction = FacebookFunction.getInstance(Constant.activity);
		// The result reaches the caller through the listener set on FacebookFunction before login,
		// because login itself is given no listener here.
		facebookFunction.setBindListener(listener);
		facebookFunction.login(null, FacebookFunction.MODE_BIND);
	}

	/**
	 * Tells the platform, on a worker thread, how a share of the player's ended.
	 */
	public static void recordShareData(boolean isSuccess, String playerId, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", currentUid());
		params.put("player_id", playerId);
		params.put("type", type);
		params.put("tp_code", "fb");
		// Success is sent as "1" or "0", and the tp code is always fb.
		params.put("is_success", isSuccess ? "1" : "0");
		reportInBackground("record_share_data", params);
	}

	/**
	 * getTpUserGameInfo for the signed-in Facebook account, as GoogleCheckInfoRunnable does for
	 * Google: 0 reports the player info, 9 (kick out) fails with it.
	 */
	static void getFbUserGameInfo(final String serverId, final Xinyd.GetTpUserGameInfoListener listener) {
		FacebookFunction.getInstance(Constant.activity).login(new FacebookInterface.FbLoginListener() {
			@Override
			public void onComplete(XinydResponse response) {
				if (response.getErrorCode() != 0) {
					listener.onFailed(null, response.getErrorCode(), response.getMsg());
					return;
				}
				new Thread() {
					@Override
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("tp_code", "fb");
						// "-1" means no server: server_id is then left out of the request.
						if (!serverId.equals("-1")) {
							params.put("server_id", serverId);
						}
						params.put("tp_user_id", Constant.fbAccessToken.getUserId());
						try {
							// Sent without common params, so only tp_code, tp_user_id, server_id
							// and the mid reach the platform.
							JSONObject json = request(XinydMid.mid("get_player_info_by_tp_user_id"), params, false);
							int errorCode = json.optInt("error_code", -1);
							if (errorCode == 0) {
								listener.onSuccess(json.optString("player_info", ""));
							} else {
								// For codes other than 9, the player info handed to onFailed is
								// null.
								listener.onFailed(errorCode == 9 ? json.optString("player_info", "") : null, errorCode,
										json.optString("error_msg", ""));
							}
						} catch (Exception e) {
							listener.onException(e);
						}
					}
				}.start();
			}
		}, FacebookFunction.MODE_SIGN_IN);
	}

	/**
	 * True while a Google bind runs: Xinyd.xinydOnActivityResult then gives results to
	 * onGoogleBindResult instead of the login view.
	 */
	public static boolean googleBindFlag = false;

	/**
	 * True only when Play services report SUCCESS; any other status counts as unavailable.
	 */
	public static boolean checkGoogleService(Context context, boolean showErrorDialog) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	public static void googleLogin(Xinyd.XydLoginListener listener) {
		// GoogleLoginHelper clears the current user's session before it logs in.
		if (Constant.CURRENT_USER == null) {
			Constant.CURRENT_USER = new XinydUser();
		}
		// Returns at once; the login goes on in GoogleLoginRunnable on the UI thread.
		Constant.activity.runOnUiThread(new GoogleLoginRunnable(listener));
	}

	/**
	 * Logs in again the Google account the sign-in page last gave, inside GoogleLoginHelper's
	 * running task, which holds the listener.
	 */
	public static void googleLoginByCache(GoogleLoginHelper.GoogleLoginListener listener) {
		// Only the cached id and name are replayed, and gender and email go as empty strings.
		GoogleLoginHelper.getInstance().handleProfile(googleProfile(Constant.googleID, Constant.googleName, ""), "");
	}

	/**
	 * Without Play services: opens the platform's Google sign-in page, which comes back through
	 * Xinyd.xinydOnNewIntent with the account in its URI.
	 */
	public static void googleLoginByBrowser(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any waiting dialog from GoogleLoginHelper is closed before the browser opens, so
				// it does not stay over the game.
				Dialog waitingDialog = GoogleLoginHelper.getWaitingDialog();
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				// The path is appended directly to platformURL, so that URL has to end with a
				// slash for the sign-in page address to be right.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.platformURL + "home_api/google_login?game_id="
						+ Constant.gameID + "&package_name=" + Constant.packageName)));
			}
		});
	}

	public static void getGoogleLoginInfo(Intent data, GoogleLoginHelper.GoogleLoginListener listener) {
		getGoogleInfo(data, GoogleLoginHelper.MODE_LOGIN, listener);
	}

	public static void getGoogleBindInfo(Intent data, GoogleLoginHelper.GoogleLoginListener listener) {
		getGoogleInfo(data, GoogleLoginHelper.MODE_BIND, listener);
	}

	public static void getGoogleCheckInfo(Intent data, GoogleLoginHelper.GoogleLoginListener listener) {
		getGoogleInfo(data, GoogleLoginHelper.MODE_CHECK_INFO, listener);
	}

	/**
	 * The sign-in page's answer (id, name, gender, email in the intent's URI) goes on in a new
	 * helper in the given mode; the account is kept for googleLoginByCache. Other intents are not
	 * the page's and are left alone.
	 */
	private static void getGoogleInfo(Intent data, String mode, GoogleLoginHelper.GoogleLoginListener listener) {
		Uri uri = data.getData();
		if (uri == null || TextUtils.isEmpty(uri.getQueryParameter("id"))) {
			return;
		}
		Constant.googleID = uri.getQueryParameter("id");
		Constant.googleName = uri.getQueryParameter("name");
		final String profile = googleProfile(Constant.googleID, Constant.googleName, uri.getQueryParameter("gender"));
		final String email = uri.getQueryParameter("email");
		// getNewInstance may answer null, and then nothing is handled and the listener is never
		// called.
		final GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(Constant.activity, mode, listener);
		if (helper != null) {
			helper.setServerId(Constant.serverID);
			// handleProfile runs on a new worker thread rather than on the caller's.
			new Thread() {
				@Override
				public void run() {
					helper.handleProfile(profile, email);
				}
			}.start();
		}
	}

	private static String googleProfile(String id, String name, String gender) {
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("id", id);
		profile.put("name", name);
		profile.put("gender", gender);
		return new JSONObject(profile).toString();
	}

	public static void bindGoogleUser(final Xinyd.TpBindListener listener) {
		// Set before GoogleBindTask starts, so the bind's activity results are routed to
		// onGoogleBindResult; every callback of the wrapper clears it before passing the outcome
		// on.
		googleBindFlag = true;
		Constant.activity.runOnUiThread(new GoogleBindTask(new Xinyd.TpBindListener() {
			@Override
			public void onComplete() {
				googleBindFlag = false;
				if (listener != null) {
					listener.onComplete();
				}
			}

			@Override
			public void onFailed(int errorCode, String message) {
				googleBindFlag = false;
				if (listener != null) {
					listener.onFailed(errorCode, message);
				}
			}

			@Override
			public void onException(int errorCode, Exception e) {
				googleBindFlag = false;
				if (listener != null) {
					listener.onException(errorCode, e);
				}
			}
		}));
	}

	/**
	 * GoogleLoginHelper has already taken the bind's result; a bind that ended without a callback
	 * (no helper could start) stops holding the results here.
	 */
	public static void onGoogleBindResult(int requestCode, int resultCode, Intent data) {
		// The flag stays set only while GoogleLoginHelper still reports a running task.
		googleBindFlag = GoogleLoginHelper.isRunning();
	}

	/**
	 * Binds the Play Games player of Constant.googleApiClient, connecting it first where needed.
	 * A client that could not be built has already been reported by initGooglePlayGamesClient.
	 */
	public static void bindGooglePlayGamesUser(final Xinyd.TpBindListener listener) {
		final GoogleApiClient client = Constant.googleApiClient;
		if (client == null) {
			return;
		}
		// Connects only when the client is neither connected nor connecting, so repeated calls do
		// not start a second connect.
		if (!client.isConnected() && !client.isConnecting()) {
			client.connect();
		}
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					// Polls every 100 ms until the connection attempt ends.
					while (client.isConnecting()) {
						Thread.sleep(100);
					}
					params.put("tp_user_id", Games.Players.getCurrentPlayerId(client));
				} catch (Exception e) {
					logE("google play games bind failed:" + e.getMessage());
					if (listener != null) {
						listener.onException(-401, e);
					}
					return;
				}
				params.put("tp_code", Xinyd.TpTypes.GOOGLE_PLAY_GAMES);
				params.put("access_token", "");
				params.put("tp_app_id", "");
				// Number 0 with a null tpData: the platform is told, and the local record is not
				// touched.
				tpUserBind(params, 0, null, listener);
			}
		}.start();
	}

	/**
	 * Google runs GoogleCheckInfoRunnable on the UI thread, and Facebook signs in and then asks
	 * the platform; any other type fails at once with -1 on the caller's thread.
	 */
	public static void getTpUserGameInfo(String tpType, String serverId, Xinyd.GetTpUserGameInfoListener listener) {
		if (Xinyd.TpTypes.GOOGLE.equals(tpType)) {
			Constant.activity.runOnUiThread(new GoogleCheckInfoRunnable(serverId, listener));
		} else if (Xinyd.TpTypes.FACEBOOK.equals(tpType)) {
			getFbUserGameInfo(serverId, listener);
		} else {
			listener.onFailed(tpType, -1, "no game info for tp type " + tpType);
		}
	}

	/**
	 * Makes the order for the Google Play goods of package mallID at the platform on a worker
	 * thread, then buys the goods' Play sku (its extra) with the order id as developer payload (the
	 * result comes back as request 10001 through Xinyd.xinydOnActivityResult). A paid purchase is
	 * checked out, logged to Facebook and drops the package's first-charge mark.
	 */
	public static void doGooglePurchase(final Activity activity, final String channelID, final String serverID, final String payAmount,
			final String mallID, final String extra, final String payReserve) {
		new Thread() {
			@Override
			public void run() {
				try {
					// payAmount must parse as a decimal; a bad string throws
					// NumberFormatException, which ends in the exception toast below.
					final FbPurchaseLogger fbPurchaseLogger = new FbPurchaseLogger(new BigDecimal(payAmount));
					PaymentMethod method = null;
					// If several payment methods have type google, the last one wins.
					for (PaymentMethod m : getPaymentMethods()) {
						if ("google".equals(m.getType())) {
							method = m;
						}
					}
					Goods goods = null;
					for (Goods g : getGoods()) {
						// Goods match by payment id and by package id compared as text, so mallID
						// "12" matches package 12; the last match wins.
						if (g.getPayment_id() == method.getPayment_id() && String.valueOf(g.getPackage_id()).equals(mallID)) {
							goods = g;
						}
					}
					if (goods == null) {
						logE("google purchase failed: package " + mallID + " has no Google Play goods");
						XinydToastUtil.showMessage(activity, getWords("purchaseFailed"));
						return;
					}
					final Goods paidGoods = goods;
					HashMap<String, String> post = new HashMap<String, String>();
					post.put("pay_amount", payAmount);
					post.put("uid", Constant.CURRENT_USER.getUserId());
					post.put("server_id", serverID);
					post.put("payment_id", String.valueOf(method.getPayment_id()));
					post.put("currency_name", method.getCurrency_name());
					post.put("product_id", goods.getProduct_id());
					// channelID goes as sdk_id inside game_data, and extra is added only when it
					// is not empty.
					JSONObject game_data = new JSONObject().put("sdk_id", String.valueOf(channelID));
					if (!TextUtils.isEmpty(extra)) {
						game_data.put("extra", extra);
					}
					post.put("game_data", game_data.toString());
					// The channel and pay_reserve travel to the platform together inside
					// extra_data.
					post.put("extra_data", new JSONObject().put("channel", Constant.channel).put("pay_reserve", payReserve).toString());
					post.put("pay_method_data", new JSONObject().put("third_product_id", goods.getExtra()).toString());
					JSONObject result = request("create_order", post);
					// getInt throws when error_code is missing, and that falls to the generic
					// exception toast.
					if (result.getInt("error_code") != 0) {
						XinydToastUtil.showMessage(activity, result.optString("error_msg"));
						return;
					}
					final String orderId = result.getString("order_sn");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The IabHelper is built and its purchase flow launched on the UI
							// thread, and each purchase adds its own helper with its order id to
							// the shared list.
							IabHelper helper = new IabHelper(activity);
							Constant.GooglePlayPurchaseHelpers.add(new GooglePlayPurchaseHelper(orderId, helper));
							helper.launchPurchaseFlow(activity, paidGoods.getExtra(), 10001, new IabHelper.OnIabPurchaseFinishedListener() {
								@Override
								public void onIabPurchaseFinished(int response, String purchaseData, String signature) {
									// Any billing code but OK, a user cancel included, toasts
									// purchaseFailed and skips the checkout.
									if (response != IabHelper.BILLING_RESPONSE_RESULT_OK) {
										logE("google purchase " + orderId + " failed:" + response);
										XinydToastUtil.showMessage(activity, getWords("purchaseFailed"));
										return;
									}
									HashMap<String, String> checkout = new HashMap<String, String>();
									checkout.put("order_sn", orderId);
									checkout.put("purchase_data", purchaseData);
									checkout.put("signature", signature);
									// The checkout sends the Play purchase data and signature with
									// the order, and the runnable runs on the UI thread only if
									// the platform accepts it.
									checkoutOrder(checkout, new Runnable() {
										@Override
										public void run() {
											// The logger was built with payAmount before the order
											// was made.
											fbPurchaseLogger.run();
											// The first-charge mark is dropped only when
											// first_double_on is set, but the recharge view is
											// redrawn either way.
											if (Constant.first_double_on) {
												removeChargeID(paidGoods);
											}
											refreshFirstDouble();
										}
									});
								}
							}, orderId);
						}
					});
				} catch (IOException e) {
					// A network failure during order creation shows networkError, while other
					// failures are logged and show the exception text.
					XinydToastUtil.showMessage(activity, getWords("networkError"));
				} catch (Exception e) {
					logE("google purchase failed:" + e.getMessage());
					XinydToastUtil.showMessage(activity, getWords("exception"));
				}
			}
		}.start();
	}

	/**
	 * Checks the WeChat Pay order Constant.WxOrderId out at the platform; the recharge view then
	 * drops the paid goods' first-double mark.
	 */
	public static void checkoutWXPayOrder() {
		HashMap<String, String> post = new HashMap<String, String>();
		// Only the order id is sent, so Constant.WxOrderId must hold the order made for this
		// payment.
		post.put("order_sn", Constant.WxOrderId);
		checkoutOrder(post, new Runnable() {
			@Override
			public void run() {
				refreshFirstDouble();
			}
		});
	}

	/**
	 * Draws the recharge view's lists again, after a checkout.
	 */
	private static void refreshFirstDouble() {
		// instanceof is false for null too, so nothing happens when Constant.purchaseActivity is
		// null or of another class.
		if (Constant.purchaseActivity instanceof PurchaseActivity) {
			((PurchaseActivity) Constant.purchaseActivity).refreshFirstDouble();
		}
	}

	/**
	 * On a worker thread: checkout_order with the params, then onCheckedOut on the UI thread when
	 * the platform takes it. Toasts the outcome.
	 */
	private static void checkoutOrder(final HashMap<String, String> post, final Runnable onCheckedOut) {
		new Thread() {
			@Override
			public void run() {
				String msg;
				try {
					JSONObject result = request("checkout_order", post);
					if (result.optInt("error_code", -1) == 0) {
						// Posted to the UI thread; the worker does not wait for it.
						Constant.activity.runOnUiThread(onCheckedOut);
						msg = getWords("success");
					} else {
						msg = result.optString("error_msg");
					}
				} catch (Exception e) {
					msg = getWords("networkError");
				}
				// Every outcome, success included, is logged with its order id and toasted.
				logE("checkout " + post.get("order_sn") + ": " + msg);
				XinydToastUtil.showMessage(Constant.activity, msg);
			}
		}.start();
	}

	/**
	 * The goods of the package info, each a package sold through one payment method.
	 */
	public static ArrayList<Goods> getGoods() {
		ArrayList<Goods> goods = new ArrayList<Goods>();
		// Read anew from Constant.packageInfo on each call, so it needs a finished
		// getGamePackageInfo; missing goods give an empty list.
		JSONArray array = Constant.packageInfo.optJSONArray("goods");
		for (int i = 0; array != null && i < array.length(); i++) {
			goods.add(new Goods(array.optJSONObject(i)));
		}
		return goods;
	}

	public static ArrayList<PaymentMethod> getPaymentMethods() {
		ArrayList<PaymentMethod> methods = new ArrayList<PaymentMethod>();
		JSONArray array = Constant.packageInfo.optJSONArray("payment_methods");
		for (int i = 0; array != null && i < array.length(); i++) {
			methods.add(new PaymentMethod(array.optJSONObject(i)));
		}
		return methods;
	}

	/**
	 * Returns the first method with that id, or null when none has it.
	 */
	public static PaymentMethod getPaymentMethodWithPaymentID(int paymentID) {
		for (PaymentMethod method : getPaymentMethods()) {
			if (method.getPayment_id() == paymentID) {
				return method;
			}
		}
		return null;
	}

	/**
	 * Constant.firstChargeId lists, comma-separated, the package ids whose first charge is still
	 * doubled: a paid goods leaves it.
	 */
	public static void removeChargeID(Goods goods) {
		// For example, "3,12,5" without package 12 becomes "3,5". An id that is absent leaves the
		// list unchanged, and only the first equal entry is removed.
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList(String.valueOf(Constant.firstChargeId).split(",")));
		ids.remove(String.valueOf(goods.getPackage_id()));
		Constant.firstChargeId = TextUtils.join(",", ids);
	}

	/**
	 * Reports the server the player plays on, which is the game's current server from now on.
	 */
	public static void selectServer(int serverId, String playerId) {
		// CURRENT_SERVER is set before the report is sent and stays set even if the report fails;
		// afterAutoLogin reads it back.
		Constant.CURRENT_SERVER = String.valueOf(serverId);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", currentUid());
		params.put("server_id", String.valueOf(serverId));
		// A null player id leaves player_id out.
		if (playerId != null) {
			params.put("player_id", playerId);
		}
		reportInBackground("select_server", params);
	}

	/**
	 * Reports the new player on a worker thread; the answer is only logged.
	 */
	public static void create_player(int server_id, String player_id, String player_name) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", currentUid());
		params.put("server_id", String.valueOf(server_id));
		params.put("player_id", player_id);
		params.put("player_name", player_name);
		reportInBackground("create_player", params);
	}

	/**
	 * Answers on a worker thread: the servers the platform has recorded for the uid.
	 */
	public static void getUserPlayedServer(final String uid, final Xinyd.GetPlayerServerListener listener) {
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				ArrayList<Integer> servers = new ArrayList<Integer>();
				try {
					JSONObject json = request("get_user_played_server", params);
					int code = json.optInt("error_code", -1);
					if (code != 0) {
						listener.onFailed(code, json.optString("error_msg"));
						return;
					}
					JSONArray list = json.optJSONArray("server_list");
					for (int i = 0; list != null && i < list.length(); i++) {
						// optInt gives 0 for entries that are not numbers.
						servers.add(list.optInt(i));
					}
				} catch (Exception e) {
					// Network and JSON failures are both reported as -401 with the networkError
					// text, on the worker thread.
					listener.onFailed(-401, getWords("networkError"));
					return;
				}
				listener.onComplete(servers);
			}
		}.start();
	}

	/**
	 * The receive and click reports differ only in their API, and both carry the current uid,
	 * which is empty when no one is logged in.
	 */
	public static void reportNotificationReceive(String noticeID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", currentUid());
		params.put("notice_id", noticeID);
		reportInBackground("report_notification_receive", params);
	}

	public static void reportNotificationClick(String noticeID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", currentUid());
		params.put("notice_id", noticeID);
		reportInBackground("report_notification_click", params);
	}

	/**
	 * Reports the click of the notification that the intent came from, if it carries a notice_id.
	 */
	public static void reportNotificationClick(Intent intent) {
		// A null intent, or one without notice_id, reports nothing.
		String noticeID = intent == null ? null : intent.getStringExtra("notice_id");
		if (!TextUtils.isEmpty(noticeID)) {
			reportNotificationClick(noticeID);
		}
	}

	/**
	 * Cancels every notification the app has posted, not just the SDK's own.
	 */
	public static void clearAllNotify() {
		((NotificationManager) Constant.activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/**
	 * Only logs each permission's result (0 granted, -1 denied); nothing is retried or passed on.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			logE("permission " + permissions[i] + " (request " + requestCode + "): " + grantResults[i]);
		}
	}

	/**
	 * Sends the file's text as log_file; answers on a worker thread.
	 */
	public static void uploadGameLogFile(final String player_id, final String log_file_path, final Xinyd.OnUploadGameLogFileListener listener) {
		new Thread() {
			@Override
			public void run() {
				// String.valueOf turns a null path into the name "null", which isFile then
				// rejects.
				File file = new File(String.valueOf(log_file_path));
				if (!file.isFile()) {
					listener.onFailed("no log file at " + log_file_path);
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("player_id", player_id);
				params.put("file_name", file.getName());
				// The whole file goes as text in the form body; an unreadable file is sent as ""
				// rather than failing.
				params.put("log_file", readBinFile(file.getAbsolutePath()));
				String failure;
				try {
					JSONObject json = request("upload_game_log_file", params);
					// failure stays null on success and otherwise holds the platform's message.
					failure = json.optInt("error_code", -1) == 0 ? null : json.optString("error_msg");
				} catch (Exception e) {
					failure = getWords("networkError");
				}
				if (failure == null) {
					listener.onSuccess();
				} else {
					listener.onFailed(failure);
				}
			}
		}.start();
	}

	/**
	 * Pings each address ("host" on port 80, or "host:port"), reports the results to the backup
	 * platform and answers them, one object per address, on a worker thread.
	 */
	public static void reportMessageToBackupPlatformWithPingAddress(final String[] addresses, final Xinyd.OnReportPingResultListener listener) {
		new Thread() {
			@Override
			public void run() {
				JSONArray results = new JSONArray();
				try {
					for (String address : addresses) {
						// Splits at the last colon: "a.b:8080" pings a.b on 8080, and "a.b" pings
						// a.b on port 80.
						int colon = address.lastIndexOf(':');
						PingResult result = colon < 0 ? Ping.ping(address, "80", 10)
								: Ping.ping(address.substring(0, colon), address.substring(colon + 1), 10);
						JSONObject item = new JSONObject().put("address", address);
						if (result != null) {
							item.put("target_ip", result.getTargetIp()).put("loss_rate", result.getLossRate())
									.put("delay", result.getAverageDelay());
						} else {
							// A null result is recorded as an error item, so every address still
							// gets one object.
							item.put("error", "net_work_error");
						}
						results.put(item);
					}
				} catch (JSONException e) {
					logE("ping results:" + e.getMessage());
				}
				try {
					// Runs even after a failure above; a missing init is only logged, and the
					// listener still gets the results.
					Xinyd.reportMessageToBackupPlatform(results.toString());
				} catch (XinydCallMethodBeforeInitException e) {
					logE("backup report failed:" + e.getMessage());
				}
				listener.onComplete(results);
			}
		}.start();
	}

	/**
	 * An empty string when no user is logged in, so requests then carry an empty uid.
	 */
	public static String currentUid() {
		return Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getUserId();
	}

	/**
	 * Sends the request on a worker thread and only logs the answer.
	 */
	public static void reportInBackground(final String api, final Map<String, String> params) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The answer is logged whether or not error_code is 0; nothing is retried or
					// handed back to callers.
					logE(api + ":" + request(api, params));
				} catch (Exception e) {
					logE(api + " failed:" + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * The decoded picture, or null when the bytes hold none.
	 */
	public static Bitmap getBitmapFromByte(byte[] bytes, BitmapFactory.Options options) {
		// options may be null for default decoding, but bytes must not be null.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * The clockwise turn (0, 90, 180 or 270) the picture's EXIF orientation asks for.
	 */
	public static int readPictureDegree(String path) throws IOException {
		// Flipped and transposed orientations, and a missing tag, all count as 0.
		switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * Width and height trade places for 90 and 270; filtering is on for the rotated pixels.
	 */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
