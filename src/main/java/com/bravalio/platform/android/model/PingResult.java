/*
 * Holds what Ping.ping builds: the resolved IP, the share of failed connects (from 0 up to, but
 * not including, 1) and the mean time in ms of the connects that succeeded.
 */
package com.bravalio.platform.android.model;

public class PingResult {
	private final String targetIp;
	private final float lossRate;
	private final long averageDelay;

	public PingResult(String targetIp, float lossRate, long averageDelay) {
		this.targetIp = targetIp;
		this.lossRate = lossRate;
		this.averageDelay = averageDelay;
	}

	public String getTargetIp() {
		return targetIp;
	}

	public float getLossRate() {
		return lossRate;
	}

	public long getAverageDelay() {
		return averageDelay;
	}
}
