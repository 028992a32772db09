/*
 * Starts a Google account bind after logging out of Facebook and forwards the helper's result to
 * the bind listener. Failures that carry an exception go to onException and the others to
 * onFailed, both with the helper's code; success calls onComplete with no data.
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

class GoogleBindTask implements Runnable {

	private final Xinyd.TpBindListener listener;

	GoogleBindTask(Xinyd.TpBindListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		FacebookFunction.getInstance(Constant.activity).logout(null);
		XinydUtils.logE("start get new instance and google bind");
		// The "bind" string selects the helper's mode; a null listener means results are dropped.
		GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(
				Constant.activity, "bind",
				new GoogleLoginHelper.GoogleLoginListener() {
					@Override
					public void onFailed(int code, String message, Exception e) {
						if (e != null) {
							if (listener != null) {
								listener.onException(code, e);
							}
						} else {
							if (listener != null) {
								listener.onFailed(code, message);
							}
						}
					}

					@Override
					public void onComplete(XinydResponse res, XinydUser user) {
						if (listener != null) {
							listener.onComplete();
						}
					}
				});
		// If no helper is returned, nothing runs and the listener is never called.
		if (helper != null) {
			XinydUtils.logE("helper is not null");
			// From API 11 on, the helper runs on a newly created cached thread pool instead of
			// through plain execute().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				helper.executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				helper.execute();
			}
		}
	}
}
