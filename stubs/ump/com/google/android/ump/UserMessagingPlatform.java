// Stand-in for Google's consent SDK (UMP): the consent information of the app, and the consent
// form, a plain dialog asking the user to consent or not, shown while the status is REQUIRED.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class UserMessagingPlatform {
	public interface OnConsentFormDismissedListener {
		/** error is null when the form was answered or not needed. */
		void onConsentFormDismissed(FormError error);
	}

	private static ConsentInformation information;

	public static synchronized ConsentInformation getConsentInformation(Context context) {
		Context app = context.getApplicationContext();
		if (information == null || information.context != app) {
			information = new ConsentInformation(app);
		}
		return information;
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
		ConsentInformation info = getConsentInformation(activity);
		int status = info.getConsentStatus();
		if (status == ConsentInformation.ConsentStatus.UNKNOWN) {
			listener.onConsentFormDismissed(new FormError(3,
					"No available form can be built: request the consent information first."));
			return;
		}
		if (status != ConsentInformation.ConsentStatus.REQUIRED) {
			listener.onConsentFormDismissed(null);
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("Your privacy choices")
				.setMessage("This app and its partners use data from your device to personalise ads and measure how the app is used.")
				.setCancelable(false)
				.setPositiveButton("Consent", (dialog, which) -> {
					info.answer();
					listener.onConsentFormDismissed(null);
				})
				.setNegativeButton("Do not consent", (dialog, which) -> {
					info.answer();
					listener.onConsentFormDismissed(null);
				})
				.show();
	}
}
