// The token format the stand-ins share: unsigned JWTs ({"alg":"none"} header . claims . and no
// signature), as the Firebase Auth, Google sign-in and Facebook stand-ins and the auth server
// (AuthService) issue and check them. Claims are a JSON object; exp is in seconds.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

public final class UnsignedJwt {
	/** The issuer of the Firebase Auth stand-in's ID tokens, which the auth server checks. */
	public static final String FIREBASE_ISSUER = "https://securetoken.google.com/standin";

	private UnsignedJwt() {
	}

	public static String encode(JSONObject claims) {
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
	}

	/** The token's claims; null when it has no claims part or that part is not Base64url JSON. */
	public static JSONObject decode(String token) {
		String[] parts = token == null ? new String[0] : token.split("\\.");
		if (parts.length < 2) {
			return null;
		}
		try {
			return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether the claims' exp (none counts as 0) is at or before nowMs. */
	public static boolean expired(JSONObject claims, long nowMs) {
		return claims.optLong("exp", 0) * 1000 <= nowMs;
	}
}
