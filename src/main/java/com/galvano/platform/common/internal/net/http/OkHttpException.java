/*
 * Checked exception for HTTP failures; only this package constructs it.
 */
package com.galvano.platform.common.internal.net.http;

public class OkHttpException extends Exception {
	private static final long serialVersionUID = 1L;
	OkHttpException() {
	}

	OkHttpException(String message) {
		super(message);
	}
}
