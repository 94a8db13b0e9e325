/*
 * Starts growth revenue tracking with the kit's first open time. onGrtInitSuccess is reported only
 * when LearningsGRT calls the lambda back, not when init returns; a throw from init is logged and
 * nothing is reported.
 */
package com.drarania.unikit.module;

import com.drarania.grt.LearningsGRT;
import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.util.KitLogUtil;

/**
 * Static wrapper over GRT (growth revenue tracking).
 */
public class GrtModule {
    private static final String TAG = "GrtModule";

    public static void init(KitInitParams params) {
        try {
            LearningsGRT.init(params.getContext(), params.getFirstOpenTime(), () -> {
                KitLogUtil.i(TAG, "onGrtInitSuccess");
                KitInitListener listener = params.getInitListener();
                if (listener != null) {
                    listener.onGrtInitSuccess();
                }
            });
        } catch (Throwable throwable) {
            KitLogUtil.e(TAG, "init GrtModule error", throwable);
        }
    }
}
