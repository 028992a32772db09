package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.LoginSession;
import com.bravalio.platform.android.model.PaymentMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The SDK's work: set-up, the platform protocol, and the flows that Xinyd starts. State lives in
 * Constant.
 */
public class XinydUtils {
	private static final String TAG = "XinydUtils";

	public static interface OnGetGamePackageInfoListener {
		public void onSuccess();

		public void onFailed();
	}

	// ---------------------------------------------------------------- set-up

	public static void init(Activity activity, int gameID, String language, int platformID, String clientID,
			String clientSecret, boolean debugMode, String displayMode, String packageName, String resPackageName) {
		Constant.activity = activity;
		Constant.gameID = gameID;
		Constant.platformID = platformID;
		Constant.clientID = clientID;
		Constant.clientSecret = clientSecret;
		Constant.isDebugMode = debugMode;
		XinydDebug.setDebugMode(debugMode ? 0 : 1);
		Constant.mode = displayMode;
		Constant.packageName = packageName;
		Constant.resPackageName = resPackageName;
		Constant.platformURL = getStringResource("xinyd_platform_url");
		Constant.backupPlatformURL = getStringResource("xinyd_backup_platform_url");
		Constant.deviceID = getDeviceID(activity);
		loadWords(activity);
		Constant.language = Constant.words.get(language) != null ? language : Xinyd.Language.LANG_DEFAULT;
		Constant.isInited = true;
		logE("init game " + gameID + ", mode " + displayMode + ", platform " + Constant.platformURL);
	}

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
		new Thread() {
			@Override
			public void run() {
				getGamePackageInfo(new OnGetGamePackageInfoListener() {
					@Override
					public void onSuccess() {
						AndFixPatchManager patchManager = AndFixPatchManager.getInstance(Constant.activity);
						if (patchManager != null) {
							patchManager.initPatchManager(Constant.packageInfo);
						}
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
		Constant.isGetGamePackageInfoIng = true;
		boolean ok = false;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("package_name", Constant.packageName);
			JSONObject json = new JSONObject(makeRequest(Constant.platformURL, params, XinydMid.mid("get_game_package_info")));
			if (json.optInt("error_code", -1) == 0) {
				JSONObject info = json.getJSONObject("package_info");
				Constant.packageInfo = info;
				Constant.fbAppID = info.optString("fbAppId");
				Constant.WxAppId = info.optString("wxAppId");
				Constant.first_double_on = info.optBoolean("first_double_on");
				HashMap<String, String> functions = new HashMap<String, String>();
				JSONObject functionJson = info.optJSONObject("founctionMap");
				if (functionJson != null) {
					for (Iterator<String> keys = functionJson.keys(); keys.hasNext(); ) {
						String key = keys.next();
						functions.put(key, functionJson.optString(key));
					}
				}
				Constant.founctionMap = functions;
				Constant.helper_picture = info.optString("helper_picture");
				Constant.helper_picture_version = info.optInt("helper_picture_version", -1);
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

	private static String getStringResource(String name) {
		int id = Constant.activity.getResources().getIdentifier(name, "string", Constant.resPackageName);
		return id == 0 ? "" : Constant.activity.getString(id);
	}

	private static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences preferences = context.getSharedPreferences("xinyd", Context.MODE_PRIVATE);
			id = preferences.getString("device_id", "");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				preferences.edit().putString("device_id", id).commit();
			}
		}
		return id;
	}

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

	public static void logE(String msg) {
		XinydDebug.log(TAG, msg, -2);
	}

	public static class SDKLog {
		/**
		 * Appends the line to xinyd_sdk.log in the app's files directory.
		 */
		public static void writeLogTOFile(String msg, int level) {
			logE(msg);
			if (Constant.activity == null) {
				return;
			}
			try {
				FileWriter writer = new FileWriter(new File(Constant.activity.getFilesDir(), "xinyd_sdk.log"), true);
				writer.write(System.currentTimeMillis() + " [" + level + "] " + msg + "\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// ---------------------------------------------------------------- platform protocol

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
		Map<String, String> all = new HashMap<String, String>();
		if (withCommonParams) {
			all.put("game_id", String.valueOf(Constant.gameID));
			all.put("device_id", Constant.deviceID);
			all.put("platform_id", String.valueOf(Constant.platformID));
			all.put("client_id", Constant.clientID);
			all.put("language", Constant.language);
		}
		all.putAll(params);
		all.put("mid", String.valueOf(mid));
		return post(url, all);
	}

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

	private static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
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
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
		}
		String res = new String(readStream(conn.getInputStream()), "UTF-8");
		conn.disconnect();
		return res;
	}

	// ---------------------------------------------------------------- device and views

	/**
	 * A spinner with the message; built, not shown.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(dip2px(context, 20), dip2px(context, 20), dip2px(context, 20), dip2px(context, 20));
		layout.setBackgroundColor(Color.DKGRAY);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		layout.addView(text);
		dialog.setContentView(layout);
		dialog.setCancelable(false);
		return dialog;
	}

	public static boolean isNetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static boolean selfPermissionGranted(String permission) {
		return ContextCompat.checkSelfPermission(Constant.activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	// ---------------------------------------------------------------- files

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
			return new String(readStream(new java.io.FileInputStream(absPath)), "UTF-8");
		} catch (IOException e) {
			logE("read " + absPath + " failed:" + e.getMessage());
			return "";
		}
	}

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

	// ---------------------------------------------------------------- login (issue 3)

	public static void annoyLogin() {
	}

	public static void afterAutoLogin() {
		afterAutoLogin(false);
	}

	public static void afterAutoLogin(boolean shouldSelectServer) {
	}

	public static LoginSession getLoginSession(Map<String, String> params, int mid, int type) {
		return new LoginSession(new JSONObject(params), mid, type);
	}

	// ---------------------------------------------------------------- binding (issue 5)

	public static boolean isThereAnyLoginUser() {
		return Constant.CURRENT_USER != null && !TextUtils.isEmpty(Constant.CURRENT_USER.getUserId());
	}

	public static void bindDeviceUser(Xinyd.TpBindListener listener) {
	}

	public static void TpUnbind(String tpType, Xinyd.TpUnbindListener listener) {
	}

	public static void getCurrentUserBindedTpTypes(Xinyd.GetBindedTpTypesListener listener) {
	}

	// ---------------------------------------------------------------- facebook (issues 4, 5, 8)

	/**
	 * Stores the listener, then runs FbLoginRunnable on a worker thread behind a loading dialog.
	 */
	public static void fbLogin(final Xinyd.XydLoginListener listener) {
		Constant.mXydLoginListener = listener;
		Constant.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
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
				if (response.getErrorCode() == -5001) {
					listener.onCancel();
				} else if (response.getErrorCode() != 0) {
					listener.onError(response.getMsg());
				} else {
					new Thread() {
						@Override
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("uid", Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getUserId());
							params.put("tp_user_id", Constant.fbAccessToken.getUserId());
							params.put("tp_app_id", Constant.fbAppID);
							params.put("tp_code", "fb");
							params.put("access_token", Constant.fbAccessToken.getToken());
							try {
								JSONObject json = new JSONObject(makeRequest(Constant.platformURL, params, XinydMid.mid("update_third_token")));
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
		facebookFunction.setBindListener(listener);
		facebookFunction.login(null, FacebookFunction.MODE_BIND);
	}

	/**
	 * Tells the platform, on a worker thread, how a share of the player's ended.
	 */
	public static void recordShareData(final boolean isSuccess, final String playerId, final String type) {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getUserId());
				params.put("player_id", playerId);
				params.put("type", type);
				params.put("tp_code", "fb");
				params.put("is_success", isSuccess ? "1" : "0");
				try {
					logE("record share data: " + makeRequest(Constant.platformURL, params, XinydMid.mid("record_share_data")));
				} catch (IOException e) {
					logE("record share data failed: " + e.getMessage());
				}
			}
		}.start();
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
						if (!serverId.equals("-1")) {
							params.put("server_id", serverId);
						}
						params.put("tp_user_id", Constant.fbAccessToken.getUserId());
						try {
							JSONObject json = new JSONObject(makeRequest(Constant.platformURL, params,
									XinydMid.mid("get_player_info_by_tp_user_id"), false));
							int errorCode = json.optInt("error_code", -1);
							if (errorCode == 0) {
								listener.onSuccess(json.optString("player_info", ""));
							} else {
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

	// ---------------------------------------------------------------- google (issues 4, 5, 8)

	public static boolean googleBindFlag = false;

	public static boolean checkGoogleService(Context context, boolean showErrorDialog) {
		return false;
	}

	public static void googleLogin(Xinyd.XydLoginListener listener) {
	}

	public static void googleLoginByCache(GoogleLoginHelper.GoogleLoginListener listener) {
	}

	public static void googleLoginByBrowser(Activity activity) {
	}

	public static void getGoogleLoginInfo(Intent data, GoogleLoginHelper.GoogleLoginListener listener) {
	}

	public static void getGoogleBindInfo(Intent data, GoogleLoginHelper.GoogleLoginListener listener) {
	}

	public static void getGoogleCheckInfo(Intent data, GoogleLoginHelper.GoogleLoginListener listener) {
	}

	public static void bindGoogleUser(Xinyd.TpBindListener listener) {
	}

	public static void onGoogleBindResult(int requestCode, int resultCode, Intent data) {
	}

	public static void bindGooglePlayGamesUser(Xinyd.TpBindListener listener) {
	}

	public static void getTpUserGameInfo(String tpType, String serverId, Xinyd.GetTpUserGameInfoListener listener) {
		if (Xinyd.TpTypes.GOOGLE.equals(tpType)) {
			Constant.activity.runOnUiThread(new GoogleCheckInfoRunnable(serverId, listener));
		} else if (Xinyd.TpTypes.FACEBOOK.equals(tpType)) {
			getFbUserGameInfo(serverId, listener);
		}
	}

	// ---------------------------------------------------------------- purchase (issue 6)

	public static void doGooglePurchase(Activity activity, String channelID, String serverID, String payAmount,
			String mallID, String extra, String payReserve) {
	}

	public static void checkoutWXPayOrder() {
	}

	public static PaymentMethod getPaymentMethodWithPaymentID(int paymentID) {
		return null;
	}

	public static void removeChargeID(Goods goods) {
	}

	// ---------------------------------------------------------------- game side (issue 7)

	public static void selectServer(int serverId, String playerId) {
	}

	public static void create_player(int server_id, String player_id, String player_name) {
	}

	public static void getUserPlayedServer(String uid, Xinyd.GetPlayerServerListener listener) {
	}

	public static void reportNotificationReceive(String noticeID) {
	}

	public static void reportNotificationClick(String noticeID) {
	}

	public static void reportNotificationClick(Intent intent) {
	}

	public static void clearAllNotify() {
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public static void uploadGameLogFile(String player_id, String log_file_path, Xinyd.OnUploadGameLogFileListener listener) {
	}

	public static void reportMessageToBackupPlatformWithPingAddress(String[] addresses, Xinyd.OnReportPingResultListener listener) {
	}

	// ---------------------------------------------------------------- head portrait (issue 9)

	public static Bitmap getBitmapFromByte(byte[] bytes, BitmapFactory.Options options) {
		return null;
	}

	public static int readPictureDegree(String path) {
		return 0;
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		return bitmap;
	}
}
