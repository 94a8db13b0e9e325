// Stand-in for the Facebook SDK's LoginManager: Facebook's login cannot run here. A login starts
// the stand-in's login screen (FacebookActivity) for a result; the app hands that result to its
// CallbackManager, which brings it here: the picked account's token becomes the current access
// token and the registered callback gets it; a cancel calls onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	/** The request code Facebook login's results come back with. */
	static final int LOGIN_REQUEST_CODE = 0xface;
	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_CANCELED) {
				callback.onCancel();
				return;
			}
			String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
			if (resultCode != Activity.RESULT_OK || token == null) {
				callback.onError(new FacebookException("Facebook login failed, result " + resultCode));
				return;
			}
			ArrayList<String> permissions = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
			AccessToken accessToken = new AccessToken(token, permissions == null ? new ArrayList<>() : permissions);
			AccessToken.setCurrentAccessToken(accessToken);
			callback.onSuccess(new LoginResult(accessToken));
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
				.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions)), LOGIN_REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
