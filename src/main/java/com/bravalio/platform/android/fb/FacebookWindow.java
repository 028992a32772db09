package com.bravalio.platform.android.fb;

import android.app.Activity;

/**
 * A window over the activity with the Facebook event page.
 */
public class FacebookWindow {
	public FacebookWindow(Activity activity, String facebookEventUrl, String pageId) {
	}
}
