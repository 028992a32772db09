/*
 * Robolectric tests that start the game's AppActivity and check two things it shows. One feeds
 * XYDBroadcastReceiver an alarm intent, reads the notification it posts back from the shadow
 * NotificationManager, and checks that a tap starts AppActivity. The other opens two pages through
 * XYDWebView from a non-UI thread and waits for a WebView under the decor view. It checks that
 * view shows the second URL, then clicks the ImageButton and waits for both views to go.
 */
package com.quasavel.moemoegirlscbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.bravalio.platform.android.AppTestCase;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;

public class GameViewsTest extends AppTestCase {
	@Test
	public void localNotificationOpensTheGame() {
		AppActivity activity = startApp();
		Intent alarm = new Intent("daily_gift").putExtra("id", 3).putExtra("title", "Gift").putExtra("content", "Your gift is ready");
		new XYDBroadcastReceiver().onReceive(activity, alarm);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The lookup only finds the notification if the receiver posts it with the alarm's action
		// as its tag and the id extra as its id.
		Notification notification = shadowOf(manager).getNotification("daily_gift", 3);
		assertEquals("Your gift is ready", shadowOf(notification).getContentText());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void webViewOpensOverTheGameAndCloses() throws Exception {
		AppActivity activity = startApp();
		XYDWebView web = (XYDWebView) XYDWebView.get();
		// the game opens pages from its own thread: both opens wait for the UI thread
		Thread game = new Thread(() -> {
			web.openURL("http://127.0.0.1:18080/notice");
			web.openURL("http://127.0.0.1:18080/event");
		});
		game.start();
		game.join();
		waitFor(() -> find(activity.getWindow().getDecorView(), WebView.class) != null);
		WebView view = find(activity.getWindow().getDecorView(), WebView.class);
		assertEquals("http://127.0.0.1:18080/event", shadowOf(view).getLastLoadedUrl());
		// find returns the first ImageButton in the tree, so this relies on the only ImageButton
		// being the one that closes the page.
		find(activity.getWindow().getDecorView(), ImageButton.class).performClick();
		waitFor(() -> find(activity.getWindow().getDecorView(), WebView.class) == null);
		assertNull(find(activity.getWindow().getDecorView(), ImageButton.class));
	}

	/**
	 * Searches depth-first, parent before children: view itself is returned if it matches,
	 * otherwise each child subtree in index order. It returns null when nothing in the tree is an
	 * instance of type.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
