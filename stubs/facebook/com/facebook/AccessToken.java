// Stand-in for the Facebook SDK's AccessToken: the Facebook login the app holds. The token string
// is an unsigned JWT issued by https://www.facebook.com (sub the user id, exp in seconds), which
// the Firebase Auth stand-in checks; it is valid for 60 days. The current token lives in the
// process's memory; a refresh reissues it for another 60 days.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import standin.server.UnsignedJwt;

public class AccessToken {
	static final long LIFETIME_SECONDS = 60L * 24 * 3600;
	private static AccessToken current;

	public interface AccessTokenRefreshCallback {
		void OnTokenRefreshed(AccessToken accessToken);

		void OnTokenRefreshFailed(FacebookException exception);
	}

	private final String token;
	private final Set<String> permissions;

	public AccessToken(String token, Collection<String> permissions) {
		this.token = token;
		this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	/** Reissues the current token with a new expiry; the callback runs on the main thread. */
	public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			AccessToken old = getCurrentAccessToken();
			if (old == null || old.isExpired()) {
				callback.OnTokenRefreshFailed(new FacebookException("No valid access token to refresh"));
				return;
			}
			JSONObject claims = claims(old.token);
			AccessToken renewed = new AccessToken(issue(claims.optString("sub"), claims.optString("name")), old.permissions);
			setCurrentAccessToken(renewed);
			callback.OnTokenRefreshed(renewed);
		});
	}

	/** A token for this user, from now for LIFETIME_SECONDS. */
	static String issue(String userId, String name) {
		long now = System.currentTimeMillis() / 1000;
		try {
			return UnsignedJwt.encode(new JSONObject().put("iss", "https://www.facebook.com").put("sub", userId)
					.put("name", name).put("iat", now).put("exp", now + LIFETIME_SECONDS));
		} catch (Exception e) {
			throw new FacebookException(e.getMessage());
		}
	}

	private static JSONObject claims(String token) {
		JSONObject claims = UnsignedJwt.decode(token);
		return claims == null ? new JSONObject() : claims;
	}

	public boolean isExpired() {
		return UnsignedJwt.expired(claims(token), System.currentTimeMillis());
	}

	/** Facebook Login's tokens are for the "facebook" Graph domain (gaming logins use "gaming"). */
	public String getGraphDomain() {
		return "facebook";
	}

	public String getToken() {
		return token;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
