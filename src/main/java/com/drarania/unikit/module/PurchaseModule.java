/*
 * Each of the purchase SDK's three reports (started, failed, purchase restored) maps to exactly
 * one listener call, and each is skipped when no listener is set.
 */
package com.drarania.unikit.module;

import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseManager;
import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.util.KitLogUtil;

/**
 * Static wrapper over the purchase SDK: starts it and passes its start-up reports on to the
 * kit's init listener.
 */
public class PurchaseModule {
    private static final String TAG = "PurchaseModule";

    public static void init(KitInitParams params) {
        // Captured before the try so the anonymous InitListener can use it inside its callbacks.
        KitInitListener listener = params.getInitListener();
        try {
            PurchaseManager.init(params.getContext(), new PurchaseManager.InitListener() {
                @Override
                public void onInitSuccess() {
                    KitLogUtil.i(TAG, "onPurchaseInitSuccess");
                    if (listener != null) {
                        listener.onPurchaseInitSuccess();
                    }
                }

                @Override
                public void onInitFail(PurchaseError error) {
                    // This goes through KitLogUtil.i, so the failure appears only when logging is
                    // switched on, unlike the catch below, which always logs.
                    KitLogUtil.i(TAG, "onPurchaseInitFail: " + error);
                    if (listener != null) {
                        listener.onPurchaseInitFail(error);
                    }
                }

                @Override
                public void onPurchaseRestored(PurchaseData data) {
                    if (listener != null) {
                        listener.onPurchaseRestored(data);
                    }
                }
            });
        } catch (Throwable throwable) {
            // A throw from PurchaseManager.init itself is only logged; onPurchaseInitFail is not
            // called for it.
            KitLogUtil.e(TAG, "init PurchaseModule error", throwable);
        }
    }
}
