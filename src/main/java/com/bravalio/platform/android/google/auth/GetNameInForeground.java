/*
 * Trades an account email and scope for a Google token in the background, fetches the profile with
 * it and hands both to the GoogleLoginHelper singleton. Failures go to its stopRunningAndCallback
 * with a code, except one needing the user's consent, which starts the consent screen on the UI
 * thread.
 */
package com.bravalio.platform.android.google.auth;

import android.app.Activity;
import android.os.AsyncTask;

import com.bravalio.platform.android.utility.XinydUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/**
 * Gets the Google token and profile of an account and hands it to GoogleLoginHelper.
 */
class GetNameInForeground extends AsyncTask<Void, Void, Void> {
	private final Activity mActivity;
	private final String email;
	private final String scope;

	GetNameInForeground(Activity activity, GoogleLoginHelper.GoogleLoginListener listener, String email, String scope) {
		this.mActivity = activity;
		this.email = email;
		this.scope = scope;
	}

	@Override
	protected Void doInBackground(Void... params) {
		GoogleLoginHelper helper = GoogleLoginHelper.getInstance();
		try {
			// getToken blocks on the network and must not run on the main thread, hence
			// doInBackground.
			String token = GoogleAuthUtil.getToken(mActivity, email, scope);
			helper.handleProfile(GoogleAuthUtil.getUserInfo(token), email);
		} catch (final UserRecoverableAuthException e) {
			// The user has to grant access first; GoogleLoginHelper.onActivityResult goes on from
			// 4002, or answers cancel when the user declines.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.startActivityForResult(e.getIntent(), 4002);
				}
			});
		} catch (GoogleAuthException e) {
			// This catch must come after the UserRecoverableAuthException one because that
			// exception is a subclass; -101 carries the library's message.
			helper.stopRunningAndCallback(false, -101, e.getMessage(), e);
		} catch (IOException e) {
			helper.stopRunningAndCallback(false, -401, XinydUtils.getWords("networkError"), e);
		}
		return null;
	}
}
