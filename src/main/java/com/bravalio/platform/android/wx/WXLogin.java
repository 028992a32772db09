package com.bravalio.platform.android.wx;

import android.app.Activity;

/**
 * WeChat login: logs the WeChat user of an auth code in at the platform.
 */
public class WXLogin {
	private static WXLogin instance;
	private final Activity activity;

	private WXLogin(Activity activity) {
		this.activity = activity;
	}

	public static WXLogin getInstance(Activity activity) {
		if (instance == null) {
			instance = new WXLogin(activity);
		}
		return instance;
	}

	public void getAccessToken(String code) {
	}
}
