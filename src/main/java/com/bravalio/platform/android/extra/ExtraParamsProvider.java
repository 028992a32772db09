package com.bravalio.platform.android.extra;

import com.bravalio.platform.android.Constant;

/**
 * Settings the game hands to the SDK outside Xinyd.init.
 */
public class ExtraParamsProvider {
	public static void shouldPushNotification(boolean shouldPush) {
		Constant.shouldPushNotification = shouldPush;
	}
}
