// Stand-in for the maker's auth server, served by StandInServer. Every request carries
// ?timestamp=<s>&sign=md5(body + timestamp + secret) with the secret the app is given (SECRET);
// a bad sign answers status 1006, a timestamp more than 5 minutes off 1007. Replies are HTTP 200
// with {"status":{"code":0,"message":""},"data":{...}}.
//   POST   /auth/v1/custom_token {custom_uid}   -> custom_token for the Firebase Auth stand-in (the
//                                                 same Firebase uid for the same custom_uid)
//   POST   /auth/v1/login {firebase_token}      -> user_id, is_new_user, access_token, refresh_token
//                                                 (1001 for a bad or expired Firebase ID token)
//   POST   /auth/v1/token {refresh_token}       -> new tokens (1008 unknown, 1009 expired refresh token)
//   POST   /auth/v1/logout, DELETE /auth/v1/delete, GET /account/v1/info
//                                               -> with Authorization: Bearer <access_token> (1004 unknown,
//                                                 1005 expired); logout ends the session, delete the account
//                                                 and its sessions, info gives user_id
// Tokens are unsigned JWTs (access tokens carry account_id and exp in seconds, 2 hours; refresh
// tokens last 30 days). The server keeps its users and sessions in memory while it runs.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

final class AuthService {
	/** The signing secret the server shares with the app (README). */
	static final String SECRET = "standin-auth-secret";
	private static final long MAX_SKEW_SECONDS = 300;
	private static final long ACCESS_SECONDS = 2 * 3600;
	private static final long REFRESH_SECONDS = 30L * 24 * 3600;

	private static final class Session {
		final String userId;
		final String accessToken;
		final long accessExpires;
		final String refreshToken;
		final long refreshExpires;

		Session(String userId, long now) {
			this.userId = userId;
			accessToken = UnsignedJwt.encode(new JSONObject(Map.of("account_id", userId, "iat", now,
					"exp", now + ACCESS_SECONDS, "jti", UUID.randomUUID().toString())));
			accessExpires = now + ACCESS_SECONDS;
			refreshToken = UUID.randomUUID().toString();
			refreshExpires = now + REFRESH_SECONDS;
		}
	}

	private interface Route {
		JsonObject answer(StandInServer.Request request, JsonObject body) throws Failure;
	}

	private static final class Failure extends Exception {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Map<String, String> firebaseUids = new HashMap<>();
	private final Map<String, String> userIds = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private long nextUserId = 100001;

	static void register(StandInServer server) {
		AuthService auth = new AuthService();
		server.route("POST", "/auth/v1/custom_token", auth.signed(auth::customToken));
		server.route("POST", "/auth/v1/login", auth.signed(auth::login));
		server.route("POST", "/auth/v1/token", auth.signed(auth::token));
		server.route("POST", "/auth/v1/logout", auth.signed(auth::logout));
		server.route("DELETE", "/auth/v1/delete", auth.signed(auth::delete));
		server.route("GET", "/account/v1/info", auth.signed(auth::info));
	}

	private StandInServer.Handler signed(Route route) {
		return request -> {
			JsonObject reply = new JsonObject();
			JsonObject status = new JsonObject();
			try {
				long timestamp = Long.parseLong(request.query.getOrDefault("timestamp", "0"));
				if (!md5(request.body + timestamp + SECRET).equals(request.query.get("sign"))) {
					throw new Failure(1006, "sign invalid");
				}
				if (Math.abs(now() - timestamp) > MAX_SKEW_SECONDS) {
					throw new Failure(1007, "timestamp expired");
				}
				JsonObject body = request.body.isEmpty() ? new JsonObject() : JsonParser.parseString(request.body).getAsJsonObject();
				synchronized (this) {
					reply.add("data", route.answer(request, body));
				}
				status.addProperty("code", 0);
				status.addProperty("message", "");
			} catch (Failure f) {
				status.addProperty("code", f.code);
				status.addProperty("message", f.getMessage());
			}
			reply.add("status", status);
			return new StandInServer.Response(200, reply.toString());
		};
	}

	private JsonObject customToken(StandInServer.Request request, JsonObject body) throws Failure {
		String customUid = string(body, "custom_uid");
		if (customUid.isEmpty()) {
			throw new Failure(1000, "custom_uid is required");
		}
		String uid = firebaseUids.computeIfAbsent(customUid, k -> UUID.randomUUID().toString().replace("-", "").substring(0, 28));
		JsonObject data = new JsonObject();
		data.addProperty("custom_token", UnsignedJwt.encode(new JSONObject(Map.of("uid", uid, "iat", now(), "exp", now() + 3600))));
		return data;
	}

	private JsonObject login(StandInServer.Request request, JsonObject body) throws Failure {
		JSONObject claims = UnsignedJwt.decode(string(body, "firebase_token"));
		// Firebase ID token verification as Google documents it also requires aud to equal the
		// Firebase project id, and checks the token's signature against Google's public keys; this
		// condition tests only iss, a non-empty sub and expiry, and never reads aud.
		if (claims == null || !UnsignedJwt.FIREBASE_ISSUER.equals(claims.optString("iss")) || claims.optString("sub").isEmpty()
				|| UnsignedJwt.expired(claims, now() * 1000)) {
			throw new Failure(1001, "firebase token invalid");
		}
		String firebaseUid = claims.optString("sub");
		boolean isNewUser = !userIds.containsKey(firebaseUid);
		if (isNewUser) {
			userIds.put(firebaseUid, String.valueOf(nextUserId++));
		}
		JsonObject data = tokens(open(userIds.get(firebaseUid)));
		data.addProperty("is_new_user", isNewUser);
		return data;
	}

	private JsonObject token(StandInServer.Request request, JsonObject body) throws Failure {
		String refreshToken = string(body, "refresh_token");
		Session session = null;
		for (Session s : sessions.values()) {
			if (s.refreshToken.equals(refreshToken)) {
				session = s;
			}
		}
		if (session == null) {
			throw new Failure(1008, "refresh token invalid");
		}
		sessions.remove(session.accessToken);
		if (session.refreshExpires <= now()) {
			throw new Failure(1009, "refresh token expired");
		}
		return tokens(open(session.userId));
	}

	private JsonObject logout(StandInServer.Request request, JsonObject body) throws Failure {
		sessions.remove(bearer(request).accessToken);
		return new JsonObject();
	}

	private JsonObject delete(StandInServer.Request request, JsonObject body) throws Failure {
		String userId = bearer(request).userId;
		userIds.values().remove(userId);
		sessions.values().removeIf(s -> s.userId.equals(userId));
		return new JsonObject();
	}

	private JsonObject info(StandInServer.Request request, JsonObject body) throws Failure {
		JsonObject data = new JsonObject();
		data.addProperty("user_id", bearer(request).userId);
		return data;
	}

	private Session bearer(StandInServer.Request request) throws Failure {
		String header = request.header("Authorization");
		Session session = header != null && header.startsWith("Bearer ") ? sessions.get(header.substring(7)) : null;
		if (session == null) {
			throw new Failure(1004, "access token invalid");
		}
		if (session.accessExpires <= now()) {
			throw new Failure(1005, "access token expired");
		}
		return session;
	}

	private Session open(String userId) {
		Session session = new Session(userId, now());
		sessions.put(session.accessToken, session);
		return session;
	}

	private static JsonObject tokens(Session session) {
		JsonObject data = new JsonObject();
		data.addProperty("user_id", session.userId);
		data.addProperty("access_token", session.accessToken);
		data.addProperty("refresh_token", session.refreshToken);
		return data;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String string(JsonObject json, String key) {
		return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : "";
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
