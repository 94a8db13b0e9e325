package com.drarania.unikit.privacy;

import android.app.Activity;
import android.content.Context;

import com.drarania.unikit.util.KitLogUtil;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The consent (CMP) flow over Google's consent SDK (UMP): update the consent information, tell
 * whether the consent form must be shown, and show it.
 */
public class UMPManager {
    private static final String TAG = "UMPManager";

    public interface OnCMPFinishListener {
        void onFinish();
    }

    public interface OnCMPShowListener {
        void onError();
    }

    private static volatile ConsentInformation sConsentInformation;

    public static void init(Context context) {
        sConsentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Updates the consent information; the listener hears when that is done, also when it
     * failed (the failure is logged).
     */
    public static void checkCMP(Context context, OnCMPFinishListener listener) {
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(context);
        sConsentInformation = info;
        info.requestConsentInfoUpdate(context, () -> {
            KitLogUtil.i(TAG, "consent info updated, status=" + info.getConsentStatus());
            listener.onFinish();
        }, error -> {
            KitLogUtil.e(TAG, "consent info update failed: " + error.getErrorCode() + " " + error.getMessage());
            listener.onFinish();
        });
    }

    /**
     * True while the updated consent information says the user must still answer the form.
     */
    public static boolean checkCMPUiRequired() {
        ConsentInformation info = sConsentInformation;
        return info != null && info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
    }

    public static void showCMPUi(Activity activity, OnCMPShowListener listener) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> {
            if (error != null) {
                KitLogUtil.e(TAG, "consent form failed: " + error.getErrorCode() + " " + error.getMessage());
                listener.onError();
            }
        });
    }
}
