/*
 * Reads one payment method from JSON into fixed fields; PaymentBaseFragment looks one up by
 * payment_id and shows its currency_name beside a price.
 */
package com.bravalio.platform.android.model;

import org.json.JSONObject;

/**
 * One payment method of the game package info; type "wx" is WeChat Pay, "google" Google Play.
 */
public class PaymentMethod {
	private final int payment_id;
	private final String name;
	private final String type;
	private final String currency_name;

	public PaymentMethod(JSONObject json) {
		// A missing payment_id reads as 0, and other missing fields read as empty strings.
		payment_id = json.optInt("payment_id");
		name = json.optString("name");
		type = json.optString("type");
		currency_name = json.optString("currency_name");
	}

	public int getPayment_id() {
		return payment_id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getCurrency_name() {
		return currency_name;
	}
}
