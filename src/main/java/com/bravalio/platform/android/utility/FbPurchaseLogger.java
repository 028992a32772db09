/*
 * Records a purchase of the given amount in US dollars through a newly created Facebook app-events
 * logger; the logger is built on the calling thread and the logging call runs on a fresh thread.
 */
package com.bravalio.platform.android.utility;

import com.facebook.AppEventsLogger;
import com.bravalio.platform.android.Constant;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

class FbPurchaseLogger implements Runnable {

	private final BigDecimal purchaseAmount;


	FbPurchaseLogger(BigDecimal purchaseAmount) {
		this.purchaseAmount = purchaseAmount;

	}

	@Override
	public void run() {
		Constant.fbAppEventsLogger = AppEventsLogger.newLogger(Constant.activity);
		new Thread() {
			public void run() {
				try {
					// Any failure while logging is swallowed and not reported.
					Constant.fbAppEventsLogger.logPurchase(purchaseAmount, Currency.getInstance(Locale.US));
				} catch (Exception e) {
				}
				super.run();
			}
		}.start();
	}
}
