package com.drarania.unikit.privacy;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's US privacy (CCPA) choice, as a consent tool stores it in the IAB US Privacy string
 * ("1YNN": version, notice given, opted out of sale, LSPA covered) in the default preferences.
 */
public class USPrivacyManager {
    private static final String KEY_US_PRIVACY = "IABUSPrivacy_String";

    /**
     * False only when the stored string says the user opted out of the sale of their data.
     */
    public static boolean isUSPrivacyAgreed(Context context) {
        String usPrivacy = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_US_PRIVACY, null);
        return usPrivacy == null || usPrivacy.length() < 3 || usPrivacy.charAt(2) != 'Y';
    }
}
