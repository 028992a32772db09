/*
 * Stand-in for the Play Store's in-app billing service (IInAppBillingService, which an app binds to
 * on a device; not on the host). It answers unpaid: a purchase is paid only once a test's own call
 * to setPaid has named its developer payload.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService {
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	private static Set<String> paidPayloads = new HashSet<String>();

	/** RESPONSE_CODE 0 and BUY_INTENT, the intent that starts the Play Store's purchase screen. */
	public static Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra("packageName", packageName);
		intent.putExtra("sku", sku);
		intent.putExtra("type", type);
		intent.putExtra("developerPayload", developerPayload);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		// BUY_INTENT is a plain Intent here, while Play's billing service returns a PendingIntent.
		bundle.putParcelable("BUY_INTENT", intent);
		return bundle;
	}

	/** Test only: the purchase carrying this developer payload is paid. */
	public static void setPaid(String developerPayload) {
		paidPayloads.add(developerPayload);
	}

	/**
	 * The data the purchase screen started with buyIntent sends back: purchaseState 0 and
	 * RESPONSE_CODE 0 when paid, else purchaseState 1 and RESPONSE_CODE 1 (cancelled).
	 */
	public static Intent answer(Intent buyIntent) throws JSONException {
		String payload = buyIntent.getStringExtra("developerPayload");
		boolean paid = paidPayloads.contains(payload);
		JSONObject purchase = new JSONObject()
				.put("orderId", "GPA." + payload)
				.put("packageName", buyIntent.getStringExtra("packageName"))
				.put("productId", buyIntent.getStringExtra("sku"))
				.put("purchaseTime", System.currentTimeMillis())
				.put("purchaseState", paid ? 0 : 1)
				.put("developerPayload", payload)
				.put("purchaseToken", "token." + payload);
		Intent data = new Intent();
		data.putExtra("RESPONSE_CODE", paid ? 0 : 1);
		data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
		// The signature is always empty here, while Play signs the purchase data.
		data.putExtra("INAPP_DATA_SIGNATURE", "");
		return data;
	}
}
