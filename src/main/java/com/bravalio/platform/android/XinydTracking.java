/*
 * Each public method builds the parameters for its event and passes them to track. track adds the
 * event name, user id, game id and device id, then hands the map to XinydUtils.reportInBackground,
 * so callers never wait on the network.
 */
package com.bravalio.platform.android;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;

/**
 * Reports the game's milestones to the platform (mid "tracking") on a worker thread.
 */
public class XinydTracking {

	public static void registerTracking(XinydUser user) {
		track("register", user.getUserId(), new HashMap<String, String>());
	}

	public static void loginTracking(XinydUser user) {
		track("login", user.getUserId(), new HashMap<String, String>());
	}

	public static void playerLevelTenTracking(String uid, String server_id, String player_id, String player_name, String extras) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("server_id", server_id);
		params.put("player_id", player_id);
		params.put("player_name", player_name);
		params.put("extras", extras);
		track("level_ten", uid, params);
	}

	private static void track(String event, String uid, HashMap<String, String> params) {
		// The shared keys are put last, so they replace any key of the same name already in the
		// caller's map.
		params.put("event", event);
		params.put("uid", uid);
		params.put("game_id", String.valueOf(Constant.gameID));
		params.put("device_id", Constant.deviceID);
		XinydUtils.reportInBackground("tracking", params);
	}
}
