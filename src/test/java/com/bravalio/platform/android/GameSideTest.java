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
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravalio.platform.android.channel.CNChannel;
import com.bravalio.platform.android.helper.GameHelperDocumentActivity;
import com.bravalio.platform.android.model.XinydUser;
import com.quasavel.moemoegirlscbt.XYDBroadcastReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import platformstub.PlatformServer;

public class GameSideTest extends AppTestCase {
	/** Starts the game with this launch intent and waits until its login view has been asked for. */
	private ActivityController<AppActivity> start(Intent intent) {
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class, intent).setup();
		waitFor(() -> Constant.isStartUpFinished && Constant.mXydLoginListener != null);
		return app;
	}

	private List<Map<String, String>> sent(String api) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (platform.requests) {
			for (PlatformServer.Request r : platform.requests) {
				if (r.api.equals(api)) {
					found.add(r.params);
				}
			}
		}
		return found;
	}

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
		ActivityController<AppActivity> app = start(null);
		AppActivity activity = app.get();
		Xinyd.hoverButtonShow(activity, false, "p1");
		waitFor(() -> true);
		assertNull("normal mode shows no button", hoverButton(activity));

		Constant.mode = Xinyd.Mode.MODE_HOVER_BUTTON;
		Xinyd.hoverButtonShow(activity, false, "p1");
		waitFor(() -> true);
		View button = hoverButton(activity);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertTrue(button.getBackground() != null);
		Xinyd.setPlayerID("p2");

		button.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Help", menu.getListView().getAdapter().getItem(0));
		assertEquals(1, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(0);
		Intent help = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(GameHelperDocumentActivity.class.getName(), help.getComponent().getClassName());

		app.pause();
		assertEquals(View.GONE, button.getVisibility());
		app.resume();
		assertEquals(View.VISIBLE, button.getVisibility());

		Xinyd.login(Constant.mXydLoginListener, false);
		waitFor(() -> true);
		assertNull("opening the login view clears the button", hoverButton(activity));
	}

	@Test
	public void serverAndPlayerReachThePlatform() throws Exception {
		start(null);
		XinydUser user = new XinydUser();
		user.setUserId("20001");
		Constant.CURRENT_USER = user;
		Xinyd.selectServer(3);
		Xinyd.selectServer(5, "p5");
		Xinyd.createPlayer(5, "p5", "Aiko");
		Xinyd.playLevelTenTracking("20001", "5", "p5", "Aiko", "{}");
		waitFor(() -> sent("select_server").size() == 2 && platform.last("create_player") != null && platform.last("tracking") != null);
		for (Map<String, String> p : sent("select_server")) {
			assertEquals("20001", p.get("uid"));
			assertEquals(p.get("server_id").equals("5") ? "p5" : null, p.get("player_id"));
		}
		assertEquals("Aiko", platform.last("create_player").params.get("player_name"));
		assertEquals("level_ten", platform.last("tracking").params.get("event"));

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
		assertEquals(Arrays.asList(3, 5), answer.get());

		answer.set(null);
		Constant.CURRENT_USER = null;
		Xinyd.getLastLoginUserPlayedServer(listener);
		waitFor(() -> answer.get() != null);
		assertEquals("3 no such user", answer.get());

		answer.set(null);
		platform.stop();
		Xinyd.getLastLoginUserPlayedServer(listener);
		waitFor(() -> answer.get() != null);
		assertEquals("-401 Network error, please try again", answer.get());
	}

	@Test
	public void errorReportsAndLogFileReachThePlatform() throws Exception {
		AppActivity activity = start(null).get();
		String backup = "home_api/receive_sdk_error_info";
		platform.failNext(backup, 1, "busy");
		Xinyd.reportMessageToBackupPlatform("lost");
		waitFor(() -> sent(backup).size() == 2);
		assertEquals("lost", sent(backup).get(1).get("message"));

		Xinyd.reportMessageToBackupPlatformWithPingAddress("up", "127.0.0.1", String.valueOf(PlatformServer.PORT));
		waitFor(() -> sent(backup).size() == 3);
		Map<String, String> up = sent(backup).get(2);
		assertEquals("127.0.0.1", up.get("target_ip"));
		assertEquals("0.0", up.get("loss_rate"));
		assertTrue(up.containsKey("delay"));
		Xinyd.reportMessageToBackupPlatformWithPingAddress("down", "127.0.0.1", "1");
		waitFor(() -> sent(backup).size() == 4);
		assertEquals("net_work_error", sent(backup).get(3).get("error"));

		AtomicReference<JSONArray> results = new AtomicReference<JSONArray>();
		Xinyd.reportMessageToBackupPlatformWithPingAddress(new String[] {"127.0.0.1:" + PlatformServer.PORT, "127.0.0.1:1"}, results::set);
		waitFor(() -> results.get() != null);
		assertEquals(2, results.get().length());
		assertEquals("127.0.0.1", results.get().getJSONObject(0).getString("target_ip"));
		assertEquals("net_work_error", results.get().getJSONObject(1).getString("error"));
		assertEquals(results.get().toString(), sent(backup).get(4).get("message"));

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
		platform.failNext("upload_game_log_file", 7, "too big");
		Xinyd.uploadGameLogFile("p5", log.getPath(), uploadListener);
		waitFor(() -> upload.get() != null);
		assertEquals("too big", upload.get());
		upload.set(null);
		Xinyd.uploadGameLogFile("p5", new File(activity.getFilesDir(), "none.log").getPath(), uploadListener);
		waitFor(() -> upload.get() != null);
		assertTrue(upload.get().startsWith("no log file"));
		assertEquals(2, sent("upload_game_log_file").size());
	}

	@Test
	public void notificationsAreKeptClearedAndReported() throws Exception {
		AppActivity activity = start(null).get();
		Xinyd.shouldPushNotification(false);
		assertFalse(Constant.shouldPushNotification);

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

	/** Records the lifecycle calls that reach the CN channel. */
	static class RecordingChannel implements CNChannel {
		final List<String> calls = new ArrayList<String>();

		public void pay(Activity activity, String serverId, String amount, String mallId, String payReserve) {
			calls.add("pay");
		}

		public void onCreate(Bundle savedInstanceState) {
			calls.add("create");
		}

		public void onStart() {
			calls.add("start");
		}

		public void onResume() {
			calls.add("resume");
		}

		public void onPause() {
			calls.add("pause");
		}

		public void onStop() {
			calls.add("stop");
		}

		public void onDestroy() {
			calls.add("destroy");
		}

		public void onRestart() {
			calls.add("restart");
		}

		public void onBackPressed() {
			calls.add("back");
		}

		public void onNewIntent(Intent intent) {
			calls.add("newIntent " + intent.getStringExtra("notice_id"));
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			calls.add("result " + requestCode);
		}
	}

	@Test
	public void lifecycleForwardsFromTheActivity() throws Exception {
		ActivityController<AppActivity> app = start(new Intent().putExtra("notice_id", "launch"));
		waitFor(() -> platform.last("report_notification_click") != null);
		assertEquals("launch", platform.last("report_notification_click").params.get("notice_id"));

		RecordingChannel channel = new RecordingChannel();
		Constant.CURRENT_CNCHANNEL = channel;
		Constant.mode = Xinyd.Mode.MODE_CN_CHANNEL;
		app.pause().stop().restart().resume();
		app.newIntent(new Intent().putExtra("notice_id", "again"));
		Xinyd.openHelperActivity(null);
		shadowOf(app.get()).receiveResult(shadowOf(app.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
		app.get().onBackPressed();
		app.destroy();
		assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "newIntent again", "result 520", "back", "destroy"),
				channel.calls);
		waitFor(() -> sent("report_notification_click").size() == 2);
		assertEquals("again", platform.last("report_notification_click").params.get("notice_id"));

		channel.calls.clear();
		Xinyd.onCreate(null);
		Xinyd.onStart(null);
		Xinyd.onResume(null);
		Xinyd.onPause(null);
		Xinyd.onStop(null);
		Xinyd.onRestart(null);
		Xinyd.onDestroy(null);
		assertFalse(Xinyd.onBackPressed(null));
		assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop", "restart", "destroy", "back"), channel.calls);
		waitFor(() -> sent("report_notification_click").size() == 3);
	}
}
