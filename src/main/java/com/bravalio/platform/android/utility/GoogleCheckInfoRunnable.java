/*
 * Queries a player's game info for one server through the Google helper in check_info mode, after
 * logging out of Facebook, and forwards the result to the info listener. The server ID is set on
 * the helper before it executes. A completed call still counts as a failure when its short error
 * code is nonzero, and the response extras are passed on in both outcomes.
 */
package com.bravalio.platform.android.utility;

import android.os.Build;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.model.XinydUser;

import java.util.concurrent.Executors;

class GoogleCheckInfoRunnable implements Runnable {

	private final String serverId;
	private final Xinyd.GetTpUserGameInfoListener listener;

	GoogleCheckInfoRunnable(String serverId, Xinyd.GetTpUserGameInfoListener listener) {
		this.serverId = serverId;
		this.listener = listener;
	}

	@Override
	public void run() {
		// The Facebook logout is guarded so a failure there does not stop the Google check.
		try {
			FacebookFunction.getInstance(Constant.activity).logout(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(
				Constant.activity, "check_info",
				new GoogleLoginHelper.GoogleLoginListener() {
					@Override
					public void onFailed(int code, String message, Exception e) {
						if (e != null) {
							if (listener != null) {
								listener.onException(e);
							}
						} else {
							if (listener != null) {
								// Failures raised by the helper itself have no extras, so null is
								// passed.
								listener.onFailed(null, code, message);
							}
						}
					}

					@Override
					public void onComplete(XinydResponse res, XinydUser user) {
						// Any exception while reading the response, such as one from a null res,
						// goes to onException instead of escaping the callback.
						try {
							String extras = res.getExtras();
							int errorCode = res.getShortErrorCode();
							String msg = res.getMsg();
							XinydUtils.logE("google check Info errorCode: "
									+ errorCode + " , errorMsg: " + msg);
							// A nonzero code fails and zero succeeds, whatever the message.
							if (listener != null && errorCode != 0) {
								listener.onFailed(extras, errorCode, msg);
							}
							if (listener != null && errorCode == 0) {
								listener.onSuccess(extras);
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onException(e);
							}
						}
					}
				});
		// Without a helper nothing executes and the listener is never notified.
		if (helper != null) {
			helper.setServerId(serverId);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				helper.executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				helper.execute();
			}
		}
	}
}
