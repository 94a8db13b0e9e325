// Stand-in for Firebase Auth's GetTokenResult: the ID token the Firebase Auth stand-in issues.
package com.google.firebase.auth;

public class GetTokenResult {
	private final String token;

	GetTokenResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
