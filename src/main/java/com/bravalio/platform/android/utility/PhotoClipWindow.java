package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Crops the picked picture to a square head portrait.
 */
public class PhotoClipWindow {
	public PhotoClipWindow(Activity activity, Bitmap bitmap) {
	}
}
