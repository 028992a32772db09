package com.bravalio.platform.android.extra;

public class ExtraParamsProvider {
	public static void shouldPushNotification(boolean shouldPush) {
	}
}
