/*
 * Keeps one pending purchase at a time. launchPurchaseFlow stores the request code and listener
 * only after the buy intent is granted, and a later launch replaces them. The activity must
 * forward its results to handleActivityResult, which clears the listener so that each purchase is
 * reported once.
 */
package com.bravalio.platform.android.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

/**
 * Buys one in-app product from the Play Store billing service: starts its buy intent for a result
 * and hands that result, from handleActivityResult, to the listener.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(int response, String purchaseData, String signature);
	}

	private final String packageName;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mListener;

	public IabHelper(Context context) {
		packageName = context.getPackageName();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		Bundle buyIntentBundle = InAppBillingService.getBuyIntent(3, packageName, sku, "inapp", payload);
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		// A refused buy intent is reported at once and nothing is stored, so a purchase already
		// pending keeps its listener.
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(response, null, null);
			return;
		}
		mRequestCode = requestCode;
		mListener = listener;
		act.startActivityForResult((Intent) buyIntentBundle.getParcelable("BUY_INTENT"), requestCode);
	}

	/**
	 * True when the result belongs to this helper's purchase. The purchase succeeds with RESULT_OK
	 * and response 0; the platform checks its data when the order is checked out.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also false before any launch and after a result was already handled, since the listener
		// is null then.
		if (requestCode != mRequestCode || mListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mListener;
		// Cleared before calling out, so a repeated result for the same code returns false.
		mListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(IABHELPER_BAD_RESPONSE, null, null);
			return true;
		}
		// A missing RESPONSE_CODE counts as 0, which leaves the activity's resultCode to decide.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_OK, purchaseData, signature);
		} else {
			// Example: RESULT_CANCELED with no code reports -1005, and any result carrying code 7
			// reports 7.
			listener.onIabPurchaseFinished(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_USER_CANCELLED, purchaseData, signature);
		}
		return true;
	}
}
