package com.bravalio.platform.android.utility;

import com.bravalio.platform.android.model.PingResult;

public class Ping {
	public static PingResult ping(String address, String port, int n) {
		return null;
	}
}
