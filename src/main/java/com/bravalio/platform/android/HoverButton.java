package com.bravalio.platform.android;

import android.app.Activity;

/**
 * The floating button of hover_button mode.
 */
class HoverButton {
	private final Activity activity;
	private String playerID;

	HoverButton(Activity activity, String playerID) {
		this.activity = activity;
		this.playerID = playerID;
	}

	void showButton(boolean isLandscape) {
	}

	void clearWindow() {
	}

	void setCurrentPlayerID(String playerID) {
		this.playerID = playerID;
	}

	void onActivityResume() {
	}

	void onActivityonPause() {
	}
}
