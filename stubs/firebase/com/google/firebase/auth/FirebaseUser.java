// Stand-in for Firebase Auth's FirebaseUser: the signed-in user of the Firebase Auth stand-in
// (FirebaseAuth). Its profile is read from the stand-in's account; its tasks are done by it.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUser {
	private final FirebaseAuth auth;
	private final String uid;

	FirebaseUser(FirebaseAuth auth, String uid) {
		this.auth = auth;
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public String getDisplayName() {
		FirebaseAuth.Account account = account();
		return account == null ? null : account.displayName;
	}

	public String getEmail() {
		FirebaseAuth.Account account = account();
		return account == null ? null : account.email;
	}

	public Uri getPhotoUrl() {
		FirebaseAuth.Account account = account();
		return account == null || account.photoUrl == null ? null : Uri.parse(account.photoUrl);
	}

	public List<? extends UserInfo> getProviderData() {
		synchronized (auth) {
			FirebaseAuth.Account account = account();
			return account == null ? Collections.emptyList() : new ArrayList<>(account.providers.values());
		}
	}

	public Task<AuthResult> linkWithCredential(AuthCredential credential) {
		return auth.link(uid, credential);
	}

	public Task<AuthResult> unlink(String providerId) {
		return auth.unlink(uid, providerId);
	}

	public Task<Void> delete() {
		return auth.delete(uid);
	}

	/** Checks that the account still exists, as the real reload fetches it from the server. */
	public Task<Void> reload() {
		return auth.reload(uid);
	}

	public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
		return auth.idToken(uid);
	}

	private FirebaseAuth.Account account() {
		try {
			return auth.account(uid);
		} catch (FirebaseAuthInvalidUserException e) {
			return null;
		}
	}
}
