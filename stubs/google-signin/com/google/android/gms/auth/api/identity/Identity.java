// Stand-in for Google Identity Services' entry point (Identity): gives the sign-in client of the
// Google sign-in stand-in.
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {
	private Identity() {
	}

	public static SignInClient getSignInClient(Context context) {
		return new SignInClient(context);
	}
}
