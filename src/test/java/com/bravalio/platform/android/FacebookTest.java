/*
 * Exercises the Facebook side of the SDK against the platform server and against Facebook classes
 * whose static fields the tests preset. These fields cover the signed-in account, dialog outcomes,
 * graph objects and the deferred link. The tests cover login and token refresh, binding,
 * per-account game info, friend lists, invites, shares, like counts, web windows and event
 * logging. Listeners are dynamic proxies that append each call to one shared queue. Tests take
 * calls off that queue in arrival order with next and expect.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravalio.platform.android.Xinyd.*;
import com.bravalio.platform.android.fb.FacebookInterface.*;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydUtils;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.facebook.graph.GraphRequest;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FacebookTest extends AppTestCase {
	/**
	 * Copy-on-write because proxies append from callback threads while next removes from the test
	 * thread. Calls stay in arrival order.
	 */
	private final List<Object[]> got = new CopyOnWriteArrayList<Object[]>();

	/** A listener of the type that records each call as {method name, arguments...}. */
	@SuppressWarnings("unchecked")
	private <T> T rec(Class<T> type) {
		// Every interface method, whatever its name or arity, becomes a recorded array. Returning
		// null suits void methods, but a method with a primitive return type would fail with a
		// NullPointerException on unboxing.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
			// equals, hashCode and toString are answered by the got list rather than recorded, so
			// SDK code that logs or compares a listener adds no calls.
			if (m.getDeclaringClass() == Object.class) {
				return m.invoke(got, args);
			}
			// For example, onFail(7, "closed") is stored as {"onFail", 7, "closed"}. A no-argument
			// call has args null and becomes {"onSuccess"}.
			List<Object> call = new ArrayList<Object>(Arrays.asList(m.getName()));
			call.addAll(Arrays.asList(args == null ? new Object[0] : args));
			got.add(call.toArray());
			return null;
		});
	}

	private Object[] next() {
		waitFor(() -> !got.isEmpty());
		// Removes the oldest call, so each call is consumed once and must be read in order.
		return got.remove(0);
	}

	private void expect(Object... call) {
		// assertArrayEquals compares elements with equals, so a literal 7 boxed here matches the
		// recorded Integer 7.
		assertArrayEquals(call, next());
	}

	private AppActivity fbLoggedIn() throws Exception {
		AppActivity activity = startApp();
		// The pairs after the token give the account the friends f2 Ann and f3 Bob, used by the
		// friend and invite tests.
		FacebookSdk.setSignedInAccount("fb1", "Mia", "tok1", "f2", "Ann", "f3", "Bob");
		Xinyd.fbLogin(rec(XydLoginListener.class));
		assertEquals("onComplete", next()[0]);
		return activity;
	}

	@Test
	public void fbLoginLogsTheAccountInAndStoresIt() throws Exception {
		AppActivity activity = startApp();
		FacebookSdk.setSignedInAccount("fb1", "Mia", "tok1");
		Xinyd.fbLogin(rec(XydLoginListener.class));
		// The loading dialog is already showing when fbLogin returns, before the login completes.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		Object[] c = next();
		assertEquals("onComplete", c[0]);
		assertEquals(0, ((XinydResponse) c[1]).getShortErrorCode());
		XinydUser user = (XinydUser) c[2];
		assertSame(Constant.CURRENT_USER, user);
		assertEquals("tok1", platform.last("tp_user_login").params.get("access_token"));
		assertEquals(GoogleTest.platformUid("fb", "fb1"), user.getUserId());
		assertTrue(UserDBManager.getUser(activity, user.getUserId()).getTpUser(1).contains("Mia"));
		assertTrue(Constant.isIntoFbLogin && Constant.isIntoFbListener);
		// The dialog is dismissed asynchronously after the listener has run, hence the wait.
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void fbLoginReportsCancelAndPlatformFailures() throws Exception {
		startApp();
		// No account is signed in, so the login counts as cancelled: error code -5001 and a null
		// user.
		Xinyd.fbLogin(rec(XydLoginListener.class));
		Object[] c = next();
		assertEquals(-5001, ((XinydResponse) c[1]).getErrorCode());
		assertNull(c[2]);
		FacebookSdk.setSignedInAccount("fb1", "Mia", "tok1");
		platform.failNext("tp_user_login", 5, "banned");
		Xinyd.fbLogin(rec(XydLoginListener.class));
		c = next();
		assertEquals(5, ((XinydResponse) c[1]).getShortErrorCode());
		assertEquals("banned", ((XinydResponse) c[1]).getMsg());
		// A failing package info call makes fbLogin report onFail with the platform's code and
		// message instead of onComplete.
		platform.failNext("get_game_package_info", 7, "closed");
		Xinyd.fbLogin(rec(XydLoginListener.class));
		expect("onFail", 7, "closed");
		// Nothing is expected to listen on port 1 of the loopback address, so the request fails to
		// connect and surfaces as onException.
		Constant.platformURL = "http://127.0.0.1:1/";
		Xinyd.fbLogin(rec(XydLoginListener.class));
		assertEquals("onException", next()[0]);
	}

	@Test
	public void fbLoginToUpdateTokenSendsTheNewToken() throws Exception {
		fbLoggedIn();
		FacebookSdk.setSignedInAccount("fb1", "Mia", "tok2");
		Xinyd.fbLoginToUpdateToken(rec(OnUpdateFBTokenListener.class));
		assertEquals("onSuccess", next()[0]);
		assertEquals("tok2", platform.last("update_third_token").params.get("access_token"));
		platform.failNext("update_third_token", 3, "no such user");
		Xinyd.fbLoginToUpdateToken(rec(OnUpdateFBTokenListener.class));
		expect("onError", "no such user");
		// With no signed-in account, the token refresh is reported as onCancel.
		FacebookSdk.setSignedInAccount(null, null, null);
		Xinyd.fbLoginToUpdateToken(rec(OnUpdateFBTokenListener.class));
		assertEquals("onCancel", next()[0]);
	}

	@Test
	public void bindingTheCurrentUserToFacebook() throws Exception {
		AppActivity activity = startApp();
		// A device user is set directly, without logging in, so the first bind check answers
		// false.
		XinydUser user = new XinydUser();
		user.setUserId(GoogleTest.platformUid("anonymous", "dev1"));
		Constant.CURRENT_USER = user;
		Xinyd.isUidBindToFb(activity, rec(FbIsBindListener.class));
		expect("onComplete", false);
		FacebookSdk.setSignedInAccount("fb1", "Mia", "tok1");
		Xinyd.tpBind("fb", rec(TpBindListener.class));
		assertEquals("onComplete", next()[0]);
		assertEquals(user.getUserId(), platform.last("tp_user_bind").params.get("uid"));
		assertEquals("fb1", platform.last("tp_user_bind").params.get("tp_user_id"));
		Xinyd.isUidBindToFb(activity, rec(FbIsBindListener.class));
		expect("onComplete", true);
		platform.failNext("tp_user_bind", 4, "bound elsewhere");
		// A failed bind reaches onFailed with the platform's code 4 and message.
		Xinyd.bind(activity, rec(OnBindCompleteListener.class));
		expect("onFailed", 4, "bound elsewhere");
		FacebookSdk.setSignedInAccount(null, null, null);
		Xinyd.bind(activity, rec(OnBindCompleteListener.class));
		// Index 1 is the first callback argument: the cancel code when no account is signed in.
		assertEquals(-5001, next()[1]);
	}

	private String playerIdOf(Object[] call) throws Exception {
		return new JSONObject((String) call[1]).getString("player_id");
	}

	@Test
	public void tpUserGameInfoOfEachFacebookAccount() throws Exception {
		fbLoggedIn();
		Xinyd.createPlayer(1, "p1", "Mia");
		Xinyd.createPlayer(2, "p2", "Mia");
		// Players are created in the background, so the test waits for the server to have received
		// both.
		waitFor(() -> platform.sent("create_player").size() == 2);
		Xinyd.getTpUserGameInfo("fb", "1", rec(GetTpUserGameInfoListener.class));
		assertEquals("p1", playerIdOf(next()));
		assertEquals("fb1", platform.last("get_player_info_by_tp_user_id").params.get("tp_user_id"));
		Xinyd.getTpUserGameInfo("fb", "2", rec(GetTpUserGameInfoListener.class));
		Object[] kickedOut = next();
		// The third argument tells the results apart: 9 here, and 8 below when the account has no
		// player yet.
		assertEquals(9, kickedOut[2]);
		assertEquals("p2", new JSONObject((String) kickedOut[1]).getString("player_id"));

		FacebookSdk.setSignedInAccount("fb2", "Kai", "tok2");
		Xinyd.fbLogin(rec(XydLoginListener.class));
		assertEquals("onComplete", next()[0]);
		// Without an id argument, the lookup runs for the current Facebook account, which is now
		// fb2.
		Xinyd.getTpUserGameInfo("fb", rec(GetTpUserGameInfoListener.class));
		assertEquals("no player yet", 8, next()[2]);
		Xinyd.createPlayer(3, "p3", "Kai");
		waitFor(() -> platform.sent("create_player").size() == 3);
		Xinyd.getTpUserGameInfo("fb", rec(GetTpUserGameInfoListener.class));
		assertEquals("p3", playerIdOf(next()));
	}

	@Test
	public void friendsNotInTheGame() throws Exception {
		AppActivity activity = startApp();
		// Giving f2 a platform uid makes it a player of the game, so only f3, Bob, comes back as a
		// friend not in the game.
		GoogleTest.platformUid("fb", "f2");
		FacebookSdk.setSignedInAccount("fb1", "Mia", "tok1", "f2", "Ann", "f3", "Bob");
		Xinyd.getUnbindFriend(activity, rec(OnUnbindFriendListener.class));
		JSONArray friends = (JSONArray) next()[1];
		assertEquals(1, friends.length());
		assertEquals("Bob", friends.getJSONObject(0).getString("name"));
		// The friend ids reach the platform as a JSON array string, in account order.
		assertEquals("[\"f2\",\"f3\"]", platform.last("get_unbind_friends").params.get("tp_user_ids"));
	}

	@Test
	public void invitableFriendsWithThePlatformsToken() throws Exception {
		fbLoggedIn();
		// Clearing the cached token makes the SDK fetch one from the platform through
		// get_fb_token, which is asserted below.
		Constant.fbAccessToken = null;
		Xinyd.initFacebookInvite();
		Xinyd.getInvitabeFriendsList(false, rec(OnGetInvitablefriendsListener.class));
		JSONArray friends = (JSONArray) next()[1];
		assertEquals("picture/f2", friends.getJSONObject(0).getString("picture"));
		assertNotNull(platform.last("get_fb_token"));
		Xinyd.getInvitabeFriendsList(true, rec(OnGetInvitablefriendsListener.class));
		assertEquals(2, ((JSONArray) next()[1]).length());
		FacebookSdk.setSignedInAccount("fb1", "Mia", "tok1");
		Xinyd.getInvitabeFriendsList(false, rec(OnGetInvitablefriendsListener.class));
		// After signing in again with an account that has no friends, the call reports -4004 as
		// its first argument.
		assertEquals(-4004, next()[1]);
	}

	@Test
	public void invitesGoThroughTheRequestDialog() throws Exception {
		AppActivity activity = fbLoggedIn();
		// The outcome field decides how the next shown request dialog ends: success, cancel or
		// error.
		GameRequestDialog.outcome = "success";
		Xinyd.invite(activity, rec(InviteCompleteListener.class), new String[] {"f2", "f3"}, "Play");
		assertEquals("onSuccess", next()[0]);
		// Recipient ids are joined with commas into the request's to field.
		assertEquals("f2,f3", GameRequestDialog.shown.get(0).getTo());
		assertEquals("Play", GameRequestDialog.shown.get(0).getMessage());
		GameRequestDialog.outcome = "cancel";
		Xinyd.fbInviteFriends("Hi", "f2", rec(OnFbInviteFriendsListener.class));
		// A cancelled request reports -5001, and an errored one reports -233 below.
		assertEquals(-5001, next()[1]);
		GameRequestDialog.outcome = "error";
		Xinyd.fbInviteFriends("Hi", "f2", rec(OnFbInviteFriendsListener.class));
		assertEquals(-233, next()[1]);
	}

	@Test
	public void sharesReachTheDialogAndThePlatform() throws Exception {
		AppActivity activity = startApp();
		String link = Constant.platformURL + "share";
		ShareDialog.outcome = "success";
		Xinyd.fbShare(activity, "Come", link, "Look", link + ".png", "p1", "daily", rec(OnFbPublishListener.class));
		assertEquals("onSuccess", next()[0]);
		assertEquals(link, ShareDialog.shown.get(0).getContentUrl().toString());
		assertEquals("Look", ShareDialog.shown.get(0).getQuote());
		// The share is recorded at the platform after onSuccess, so the test waits for it.
		waitFor(() -> platform.last("record_share_data") != null);
		assertEquals("daily", platform.last("record_share_data").params.get("type"));
		ShareDialog.outcome = "error";
		Xinyd.fbShareWithHashTag("T", link, "d", link, "#tap", "", "p2", "weekly", rec(OnFbShareWithHashTagListener.class));
		assertEquals("onFailed", next()[0]);
		assertEquals("#tap", ShareDialog.shown.get(1).getShareHashtag().getHashtag());
		// A failed share is still recorded, with is_success "0".
		waitFor(() -> "0".equals(platform.last("record_share_data").params.get("is_success")));
		ShareDialog.outcome = "cancel";
		Xinyd.fbShare(activity, "d", link, "m", link, rec(OnFbPublishListener.class));
		assertEquals("onCancel", next()[0]);
		// The cancelled share adds no record, so the count stays at 2.
		assertEquals(2, platform.sent("record_share_data").size());
	}

	@Test
	public void likeAmountsFromTheGraphAndThePlatform() throws Exception {
		startApp();
		GraphRequest.objects.put("page1", new JSONObject().put("fan_count", 321));
		Xinyd.getFacebookLikeAmount("page1", rec(OnPublicCompleteListener.class));
		// The count is the graph object's fan_count. The unknown page2 gives onFailed.
		expect("onComplete", 321);
		Xinyd.getFacebookLikeAmount("page2", rec(OnPublicCompleteListener.class));
		assertEquals("onFailed", next()[0]);
		Xinyd.getFacebookLikeAmount(rec(GetFacebookLikeAmountCompleteListener.class));
		// Without a page id, the count comes from the platform. It is 2345 under start-up's init,
		// and 17 after re-init with game 1002 and platform 40.
		expect("onComplete", 2345);
		Xinyd.init(Constant.activity, 1002, Xinyd.Language.LANG_EN, 40, "c", "s", false);
		Xinyd.getFacebookLikeAmount(rec(GetFacebookLikeAmountCompleteListener.class));
		expect("onComplete", 17);
		platform.failNext("home_api/get_fb_fanpage_like_status", 1, "no page");
		// With the fan page status call failing, an empty query reports onFailed.
		Xinyd.getFacebookLikeAmountByFQLQuery("", rec(GetFacebookLikeAmountByFQLQueryCompleteListener.class));
		assertEquals("onFailed", next()[0]);
	}

	@Test
	public void pagesOpenInAClosableWindow() throws Exception {
		startApp();
		for (int i = 0; i < 2; i++) {
			String url = Constant.platformURL + "page" + i;
			if (i == 0) {
				Xinyd.showFacebookPlatform(url, "p");
			} else {
				Xinyd.showMafiaLikesWindow(url, "p");
			}
			// A condition that is already true still idles the main looper once, which shows the
			// posted window.
			waitFor(() -> true);
			Dialog window = ShadowDialog.getLatestDialog();
			// The content's first child is a layout holding the WebView at index 0 and the close
			// control at index 1.
			ViewGroup layout = (ViewGroup) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(url, shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
			layout.getChildAt(1).performClick();
			assertFalse(window.isShowing());
		}
		Dialog last = ShadowDialog.getLatestDialog();
		// Empty urls open no window, so the latest dialog is still the last one from the loop.
		Xinyd.showFacebookPlatform("", "p");
		Xinyd.showMafiaLikesWindow("", "p");
		waitFor(() -> true);
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void deferredLinkComesOnceStartUpKnowsTheAppIdAndEventsAreLogged() throws Exception {
		// Set before startApp, because the link is delivered during start-up to the listener
		// registered beforehand.
		AppLinkData.setDeferredAppLink("app://promo/7");
		Xinyd.setFacebookDeferredAppLinkDataFetchedListener(rec(FacebookDeferredAppLinkDataFetchedListener.class));
		startApp();
		expect("onDeferredAppLinkDataFetched", "app://promo/7");
		Bundle parameters = new Bundle();
		parameters.putString("level", "10");
		Xinyd.fbTracking("level_up", 2.5, parameters);
		waitFor(() -> AppEventsLogger.events.size() == 1);
		// The event name and value are stored as _eventName and _valueToSum, next to the bundle's
		// own parameters.
		assertEquals("{\"_eventName\":\"level_up\",\"_valueToSum\":2.5,\"level\":\"10\"}", AppEventsLogger.events.get(0).toString());
	}
}
