package com.drarania.unikit.util;

import android.util.Log;

/**
 * The kit's log: info lines only once logging is switched on (KitInitParams.setShowLog), errors
 * always.
 */
public class KitLogUtil {

    private static volatile boolean isShowLog;

    public static void setShowLog(boolean showLog) {
        isShowLog = showLog;
    }

    public static void i(String tag, String msg) {
        if (isShowLog) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
