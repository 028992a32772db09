/*
 * Tests Google login and binding through Xinyd, both with stubbed Play Services and without them,
 * where a platform web page signs in through the browser. Got implements every listener these
 * calls use and writes a short string per callback, while the static helpers arrange a signed-in
 * account, derive expected uids straight from the platform, and play the browser's part. Expected
 * results are compared as strings such as "ok <uid>" or "fail <code>".
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydUtils;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class GoogleTest extends AppTestCase {
	/**
	 * Distinct overloads keep one result format per listener: code-based failures become "fail
	 * <code>", message-only failures "fail <message>", and successes "ok" optionally followed by
	 * the uid or info.
	 */
	static class Got implements Xinyd.XydLoginListener, Xinyd.TpBindListener, Xinyd.GetTpUserGameInfoListener,
			Xinyd.InitGooglePlayGamesClientListener {
		/**
		 * Volatile because the callbacks may run on another thread while await polls it.
		 */
		volatile String result;

		public void onComplete(XinydResponse r, XinydUser u) { result = "ok " + u.getUserId(); }
		public void onException(XinydLoginException e) { result = "exception"; }
		public void onFail(int code, String msg) { result = "fail " + code; }
		public void onComplete() { result = "ok"; }
		public void onFailed(int code, String msg) { result = "fail " + code; }
		public void onException(int code, Exception e) { result = "exception " + code; }
		public void onSuccess(String info) { result = "ok " + info; }
		public void onFailed(String tpType, int code, String msg) { result = "fail " + code; }
		public void onException(Exception e) { result = "exception"; }
		public void onFailed(String msg) { result = "fail " + msg; }

		/**
		 * Waits for a result, then clears it before returning, so the next await on the same
		 * instance cannot see a stale answer.
		 */
		String await() {
			waitFor(() -> result != null);
			String r = result;
			result = null;
			return r;
		}
	}

	static void signIn(Activity app, String email) {
		// Stubs Play Services with a signed-in account whose id is always "g100", and adds a
		// matching "com.google" account to the AccountManager.
		GooglePlayServicesUtil.signedInAccount(true, email, "g100", "Aiko", "female");
		shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
	}

	/**
	 * Asks the platform directly for the uid of a third-party identity, giving the test the uid
	 * that a login or bind through Xinyd should end with.
	 */
	static String platformUid(String tpCode, String tpUserId) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("tp_code", tpCode);
		p.put("tp_user_id", tpUserId);
		return new JSONObject(XinydUtils.makeRequest(Constant.platformURL, p, XinydMid.mid("tp_user_login"))).getString("uid");
	}

	/**
	 * Installs a platform guest for "device-1" as the current user, so bind calls have an account
	 * to attach to.
	 */
	static XinydUser guest() throws Exception {
		XinydUser guest = new XinydUser();
		guest.setUserId(platformUid("anonymous", "device-1"));
		Constant.CURRENT_USER = guest;
		return guest;
	}

	@Test
	public void googleLoginWithSignedInAccount() throws Exception {
		AppActivity app = startApp();
		signIn(app, "aiko@gmail.com");
		Got got = new Got();
		Xinyd.googleLogin(got);
		String uid = platformUid("google", "g100");
		assertEquals("ok " + uid, got.await());
		// Login also stores the user locally, with user type 2.
		assertEquals(2, UserDBManager.getUser(app, uid).getUserType());
	}

	@Test
	public void googleLoginOfflineDeclinedOrCancelled() {
		AppActivity app = startApp();
		// The stubbed account has no email or id, so login falls back to the device accounts; with
		// the network removed first it fails with -401.
		GooglePlayServicesUtil.signedInAccount(true, null, null, null, null);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Got got = new Got();
		Xinyd.googleLogin(got);
		assertEquals("fail -401", got.await());
		shadowOf(cm).setActiveNetworkInfo(net);

		// the one account has not granted the scope yet, and its consent screen is declined
		shadowOf(AccountManager.get(app)).addAccount(new Account("bo@gmail.com", "com.google"));
		Xinyd.googleLogin(got);
		waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
		shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("fail -5001", got.await());

		// A second account makes login show a picker, started with request code 4000; cancelling
		// it also fails with -5001.
		shadowOf(AccountManager.get(app)).addAccount(new Account("al@gmail.com", "com.google"));
		Xinyd.googleLogin(got);
		waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(4000, picker.requestCode);
		shadowOf(app).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertEquals("fail -5001", got.await());
	}

	/** The browser plays Google's web sign-in on the platform's page and comes back with its answer. */
	static Intent pageAnswer(AppActivity app) throws Exception {
		// Reads the page the app opened, posts its package_name together with a fixed profile
		// "g7", and turns the platform's "redirect" answer into the intent the browser would send
		// back.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Uri page = shadowOf(app).getNextStartedActivity().getData();
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("package_name", page.getQueryParameter("package_name"));
		p.put("id", "g7");
		p.put("name", "Mei");
		p.put("gender", "female");
		p.put("email", "mei@gmail.com");
		return new Intent(Intent.ACTION_VIEW, Uri.parse(new JSONObject(XinydUtils.makePostRequest(page.toString(), p)).getString("redirect")));
	}

	@Test
	public void withoutPlayServicesThePlatformPageSignsIn() throws Exception {
		ActivityController<AppActivity> game = launch(null);
		AppActivity app = game.get();
		Got got = new Got();
		Xinyd.googleLogin(got);
		Intent answer = pageAnswer(app);
		// The redirect must resolve to AppActivity, so the answer is delivered as a new intent to
		// the running game, as the browser would.
		assertEquals(AppActivity.class.getName(), app.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
		game.newIntent(answer);
		String uid = platformUid("google", "g7");
		assertEquals("ok " + uid, got.await());

		// A second login completes from what the first stored and opens no page.
		Xinyd.googleLogin(got);
		assertEquals("ok " + uid, got.await());
		assertNull(shadowOf(app).getNextStartedActivity());

		Xinyd.createPlayer(3, "p3", "Mei");
		waitFor(() -> platform.last("create_player") != null);
		Xinyd.getTpUserGameInfo("google", got);
		// Game info through the page path also needs the browser round trip; the answer carries
		// the player created on server 3.
		game.newIntent(pageAnswer(app));
		assertTrue(got.await().contains("\"player_id\":\"p3\""));
	}

	@Test
	public void bindGoogleToGuestThenGameInfo() throws Exception {
		AppActivity app = startApp();
		XinydUser guest = guest();
		signIn(app, "aiko@gmail.com");
		Got got = new Got();
		Xinyd.tpBind("google", got);
		assertEquals("ok", got.await());
		// The bind flag must be reset once binding completes.
		assertFalse(XinydUtils.googleBindFlag);
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("uid", guest.getUserId());
		assertTrue(XinydUtils.makeRequest(Constant.platformURL, p, XinydMid.mid("get_user_tp_info")).contains("\"google\""));

		Xinyd.createPlayer(1, "p1", "Aiko");
		Xinyd.createPlayer(2, "p2", "Aiko");
		waitFor(() -> platform.sent("create_player").size() == 2);
		// Server 1 returns its player, server 2 fails with 9 and server 3, which has no player,
		// fails with 8; the assertion messages name each case.
		Xinyd.getTpUserGameInfo("google", "1", got);
		assertTrue(got.await().contains("\"player_id\":\"p1\""));
		Xinyd.getTpUserGameInfo("google", "2", got);
		assertEquals("kicked out", "fail 9", got.await());
		Xinyd.getTpUserGameInfo("google", "3", got);
		assertEquals("no player", "fail 8", got.await());
	}
}
