// Stand-in for Firebase Auth's AuthResult: what a sign-in or link task of the Firebase Auth
// stand-in gives.
package com.google.firebase.auth;

public class AuthResult {
	private final AdditionalUserInfo additionalUserInfo;

	AuthResult(boolean isNewUser) {
		additionalUserInfo = new AdditionalUserInfo(isNewUser);
	}

	public AdditionalUserInfo getAdditionalUserInfo() {
		return additionalUserInfo;
	}
}
