/*
 * Posts the toast through runOnUiThread, so callers on worker threads can show messages; the
 * activity and message are captured in the runnable.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a short toast on the activity's UI thread, whatever thread calls it.
 */
public class XinydToastUtil {
	public static void showMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
