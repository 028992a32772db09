/*
 * Reads one goods entry from JSON into fixed fields, which PaymentBaseFragment turns into a buy
 * button using its name, amount, payment id and package id.
 */
package com.bravalio.platform.android.model;

import org.json.JSONObject;

/**
 * One goods of the game package info: a package sold through one payment method.
 */
public class Goods {
	private final String product_id;
	private final int package_id;
	private final int payment_id;
	private final String pay_amount;
	private final String name;
	private final String extra;

	public Goods(JSONObject json) {
		// The opt readers never throw: a missing string gives an empty string, and a missing or
		// non-numeric int gives 0.
		product_id = json.optString("product_id");
		package_id = json.optInt("package_id");
		payment_id = json.optInt("payment_id");
		pay_amount = json.optString("pay_amount");
		name = json.optString("name");
		extra = json.optString("extra");
	}

	public String getPay_amount() {
		return pay_amount;
	}

	public int getPayment_id() {
		return payment_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getExtra() {
		return extra;
	}

	public int getPackage_id() {
		return package_id;
	}

	public String getName() {
		return name;
	}
}
