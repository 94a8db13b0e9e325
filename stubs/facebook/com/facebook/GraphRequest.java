// Stand-in for the Facebook SDK's GraphRequest: Facebook's Graph API cannot be reached here. The
// stand-in carries out the one request the app makes, DELETE /me/permissions (revoke the app's
// login): with a valid token the app's Facebook login ends (the current token is dropped); an
// expired token, or any other request, changes nothing. The app does not read the answer, so the
// callback, run on the main thread, gets an empty GraphResponse.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
	}

	private GraphResponse execute() {
		if (accessToken != null && !accessToken.isExpired()
				&& httpMethod == HttpMethod.DELETE && "/me/permissions".equals(graphPath)) {
			AccessToken current = AccessToken.getCurrentAccessToken();
			if (current != null && accessToken.getToken().equals(current.getToken())) {
				AccessToken.setCurrentAccessToken(null);
			}
		}
		return new GraphResponse();
	}
}
