/*
 * Holds one platform answer that cannot be changed, and listeners read it to tell success from
 * failure.
 */
package com.bravalio.platform.android;

/**
 * A platform answer: the code holds the API's mid in its high 16 bits and the error in its low
 * 16 bits (0 is success); extras carries what the call returned.
 */
public class XinydResponse {
	private final int errorCode;
	private final String msg;
	private final String extras;

	public XinydResponse(int errorCode, String msg, String extras) {
		this.errorCode = errorCode;
		this.msg = msg;
		this.extras = extras;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getShortErrorCode() {
		// For example, 0x00020005 gives 5: the error without the mid of tp_user_login.
		return errorCode & 0xFFFF;
	}

	public String getErrorCodeHex() {
		return Integer.toHexString(errorCode);
	}

	public String getMsg() {
		return msg;
	}

	public String getExtras() {
		return extras;
	}
}
