// Stand-in for Google's consent SDK (UMP): its consent service cannot be reached here. It has no
// location service, so it treats every device as in a region where consent is required: once
// updated, the status is REQUIRED until the user answers the consent form, then OBTAINED. The
// answer persists; an update needs a network, as the real service does.
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
	public static final class ConsentStatus {
		public static final int UNKNOWN = 0;
		public static final int REQUIRED = 2;
		public static final int OBTAINED = 3;

		private ConsentStatus() {
		}
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	private static final String PREFS = "ump_consent";
	private static final String KEY_ANSWERED = "answered";

	final Context context;
	private volatile int status = ConsentStatus.UNKNOWN;

	ConsentInformation(Context context) {
		this.context = context;
	}

	/** Asks the consent service for this user's status; the listeners hear back on the main thread. */
	public void requestConsentInfoUpdate(Context context, OnConsentInfoUpdateSuccessListener onSuccess,
			OnConsentInfoUpdateFailureListener onFailure) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean online = cm != null && cm.getActiveNetwork() != null;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!online) {
				onFailure.onConsentInfoUpdateFailure(new FormError(2, "Error making request: no network."));
				return;
			}
			status = prefs().getBoolean(KEY_ANSWERED, false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
			onSuccess.onConsentInfoUpdateSuccess();
		});
	}

	public int getConsentStatus() {
		return status;
	}

	void answer() {
		prefs().edit().putBoolean(KEY_ANSWERED, true).apply();
		status = ConsentStatus.OBTAINED;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
