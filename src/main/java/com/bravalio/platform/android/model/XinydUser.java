/*
 * Holds one platform user as UserDBManager stores it. Each field maps to a table column, and
 * tpUsers is a JSON object keyed by the tp type written as a string. UserDBManager rebuilds it
 * through the setters and saves it whole.
 */
package com.bravalio.platform.android.model;

import com.bravalio.platform.android.utility.XinydDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A platform user: its uid, how it logged in, and its third-party accounts by tp type
 * (1 = Facebook, 2 = Google, 3 = device, 4 = WeChat).
 */
public class XinydUser {
	/**
	 * These start as empty values, so a new user reads back an empty id and a session whose
	 * isEmpty is true.
	 */
	private String userId = "";
	private LoginSession session = new LoginSession(new JSONObject(), 0, 0);
	private int userType;
	private JSONObject tpUsers = new JSONObject();
	private long lastLoginTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public LoginSession getSession() {
		return session;
	}

	public void setSession(LoginSession session) {
		this.session = session;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void addTpUser(int tpType, String tpUserId, String tpDataJson) {
		try {
			// Example: type 1 is stored under key "1", and a second add of that type replaces the
			// first; tp_data stays a string and is not parsed.
			tpUsers.put(String.valueOf(tpType), new JSONObject().put("tp_user_id", tpUserId).put("tp_data", tpDataJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The account of that type as JSON (tp_user_id, tp_data), or null.
	 */
	public String getTpUser(int tpType) {
		JSONObject tpUser = tpUsers.optJSONObject(String.valueOf(tpType));
		// This string is what UserDBManager.updateUserTpAccount parses back under the same key.
		return tpUser == null ? null : tpUser.toString();
	}

	public JSONObject getTpUsers() {
		return tpUsers;
	}

	public void setTpUsers(JSONObject tpUsers) {
		this.tpUsers = tpUsers;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void show() {
		XinydDebug.log("XinydUser", "uid:" + userId + ",type:" + userType + ",tp users:" + tpUsers + ",last login:" + lastLoginTime, 1);
	}
}
