/*
 * Stand-in for the CN channel SDK and its adapter to the platform SDK's CNChannel (a channel's own
 * SDK, not to be had). It records what it gets and answers unpaid: nothing is ever charged.
 */
package com.cnchannel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravalio.platform.android.channel.CNChannel;

import java.util.ArrayList;
import java.util.List;

public class CNChannelSdk implements CNChannel {
	/** Each pay call: server id, amount, mall id, pay reserve. */
	public final List<String[]> payments = new ArrayList<String[]>();
	/** The lifecycle calls, by name. */
	public final List<String> calls = new ArrayList<String>();

	@Override
	public void pay(Activity activity, String serverId, String amount, String mallId, String payReserve) {
		payments.add(new String[] {serverId, amount, mallId, payReserve});
		Log.i("CNChannelSdk", "pay " + mallId + " on server " + serverId + ": unpaid");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		calls.add("onCreate");
	}

	@Override
	public void onStart() {
		calls.add("onStart");
	}

	@Override
	public void onResume() {
		calls.add("onResume");
	}

	@Override
	public void onPause() {
		calls.add("onPause");
	}

	@Override
	public void onStop() {
		calls.add("onStop");
	}

	@Override
	public void onDestroy() {
		calls.add("onDestroy");
	}

	@Override
	public void onRestart() {
		calls.add("onRestart");
	}

	@Override
	public void onBackPressed() {
		calls.add("onBackPressed");
	}

	@Override
	public void onNewIntent(Intent intent) {
		calls.add("onNewIntent");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		calls.add("onActivityResult " + requestCode);
	}
}
