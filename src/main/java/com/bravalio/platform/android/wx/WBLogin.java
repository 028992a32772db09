/*
 * Exposes a static instance and an onActivityResult hook whose body takes no action.
 */
package com.bravalio.platform.android.wx;

import android.content.Intent;

public class WBLogin {
	private static WBLogin instance;

	public static WBLogin getInstance() {
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
