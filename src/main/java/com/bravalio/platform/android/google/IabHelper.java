package com.bravalio.platform.android.google;

import android.content.Intent;

/**
 * Talks to the Play Store billing service for one purchase.
 */
public class IabHelper {
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
