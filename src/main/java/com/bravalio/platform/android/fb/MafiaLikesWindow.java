/*
 * Opens the given page in the same dialog and web view FacebookWindow builds, adding nothing of
 * its own.
 */
package com.bravalio.platform.android.fb;

import android.app.Activity;

/**
 * A window over the activity with the page to like, shown as FacebookWindow shows its page.
 */
public class MafiaLikesWindow extends FacebookWindow {
	public MafiaLikesWindow(Activity activity, String pageUrl, String pageId) {
		super(activity, pageUrl, pageId);
	}
}
