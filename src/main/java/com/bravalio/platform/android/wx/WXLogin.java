package com.bravalio.platform.android.wx;

import android.app.Activity;

import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Map;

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

	/**
	 * Hands the auth code to the platform (tp code "wx"), which exchanges it for the WeChat user,
	 * on a worker thread; the outcome goes to Constant.mXydLoginListener.
	 */
	public void getAccessToken(String code) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("tp_code", "wx");
		params.put("code", code);
		new Thread() {
			@Override
			public void run() {
				XinydUtils.tpUserLogin(params, XinydMid.mid("tp_user_login"), 4, null);
			}
		}.start();
	}
}
