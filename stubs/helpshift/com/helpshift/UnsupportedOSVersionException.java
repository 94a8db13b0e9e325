// Stand-in for the Helpshift SDK: thrown by Helpshift.install below the Android version it supports.
package com.helpshift;

public class UnsupportedOSVersionException extends Exception {
	public UnsupportedOSVersionException(String message) {
		super(message);
	}
}
