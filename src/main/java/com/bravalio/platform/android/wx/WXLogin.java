/*
 * Runs WeChat login in two steps. login sends an auth request through the WeChat open SDK.
 * getAccessToken later takes the returned code and posts it to the platform's third-party login.
 * One shared instance keeps the first Activity it was given, and login uses that Activity for the
 * SDK and for the toast.
 */
package com.bravalio.platform.android.wx;

import android.app.Activity;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat login: asks WeChat for an auth code, which WXEntryActivity hands back, and logs the
 * WeChat user of that code in at the platform.
 */
public class WXLogin {
	private static WXLogin instance;
	private final Activity activity;

	private WXLogin(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Later calls ignore their argument, because the instance keeps the activity from the first
	 * call.
	 */
	public static WXLogin getInstance(Activity activity) {
		if (instance == null) {
			instance = new WXLogin(activity);
		}
		return instance;
	}

	/**
	 * Sends WeChat the auth request of the app named by the package info's wxAppId; tells the
	 * player when WeChat is not there to take it.
	 */
	public void login() {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, Constant.WxAppId);
		api.registerApp(Constant.WxAppId);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "xinyd_wx_login";
		// The || short-circuits, so sendReq runs only when WeChat is installed. A missing app and
		// a refused send both show the same message.
		if (!api.isWXAppInstalled() || !api.sendReq(req)) {
			XinydToastUtil.showMessage(activity, XinydUtils.getWords("wechatNotInstalled"));
		}
	}

	/**
	 * Hands the auth code to the platform (tp code "wx"), which exchanges it for the WeChat user,
	 * on a worker thread; the outcome goes to Constant.mXydLoginListener.
	 */
	public void getAccessToken(String code) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("tp_code", "wx");
		params.put("code", code);
		// A new thread is started per call, so two codes in quick succession log in concurrently
		// with no ordering between them.
		new Thread() {
			@Override
			public void run() {
				// The listener is read when the thread runs, not when getAccessToken is called, so
				// a listener set in between is the one that gets the outcome.
				XinydUtils.tpUserLogin(params, XinydMid.mid("tp_user_login"), 4, null, Constant.mXydLoginListener);
			}
		}.start();
	}
}
