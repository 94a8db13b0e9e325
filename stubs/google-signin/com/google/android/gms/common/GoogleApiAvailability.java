// Stand-in for Google Play services' GoogleApiAvailability: Play services cannot run here. The
// sign-in stand-in plays its part, so Play services count as available when the app's manifest
// declares that stand-in's account picker screen.
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.identity.AccountPickerActivity;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		Intent picker = new Intent(context, AccountPickerActivity.class);
		return context.getPackageManager().resolveActivity(picker, 0) != null
				? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
	}
}
