/*
 * Runs a Google login in the helper's login mode after logging out of Facebook and relays the
 * result to the platform login listener. A helper failure becomes onException when an exception is
 * present and onFail with the helper's code and message otherwise; success passes the response and
 * user straight through.
 */
package com.bravalio.platform.android.utility;

import android.os.Build;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.model.XinydUser;

import java.util.concurrent.Executors;

class GoogleLoginRunnable implements Runnable {

	private final Xinyd.XydLoginListener xydLoginListener;

	GoogleLoginRunnable(Xinyd.XydLoginListener xydLoginListener) {
		this.xydLoginListener = xydLoginListener;
	}

	@Override
	public void run() {
		FacebookFunction.getInstance(Constant.activity).logout(null);
		XinydUtils.logE("start get new instance and google login");
		GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(
				Constant.activity, "login",
				new GoogleLoginHelper.GoogleLoginListener() {
					@Override
					public void onFailed(int code, String message, Exception e) {
						if (e != null) {
							if (xydLoginListener != null) {
								// The exception is wrapped in a XinydLoginException, with an empty
								// message when the original has none.
								xydLoginListener.onException(new XinydLoginException(TextUtils.isEmpty(e.getMessage()) ? "":e.getMessage()));
							}
						} else {
							if (xydLoginListener != null) {
								xydLoginListener.onFail(code, message);
							}
						}
					}

					@Override
					public void onComplete(XinydResponse response,
							XinydUser currentUser) {
						if (xydLoginListener != null) {
							// The user comes from the helper's callback, not from shared Constant
							// state.
							xydLoginListener.onComplete(response, currentUser);
						}
					}
				});
		// A null helper means no login starts and no listener call is made; otherwise, on API 11
		// and later, it runs on a new cached thread pool.
		if (helper != null) {
			XinydUtils.logE("helper is not null");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				helper.executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				helper.execute();
			}
		}
	}
}
