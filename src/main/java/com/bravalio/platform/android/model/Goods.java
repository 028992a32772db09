package com.bravalio.platform.android.model;

public class Goods {
	public String getPay_amount() {
		return "";
	}

	public int getPayment_id() {
		return 0;
	}

	public String getProduct_id() {
		return "";
	}

	public String getExtra() {
		return "";
	}
}
