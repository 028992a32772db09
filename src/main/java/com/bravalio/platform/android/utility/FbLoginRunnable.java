/*
 * Refreshes the Facebook app ID from the platform server, then starts a Facebook login and reports
 * the outcome to the given login listener. The server request runs synchronously inside run(), so
 * this runnable belongs on a background thread. On each path (Facebook login completion, server
 * error reply or exception) the waiting dialog is dismissed if it is still showing.
 */
package com.bravalio.platform.android.utility;

import android.app.Dialog;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.fb.FacebookInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class FbLoginRunnable implements Runnable {

	private final Xinyd.XydLoginListener xydLoginListener;
	private final Dialog waitingDialog;

	FbLoginRunnable(Xinyd.XydLoginListener xydLoginListener, Dialog waitingDialog) {
		super();
		this.xydLoginListener = xydLoginListener;
		this.waitingDialog = waitingDialog;
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_name", Constant.packageName);
		try {
			// A blocking call; a failure here or in the JSON parsing below drops to the catch
			// block.
			String result = XinydUtils.makeRequest(Constant.platformURL, map,
					XinydMid.mid("get_game_package_info"));
			XinydDebug.log("XinydUtils", "重新获取fb app id",
					5);
			JSONObject jsonObject = new JSONObject(result);
			XinydDebug.log("XinydUtils",
					"error_code:" + jsonObject.getInt("error_code"),
					1);
			// getInt throws when error_code is absent, so a reply without it is handled as an
			// exception rather than as a server error.
			if (jsonObject.getInt("error_code") == 0) {
				// Written to the shared Constant field before the Facebook login starts.
				Constant.fbAppID = jsonObject.getJSONObject("package_info")
						.getString("fbAppId");

				FacebookFunction.getInstance(Constant.activity).login(
						new FacebookInterface.FbLoginListener() {
							@Override
							public void onComplete(XinydResponse response) {
								XinydDebug.log("XinydUtils",
										"facebook login result:error_code"
												+ response.getErrorCodeHex(),
										5);
								if (Constant.mXydLoginListener != null) {
									xydLoginListener.onComplete(response,
											Constant.CURRENT_USER);
								}
								if (waitingDialog != null
										&& waitingDialog.isShowing()) {
									waitingDialog.dismiss();
								}
							}
						}, 0);
			} else {
				// The toast falls back to the localized network-error text when error_msg is
				// empty, but onFail gets the raw message; for example, a reply with error_code 5
				// and no error_msg shows the fallback toast and calls onFail(5, "").
				String notLoginMessage = jsonObject.optString("error_msg");
				XinydToastUtil.showMessage(Constant.activity,
						!TextUtils.isEmpty(notLoginMessage) ? notLoginMessage
								: XinydUtils.getWords("networkError"));
				xydLoginListener.onFail(
						jsonObject.optInt("error_code", -1),
						notLoginMessage);
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			XinydDebug.log("XinydUtils",
					"exception in network[get fbAppId]",
					5);
			XinydToastUtil.showMessage(Constant.activity,
					XinydUtils.getWords("networkError"));
			// An exception with a null or empty message is reported with an empty string.
			xydLoginListener.onException(new XinydLoginException(TextUtils.isEmpty(e.getMessage()) ? "":e.getMessage()));
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
		}
	}
}
