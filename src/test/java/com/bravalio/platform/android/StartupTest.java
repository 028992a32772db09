/*
 * Checks the startup side of Xinyd: init and the package info fetch, the hot patch download, calls
 * made before init, language and mode settings, device info, and the sdcard file helpers. Most
 * tests go through startApp and then read Constant fields or the requests the platform stub
 * recorded. The others build a bare Activity or call Xinyd without init.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import platformstub.PlatformServer;

public class StartupTest extends AppTestCase {
	@Test
	public void startFetchesPackageInfoAndFillsConstant() {
		startApp();
		assertEquals("package_name", "com.quasavel.Girlstaptap", platform.last("get_game_package_info").params.get("package_name"));
		assertEquals("100200300400500", Constant.fbAppID);
		assertEquals("Help", Constant.founctionMap.get("help"));
		assertEquals(1, Constant.helper_picture_version);
		assertTrue(Constant.isGetGamePackageInfoFinished);
	}

	/**
	 * The stub serves 2048 bytes for a library declared as 4096, so the short download leaves no
	 * usable libandfix.so and no patch manager, though the library was still requested.
	 * File.length reports 0 for a missing file too.
	 */
	@Test
	public void hotPatchAsksForLibraryAndLoadsNoBrokenOne() {
		platform.library = new byte[2048];
		platform.libraryLength = 4096;
		AppActivity app = startApp();
		assertEquals(0, new File(app.getFilesDir(), "libandfix.so").length());
		boolean askedForLibrary = false;
		// The walk runs inside synchronized (platform.requests), so it holds the same monitor as
		// any other code synchronizing on that list.
		synchronized (platform.requests) {
			for (PlatformServer.Request r : platform.requests) {
				askedForLibrary |= r.api.startsWith("assets/patches/") && r.api.endsWith("/libandfix.so");
			}
		}
		assertTrue(askedForLibrary);
		assertNull(Constant.andfixPatchManager);
	}

	/**
	 * Before init, both startup and setLanguage throw XinydCallMethodBeforeInitException, and
	 * startup stays unfinished.
	 */
	@Test
	public void checkedCallsThrowBeforeInit() {
		try {
			Xinyd.startup();
			fail();
		} catch (XinydCallMethodBeforeInitException e) {
			assertNotNull(e.getMessage());
		}
		try {
			Xinyd.setLanguage(Xinyd.Language.LANG_ZH_CN);
			fail();
		} catch (XinydCallMethodBeforeInitException expected) {
		}
		assertFalse(Constant.isStartUpFinished);
	}

	/**
	 * The seven-argument init defaults to normal mode and fills in the package name, platform URL
	 * and Chinese words. Package info succeeds first; after that, both a failNext error and a
	 * stopped platform end in onFailed.
	 */
	@Test
	public void shortInitUsesNormalModeAndPackageInfoReportsBothWays() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Xinyd.init(activity, 7, Xinyd.Language.LANG_ZH_CN, 40, "client", "secret", false);
		assertEquals(Xinyd.Mode.MODE_NORMAL, Constant.mode);
		assertEquals(activity.getPackageName(), Constant.packageName);
		assertEquals("http://127.0.0.1:18080/", Constant.platformURL);
		assertEquals("加载中...", XinydUtils.getWords("loading"));
		assertEquals("7", platformPackageInfo().params.get("game_id"));
		platform.failNext("get_game_package_info", 1, "no such package");
		assertEquals("onFailed", packageInfoOutcome());
		platform.stop();
		assertEquals("onFailed", packageInfoOutcome());
	}

	private PlatformServer.Request platformPackageInfo() throws Exception {
		assertEquals("onSuccess", packageInfoOutcome());
		return platform.last("get_game_package_info");
	}

	/**
	 * The AtomicReference carries the result from the callback to the polling test, and the wait
	 * ends on whichever callback fires first.
	 */
	private static String packageInfoOutcome() throws Exception {
		final AtomicReference<String> outcome = new AtomicReference<String>();
		Xinyd.getGamePackageInfo(new XinydUtils.OnGetGamePackageInfoListener() {
			@Override
			public void onSuccess() {
				outcome.set("onSuccess");
			}

			@Override
			public void onFailed() {
				outcome.set("onFailed");
			}
		});
		waitFor(() -> outcome.get() != null);
		return outcome.get();
	}

	/**
	 * An unknown language falls back to English. Switching to Chinese changes the words and clears
	 * the cached help list, and a missing key returns itself. After startup, hover-button mode is
	 * refused and normal stays, while CN channel is accepted. Device info reports android and the
	 * non-empty device ID.
	 */
	@Test
	public void settingsSwitchOnlyToWhatTheSdkHas() throws Exception {
		startApp();
		Xinyd.setLanguage("xx_XX");
		assertEquals(Xinyd.Language.LANG_EN, Constant.language);
		Constant.help_system_list = "cached";
		Xinyd.setLanguage(Xinyd.Language.LANG_ZH_CN);
		assertEquals("网络错误，请重试", XinydUtils.getWords("networkError"));
		assertNull(Constant.help_system_list);
		assertEquals("missingKey", XinydUtils.getWords("missingKey"));
		Xinyd.setMode(Xinyd.Mode.MODE_HOVER_BUTTON);
		assertEquals(Xinyd.Mode.MODE_NORMAL, Constant.mode);
		Xinyd.setMode(Xinyd.Mode.MODE_CN_CHANNEL);
		assertEquals(Xinyd.Mode.MODE_CN_CHANNEL, Constant.mode);
		final AtomicReference<JSONObject> info = new AtomicReference<JSONObject>();
		Xinyd.getDeviceAndOSInfos(info::set);
		assertEquals(Constant.deviceID, info.get().getString("device_id"));
		assertEquals("android", info.get().getString("os_type"));
		assertFalse(Constant.deviceID.isEmpty());
	}

	/**
	 * Writing needs both a mounted card and the permission, and each is checked alone. Paths are
	 * relative to the external storage root, and reading accepts a leading slash. After a delete,
	 * reading returns an empty string and a second delete returns false.
	 */
	@Test
	public void sdcardFilesRoundTripOnlyWithPermission() {
		Activity activity = startApp();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertFalse("no card", Xinyd.writeSdcardFile("hearts=3", "saves/game.bin"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertFalse("not granted", Xinyd.writeSdcardFile("hearts=3", "saves/game.bin"));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(Xinyd.writeSdcardFile("hearts=3", "saves/game.bin"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "saves/game.bin").exists());
		assertEquals("hearts=3", Xinyd.readSdcardFile("/saves/game.bin"));
		assertTrue(Xinyd.deleteSdcardFile("saves/game.bin"));
		assertEquals("", Xinyd.readSdcardFile("saves/game.bin"));
		assertFalse(Xinyd.deleteSdcardFile("saves/game.bin"));
	}
}
