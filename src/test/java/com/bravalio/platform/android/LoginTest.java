/*
 * Checks the login view and each way of logging in against the platform stub: guest, WeChat, auto
 * login of a stored user, the legacy callback, and the mode switches. Tests start the app, find
 * buttons by text in the window, click them, and wait until AppActivity's log or a Rec listener
 * shows the outcome. platform.last then shows what was sent to the platform.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.quasavel.Girlstaptap.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {
	/**
	 * Stores the last success or failure from Xinyd login calls. The fields are volatile so the
	 * test's waitFor polling sees values written by whatever thread delivers the callback.
	 */
	static class Rec implements Xinyd.XydLoginListener {
		volatile XinydResponse response;
		volatile XinydUser user;
		volatile Integer failCode;
		volatile String failMsg;

		public void onComplete(XinydResponse r, XinydUser u) {
			response = r;
			user = u;
		}

		public void onException(XinydLoginException ex) {
		}

		public void onFail(int code, String msg) {
			failCode = code;
			failMsg = msg;
		}
	}

	/** The newest button with this text in the view, or null. */
	static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		// Children are searched from last to first, so of two matching buttons the one added later
		// wins. For a non-group, i starts at -1 and the loop is skipped.
		for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
			Button b = button(((ViewGroup) view).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	static Button button(Activity a, String text) {
		return button(a.getWindow().getDecorView(), text);
	}

	/**
	 * Joins every message logged under the AppActivity tag, one per line; tests look for "login
	 * complete: <code>" in it.
	 */
	static String appLog() {
		StringBuilder s = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
			s.append(item.msg).append('\n');
		}
		return s.toString();
	}

	static ViewGroup content(Activity a) {
		return a.findViewById(android.R.id.content);
	}

	/**
	 * Default mode stacks the buttons vertically. The Facebook attempt ends as a cancel, logged
	 * with its code cut to the low 16 bits (-5001 & 0xFFFF = 60535), and the view stays. Guest
	 * login then sends the device ID as tp_user_id with tp_code anonymous and removes the view,
	 * and a register tracking event follows.
	 */
	@Test
	public void startShowsLoginViewAndGuestLogsIn() {
		AppActivity a = startApp();
		waitFor(() -> button(a, "Play as guest") != null);
		assertNotNull(button(a, "Log in with Google"));
		assertNotNull(button(a, "Log in with WeChat"));
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) button(a, "Play as guest").getParent()).getOrientation());
		// nobody signed in on Facebook: a cancel, and the view stays
		button(a, "Log in with Facebook").performClick();
		waitFor(() -> appLog().contains("login complete: " + (-5001 & 0xFFFF)));
		assertNotNull(button(a, "Play as guest"));
		button(a, "Play as guest").performClick();
		waitFor(() -> appLog().contains("login complete: 0"));
		String uid = Constant.CURRENT_USER.getUserId();
		assertTrue(appLog().contains("login complete: 0, uid " + uid));
		assertEquals(Constant.deviceID, platform.last("tp_user_login").params.get("tp_user_id"));
		assertEquals("anonymous", platform.last("tp_user_login").params.get("tp_code"));
		assertNull(button(a, "Play as guest"));
		waitFor(() -> platform.last("tracking") != null);
		assertEquals("register", platform.last("tracking").params.get("event"));
	}

	/**
	 * Hover-button mode lays the buttons in a horizontal row. Anonymous-only mode logs in without
	 * any button. The response code carries the tp_user_login mid in its upper 16 bits and 0
	 * below, so a mid of 3 would give 196608.
	 */
	@Test
	public void loginModes() throws Exception {
		AppActivity a = startApp();
		Constant.mode = Xinyd.Mode.MODE_HOVER_BUTTON;
		Xinyd.login(new Rec(), true);
		waitFor(() -> button(a, "Play as guest") != null
				&& ((LinearLayout) button(a, "Play as guest").getParent()).getOrientation() == LinearLayout.HORIZONTAL);
		Constant.mode = Xinyd.Mode.MODE_ANONYMOUS_ONLY;
		Rec rec = new Rec();
		Xinyd.login(rec, true);
		waitFor(() -> rec.user != null);
		assertEquals(XinydMid.mid("tp_user_login") << 16, rec.response.getErrorCode());
	}

	/**
	 * mafiaLogin empties the content view on success. A failNext code and message reach onFail
	 * unchanged. With the platform URL at port 1 on localhost the request cannot connect, and
	 * onFail gets -401.
	 */
	@Test
	public void guestLoginReportsPlatformErrorsAndNetworkFailure() throws Exception {
		AppActivity a = startApp();
		Rec rec = new Rec();
		Xinyd.mafiaLogin(rec, false);
		waitFor(() -> rec.user != null);
		assertEquals(rec.user.getUserId(), Constant.CURRENT_USER.getUserId());
		assertEquals("mafiaLogin closes the login view", 0, content(a).getChildCount());
		platform.failNext("tp_user_login", 7, "account banned");
		Rec failed = new Rec();
		Xinyd.mafiaLogin(failed, false);
		waitFor(() -> failed.failCode != null);
		assertEquals("account banned", failed.failMsg);
		assertEquals(7, (int) failed.failCode);
		Constant.platformURL = "http://127.0.0.1:1/";
		Rec offline = new Rec();
		Xinyd.mafiaLogin(offline, false);
		waitFor(() -> offline.failCode != null);
		assertEquals(-401, (int) offline.failCode);
	}

	/**
	 * After a guest login, a fresh AppActivity logs the stored user in by itself. The wait ends
	 * when the log holds two "login complete" lines, because indexOf and lastIndexOf then differ.
	 * afterAutoLogin then hands that user to the Rec set as Constant.mXydLoginListener, with
	 * select_server sent twice in all and the last carrying server 23. When the stored login is
	 * refused, the third start simply shows the view again and logs no failure.
	 */
	@Test
	public void secondStartLogsStoredUserInAgainUnlessRefused() throws Exception {
		AppActivity first = startApp();
		waitFor(() -> button(first, "Play as guest") != null);
		button(first, "Play as guest").performClick();
		waitFor(() -> appLog().contains("login complete"));
		String uid = Constant.CURRENT_USER.getUserId();
		Constant.CURRENT_USER = null;
		AppActivity second = Robolectric.buildActivity(AppActivity.class).setup().get();
		waitFor(() -> appLog().indexOf("login complete") != appLog().lastIndexOf("login complete"));
		assertEquals(uid, Constant.CURRENT_USER.getUserId());
		assertNull(button(second, "Play as guest"));
		assertEquals(Constant.deviceID, platform.last("tp_user_login").params.get("tp_user_id"));

		Rec rec = new Rec();
		Constant.mXydLoginListener = rec;
		Xinyd.selectServer(23);
		Xinyd.afterAutoLogin(true);
		waitFor(() -> rec.user != null && platform.sent("select_server").size() == 2);
		assertEquals(uid, rec.user.getUserId());
		assertEquals("23", platform.last("select_server").params.get("server_id"));

		platform.failNext("tp_user_login", 7, "session expired");
		AppActivity third = Robolectric.buildActivity(AppActivity.class).setup().get();
		waitFor(() -> button(third, "Play as guest") != null);
		assertFalse(appLog().contains("login failed"));
	}

	/**
	 * The callback login swaps the existing view for a horizontal row, leaving exactly one child
	 * in the content view. Each checked button must lie fully inside the content width. A guest
	 * click then reports code 0 and Success.
	 */
	@Test
	public void legacyLoginReplacesTheViewWithARowThatFits() {
		AppActivity a = startApp();
		waitFor(() -> button(a, "Play as guest") != null);
		Object[] got = new Object[3];
		Xinyd.login(a, (code, msg, user) -> {
			got[0] = code;
			got[1] = msg;
			got[2] = user;
		});
		waitFor(() -> ((LinearLayout) button(a, "Play as guest").getParent()).getOrientation() == LinearLayout.HORIZONTAL);
		assertEquals(1, content(a).getChildCount());
		for (String text : new String[] {"Play as guest", "Log in with WeChat"}) {
			int[] at = new int[2];
			button(a, text).getLocationOnScreen(at);
			assertTrue(text, at[0] >= 0 && at[0] + button(a, text).getWidth() <= content(a).getWidth());
		}
		button(a, "Play as guest").performClick();
		waitFor(() -> got[2] != null);
		assertEquals(0, got[0]);
		assertEquals("Success", got[1]);
	}

	/** Delivers an auth response to WXEntryActivity as the WeChat app does. */
	private void wechatAuth(int errCode, String code) {
		// The response is bundled with the SDK token key and sent through MMessageActV2, which
		// starts an activity in this app. WXEntryActivity built from that intent must already be
		// finishing.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
		args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
		args.bundle = new android.os.Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
	}

	/**
	 * With WeChat absent the click only shows a toast, so the test delivers the auth answers
	 * itself. A user cancel sends no tp_user_login and keeps the view. An OK answer logs in with
	 * tp_code wx and the auth code, stores that code in the user's getTpUser(4) entry, and removes
	 * the view.
	 */
	@Test
	public void wechatLoginStartsFromTheViewAndLogsItsUserIn() {
		AppActivity a = startApp();
		waitFor(() -> button(a, "Log in with WeChat") != null);
		button(a, "Log in with WeChat").performClick();
		assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
		wechatAuth(BaseResp.ErrCode.ERR_USER_CANCEL, "denied");
		waitFor(() -> true);
		assertNull(platform.last("tp_user_login"));
		assertNotNull(button(a, "Play as guest"));
		wechatAuth(BaseResp.ErrCode.ERR_OK, "wx-auth-code");
		waitFor(() -> appLog().contains("login complete"));
		assertEquals("wx", platform.last("tp_user_login").params.get("tp_code"));
		assertEquals("wx-auth-code", platform.last("tp_user_login").params.get("code"));
		assertTrue(Constant.CURRENT_USER.getTpUser(4).contains("wx-auth-code"));
		assertNull(button(a, "Play as guest"));
	}
}
