/*
 * Lets the game change SDK settings after start-up. Each setting is stored in Constant and, where
 * the platform needs it, reported without blocking the caller.
 */
package com.bravalio.platform.android.extra;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;

/**
 * Settings the game hands to the SDK outside Xinyd.init.
 */
public class ExtraParamsProvider {
	/**
	 * Keeps the setting and tells the platform, in the background, whether to push notifications
	 * to this device.
	 */
	public static void shouldPushNotification(boolean shouldPush) {
		Constant.shouldPushNotification = shouldPush;
		HashMap<String, String> params = new HashMap<String, String>();
		// The report carries the uid of whichever user is current at the moment of the call.
		params.put("uid", XinydUtils.currentUid());
		params.put("should_push", shouldPush ? "1" : "0");
		XinydUtils.reportInBackground("should_push_notification", params);
	}
}
