/*
 * An IOException subtype built only from a message, so callers can catch it apart from other I/O
 * failures.
 */
package com.beltevan.meipobang.base64;

import java.io.IOException;

public class CEFormatException extends IOException {
	private static final long serialVersionUID = 1L;

	public CEFormatException(String message) {
		super(message);
	}
}
