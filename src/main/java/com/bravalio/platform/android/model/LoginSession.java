/*
 * Holds a saved login request and turns it into one JSON string for storage and back again.
 * fromJson never throws; bad input becomes an empty session.
 */
package com.bravalio.platform.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a user logged in: the platform request (its params and mid) that auto-login sends again.
 * An empty session logs nobody in.
 */
public class LoginSession {
	private JSONObject params;
	private int mid;
	private int type;

	public LoginSession(JSONObject params, int mid, int type) {
		this.params = params;
		this.mid = mid;
		this.type = type;
	}

	public JSONObject getParams() {
		return params;
	}

	public int getMid() {
		return mid;
	}

	public boolean isEmpty() {
		// Null or keyless params count as empty, and fromJson yields null params when the stored
		// string has none.
		return params == null || params.length() == 0;
	}

	public void clearSession() {
		params = new JSONObject();
		mid = 0;
	}

	public String toJson() {
		try {
			// put drops a null params from the output, so it reads back as null and the session is
			// still empty.
			return new JSONObject().put("params", params).put("mid", mid).put("type", type).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	public static LoginSession fromJson(String json) {
		try {
			JSONObject o = new JSONObject(json);
			return new LoginSession(o.optJSONObject("params"), o.optInt("mid"), o.optInt("type"));
		} catch (JSONException e) {
			return new LoginSession(new JSONObject(), 0, 0);
		}
	}
}
