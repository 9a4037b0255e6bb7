/*
 * An IOException subtype that carries no message and can be caught apart from other I/O failures.
 */
package com.beltevan.meipobang.base64;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
	private static final long serialVersionUID = 1L;
}
