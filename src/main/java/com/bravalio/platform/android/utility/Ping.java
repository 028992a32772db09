/*
 * Connects n times in turn to one host and port, each connect limited to TIMEOUT ms, and adds up
 * only the successful times. A bad address or port returns null before any connect is tried.
 */
package com.bravalio.platform.android.utility;

import com.bravalio.platform.android.model.PingResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Reachability of an address: n TCP connects to its port, each timed. Blocking.
 */
public class Ping {
	private static final int TIMEOUT = 1000;

	/**
	 * The address's IP, the share of failed connects and their average time in ms; null when none
	 * succeeds.
	 */
	public static PingResult ping(String address, String port, int n) {
		InetAddress target;
		int portNumber;
		try {
			// getByName may do a DNS lookup, which adds to the blocking time.
			target = InetAddress.getByName(address);
			portNumber = Integer.parseInt(port);
		} catch (Exception e) {
			XinydUtils.logE("ping " + address + " failed:" + e.getMessage());
			return null;
		}
		int succeeded = 0;
		long totalDelay = 0;
		for (int i = 0; i < n; i++) {
			long start = System.currentTimeMillis();
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(target, portNumber), TIMEOUT);
				totalDelay += System.currentTimeMillis() - start;
				succeeded++;
			} catch (IOException e) {
				XinydUtils.logE("ping " + address + ":" + port + " failed:" + e.getMessage());
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
		if (succeeded == 0) {
			return null;
		}
		// Example: n = 4 with three connects of 100, 120 and 140 ms gives loss 0.25 and average
		// 120, with integer division dropping any remainder; an n of 0 or less never loops and
		// returns null.
		return new PingResult(target.getHostAddress(), (float) (n - succeeded) / n, totalDelay / succeeded);
	}
}
