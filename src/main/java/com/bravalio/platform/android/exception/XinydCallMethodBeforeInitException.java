/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.bravalio.platform.android.exception;

/**
 * Thrown by a call to the SDK made before Xinyd.init.
 */
public class XinydCallMethodBeforeInitException extends Exception {
	public XinydCallMethodBeforeInitException(String message) {
		super(message);
	}
}
