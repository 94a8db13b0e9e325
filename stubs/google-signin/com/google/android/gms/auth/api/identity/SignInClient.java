// Stand-in for Google Identity Services' One Tap client (SignInClient): Google's sign-in needs
// Play services, which cannot run here. beginSignIn checks the request and that the device has a
// Google account, then gives the pending intent of AccountPickerActivity, a plain screen where the
// user picks one of the device's Google accounts or cancels; the app gets the answer through its
// activity result, which getSignInCredentialFromIntent reads.
package com.google.android.gms.auth.api.identity;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {
	private final Context context;

	SignInClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
		BeginSignInRequest.GoogleIdTokenRequestOptions options = request.idTokenOptions;
		if (options == null || !options.supported || TextUtils.isEmpty(options.serverClientId)) {
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR,
					"A Google ID token request needs the server client id")));
		}
		if (AccountManager.get(context).getAccountsByType(AccountPickerActivity.ACCOUNT_TYPE).length == 0) {
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED,
					"No Google account on this device")));
		}
		Intent picker = new Intent(context, AccountPickerActivity.class)
				.putExtra(AccountPickerActivity.EXTRA_CLIENT_ID, options.serverClientId);
		return Tasks.forResult(new BeginSignInResult(PendingIntent.getActivity(context, 0, picker,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)));
	}

	public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
		String token = data == null ? null : data.getStringExtra(AccountPickerActivity.EXTRA_ID_TOKEN);
		if (TextUtils.isEmpty(token)) {
			throw new ApiException(new Status(data == null ? CommonStatusCodes.INTERNAL_ERROR
					: data.getIntExtra(AccountPickerActivity.EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR)));
		}
		return new SignInCredential(token);
	}

	/** One Tap keeps no signed-in state of its own here (it never signs in automatically). */
	public Task<Void> signOut() {
		return Tasks.forResult(null);
	}
}
