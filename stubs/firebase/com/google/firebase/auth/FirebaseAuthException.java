// Stand-in for Firebase Auth's error (FirebaseAuthException): a FirebaseException with the
// ERROR_* code the Firebase Auth stand-in (FirebaseAuth) fails with.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
	private final String errorCode;

	public FirebaseAuthException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
