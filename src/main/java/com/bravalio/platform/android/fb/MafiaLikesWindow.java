package com.bravalio.platform.android.fb;

import android.app.Activity;

/**
 * A window over the activity with the page to like.
 */
public class MafiaLikesWindow {
	public MafiaLikesWindow(Activity activity, String pageUrl, String pageId) {
	}
}
