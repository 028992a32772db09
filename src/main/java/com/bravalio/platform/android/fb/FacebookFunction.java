/*
 * Wraps the Facebook SDK for the platform. One instance, made on first request, owns the callback
 * manager, and activity results must reach it through onActivityResult for any login to finish.
 * login records a listener and a mode; the single registered callback then routes the result
 * through signedIn or failed, both of which clear the mode before anything else. A successful
 * sign-in fetches the profile name on a worker thread, then logs in or binds at the platform with
 * the same tp parameters. The friend and bind-check queries run on their own threads and call
 * their listeners from there.
 */
package com.bravalio.platform.android.fb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.NewAccessToken;
import com.facebook.graph.GraphRequest;
import com.facebook.graph.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook login, binding, friends, invites, sharing and likes. Creating it starts the Facebook
 * SDK and registers the one login callback. A sign-in's result goes to the login pending at that
 * time (its mode says what follows); other sign-ins are ignored.
 * Failures before the platform answers carry their own negative code: -5001 cancel, -233 a
 * Facebook error, -401 the platform not reached.
 */
public class FacebookFunction {
	/**
	 * Sign in, then bind the account to the current platform user. Results go to bindListener, not
	 * to the login listener.
	 */
	public static final int MODE_BIND = 1;
	/** Sign in only; on success Constant.fbAccessToken holds the account. */
	public static final int MODE_SIGN_IN = 2;
	/**
	 * Means no login is waiting for a result. Any mode other than this, MODE_BIND or MODE_SIGN_IN
	 * logs in at the platform.
	 */
	private static final int NO_LOGIN = -1;

	/**
	 * Made by getInstance(Context); until then getInstance() returns null.
	 */
	private static FacebookFunction instance;
	private final CallbackManager callbackManager = CallbackManager.Factory.create();
	private FacebookInterface.FbLoginListener loginListener;
	private int loginMode = NO_LOGIN;
	private Xinyd.TpBindListener bindListener;
	private FacebookInterface.OnUnbindFriendListener unbindFriendListener;

	private FacebookFunction(Context context) {
		FacebookSdk.sdkInitialize(context);
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Constant.isIntoFbListener = true;
				signedIn(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
				Constant.isIntoFbListener = true;
				failed(-5001, XinydUtils.getWords("oauthCancel"));
			}

			@Override
			public void onError(FacebookException error) {
				Constant.isIntoFbListener = true;
				failed(-233, error.getMessage());
			}
		});
	}

	/**
	 * Only the first call's context starts the SDK; contexts passed later are ignored.
	 */
	public static FacebookFunction getInstance(Context context) {
		if (instance == null) {
			instance = new FacebookFunction(context);
		}
		return instance;
	}

	public static FacebookFunction getInstance() {
		return instance;
	}

	/**
	 * Signs in to Facebook; then mode 0 logs the account in at the platform and reports to the
	 * listener, MODE_BIND binds it to the current user and reports to the bind listener.
	 */
	public void login(FacebookInterface.FbLoginListener listener, int mode) {
		// A new login replaces any pending one, and the earlier listener then never hears back.
		loginListener = listener;
		loginMode = mode;
		Constant.isIntoFbLogin = true;
		// isIntoFbLogin marks that a login was started. isIntoFbListener stays false until the
		// callback sets it, so together they show a login still waiting.
		Constant.isIntoFbListener = false;
		LoginManager.getInstance().logInWithReadPermissions(Constant.activity,
				Arrays.asList("public_profile", "user_friends", "email"));
	}

	public void logout(FacebookInterface.FbLoginListener listener) {
		LoginManager.getInstance().logOut();
		Constant.fbAccessToken = null;
		if (listener != null) {
			listener.onComplete(new XinydResponse(0, XinydUtils.getWords("success"), null));
		}
	}

	private void signedIn(final NewAccessToken token) {
		// The mode and listener are read and the mode cleared first, so a second result for the
		// same login finds NO_LOGIN and is dropped.
		final int mode = loginMode;
		final FacebookInterface.FbLoginListener listener = loginListener;
		loginMode = NO_LOGIN;
		if (mode == NO_LOGIN) {
			return;
		}
		Constant.fbAccessToken = token;
		// A plain sign-in ends here, with the Facebook user id as extras and no platform call.
		if (mode == MODE_SIGN_IN) {
			listener.onComplete(new XinydResponse(0, "", token.getUserId()));
			return;
		}
		// The graph call blocks, so it runs on a new thread. A missing response object gives an
		// empty name.
		new Thread() {
			@Override
			public void run() {
				JSONObject me = GraphRequest.newGraphPathRequest(token, "/me", null).executeAndWait().getJSONObject();
				String name = me == null ? "" : me.optString("name");
				if (mode == MODE_BIND) {
					bind(token, name);
				} else {
					platformLogin(token, name, listener);
				}
			}
		}.start();
	}

	private void failed(int code, String msg) {
		int mode = loginMode;
		loginMode = NO_LOGIN;
		// A bind failure goes to the bind listener and a login failure to the login listener. With
		// no login pending, nothing is reported.
		if (mode == MODE_BIND) {
			bound(code, msg, null);
		} else if (mode != NO_LOGIN && loginListener != null) {
			loginListener.onComplete(new XinydResponse(code, msg, null));
		}
	}

	/**
	 * Builds the parameters that both login and bind send. tp_data is a JSON object of the
	 * Facebook user id and name, sent together with the access token and the app id.
	 */
	private static Map<String, String> tpParams(NewAccessToken token, String name) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("tp_user_id", token.getUserId());
		data.put("name", name);
		Map<String, String> params = new HashMap<String, String>();
		params.put("tp_code", "fb");
		params.put("tp_user_id", token.getUserId());
		params.put("tp_data", new JSONObject(data).toString());
		params.put("access_token", token.getToken());
		params.put("tp_app_id", Constant.fbAppID);
		return params;
	}

	/**
	 * Logs the account in as XinydUtils.tpUserLogin does; a failure reaches the listener as an
	 * answer of tp_user_login with the platform's code.
	 */
	private void platformLogin(NewAccessToken token, String name, final FacebookInterface.FbLoginListener listener) {
		final int mid = XinydMid.mid("tp_user_login");
		XinydUtils.tpUserLogin(tpParams(token, name), mid, 1, null, new Xinyd.XydLoginListener() {
			@Override
			public void onComplete(XinydResponse response, XinydUser user) {
				listener.onComplete(response);
			}

			@Override
			public void onException(XinydLoginException ex) {
			}

			@Override
			public void onFail(int errCode, String errMessage) {
				// For example, with mid 2 and errCode -401 the code becomes (2 << 16) | 0xFE6F =
				// 0x2FE6F, and its short code is 0xFE6F rather than -401.
				listener.onComplete(new XinydResponse((mid << 16) | (errCode & 0xFFFF), errMessage, null));
			}
		});
	}

	private void bind(NewAccessToken token, String name) {
		// Binding needs a logged-in user. Without one, the bind listener gets -3001 and nothing is
		// sent.
		if (!XinydUtils.isThereAnyLoginUser()) {
			bound(-3001, "no user to bind", null);
			return;
		}
		Map<String, String> params = tpParams(token, name);
		// tpUserBind is given bindListener directly, so its result does not pass through bound.
		XinydUtils.tpUserBind(params, 1, params.get("tp_data"), bindListener);
	}

	/**
	 * Chooses one of the bind listener's three callbacks: an exception wins over the code, and
	 * code 0 means success. With no listener set, the result is dropped.
	 */
	private void bound(int errorCode, String msg, Exception e) {
		if (bindListener == null) {
			return;
		}
		if (e != null) {
			bindListener.onException(errorCode, e);
		} else if (errorCode == 0) {
			bindListener.onComplete();
		} else {
			bindListener.onFailed(errorCode, msg);
		}
	}

	/** Also takes tpBind's listener. */
	public void setBindListener(Xinyd.TpBindListener listener) {
		bindListener = listener;
	}

	public void setUnbindFriendListener(FacebookInterface.OnUnbindFriendListener listener) {
		unbindFriendListener = listener;
	}

	/**
	 * Signs in when no token is held, then asks the platform which of the account's friends are
	 * not users yet and reports those.
	 */
	public void getUnbindFriends() {
		// The listener and token are read once, so a listener set later does not receive this
		// request's result.
		final FacebookInterface.OnUnbindFriendListener listener = unbindFriendListener;
		final NewAccessToken token = Constant.fbAccessToken;
		// With no token, it signs in first in MODE_SIGN_IN. On code 0 it calls itself again and
		// now finds the token the sign-in stored.
		if (token == null) {
			login(new FacebookInterface.FbLoginListener() {
				@Override
				public void onComplete(XinydResponse response) {
					if (response.getErrorCode() == 0) {
						getUnbindFriends();
					} else {
						listener.onFailed(response.getErrorCode(), response.getMsg());
					}
				}
			}, MODE_SIGN_IN);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					GraphRequest request = GraphRequest.newMyFriendsRequest(token, null);
					Bundle parameters = new Bundle();
					parameters.putString("fields", "id,name,picture");
					// Only one page of the graph answer is read, so at most 50 friends are
					// checked.
					parameters.putString("limit", "50");
					request.setParameters(parameters);
					GraphResponse response = request.executeAndWait();
					// Any status other than 200 is reported with the HTTP status as the error
					// code.
					if (response.getConnection().getResponseCode() != HttpURLConnection.HTTP_OK) {
						listener.onFailed(response.getConnection().getResponseCode(), response.toString());
						return;
					}
					JSONArray friends = response.getJSONObject().getJSONArray("data");
					JSONArray ids = new JSONArray();
					for (int i = 0; i < friends.length(); i++) {
						ids.put(friends.getJSONObject(i).getString("id"));
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", XinydUtils.currentUid());
					params.put("tp_code", "fb");
					params.put("tp_user_ids", ids.toString());
					JSONObject json = XinydUtils.request("get_unbind_friends", params);
					int errorCode = json.optInt("error_code", -1);
					if (errorCode != 0) {
						listener.onFailed(errorCode, json.optString("error_msg"));
						return;
					}
					Set<String> unbound = new HashSet<String>();
					JSONArray unboundIds = json.getJSONArray("tp_user_ids");
					for (int i = 0; i < unboundIds.length(); i++) {
						unbound.add(unboundIds.getString(i));
					}
					JSONArray result = new JSONArray();
					// Walks the graph list again so that each reported friend keeps its id, name
					// and picture fields, in graph order.
					for (int i = 0; i < friends.length(); i++) {
						if (unbound.contains(friends.getJSONObject(i).getString("id"))) {
							result.put(friends.getJSONObject(i));
						}
					}
					listener.onComplete(result);
				} catch (Exception e) {
					XinydUtils.logE("get unbind friends failed: " + e.getMessage());
					// Every failure here, whether network or parsing, is reported as -401 with the
					// network-error words.
					listener.onFailed(-401, XinydUtils.getWords("networkError"));
				}
			}
		}.start();
	}

	public void inviteFriends(String[] uids, FacebookInterface.InviteCompleteListener listener, String message) {
		Xinyd.fbInviteFriends(message, TextUtils.join(",", uids), listener);
	}

	public void isUidBindToFb(final String uid, final FacebookInterface.FbIsBindListener listener) {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("tp_code", "fb");
				params.put("tp_app_id", Constant.fbAppID);
				try {
					JSONObject json = XinydUtils.request("get_user_tp_info", params);
					int errorCode = json.optInt("error_code", -1);
					if (errorCode == 0) {
						// Counts as bound when the platform returns a non-empty tp_user_id.
						listener.onComplete(!TextUtils.isEmpty(json.optString("tp_user_id")));
					} else {
						listener.onFailed(errorCode, json.optString("error_msg"));
					}
				} catch (Exception e) {
					listener.onFailed(-401, XinydUtils.getWords("networkError"));
				}
			}
		}.start();
	}

	/**
	 * Shares the link through the share dialog: des is the description, msg the quote. Facebook's
	 * share dialog always asks the user, whatever withDialog and canChangeAccount say.
	 */
	public void share(String des, String link, String msg, String img_link, String player_id, String type,
			boolean withDialog, boolean canChangeAccount, FacebookInterface.OnFbPublishListener listener) {
		FacebookUtils.fbShareWithHashTag(null, link, des, img_link, null, msg, player_id, type, listener);
	}

	/**
	 * The page's fan count from the graph, reported on the UI thread.
	 */
	public void getFacebookLikedAmount(String fbPageID, final FacebookInterface.OnPublicCompleteListener listener) {
		// Uses the token held at this moment, which is null when nobody has signed in.
		GraphRequest request = GraphRequest.newGraphPathRequest(Constant.fbAccessToken, "/" + fbPageID, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject page = response.getJSONObject();
				// Success needs a fan_count field in the answer. Anything else, including an
				// error, goes to onFailed with the response's text.
				if (page != null && page.has("fan_count")) {
					listener.onComplete(page.optInt("fan_count"));
				} else {
					listener.onFailed(new Exception(response.toString()));
				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "fan_count");
		request.setParameters(parameters);
		request.executeAsync();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes results to the callback registered in the constructor; logins started by login
		// finish only through this call.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
