// Stand-in for Firebase Auth's GoogleAuthProvider: makes a credential of a Google ID token (from
// the Google sign-in stand-in).
package com.google.firebase.auth;

public class GoogleAuthProvider {
	public static final String PROVIDER_ID = "google.com";

	public static AuthCredential getCredential(String idToken, String accessToken) {
		return new AuthCredential(PROVIDER_ID, idToken);
	}
}
