// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException: the Firebase Auth stand-in
// raises it when a credential already belongs to another account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
	private final String email;

	public FirebaseAuthUserCollisionException(String errorCode, String message, String email) {
		super(errorCode, message);
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
}
