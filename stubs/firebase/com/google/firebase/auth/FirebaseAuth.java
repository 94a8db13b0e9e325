// Stand-in for Firebase Auth (FirebaseAuth): Firebase's servers cannot be reached here, so the
// stand-in keeps the project's accounts itself, in the memory of the app's process, and the
// signed-in session (the current user's uid) in the app's preferences, as the real library keeps
// it on the device. A session saved by an earlier process names an account the stand-in no longer
// has, so that user's tasks fail with ERROR_USER_NOT_FOUND.
// It signs in with a custom token (issued by the stand-in auth server) or with a Google or Facebook
// credential (issued by those stand-ins); all of them are unsigned JWTs whose claims it checks
// (issuer, expiry, subject). Its ID tokens are unsigned JWTs too: sub is the uid, exp in seconds.
// Tasks are the real play-services-tasks ones, completed at once; their listeners run on the main
// thread.
package com.google.firebase.auth;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import standin.server.UnsignedJwt;

public class FirebaseAuth {
	private static final String PREFS = "com.google.firebase.auth.standin";
	private static final String KEY_UID = "uid";
	private static final long ID_TOKEN_SECONDS = 3600;
	private static FirebaseAuth instance;

	/** An account of the project, by uid. */
	static final class Account {
		final String uid;
		String displayName;
		String email;
		String photoUrl;
		final Map<String, ProviderUser> providers = new LinkedHashMap<>();

		Account(String uid) {
			this.uid = uid;
		}
	}

	/** A provider's identity of an account: the provider's user id and profile. */
	static final class ProviderUser implements UserInfo {
		final String providerId;
		final String uid;
		final String displayName;
		final String email;
		final String photoUrl;

		ProviderUser(String providerId, String uid, String displayName, String email, String photoUrl) {
			this.providerId = providerId;
			this.uid = uid;
			this.displayName = displayName;
			this.email = email;
			this.photoUrl = photoUrl;
		}

		@Override public String getProviderId() { return providerId; }
		@Override public String getUid() { return uid; }
		@Override public String getDisplayName() { return displayName; }
		@Override public String getEmail() { return email; }
		@Override public android.net.Uri getPhotoUrl() { return photoUrl == null ? null : android.net.Uri.parse(photoUrl); }
	}

	private final FirebaseApp app;
	private final SharedPreferences prefs;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private FirebaseUser currentUser;

	private FirebaseAuth(FirebaseApp app) {
		this.app = app;
		prefs = app.getApplicationContext().getSharedPreferences(PREFS, 0);
		String uid = prefs.getString(KEY_UID, null);
		currentUser = uid == null ? null : new FirebaseUser(this, uid);
	}

	public static synchronized FirebaseAuth getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (instance == null || instance.app != app) {
			instance = new FirebaseAuth(app);
		}
		return instance;
	}

	public synchronized FirebaseUser getCurrentUser() {
		return currentUser;
	}

	public Task<AuthResult> signInWithCustomToken(String customToken) {
		return complete(() -> {
			JSONObject claims = UnsignedJwt.decode(customToken);
			String uid = claims == null ? "" : claims.optString("uid");
			if (uid.isEmpty() || UnsignedJwt.expired(claims, System.currentTimeMillis())) {
				throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CUSTOM_TOKEN",
						"The custom token is malformed or has expired.");
			}
			synchronized (this) {
				Account account = accounts.get(uid);
				boolean isNew = account == null;
				if (isNew) {
					account = new Account(uid);
					accounts.put(uid, account);
				}
				signIn(account);
				return new AuthResult(isNew);
			}
		});
	}

	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		return complete(() -> {
			ProviderUser identity = verify(credential);
			synchronized (this) {
				Account account = owner(identity);
				boolean isNew = account == null;
				if (isNew) {
					account = new Account(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
					accounts.put(account.uid, account);
					link(account, identity);
				}
				signIn(account);
				return new AuthResult(isNew);
			}
		});
	}

	public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
		return complete(() -> {
			List<String> methods = new ArrayList<>();
			synchronized (this) {
				for (Account account : accounts.values()) {
					for (ProviderUser p : account.providers.values()) {
						if (email.equals(p.email) && !methods.contains(p.providerId)) {
							methods.add(p.providerId);
						}
					}
				}
			}
			return new SignInMethodQueryResult(methods);
		});
	}

	public synchronized void signOut() {
		currentUser = null;
		prefs.edit().remove(KEY_UID).commit();
	}

	// ---- the work behind FirebaseUser's tasks ----

	synchronized Account account(String uid) throws FirebaseAuthInvalidUserException {
		Account account = accounts.get(uid);
		if (account == null) {
			throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
					"There is no user record corresponding to this identifier. The user may have been deleted.");
		}
		return account;
	}

	Task<AuthResult> link(String uid, AuthCredential credential) {
		return complete(() -> {
			ProviderUser identity = verify(credential);
			synchronized (this) {
				Account account = account(uid);
				if (account.providers.containsKey(identity.providerId)) {
					throw new FirebaseException("User has already been linked to the given provider.");
				}
				if (owner(identity) != null) {
					throw new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
							"This credential is already associated with a different user account.", identity.email);
				}
				link(account, identity);
				return new AuthResult(false);
			}
		});
	}

	Task<AuthResult> unlink(String uid, String providerId) {
		return complete(() -> {
			synchronized (this) {
				if (account(uid).providers.remove(providerId) == null) {
					throw new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER",
							"User was not linked to an account with the given provider.");
				}
				return new AuthResult(false);
			}
		});
	}

	Task<Void> delete(String uid) {
		return complete(() -> {
			synchronized (this) {
				accounts.remove(account(uid).uid);
				if (currentUser != null && currentUser.getUid().equals(uid)) {
					signOut();
				}
				return null;
			}
		});
	}

	Task<Void> reload(String uid) {
		return complete(() -> {
			account(uid);
			return null;
		});
	}

	Task<GetTokenResult> idToken(String uid) {
		return complete(() -> {
			account(uid);
			long now = System.currentTimeMillis() / 1000;
			JSONObject claims = new JSONObject()
					.put("iss", UnsignedJwt.FIREBASE_ISSUER)
					.put("sub", uid)
					.put("iat", now)
					.put("exp", now + ID_TOKEN_SECONDS);
			return new GetTokenResult(UnsignedJwt.encode(claims));
		});
	}

	private void signIn(Account account) {
		currentUser = new FirebaseUser(this, account.uid);
		prefs.edit().putString(KEY_UID, account.uid).commit();
	}

	private static void link(Account account, ProviderUser identity) {
		account.providers.put(identity.providerId, identity);
		if (account.displayName == null) account.displayName = identity.displayName;
		if (account.email == null) account.email = identity.email;
		if (account.photoUrl == null) account.photoUrl = identity.photoUrl;
	}

	private Account owner(ProviderUser identity) {
		for (Account account : accounts.values()) {
			ProviderUser p = account.providers.get(identity.providerId);
			if (p != null && p.uid.equals(identity.uid)) {
				return account;
			}
		}
		return null;
	}

	/** Checks a provider's token: its issuer must be that provider's, and it must not be expired. */
	private static ProviderUser verify(AuthCredential credential) throws FirebaseAuthInvalidCredentialsException {
		String issuer = GoogleAuthProvider.PROVIDER_ID.equals(credential.providerId)
				? "https://accounts.google.com" : "https://www.facebook.com";
		JSONObject claims = UnsignedJwt.decode(credential.token);
		if (claims == null || !issuer.equals(claims.optString("iss")) || claims.optString("sub").isEmpty()
				|| UnsignedJwt.expired(claims, System.currentTimeMillis())) {
			throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
					"The supplied auth credential is malformed or has expired.");
		}
		return new ProviderUser(credential.providerId, claims.optString("sub"), claims.optString("name", null),
				claims.optString("email", null), claims.optString("picture", null));
	}

	private static <T> Task<T> complete(Callable<T> work) {
		try {
			return Tasks.forResult(work.call());
		} catch (Exception e) {
			return Tasks.forException(e);
		}
	}
}
