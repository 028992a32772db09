/*
 * Filters log output by one static threshold: negative levels always reach the error log, and
 * others reach the debug log only at or above the level setDebugMode set.
 */
package com.bravalio.platform.android.utility;

import android.util.Log;

/**
 * The SDK's log. Level 0 (debug mode) logs everything; level 1 logs only messages of level 1 and
 * above, and negative levels (errors) always.
 */
public class XinydDebug {
	private static int debugLevel = 1;

	public static void setDebugMode(int level) {
		debugLevel = level;
	}

	public static void log(String tag, String msg, int level) {
		if (level < 0) {
			Log.e(tag, String.valueOf(msg));
		} else if (level >= debugLevel) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
