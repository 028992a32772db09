/*
 * Draws a 56 dp floating button on the activity's content; tapping it lists the entries of
 * Constant.founctionMap in a dialog. Only the "help" entry does more than write a log line: it
 * opens the help activity. The button is built once and after that only hidden or shown.
 * onActivityonPause hides it and dismisses the menu, onActivityResume shows it again, and
 * clearWindow removes it so that the next showButton builds a new one.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravalio.platform.android.utility.XinydUtils;

/**
 * The floating button of hover_button mode: Constant.helper_picture over the activity. Tapping it
 * offers the functions of Constant.founctionMap.
 */
class HoverButton {
	private final Activity activity;
	private String playerID;
	private TextView button;
	private AlertDialog menu;

	HoverButton(Activity activity, String playerID) {
		this.activity = activity;
		this.playerID = playerID;
	}

	void showButton(boolean isLandscape) {
		if (button == null) {
			button = new TextView(activity);
			// The background drawable is found by name in Constant.resPackageName. A name with no
			// matching drawable gives id 0, which leaves the button with no background.
			button.setBackgroundResource(activity.getResources().getIdentifier(Constant.helper_picture, "drawable", Constant.resPackageName));
			button.setText(XinydUtils.getWords("hoverMenu"));
			button.setTextColor(Color.WHITE);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu();
				}
			});
			int size = XinydUtils.dip2px(activity, 56);
			// The button sits on the left edge in landscape and on the right edge in portrait,
			// centred vertically.
			activity.addContentView(button, new FrameLayout.LayoutParams(size, size,
					(isLandscape ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
		}
		button.setVisibility(View.VISIBLE);
	}

	private void showMenu() {
		// Keys and titles are read in the same HashMap iteration order, so item "which" maps back
		// to keys[which]. That order is not fixed, so the menu entries can appear in any order.
		final String[] keys = Constant.founctionMap.keySet().toArray(new String[0]);
		String[] titles = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			titles[i] = Constant.founctionMap.get(keys[i]);
		}
		menu = new AlertDialog.Builder(activity).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				XinydUtils.logE("hover button function " + keys[which] + ", player " + playerID);
				if ("help".equals(keys[which])) {
					Xinyd.openHelperActivity(null);
				}
			}
		}).show();
	}

	void clearWindow() {
		// Hiding first also dismisses an open menu, so no dialog outlives the removed button.
		onActivityonPause();
		if (button != null) {
			((ViewGroup) button.getParent()).removeView(button);
			button = null;
		}
	}

	void setCurrentPlayerID(String playerID) {
		this.playerID = playerID;
	}

	void onActivityResume() {
		if (button != null) {
			button.setVisibility(View.VISIBLE);
		}
	}

	void onActivityonPause() {
		if (menu != null) {
			menu.dismiss();
			menu = null;
		}
		if (button != null) {
			button.setVisibility(View.GONE);
		}
	}
}
