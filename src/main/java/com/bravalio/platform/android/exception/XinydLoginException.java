/*
 * A checked exception that carries only a message describing the failed login.
 */
package com.bravalio.platform.android.exception;

/**
 * A login that ended in an exception, handed to XydLoginListener.onException.
 */
public class XinydLoginException extends Exception {
	public XinydLoginException(String message) {
		super(message);
	}
}
