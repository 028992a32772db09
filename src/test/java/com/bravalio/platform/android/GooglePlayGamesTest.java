/*
 * Checks the Google Play Games wrappers in Xinyd against stubbed Play Services: connecting the
 * games client, binding it as "gpg", unlocking achievements and showing the achievement screen. A
 * shared GoogleTest.Got records each listener result, and await returns it and clears it, so one
 * instance serves consecutive calls. Tests arrange static stub fields on GooglePlayServicesUtil
 * before asking Xinyd to connect.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.achievement.Achievements;

import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GooglePlayGamesTest extends AppTestCase {
	@Test
	public void connectsBindsAndUnlocks() throws Exception {
		AppActivity app = startApp();
		// Sets a guest as current user before binding, and signIn supplies the Play account whose
		// id "g100" the bind must send.
		GoogleTest.guest();
		GoogleTest.signIn(app, "aiko@gmail.com");
		GoogleTest.Got got = new GoogleTest.Got();
		Xinyd.initGooglePlayGamesClient(got);
		Xinyd.showDefaultGooglePlayGamesAchievementActivity();
		// The client is still connecting, so asking for the achievement screen starts nothing yet.
		assertNull("not connected yet", shadowOf(app).getNextStartedActivityForResult());
		assertEquals("ok", got.await());

		Xinyd.tpBind("gpg", got);
		assertEquals("ok", got.await());
		assertEquals("gpg", platform.last("tp_user_bind").params.get("tp_code"));
		assertEquals("g100", platform.last("tp_user_bind").params.get("tp_user_id"));

		StringBuilder heard = new StringBuilder();
		Xinyd.UnlockGooglePlayGamesAchievementListener unlock = new Xinyd.UnlockGooglePlayGamesAchievementListener() {
			public void onClientConnecting() {
				heard.append("connecting ");
			}

			public void onFailed() {
				heard.append("failed ");
			}

			public void onFinished() {
				heard.append("finished ");
			}
		};
		Xinyd.unlockGooglePlayGamesAchievement("first_tap", unlock);
		Xinyd.unlockGooglePlayGamesAchievement("hundred_taps", 30, unlock);
		// Both the one-shot unlock and the 30-step increment report onFinished, and the stub
		// records "first_tap" as unlocked and 30 steps for "hundred_taps".
		assertEquals("finished finished ", heard.toString());
		assertEquals(Arrays.asList("first_tap"), Achievements.unlocked);
		assertEquals(30, (int) Achievements.steps.get("hundred_taps"));
		Xinyd.showDefaultGooglePlayGamesAchievementActivity();
		assertEquals(74832, shadowOf(app).getNextStartedActivityForResult().requestCode);
		Xinyd.getTpUserGameInfo("gpg", got);
		// Game info for "gpg" is expected to fail with code -1.
		assertEquals("fail -1", got.await());
	}

	@Test
	public void connectionFailures() throws Exception {
		AppActivity app = startApp();
		GoogleTest.Got got = new GoogleTest.Got();
		Xinyd.initGooglePlayGamesClient(got);
		// Without a stubbed signed-in account, init fails at once through the message-only
		// onFailed.
		assertEquals("fail googlePlayService is not available", got.await());

		GooglePlayServicesUtil.signedInAccount(true, null, null, null, null);
		GooglePlayServicesUtil.connectionFailure = 6;
		// Connection failure 6 makes the next start report that no games client exists.
		Xinyd.initGooglePlayGamesClient(got);
		Xinyd.xinydOnStart();
		assertEquals("fail there is no google play games client", got.await());

		// the second failure opens the sign-in, the third reports
		GooglePlayServicesUtil.connectionFailure = ConnectionResult.SIGN_IN_REQUIRED;
		// Sign-in-required starts a sign-in screen for a result with request code 74833;
		// cancelling it ends in a failure whose message carries the connection failure code.
		Xinyd.xinydOnStart();
		waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult signIn = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(74833, signIn.requestCode);
		shadowOf(app).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		assertEquals("fail connection failed:4", got.await());
	}
}
