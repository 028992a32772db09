package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;

/**
 * The login view.
 */
class Navigate {
	private final Activity activity;

	Navigate(Activity activity) {
		this.activity = activity;
	}

	void showWindow(boolean isLandscape) {
	}

	void onActivitystart() {
	}

	void onActivityStop() {
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
