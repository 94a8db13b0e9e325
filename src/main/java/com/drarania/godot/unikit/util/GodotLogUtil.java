/*
 * Wraps android.util.Log so that info, debug and error messages are written only while a
 * process-wide flag is on. The flag is off by default, so nothing is logged until setShowLog(true)
 * is called.
 */
package com.drarania.godot.unikit.util;

import android.util.Log;

public class GodotLogUtil {

    /**
     * Volatile so that a toggle made on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean isShowLog = false;

    public static boolean isShowLog() {
        return isShowLog;
    }

    public static void setShowLog(boolean isShowLog) {
        GodotLogUtil.isShowLog = isShowLog;
    }

    public static void i(String tag, String msg) {
        if (isShowLog) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isShowLog) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isShowLog) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isShowLog) {
            Log.e(tag, msg, tr);
        }
    }
}
