// Stand-in for Google Identity Services' SignInCredential: the Google ID token of the account the
// user picked.
package com.google.android.gms.auth.api.identity;

public class SignInCredential {
	private final String googleIdToken;

	SignInCredential(String googleIdToken) {
		this.googleIdToken = googleIdToken;
	}

	public String getGoogleIdToken() {
		return googleIdToken;
	}
}
