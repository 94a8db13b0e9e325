// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException, raised by the Firebase Auth stand-in
// (FirebaseAuth).
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
	public FirebaseAuthInvalidUserException(String errorCode, String message) {
		super(errorCode, message);
	}
}
