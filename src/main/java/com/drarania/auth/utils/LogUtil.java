/*
 * Wraps android.util.Log under one fixed tag and drops every message unless setShowLog has turned
 * the static flag on; the flag starts false and applies process-wide.
 */
package com.drarania.auth.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "Auth_SDK";
    private static boolean showLog;

    public static void d(String logContent) {
        if (showLog) {
            Log.d(TAG, logContent);
        }
    }

    public static void e(String logContent) {
        if (showLog) {
            Log.e(TAG, logContent);
        }
    }

    public static void w(String logContent) {
        if (showLog) {
            Log.w(TAG, logContent);
        }
    }

    public static void i(String logContent) {
        if (showLog) {
            Log.i(TAG, logContent);
        }
    }

    public static void setShowLog(boolean showLog) {
        LogUtil.showLog = showLog;
    }

    public static boolean isShowLog() {
        return showLog;
    }
}
