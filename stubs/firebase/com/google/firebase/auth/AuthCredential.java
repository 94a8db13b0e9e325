// Stand-in for Firebase Auth's AuthCredential: a provider's token, checked by the Firebase Auth
// stand-in when it signs in or links with it.
package com.google.firebase.auth;

public class AuthCredential {
	final String providerId;
	final String token;

	AuthCredential(String providerId, String token) {
		this.providerId = providerId;
		this.token = token;
	}
}
