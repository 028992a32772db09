/*
 * Lists what a CN channel must accept: a pay call with server, amount, mall id and reserve string,
 * plus every activity lifecycle callback and activity result, so an implementation can follow the
 * host activity.
 */
package com.bravalio.platform.android.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The CN channel that takes the purchases and lifecycle calls in cn_channel mode.
 */
public interface CNChannel {
	void pay(Activity activity, String serverId, String amount, String mallId, String payReserve);

	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onRestart();

	void onBackPressed();

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
