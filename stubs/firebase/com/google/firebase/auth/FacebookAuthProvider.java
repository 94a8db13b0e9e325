// Stand-in for Firebase Auth's FacebookAuthProvider: makes a credential of a Facebook access token
// (from the Facebook login stand-in).
package com.google.firebase.auth;

public class FacebookAuthProvider {
	public static final String PROVIDER_ID = "facebook.com";

	public static AuthCredential getCredential(String accessToken) {
		return new AuthCredential(PROVIDER_ID, accessToken);
	}
}
