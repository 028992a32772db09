/*
 * Checks third-party binding. It binds the device to a logged-in WeChat user, tests tpBind's
 * start-up and user preconditions, unbinds twice, and reads the bound types from the platform.
 * Each test logs in by handing WXLogin an auth code directly, with no WeChat app involved. Rec
 * records whichever callback the SDK calls, so await can wait on it.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bravalio.platform.android.wx.WXLogin;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BindTest extends AppTestCase {
	/**
	 * One recorder serves three listener types. result holds the outcome of the last callback, as
	 * a string or a list, so await returns as soon as any callback has run.
	 */
	static class Rec implements Xinyd.TpBindListener, Xinyd.TpUnbindListener, Xinyd.GetBindedTpTypesListener {
		/**
		 * volatile because callbacks may write it on another thread while waitFor polls it from
		 * the test thread.
		 */
		volatile Object result;

		public void onComplete() {
			result = "done";
		}

		public void onComplete(ArrayList<String> tpTypes) {
			result = tpTypes;
		}

		public void onFailed(int code, String message) {
			result = code + " " + message;
		}

		public void onFailed(int code, Exception e) {
			result = code + " " + e.getMessage();
		}

		public void onException(int code, Exception e) {
			result = code + " " + e.getMessage();
		}

		Object await() {
			waitFor(() -> result != null);
			return result;
		}
	}

	/** Starts the app and logs a WeChat user in, as WXEntryActivity does with an auth code. */
	private String startAsWeChatUser() {
		startApp();
		// The code goes straight to the platform's tp_user_login, as if WeChat had returned it.
		WXLogin.getInstance(Constant.activity).getAccessToken("wx-user");
		// Waits for the line that AppActivity's login listener logs on completion, after which
		// CURRENT_USER is read.
		waitFor(() -> LoginTest.appLog().contains("login complete"));
		return Constant.CURRENT_USER.getUserId();
	}

	@Test
	public void tpBindBindsTheDeviceUser() throws Exception {
		String uid = startAsWeChatUser();
		Rec rec = new Rec();
		Xinyd.tpBind(Xinyd.TpTypes.DEVICE, rec);
		assertEquals("done", rec.await());
		java.util.Map<String, String> bind = platform.last("tp_user_bind").params;
		assertEquals(uid, bind.get("uid"));
		assertEquals("anonymous", bind.get("tp_code"));
		assertEquals(Constant.deviceID, bind.get("tp_user_id"));
		assertNotNull(Constant.CURRENT_USER.getTpUser(3));
	}

	@Test
	public void tpBindNeedsStartUpAndAUser() throws Exception {
		// With package info failing, start-up fails, so the first tpBind is refused with -401
		// before any user exists.
		platform.failNext("get_game_package_info", 1, "down");
		AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
		Rec early = new Rec();
		Xinyd.tpBind(Xinyd.TpTypes.DEVICE, early);
		assertEquals("-401 sdk start up failed.", early.await());
		waitFor(() -> platform.last("get_game_package_info") != null);
		// A second startup, now without the injected failure, reaches the login view. Nobody logs
		// in, so the next bind finds no user.
		Xinyd.startup();
		waitFor(() -> LoginTest.button(a, "Play as guest") != null);
		Rec nobody = new Rec();
		Xinyd.tpBind(Xinyd.TpTypes.DEVICE, nobody);
		assertEquals("-3001 no user to bind", nobody.await());
	}

	@Test
	public void tpUnbindRemovesTheAccount() {
		String uid = startAsWeChatUser();
		Rec rec = new Rec();
		Xinyd.tpUnbind("wx", rec);
		assertEquals("done", rec.await());
		assertEquals(uid, platform.last("tp_user_unbind").params.get("uid"));
		assertEquals(null, Constant.CURRENT_USER.getTpUser(4));
		// Unbinding the same type again is answered with code 5 and "not bound".
		Rec again = new Rec();
		Xinyd.tpUnbind("wx", again);
		assertEquals("5 not bound", again.await());
	}

	@Test
	public void boundTpTypesComeFromThePlatform() throws Exception {
		String uid = startAsWeChatUser();
		Rec rec = new Rec();
		Xinyd.getCurrentUserBindedTpTypes(rec);
		assertEquals(Arrays.asList("wx"), rec.await());
		assertEquals(uid, platform.last("get_user_tp_info").params.get("uid"));
		// failNext affects only the next call, so the request above succeeded and this one gets
		// code 3.
		platform.failNext("get_user_tp_info", 3, "no such user");
		Rec failed = new Rec();
		Xinyd.getCurrentUserBindedTpTypes(failed);
		assertEquals("3 no such user", failed.await());
	}
}
