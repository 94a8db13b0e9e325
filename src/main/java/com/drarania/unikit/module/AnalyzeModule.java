/*
 * Starts the analytics SDK and AppsFlyer from one KitInitParams. Event sending, user and event
 * properties and the id lookups go to AnalyzeManager unchanged. init and startAppsFlyer catch any
 * Throwable and only log it, so a failed start never reaches the caller or the listener. The
 * pass-through methods catch nothing.
 */
package com.drarania.unikit.module;

import android.content.Context;

import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.platform.AppsflyerCallback;
import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.util.KitLogUtil;

import java.util.Map;

/**
 * Static wrapper over the analytics SDK (AnalyzeManager).
 */
public class AnalyzeModule {
    private static final String TAG = "AnalyzeModule";

    /**
     * Success is reported right after AnalyzeManager.init returns, on the caller's thread. If init
     * throws, both the log line and onAnalyzeInitSuccess are skipped.
     */
    public static void init(KitInitParams params) {
        try {
            AnalyzeManager.init(params.getContext(), params.getProductionId(), params.getAnalyzeKeyId(),
                    params.getAnalyzeSecret(), params.getFirstOpenTime());
            KitLogUtil.i(TAG, "onAnalyzeInitSuccess");
            KitInitListener listener = params.getInitListener();
            if (listener != null) {
                listener.onAnalyzeInitSuccess();
            }
        } catch (Throwable throwable) {
            KitLogUtil.e(TAG, "init AnalyzeModule error", throwable);
        }
    }

    /**
     * Starts AppsFlyer with the params' dev key; its conversion data reaches the init listener.
     */
    public static void startAppsFlyer(KitInitParams params) {
        // Read once before the try so the anonymous callback can capture it; with a null listener,
        // conversion results and failures are dropped.
        KitInitListener listener = params.getInitListener();
        try {
            AnalyzeManager.startAppsFlyer(params.getContext(), params.getAnalyzeAfDevKey(), new AppsflyerCallback() {
                @Override
                public void onConversionDataSuccess(Map<String, String> map) {
                    if (listener != null) {
                        listener.onAnalyzeAfCallbackSuccess(map);
                    }
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    if (listener != null) {
                        listener.onAnalyzeAfCallbackFail(errorMessage);
                    }
                }
            });
        } catch (Throwable throwable) {
            KitLogUtil.e(TAG, "start AppsFlyer error", throwable);
        }
    }

    /**
     * Unlike the two start methods, these forwards have no try/catch, so whatever AnalyzeManager
     * throws reaches the caller.
     */
    public static void sendEvent(Event event) {
        AnalyzeManager.sendEvent(event);
    }

    public static String getLearningsId(Context context) {
        return AnalyzeManager.getLearningsId(context);
    }

    public static String getUUID(Context context) {
        return AnalyzeManager.getUUID(context);
    }

    public static void setUserProperty(String key, String value) {
        AnalyzeManager.setUserProperty(key, value);
    }

    public static void setEventProperty(String key, String value) {
        AnalyzeManager.setEventProperty(key, value);
    }
}
