// Stand-in for the ad SDK's error (the ad service cannot be reached here): a code and a message,
// which is how the game sees it (toString).
package com.minovex.adsdk.common.util;

public class AdError {
	private final int code;
	private final String message;

	public AdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "AdError{code=" + code + ", message=" + message + "}";
	}
}
