/*
 * Gates Logcat output behind one process-wide flag. setShowLog flips the flag, and d and both e
 * overloads check it on every call, so nothing is written until it is set true.
 */
package com.drarania.godot.auth.util;

import android.util.Log;

/**
 * 桥接层统一日志入口（Android / Logcat）。
 *
 * <p>开关控制：通过 {@link #setShowLog(boolean)} 全局控制日志输出。默认关闭。</p>
 */
public class BridgeLogUtil {

    /**
     * 全局日志开关，默认 false。
     */
    private static volatile boolean showLog = false;

    /**
     * Only static members are used; the private constructor keeps instances from being made.
     */
    private BridgeLogUtil() {
    }

    /**
     * 设置全局日志开关。
     *
     * @param show true 开启日志，false 关闭（默认）
     */
    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void d(String tag, String message) {
        // The volatile flag is read on each call, so a change from any thread applies to the next
        // log line.
        if (showLog) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (showLog) {
            Log.e(tag, message);
        }
    }

    /**
     * 附带 Throwable 的错误日志。
     */
    public static void e(String tag, String message, Throwable throwable) {
        if (showLog) {
            Log.e(tag, message, throwable);
        }
    }
}
