/*
 * Pairs a platform order id with the IabHelper used to buy it, both fixed at construction so they
 * travel together.
 */
package com.bravalio.platform.android.google;

/**
 * A platform order and the IabHelper that buys it.
 */
public class GooglePlayPurchaseHelper {
	private final String orderId;
	private final IabHelper mHelper;

	public GooglePlayPurchaseHelper(String orderId, IabHelper mHelper) {
		this.orderId = orderId;
		this.mHelper = mHelper;
	}

	public String getOrderId() {
		return orderId;
	}

	public IabHelper getmHelper() {
		return mHelper;
	}
}
