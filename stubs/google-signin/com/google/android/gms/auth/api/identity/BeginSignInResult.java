// Stand-in for Google Identity Services' BeginSignInResult: the pending intent of the sign-in
// stand-in's account picker, which the app starts for a result.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public class BeginSignInResult {
	private final PendingIntent pendingIntent;

	BeginSignInResult(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}

	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}
}
