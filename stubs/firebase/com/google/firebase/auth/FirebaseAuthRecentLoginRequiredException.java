// Stand-in for Firebase Auth's FirebaseAuthRecentLoginRequiredException: the SDK catches it when
// deleting a user. The Firebase Auth stand-in does not ask for a recent sign-in, so it never
// raises it.
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthInvalidUserException {
	public FirebaseAuthRecentLoginRequiredException(String errorCode, String message) {
		super(errorCode, message);
	}
}
