/*
 * showWindow wraps the game's login listener in a wrapper that closes the view when a login
 * succeeds and opens it when an automatic login is refused. It then tries XinydUtils.autoLogin and
 * opens the view at once only when that returns false. openWindow builds a dimmed full-screen
 * layer holding a panel of buttons. Every button starts its login with the shared listener, so
 * every path reports back through the same wrapper. The window field is static, so only one view
 * exists across all instances, and closeWindow can remove it from anywhere.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.wx.WXLogin;

import java.util.Arrays;
import java.util.List;

/**
 * The login view: a panel over the activity with one button for each way to log in (guest,
 * Facebook, Google, and WeChat when the package info names a WeChat app id), in a row in landscape
 * and in a column in portrait. A user stored from an earlier login logs in again instead, without
 * the view; when the platform refuses that user, the view opens. The view closes when a login
 * succeeds, and a new view replaces the one that shows.
 */
class Navigate {
	private static final String[] BUTTONS = {"guestLogin", "facebookLogin", "googleLogin", "wechatLogin"};
	/**
	 * Static so that closeWindow needs no instance and a second Navigate sees the first one's
	 * view. Null means no view is shown.
	 */
	private static FrameLayout window;
	private final Activity activity;

	Navigate(Activity activity) {
		this.activity = activity;
	}

	void showWindow(final boolean isLandscape) {
		closeWindow();
		// The game's listener is captured before the field is replaced, so the wrapper forwards to
		// it and not to itself.
		final Xinyd.XydLoginListener listener = Constant.mXydLoginListener;
		Constant.mXydLoginListener = new Xinyd.XydLoginListener() {
			@Override
			public void onComplete(XinydResponse errCode, XinydUser user) {
				// Only the low 16 bits are tested, so the mid in the high bits never counts as an
				// error. The removal goes through runOnUiThread so this callback can be invoked
				// from any thread.
				if (errCode.getShortErrorCode() == 0) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeWindow();
						}
					});
				}
				if (listener != null) {
					listener.onComplete(errCode, user);
				}
			}

			@Override
			public void onException(XinydLoginException ex) {
				if (listener != null) {
					listener.onException(ex);
				}
			}

			@Override
			public void onFail(int errCode, String errMessage) {
				// The platform refused the stored user (-401 is the platform not reached): the
				// player logs in another way.
				if (window == null && errCode != -401) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							openWindow(isLandscape);
						}
					});
				} else if (listener != null) {
					listener.onFail(errCode, errMessage);
				}
			}
		};
		// When autoLogin returns false the view opens now. When it returns true, the outcome
		// arrives later through the wrapper above.
		if (!XinydUtils.autoLogin()) {
			openWindow(isLandscape);
		}
	}

	private void openWindow(boolean isLandscape) {
		window = new FrameLayout(activity);
		window.setBackgroundColor(0x99000000);
		// Clickable so that taps on the dimmed layer stop there and do not reach the game beneath
		// it.
		window.setClickable(true);
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		panel.setBackgroundResource(drawable("xinyd_login_background"));
		int padding = XinydUtils.dip2px(activity, 16);
		panel.setPadding(padding, padding, padding, padding);
		// WeChat is the last entry in BUTTONS, so leaving it out is just the sublist of the first
		// three.
		List<String> keys = Arrays.asList(BUTTONS).subList(0, TextUtils.isEmpty(Constant.WxAppId) ? 3 : 4);
		int width = XinydUtils.dip2px(activity, 200);
		// For example, at 3x density (16 dp is 48 px, 200 dp is 600 px), on a screen 1920 px wide
		// with four buttons: (1920 - 96) / 4 - 48 = 408, and min(600, 408) = 408 px each.
		if (isLandscape) {
			// In a row, the buttons share the width that the screen has (and grow to fit their words).
			width = Math.min(width, (activity.getResources().getDisplayMetrics().widthPixels - 2 * padding) / keys.size() - padding);
		}
		for (final String key : keys) {
			Button button = new Button(activity);
			button.setText(XinydUtils.getWords(key));
			button.setTextColor(Color.WHITE);
			button.setAllCaps(false);
			StateListDrawable background = new StateListDrawable();
			// The pressed state is added first because a StateListDrawable uses the first state
			// that matches, and the empty state matches every state. Without a press, each button
			// shows the image named after its key in lower case, such as xinyd_login_guestlogin.
			background.addState(new int[]{android.R.attr.state_pressed}, activity.getResources().getDrawable(drawable("xinyd_login_pressed")));
			background.addState(new int[0], activity.getResources().getDrawable(drawable("xinyd_login_" + key.toLowerCase())));
			button.setBackground(background);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login(key);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Half the padding on every side adds up to one full padding between neighbouring
			// buttons.
			params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
			panel.addView(button, params);
		}
		window.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		activity.addContentView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void login(String key) {
		if (key.equals("guestLogin")) {
			XinydUtils.anonymousLogin();
		} else if (key.equals("facebookLogin")) {
			XinydUtils.fbLogin(Constant.mXydLoginListener);
		} else if (key.equals("wechatLogin")) {
			WXLogin.getInstance(activity).login();
		} else {
			// The only key left is googleLogin.
			XinydUtils.googleLogin(Constant.mXydLoginListener);
		}
	}

	private int drawable(String name) {
		return activity.getResources().getIdentifier(name, "drawable", Constant.resPackageName);
	}

	/**
	 * Removes the view if it is attached and always forgets it, so a later openWindow starts
	 * fresh.
	 */
	static void closeWindow() {
		if (window != null && window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		window = null;
	}

	// The Facebook and Google logins started here get their activity results straight from
	// Xinyd.xinydOnActivityResult (FacebookFunction, GoogleLoginHelper), and the view stays over
	// the activity across stop and start, so these hooks have nothing to do.
	void onActivitystart() {
	}

	void onActivityStop() {
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
