package com.bravalio.platform.android.google.auth;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Gets the Google token and profile of an account and hands it to GoogleLoginHelper.
 */
class GetNameInForeground extends AsyncTask<Void, Void, Void> {
	GetNameInForeground(Activity activity, GoogleLoginHelper.GoogleLoginListener listener, String email, String scope) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
