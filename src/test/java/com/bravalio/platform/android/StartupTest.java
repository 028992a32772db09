package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest extends AppTestCase {
	@Test
	public void startFetchesPackageInfo() {
		startApp();
		assertEquals("100200300400500", Constant.fbAppID);
		assertTrue(platform.last("get_game_package_info") != null);
	}
}
