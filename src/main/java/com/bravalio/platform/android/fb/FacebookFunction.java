package com.bravalio.platform.android.fb;

import android.content.Context;
import android.content.Intent;

/**
 * Facebook login, binding, friends, invites, sharing and likes.
 */
public class FacebookFunction {
	private static FacebookFunction instance;
	private final Context context;

	private FacebookFunction(Context context) {
		this.context = context;
	}

	public static FacebookFunction getInstance(Context context) {
		if (instance == null) {
			instance = new FacebookFunction(context);
		}
		return instance;
	}

	public static FacebookFunction getInstance() {
		return instance;
	}

	public void login(FacebookInterface.FbLoginListener listener, int mode) {
	}

	public void logout(FacebookInterface.FbLoginListener listener) {
	}

	public void setBindListener(FacebookInterface.OnBindCompleteListener listener) {
	}

	public void setUnbindFriendListener(FacebookInterface.OnUnbindFriendListener listener) {
	}

	public void getUnbindFriends() {
	}

	public void inviteFriends(String[] uids, FacebookInterface.InviteCompleteListener listener, String message) {
	}

	public void isUidBindToFb(String uid, FacebookInterface.FbIsBindListener listener) {
	}

	public void share(String des, String link, String msg, String img_link, String player_id, String type,
			boolean withDialog, boolean canChangeAccount, FacebookInterface.OnFbPublishListener listener) {
	}

	public void getFacebookLikedAmount(String fbPageID, FacebookInterface.OnPublicCompleteListener listener) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
