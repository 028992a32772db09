/*
 * Exercises the game-facing calls of Xinyd against a running AppActivity and the test's platform
 * stub: the floating menu button, server and player reports, error and log uploads, notifications,
 * and lifecycle forwarding. Each test launches the activity, drives Xinyd, then polls with waitFor
 * until the platform stub records the expected request or a listener fills an AtomicReference.
 * Several tests set static state on Constant, such as mode, CURRENT_USER and CURRENT_CNCHANNEL,
 * before making the calls that read it.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravalio.platform.android.helper.GameHelperDocumentActivity;
import com.bravalio.platform.android.model.XinydUser;
import com.cnchannel.sdk.CNChannelSdk;
import com.quasavel.moemoegirlscbt.XYDBroadcastReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import platformstub.PlatformServer;

public class GameSideTest extends AppTestCase {
	/**
	 * Finds the floating button by scanning only the direct children of the activity's content
	 * view for a TextView whose text is "Menu"; returns null when none is attached, which is how
	 * the tests check that the button was never added or was removed.
	 */
	private static View hoverButton(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof TextView && "Menu".equals(((TextView) child).getText().toString())) {
				return child;
			}
		}
		return null;
	}

	@Test
	public void hoverButtonShowsOffersFunctionsAndHides() throws Exception {
		ActivityController<AppActivity> app = launch(null);
		AppActivity activity = app.get();
		Xinyd.hoverButtonShow(activity, false, "p1");
		waitFor(() -> true);
		// Constant.mode has not been set to hover mode yet, so the same call that adds the button
		// later adds nothing here.
		assertNull("normal mode shows no button", hoverButton(activity));

		Constant.mode = Xinyd.Mode.MODE_HOVER_BUTTON;
		Xinyd.hoverButtonShow(activity, false, "p1");
		waitFor(() -> true);
		View button = hoverButton(activity);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertTrue(button.getBackground() != null);
		// Changes the player after the button is shown, so the menu and the help screen it opens
		// run with "p2" rather than the "p1" passed to hoverButtonShow.
		Xinyd.setPlayerID("p2");

		button.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The menu is expected to hold exactly one entry, "Help", and choosing it must start
		// GameHelperDocumentActivity for a result, not as a plain start.
		assertEquals("Help", menu.getListView().getAdapter().getItem(0));
		assertEquals(1, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(0);
		Intent help = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(GameHelperDocumentActivity.class.getName(), help.getComponent().getClassName());

		// Pausing the activity hides the same View instance rather than detaching it, so resume
		// can show it again without a new lookup.
		app.pause();
		assertEquals(View.GONE, button.getVisibility());
		app.resume();
		assertEquals(View.VISIBLE, button.getVisibility());

		// Opening the login view must take the button out of the content view entirely, not just
		// hide it.
		Xinyd.login(Constant.mXydLoginListener, false);
		waitFor(() -> true);
		assertNull("opening the login view clears the button", hoverButton(activity));
	}

	@Test
	public void serverAndPlayerReachThePlatform() throws Exception {
		launch(null);
		XinydUser user = new XinydUser();
		user.setUserId("20001");
		Constant.CURRENT_USER = user;
		// Reported without a player id, so this server's select_server request later carries no
		// player_id.
		Xinyd.selectServer(3);
		// the platform lists the played servers in the order they reached it
		waitFor(() -> platform.sent("select_server").size() == 1);
		Xinyd.selectServer(5, "p5");
		Xinyd.createPlayer(5, "p5", "Aiko");
		Xinyd.playLevelTenTracking("20001", "5", "p5", "Aiko", "{}");
		waitFor(() -> platform.sent("select_server").size() == 2 && platform.last("create_player") != null && platform.last("tracking") != null);
		for (Map<String, String> p : platform.sent("select_server")) {
			assertEquals("20001", p.get("uid"));
			// Server "5" was selected with "p5" and server "3" with no player, so the expected
			// player_id is "p5" for the first and null for the second; both must carry uid "20001"
			// from CURRENT_USER.
			assertEquals(p.get("server_id").equals("5") ? "p5" : null, p.get("player_id"));
		}
		assertEquals("Aiko", platform.last("create_player").params.get("player_name"));
		assertEquals("level_ten", platform.last("tracking").params.get("event"));

		// Both listener callbacks write into one reference, so a single wait covers success and
		// failure; a failure is stored as "code message", for example "3 no such user".
		AtomicReference<Object> answer = new AtomicReference<Object>();
		Xinyd.GetPlayerServerListener listener = new Xinyd.GetPlayerServerListener() {
			@Override
			public void onComplete(ArrayList<Integer> serverList) {
				answer.set(serverList);
			}

			@Override
			public void onFailed(int errorCode, String errorMessage) {
				answer.set(errorCode + " " + errorMessage);
			}
		};
		Xinyd.getLastLoginUserPlayedServer(listener);
		waitFor(() -> answer.get() != null);
		// The played servers come back as [3, 5], in the order the two select_server requests
		// reached the platform.
		assertEquals(Arrays.asList(3, 5), answer.get());

		answer.set(null);
		// With no current user the platform answers code 3 and message "no such user", which reach
		// onFailed unchanged.
		Constant.CURRENT_USER = null;
		Xinyd.getLastLoginUserPlayedServer(listener);
		waitFor(() -> answer.get() != null);
		assertEquals("3 no such user", answer.get());

		answer.set(null);
		// With the stub stopped no request gets through, and the client reports its own code -401
		// with a fixed network-error message.
		platform.stop();
		Xinyd.getLastLoginUserPlayedServer(listener);
		waitFor(() -> answer.get() != null);
		assertEquals("-401 Network error, please try again", answer.get());
	}

	@Test
	public void errorReportsAndLogFileReachThePlatform() throws Exception {
		AppActivity activity = launch(null).get();
		String backup = "home_api/receive_sdk_error_info";
		// The stub fails only the next request to this path, so the first report of "lost" is
		// rejected and the client must send it again; the second recorded request, index 1,
		// carries the message.
		platform.failNext(backup, 1, "busy");
		Xinyd.reportMessageToBackupPlatform("lost");
		waitFor(() -> platform.sent(backup).size() == 2);
		assertEquals("lost", platform.sent(backup).get(1).get("message"));

		// Pinging the stub's own port succeeds, so the report carries the target ip, a loss rate
		// of "0.0" and a delay field.
		Xinyd.reportMessageToBackupPlatformWithPingAddress("up", "127.0.0.1", String.valueOf(PlatformServer.PORT));
		waitFor(() -> platform.sent(backup).size() == 3);
		Map<String, String> up = platform.sent(backup).get(2);
		assertEquals("127.0.0.1", up.get("target_ip"));
		assertEquals("0.0", up.get("loss_rate"));
		assertTrue(up.containsKey("delay"));
		// Port "1" has no listener, so the report records "net_work_error" instead of ping
		// figures.
		Xinyd.reportMessageToBackupPlatformWithPingAddress("down", "127.0.0.1", "1");
		waitFor(() -> platform.sent(backup).size() == 4);
		assertEquals("net_work_error", platform.sent(backup).get(3).get("error"));

		AtomicReference<JSONArray> results = new AtomicReference<JSONArray>();
		// The array form pings every "ip:port" entry, hands the listener one JSON result per
		// address in input order, and sends a single report whose message is that array's string;
		// the platform count therefore rises by one, from 4 to 5.
		Xinyd.reportMessageToBackupPlatformWithPingAddress(new String[] {"127.0.0.1:" + PlatformServer.PORT, "127.0.0.1:1"}, results::set);
		waitFor(() -> results.get() != null && platform.sent(backup).size() == 5);
		assertEquals(2, results.get().length());
		assertEquals("127.0.0.1", results.get().getJSONObject(0).getString("target_ip"));
		assertEquals("net_work_error", results.get().getJSONObject(1).getString("error"));
		assertEquals(results.get().toString(), platform.sent(backup).get(4).get("message"));

		// Writes a known text into the app's files directory so the test can check that the
		// uploaded log_file parameter is the file's content.
		File log = new File(activity.getFilesDir(), "game.log");
		Files.write(log.toPath(), "level 3 crash".getBytes("UTF-8"));
		AtomicReference<String> upload = new AtomicReference<String>();
		Xinyd.OnUploadGameLogFileListener uploadListener = new Xinyd.OnUploadGameLogFileListener() {
			@Override
			public void onSuccess() {
				upload.set("ok");
			}

			@Override
			public void onFailed(String errorMessage) {
				upload.set(errorMessage);
			}
		};
		Xinyd.uploadGameLogFile("p5", log.getPath(), uploadListener);
		waitFor(() -> upload.get() != null);
		assertEquals("ok", upload.get());
		assertEquals("level 3 crash", platform.last("upload_game_log_file").params.get("log_file"));
		assertEquals("p5", platform.last("upload_game_log_file").params.get("player_id"));

		upload.set(null);
		// A platform failure passes its message, here "too big", through to onFailed.
		platform.failNext("upload_game_log_file", 7, "too big");
		Xinyd.uploadGameLogFile("p5", log.getPath(), uploadListener);
		waitFor(() -> upload.get() != null);
		assertEquals("too big", upload.get());
		upload.set(null);
		// A missing file fails on the device before any request: the upload count stays at the two
		// sent above, and the message starts with "no log file".
		Xinyd.uploadGameLogFile("p5", new File(activity.getFilesDir(), "none.log").getPath(), uploadListener);
		waitFor(() -> upload.get() != null);
		assertTrue(upload.get().startsWith("no log file"));
		assertEquals(2, platform.sent("upload_game_log_file").size());
	}

	@Test
	public void notificationsAreKeptClearedAndReported() throws Exception {
		AppActivity activity = launch(null).get();
		// Turning pushes off is reported to the platform against Constant.deviceID, which the stub
		// stores as false.
		Xinyd.shouldPushNotification(false);
		waitFor(() -> Boolean.FALSE.equals(platform.pushByDevice.get(Constant.deviceID)));

		// Delivering the broadcast directly posts one notification built from the intent's id,
		// title and content extras; clearAllNotify must then remove it.
		new XYDBroadcastReceiver().onReceive(activity, new Intent("daily").putExtra("id", 4).putExtra("title", "Hearts").putExtra("content", "full"));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		Xinyd.clearAllNotify();
		assertEquals(0, shadowOf(notifications).size());

		Xinyd.reportNotificationReceive("n1");
		Xinyd.reportNotificationClick("n2");
		waitFor(() -> platform.last("report_notification_receive") != null && platform.last("report_notification_click") != null);
		assertEquals("n1", platform.last("report_notification_receive").params.get("notice_id"));
		assertEquals("n2", platform.last("report_notification_click").params.get("notice_id"));
	}

	@Test
	public void lifecycleForwardsFromTheActivity() throws Exception {
		// A notice_id extra on the launch intent is reported as a notification click, with no
		// explicit Xinyd call.
		ActivityController<AppActivity> app = launch(new Intent().putExtra("notice_id", "launch"));
		waitFor(() -> platform.last("report_notification_click") != null);
		assertEquals("launch", platform.last("report_notification_click").params.get("notice_id"));

		CNChannelSdk channel = new CNChannelSdk();
		// Channel mode makes the activity forward each lifecycle callback to CURRENT_CNCHANNEL,
		// which records the callback names in the order they arrive.
		Constant.CURRENT_CNCHANNEL = channel;
		Constant.mode = Xinyd.Mode.MODE_CN_CHANNEL;
		// Restarting a stopped activity calls onRestart then onStart, which is why both appear
		// between onStop and onResume in the expected list.
		app.pause().stop().restart().resume();
		app.newIntent(new Intent().putExtra("notice_id", "again"));
		// Starting the helper screen and delivering its result makes the activity forward
		// onActivityResult with the request code, recorded as "onActivityResult 520".
		Xinyd.openHelperActivity(null);
		shadowOf(app.get()).receiveResult(shadowOf(app.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
		app.get().onBackPressed();
		app.destroy();
		assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent", "onActivityResult 520", "onBackPressed",
				"onDestroy"), channel.calls);
		waitFor(() -> platform.sent("report_notification_click").size() == 2);
		assertEquals("again", platform.last("report_notification_click").params.get("notice_id"));

		// Calls the static Xinyd lifecycle entry points directly with null; each is still
		// forwarded to the channel in call order, and onBackPressed returns false.
		channel.calls.clear();
		Xinyd.onCreate(null);
		Xinyd.onStart(null);
		Xinyd.onResume(null);
		Xinyd.onPause(null);
		Xinyd.onStop(null);
		Xinyd.onRestart(null);
		Xinyd.onDestroy(null);
		assertFalse(Xinyd.onBackPressed(null));
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy", "onBackPressed"), channel.calls);
		waitFor(() -> platform.sent("report_notification_click").size() == 3);
	}
}
