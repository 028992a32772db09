/*
 * Initialises the Xinyd SDK from resource values, then starts it up and begins a login whose
 * listener only logs the outcome. Every later lifecycle callback forwards to the matching Xinyd
 * hook. All of them except the permissions result catch XinydCallMethodBeforeInitException and
 * only print its stack trace, so the activity carries on.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.quasavel.Girlstaptap.R;
import com.quasavel.moemoegirlscbt.XYDWebView;

/**
 * The game's launcher activity. The cocos2d-x engine that draws the game is not part of this
 * tree: this activity starts the platform SDK as the game does and forwards its lifecycle to it.
 */
public class AppActivity extends Activity {
	private static final String TAG = "AppActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The package name fills two separate parameters. Game id, platform id, client
		// credentials, debug flag, display mode and language all come from resources.
		Xinyd.init(this, getResources().getInteger(R.integer.xinyd_game_id), getString(R.string.xinyd_language),
				getResources().getInteger(R.integer.xinyd_platform_id), getString(R.string.xinyd_client_id),
				getString(R.string.xinyd_client_secret), getResources().getBoolean(R.bool.xinyd_debug_mode),
				getString(R.string.xinyd_display_mode), getPackageName(), getPackageName());
		// XYDWebView gets this activity as its owner before the SDK starts up.
		XYDWebView.setOwner(this);
		// One try covers all three calls. If xinydOnCreate or startup throws, the calls after it
		// are skipped and login is never started in this onCreate.
		try {
			Xinyd.xinydOnCreate(savedInstanceState);
			Xinyd.startup();
			// The landscape flag from resources is passed as the second argument, next to the
			// listener.
			Xinyd.login(new Xinyd.XydLoginListener() {
				@Override
				public void onComplete(XinydResponse response, XinydUser user) {
					// user may be null here, so an empty uid is logged instead of dereferencing
					// it.
					Log.i(TAG, "login complete: " + response.getShortErrorCode() + ", uid " + (user == null ? "" : user.getUserId()));
				}

				@Override
				public void onException(XinydLoginException ex) {
					Log.i(TAG, "login exception: " + ex.getMessage());
				}

				@Override
				public void onFail(int errCode, String errMessage) {
					Log.i(TAG, "login failed: " + errCode + ", " + errMessage);
				}
			}, getResources().getBoolean(R.bool.xinyd_landscape));
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			Xinyd.xinydOnStart();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			Xinyd.xinydOnResume();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			Xinyd.xinydOnPause();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			Xinyd.xinydOnStop();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// As in the other lifecycle methods apart from onBackPressed, super runs before the SDK
		// hook.
		super.onDestroy();
		try {
			Xinyd.xinydOnDestroy();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			Xinyd.xinydOnRestart();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The SDK hook sees the back press before super handles it, because super's default
		// handling may finish the activity.
		try {
			Xinyd.xinydOnBackPressed();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			Xinyd.xinydOnNewIntent(intent);
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Xinyd.xinydOnActivityResult(requestCode, resultCode, data);
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Unlike the other hooks, this call is not wrapped in a try, so anything it throws leaves
		// the method.
		Xinyd.xinydOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
