package com.bravalio.platform.android.model;

public class PaymentMethod {
	public String getCurrency_name() {
		return "";
	}
}
