/*
 * Gives each Robolectric test a freshly started PlatformServer. It resets the non-final static
 * fields of the listed classes to the values they held the first time they were seen, so a test
 * does not inherit state an earlier test wrote there. Subclasses use launch or startApp to drive
 * AppActivity through setup. They use waitFor to pump the main looper until background work has
 * landed.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.utility.AndFixPatchManager;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.wx.WXLogin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platformstub.PlatformServer;

/**
 * Starts the platform stand-in for each test and puts the SDK's static state back as it was
 * before the first test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Classes whose non-final static fields are captured and restored before every test. A class
	 * not listed keeps whatever an earlier test left in its statics.
	 */
	private static final Class<?>[] STATEFUL = {
			// core
			Constant.class, Xinyd.class, XinydUtils.class, AndFixPatchManager.class, Navigate.class,
			// login
			WXLogin.class,
			// facebook
			FacebookFunction.class,
			com.facebook.FacebookSdk.class, com.facebook.login.LoginManager.class, com.facebook.graph.GraphRequest.class, com.facebook.share.widget.ShareDialog.class, com.facebook.share.widget.GameRequestDialog.class, com.facebook.AppEventsLogger.class, com.facebook.applinks.AppLinkData.class,
			// google
			GoogleLoginHelper.class,
			com.google.android.gms.common.GooglePlayServicesUtil.class,
			com.google.android.gms.games.achievement.Achievements.class,
			// purchase
			com.android.vending.billing.InAppBillingService.class,
	};
	/**
	 * Static, so it lives across all tests in the class loader. The first value captured for a
	 * field is the one restored every time.
	 */
	private static final Map<Field, Object> initial = new HashMap<Field, Object>();

	protected PlatformServer platform;

	@Before
	public void startPlatform() throws Exception {
		for (Class<?> c : STATEFUL) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					// Only the first capture counts. It happens before any test body has run, so
					// later tests get that pre-test value back.
					if (!initial.containsKey(f)) {
						initial.put(f, f.get(null));
					}
					Object value = initial.get(f);
					// Collections and maps get a new empty instance of the same class, because the
					// captured object itself may have been filled by a test. For example, a
					// HashMap field gets a fresh new HashMap(). A null value fails both instanceof
					// checks and is written back as null. newInstance needs an accessible
					// no-argument constructor, otherwise the test errors here.
					f.set(null, value instanceof Collection || value instanceof Map ? value.getClass().newInstance() : value);
				}
			}
		}
		platform = PlatformServer.start();
	}

	@After
	public void stopPlatform() {
		platform.stop();
	}

	/** Starts the game with this launch intent and waits until start-up has finished and the login view has been asked for. */
	protected ActivityController<AppActivity> launch(Intent intent) {
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class, intent).setup();
		// setup returns once the activity is resumed, but start-up and login carry on
		// asynchronously. Both flags must be set before a test can rely on them.
		waitFor(() -> Constant.isStartUpFinished && Constant.mXydLoginListener != null);
		return app;
	}

	protected AppActivity startApp() {
		return launch(null).get();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	protected static void waitFor(Callable<Boolean> condition) {
		// The deadline is wall-clock, 20000 ms from now.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					// fail throws AssertionError, which is not an Exception, so it passes the
					// catch below unchanged.
					fail("timed out waiting");
				}
				// Idling runs tasks posted to the main looper, so callbacks handed there by worker
				// threads get delivered. The sleep gives those worker threads time to progress.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions thrown by the condition itself, or an interrupted sleep, become test
			// failures.
			throw new AssertionError(e);
		}
		// A final idle runs anything posted on the way to the condition becoming true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
