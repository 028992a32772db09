/*
 * Runs one Google sign-in, account-bind or player-lookup flow as an AsyncTask and reports the
 * outcome to a GoogleLoginListener. onPreExecute checks the network and creates the loading
 * dialog. doInBackground then either hands the request to a cached or browser path, or picks a
 * device Google account (the only one, the last picked, or one chosen in the account picker) and
 * starts GetNameInForeground. handleProfile sends the profile JSON to login, bind or check-info by
 * mode, and each of these ends in stopRunningAndCallback. A static instance and isRunning flag
 * allow only one active helper, and only stopRunningAndCallback or the browser branch releases
 * them; the hosting Activity must pass its results to onActivityResult.
 */
package com.bravalio.platform.android.google.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.AccountPicker;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoogleLoginHelper extends AsyncTask<Void, Void, Void> {

	/**
	 * The mode picks the branch in both handleProfile and stopRunningAndCallback, so a new mode
	 * needs a case in each.
	 */
	public final static String MODE_LOGIN = "login";
	public final static String MODE_BIND = "bind";
	public final static String MODE_CHECK_INFO = "check_info";

	/**
	 * Static so that getWaitingDialog and the UI-thread re-show runnables reach the dialog built
	 * in onPreExecute; it stays null until the first online onPreExecute.
	 */
	private static Dialog waitingDialog = null;

	/**
	 * Set by the constructor and cleared only when a flow ends, so it points at the helper that is
	 * still waiting for profile or activity results.
	 */
	private static GoogleLoginHelper instance = null;
	private String mode = MODE_LOGIN;
	private GoogleLoginListener listener = null;
	private Activity mActivity = null;
	/**
	 * True from construction until the flow ends; while it holds, getNewInstance refuses to build
	 * another helper.
	 */
	private boolean isRunning = false;

	/**
	 * Account name of the chosen account; the 4001/4002 branch of onActivityResult reuses it when
	 * it retries the profile fetch.
	 */
	private String email = "";
	/**
	 * Read only by googleCheckInfo: empty fails with -101, and "-1" sends the request without
	 * server_id.
	 */
	private String serverId= "";

	/**
	 * Registers itself as the static instance at once, so a second getNewInstance returns null
	 * even before execute is called.
	 */
	private GoogleLoginHelper(Activity activity, String mode, GoogleLoginListener listener) {
		super();
		this.mode = mode;
		this.mActivity = activity;
		this.listener = listener;
		instance = this;
		isRunning = true;
	}
	
	public void setServerId(String server_id){
		this.serverId = server_id;
	}

	/**
	 * Returns null instead of a helper while another flow runs, so callers must check for null;
	 * for example, a bind request made while a login waits on the account picker gets null.
	 */
	public static GoogleLoginHelper getNewInstance(Activity activity, String mode, GoogleLoginListener listener) {
		if (instance != null && instance.isRunning) {
			return null;
		} else {
			return new GoogleLoginHelper(activity, mode, listener);
		}
	}

	public static GoogleLoginHelper getInstance() {
		return instance;
	}

	@Override
	protected void onPreExecute() {
		// Offline, the flow fails with -401 and the networkError text before any dialog is
		// created.
		if (!XinydUtils.isNetAvailable(mActivity)) {
			stopRunningAndCallback(false, -401, XinydUtils.getWords("networkError"), null);
		} else {
			waitingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"));
			// In anonymous_only mode the dialog is created but never shown; later re-shows check
			// the same mode.
			if (!Constant.mode.equals("anonymous_only")) {
				waitingDialog.show();
			}
			super.onPreExecute();
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected Void doInBackground(Void... params) {
		// The Facebook session is logged out on every path, including the browser and cache
		// fallback.
		FacebookFunction.getInstance(mActivity).logout(null);
		// When checkGoogleService returns false, the mode, server id and listener are copied into
		// Constant, where the cache or browser path reads them, and this helper gives up the
		// singleton straight away.
		if(!XinydUtils.checkGoogleService(mActivity,false)){
			Constant.googleMode = mode;
			Constant.serverID = serverId;
			Constant.onGoogleLoginListener = listener;
			// The cache is used only in login mode with both googleID and googleName set; bind and
			// check-info always take the browser path.
			if(!TextUtils.isEmpty(Constant.googleID)&&!TextUtils.isEmpty(Constant.googleName)&&mode.equals(MODE_LOGIN)){
				XinydUtils.logE("有谷歌账号缓存");
				XinydUtils.googleLoginByCache(listener);
			}else{
				XinydUtils.googleLoginByBrowser(mActivity);
			}
			// This helper sends no callback on this path; the result reaches the listener through
			// googleLoginByCache or the Constant fields.
			this.cancel(true);
			isRunning = false;
			instance = null;
		}else{
			// Stays null if the account lookup throws; neither single-account test then matches,
			// so the picker opens.
			String[] accountarrs = null;
			try {
				accountarrs = getAccountNames();
			} catch (Exception e) {

			}
			// Anonymous login prefers the last picked account even when the device has several;
			// for example, two accounts plus a remembered pick means no picker.
			if (Constant.mode.equals("anonymous_only") && mode.equals(MODE_LOGIN)) {
				if (!TextUtils.isEmpty(Constant.lastPickedGoogleAccount)) {
					email = Constant.lastPickedGoogleAccount;
					XinydUtils.logE("anonymous login email:" + email);
					new GetNameInForeground(mActivity, listener, email,
							"oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
				} else {
					if (accountarrs != null && accountarrs.length == 1) {
						email = accountarrs[0];
						XinydUtils.logE("anonymous login email:" + email);
						new GetNameInForeground(mActivity, listener, email,
								"oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
					} else {
						pickUserAccount();
					}
				}
			} else {
				// Exactly one account is used directly; zero, several or a failed lookup open the
				// picker.
				if (accountarrs != null && accountarrs.length == 1) {
						email = accountarrs[0];
						new GetNameInForeground(mActivity, listener, email,
								"oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
				} else {
					pickUserAccount();
				}
			}
		}

		// Returns as soon as the next step starts; the flow continues in GetNameInForeground or
		// onActivityResult, not in onPostExecute.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	
	
	/**
	 * The email is passed on to every mode but only googleBind stores it; an unknown mode returns
	 * with no callback.
	 */
	public void handleProfile(String profileStr,String email){
		switch (mode) {
		case MODE_CHECK_INFO:
			googleCheckInfo(profileStr,email);
			break;
		case MODE_BIND:
			googleBind(profileStr,email);
			break;
		case MODE_LOGIN:
			googleLogin(profileStr,email);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 停止当前任务，并回调监听器
	 * 
	 * @param isSuccess
	 *            是否成功
	 * @param errorCode
	 *            错误码
	 * @param errorMsg
	 *            错误信息
	 * @param e
	 *            异常信息
	 * @param response
	 *            返回数据
	 * @param user
	 *            用户数据
	 */
	public void stopRunningAndCallback(boolean isSuccess, int errorCode, String errorMsg, Exception e,
			XinydResponse response, XinydUser user) {
		// The dialog is closed before any listener call, whatever the outcome.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
		if (listener != null) {
			switch (mode) {
			case MODE_LOGIN:
				if (isSuccess) {
					UserDBManager.insertUser(Constant.activity, user);
					XinydUtils.logE("google login success");
					listener.onComplete(response, user);
				} else {
					listener.onFailed(errorCode, errorMsg, e);
					if (!TextUtils.isEmpty(errorMsg) && mActivity != null) {
						// Posted with runOnUiThread because this can be reached from a worker
						// thread; an empty message shows no toast.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								XinydToastUtil.showMessage(mActivity, errorMsg);
							}
						});
					}
				}
				break;
			case MODE_BIND:
				if (isSuccess) {
					XinydUtils.logE("google bind success");
					listener.onComplete(null, null);
				} else {
					XinydUtils.logE("ggBind failed:" + errorCode + ", " + errorMsg);
					listener.onFailed(errorCode, errorMsg, e);
					if (!TextUtils.isEmpty(errorMsg)&&mActivity!=null) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								XinydToastUtil.showMessage(mActivity, errorMsg);
							}
						});
					}
				}
				break;
			case MODE_CHECK_INFO:
				// Success here needs the exact shape googleCheckInfo sends for error code 0: true,
				// 0, empty message, no exception, no user and a non-null response.
				if (isSuccess && errorCode == 0 && TextUtils.isEmpty(errorMsg) && e == null && user == null
						&& response != null) {
					XinydUtils.logE("google check info success");
					listener.onComplete(response, user);
				} else if (!isSuccess && errorCode != 0 && !TextUtils.isEmpty(errorMsg) && e == null && user == null
						&& response != null) {
					// A kick-out is also passed to onComplete, not onFailed; for example, code 9
					// with message "x" yields onComplete(XinydResponse(9, "x", playerInfo), null),
					// but code 9 with an empty message falls to onFailed.
					XinydUtils.logE("google check info kick out");
					listener.onComplete(response, user);
				} else {
					listener.onFailed(errorCode, errorMsg, e);
					if (!TextUtils.isEmpty(errorMsg)&&mActivity!=null) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								XinydToastUtil.showMessage(mActivity, errorMsg);
							}
						});
					}
				}
				break;
			default:
				break;
			}
		}
		// Teardown runs even without a listener; clearing instance is what lets getNewInstance
		// build the next helper.
		this.cancel(true);
		isRunning = false;
		GoogleLoginHelper.instance = null;
		XinydUtils.logE("google login helper stop running.");
	}

	public void stopRunningAndCallback(boolean isSuccess, int errorCode, String errorMsg, Exception e) {
		this.stopRunningAndCallback(isSuccess, errorCode, errorMsg, e, null, null);
	}
	
	public static Dialog getWaitingDialog(){
		return waitingDialog;
	}
	

	public static boolean isRunning() {
		return instance == null ? false : (instance.isRunning);
	}

	private void googleLogin(String profileStr, String email) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitingDialog != null && !waitingDialog.isShowing() && !Constant.mode.equals("anonymous_only")) {
					waitingDialog.show();
				}
			}
		});
		// The current session is cleared before the request, so a failed login leaves CURRENT_USER
		// with a cleared session.
		Constant.CURRENT_USER.getSession().clearSession();

		try {
			JSONObject profile = new JSONObject(profileStr);
			String tp_user_id = profile.optString("id");
			String tp_user_name = profile.optString("name");
			String tp_user_gender = profile.optString("gender");
			JSONObject dataJsonObject = new JSONObject();// 数据
			dataJsonObject.put("tp_user_id", tp_user_id);
			dataJsonObject.put("name", tp_user_name);
			dataJsonObject.put("gender", tp_user_gender);

			// The same params map is passed to getLoginSession afterwards, so the request and
			// session are built from the same values.
			Map<String, String> params = new HashMap<String, String>();
			params.put("tp_code", "google");
			params.put("tp_data", dataJsonObject.toString());
			params.put("tp_user_id", tp_user_id);
			params.put("game_id", String.valueOf(Constant.gameID));
			String result = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("tp_user_login"));
			JSONObject resultObject = new JSONObject(result);
			int error_code = resultObject.getInt("error_code");
			if (error_code == 0) {
				String uid = resultObject.getString("uid");
				// An empty Google name is replaced by the server nickname; for example, name ""
				// and nickname "Ann" stores name "Ann" in the tp data.
				if (TextUtils.isEmpty(dataJsonObject.getString("name")) && !TextUtils.isEmpty(resultObject.optString("nickname"))) {
					dataJsonObject.remove("name");
					dataJsonObject.put("name", resultObject.optString("nickname"));
				}
				// Any earlier local record for this uid is removed before the new user is
				// inserted.
				UserDBManager.deleteUser(mActivity, uid);
				XinydUser newUser = new XinydUser();
				newUser.setUserId(uid);
				newUser.setSession(XinydUtils.getLoginSession(params, XinydMid.mid("tp_user_login"), 0));
				// googleBind uses the same value 2 as the third-party slot, so both flows write
				// the same tp entry.
				newUser.setUserType(2);
				newUser.addTpUser(2, tp_user_id, dataJsonObject.toString());
				newUser.setLastLoginTime(System.currentTimeMillis() / 1000);

				Constant.CURRENT_USER = newUser;
				UserDBManager.insertUser(mActivity, newUser);
				// The listener is called before tracking. is_reg equal to 1 records a
				// registration; a missing value (-1) or any other value records a login.
				stopRunningAndCallback(true, error_code, "", null,
						new XinydResponse(XinydMid.mid("tp_user_login") << 16, XinydUtils.getWords("success"), null), newUser);

				if (resultObject.optInt("is_reg", -1) == 1) {
					XinydTracking.registerTracking(newUser);
				} else {
					XinydTracking.loginTracking(newUser);
				}
			} else {
				XinydUtils.logE("google login failed: error_code != 0");
				stopRunningAndCallback(false, error_code, resultObject.optString("error_msg"), null);
			}
		} catch (Exception e) {
			// Any exception here, including bad JSON or a missing error_code, becomes -401 with an
			// empty message, so no toast appears.
			XinydUtils.logE("google login failed: network error");
			stopRunningAndCallback(false, -401, "", e);
		}
	}

	private void googleBind(String profileStr, String email) {
		// Binding needs a current user with a non-empty id; otherwise it fails with -3001 and
		// sends no request.
		if (Constant.CURRENT_USER != null && !TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", Constant.CURRENT_USER.getUserId());
			params.put("tp_code", "google");
			params.put("tp_app_id", "");
			try {
				// This lookup must return error code 0 (a missing code counts as -1) before the
				// bind is sent; its body is not otherwise read.
				String res = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("get_user_tp_info"));
				JSONObject json = new JSONObject(res);
				int error_code = json.optInt("error_code", -1);
				if (error_code == 0) {
					JSONObject profile = new JSONObject(profileStr);
					String tp_user_id = profile.optString("id");
					String tp_user_name = profile.optString("name");
					String tp_user_gender = profile.optString("gender");

					// The local account record takes this data once the platform has bound it.
					JSONObject data = new JSONObject();
					data.put("name", tp_user_name);
					data.put("email", email);
					data.put("gender", tp_user_gender);

					// 重新提交绑定
					Map<String, String> bindParams = new HashMap<String, String>();
					bindParams.put("uid", Constant.CURRENT_USER.getUserId());
					bindParams.put("tp_code", "google");
					bindParams.put("access_token", "");
					bindParams.put("tp_data", data.toString());
					bindParams.put("tp_user_id", tp_user_id);
					bindParams.put("tp_app_id", "");
					String bindRes = XinydUtils.makeRequest(Constant.platformURL, bindParams, XinydMid.mid("tp_user_bind"));
					JSONObject bindJson = new JSONObject(bindRes);
					int bind_error_code = bindJson.optInt("error_code", -1);
					if (bind_error_code == 0) {
						// The local user and database change only after the server accepts the
						// bind.
						Constant.CURRENT_USER.addTpUser(2, tp_user_id, data.toString());
						UserDBManager.updateUserTpAccount(Constant.activity, Constant.CURRENT_USER.getUserId(),
								String.valueOf(2), Constant.CURRENT_USER.getTpUser(2));
						stopRunningAndCallback(true, 0, "", null);
					} else {
						String bindMsg = bindJson.optString("error_msg");
						XinydUtils.logE("google bind failed: error_code != 0");
						stopRunningAndCallback(false, bind_error_code, bindMsg, null);
					}
				} else {
					String msg = json.optString("error_msg");
					XinydUtils.logE("get user google info failed: error_code != 0");
					stopRunningAndCallback(false, error_code, msg, null);
				}
			} catch (Exception e) {
				XinydUtils.logE("google bind failed: network error");
				// Unlike login, bind failures carry the networkError text, so the user sees a
				// toast.
				stopRunningAndCallback(false, -401, XinydUtils.getWords("networkError"), e);
			}
		} else {
			XinydUtils.logE("google bind failed: no login user");
			stopRunningAndCallback(false, -3001, "", null);
		}
	}

	private void googleCheckInfo(String profileStr, String email) {
		// setServerId must be called before execute in check-info mode, or the flow fails with
		// -101 and sends no request.
		if (TextUtils.isEmpty(serverId)) {
			XinydUtils.logE("google check info failed: server_id is null");
			stopRunningAndCallback(false, -101, "", null);
		} else {
			try {
				JSONObject profile = new JSONObject(profileStr);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (waitingDialog != null && !waitingDialog.isShowing() && !Constant.mode.equals("anonymous_only")) {
							waitingDialog.show();
						}
					}
				});
				Map<String, String> params = new HashMap<String, String>();
				params.put("tp_code", "google");
				if (!serverId.equals("-1")) {
					params.put("server_id", serverId);
				}
				// A profile without an id sends an empty tp_user_id.
				params.put("tp_user_id", profile.optString("id", ""));
				String res = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("get_player_info_by_tp_user_id"), false);
				JSONObject json = new JSONObject(res);
				int errorCode = json.optInt("error_code", -1);
				if (errorCode == 0) {
					String playerInfo = json.optString("player_info", "");
					stopRunningAndCallback(true, errorCode, "", null, new XinydResponse(0, "", playerInfo), null);
				} else if (errorCode == 9) {
					// Error 9 keeps player_info and the server message so that
					// stopRunningAndCallback can route it to onComplete.
					XinydUtils.logE("google check info failed: kick out");
					String playerInfo = json.optString("player_info", "");
					String errorMsg = json.optString("error_msg", "");
					stopRunningAndCallback(false, errorCode, errorMsg, null, new XinydResponse(errorCode, errorMsg, playerInfo), null);
				} else {
					XinydUtils.logE("google check info failed: error_code != 0");
					stopRunningAndCallback(false, errorCode, json.optString("error_msg", ""), null);
				}
			} catch (IOException e) {
				// IOException maps to -401 and any other exception, such as bad JSON, to -101; the
				// narrower catch must stay first.
				XinydUtils.logE("google check info failed: get Exception");
				stopRunningAndCallback(false, -401, "", e);
			} catch (Exception e) {
				XinydUtils.logE("google check info failed: get Exception");
				stopRunningAndCallback(false, -101, "", e);
			}
		}
	}

	/**
	 * Returns the names of all com.google accounts, or an empty array when there are none.
	 */
	private String[] getAccountNames() {
		AccountManager mAccountManager = AccountManager.get(mActivity);
		Account[] accounts = mAccountManager.getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}

	private void pickUserAccount() {
		String[] accountTypes = new String[] { "com.google" };
		// The picker lists only Google accounts with nothing preselected; request code 4000 links
		// its result to onActivityResult.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
		mActivity.startActivityForResult(intent, 4000);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the account picker
		if (requestCode == 4000) {
			if (resultCode == Activity.RESULT_OK) {
				// The pick is remembered in Constant so that a later anonymous login skips the
				// picker.
				email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				Constant.lastPickedGoogleAccount = email;
				new GetNameInForeground(mActivity, listener, email, "oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Cancelling gives -5001; any other result code for 4000 is ignored and the helper
				// keeps running.
				stopRunningAndCallback(false, -5001, "", null);
			}
		} else if (requestCode == 4001 || requestCode == 4002) {
			if (resultCode == Activity.RESULT_OK) {
				// With RESULT_OK, null data fails with -401 and valid data retries the profile
				// fetch with the stored email.
				if (data == null) {
					stopRunningAndCallback(false, -401, "", null);
					return;
				} else {
					if (resultCode == Activity.RESULT_OK) {
						new GetNameInForeground(mActivity, listener, email, "oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
					} else if (resultCode == Activity.RESULT_CANCELED) {
						stopRunningAndCallback(false, -5001, "", null);
					} else {
						XinydToastUtil.showMessage(mActivity, "Unknown error, click the button again");
					}
				}
			}
		}

		// Cancelled 4001/4002 results are handled here, outside the RESULT_OK branch above.
		if (requestCode == 4001 || requestCode == 4002) {
			if (resultCode == Activity.RESULT_CANCELED) {
				stopRunningAndCallback(false, -5001, "", null);
			}
		}

		// Any result for 1001 ends the flow as -5001, whatever the result code.
		if (requestCode == 1001) {
			stopRunningAndCallback(false, -5001, "", null);
		}
		// Codes 2001 and 2002 only show a toast and leave the helper running; 2003 reports success
		// with Constant.CURRENT_USER, and in login mode stopRunningAndCallback inserts that user.
		if (requestCode == 1002) {
			if (resultCode == 2001) {
				XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("oauthCancel"));
			} else if (resultCode == 2002) {
				XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("oauthCancel"));
			} else if (resultCode == 2003) {
				stopRunningAndCallback(true, 0, "", null,
						new XinydResponse(XinydMid.mid("tp_user_login") << 16, "success", null), Constant.CURRENT_USER);
			}
		}
	}

	/**
	 * onComplete receives check-info kick-outs as well as successes, so implementations should
	 * read the response code.
	 */
	public interface GoogleLoginListener {
		void onComplete(XinydResponse response, XinydUser user);

		void onFailed(int errorCode, String errorMsg, Exception e);
	}
}
