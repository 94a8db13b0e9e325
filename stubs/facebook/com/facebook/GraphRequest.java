// Stand-in for the Facebook SDK's GraphRequest: Facebook's Graph API cannot be reached here. The
// stand-in answers the one request the app makes, DELETE /me/permissions (revoke the app's login):
// with a valid token it succeeds and the app's Facebook login ends (the current token is dropped);
// with an expired one, or for any other request, it answers an error. The callback runs on the
// main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(execute())));
	}

	private JSONObject execute() {
		try {
			if (accessToken == null || accessToken.isExpired()) {
				return new JSONObject().put("error", new JSONObject().put("type", "OAuthException")
						.put("message", "Error validating access token"));
			}
			if (httpMethod == HttpMethod.DELETE && "/me/permissions".equals(graphPath)) {
				if (accessToken.getToken().equals(AccessToken.getCurrentAccessToken() == null ? null
						: AccessToken.getCurrentAccessToken().getToken())) {
					AccessToken.setCurrentAccessToken(null);
				}
				return new JSONObject().put("success", true);
			}
			return new JSONObject().put("error", new JSONObject().put("type", "GraphMethodException")
					.put("message", "Unsupported request " + httpMethod + " " + graphPath));
		} catch (Exception e) {
			throw new FacebookException(e.getMessage());
		}
	}
}
