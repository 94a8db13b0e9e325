/*
 * Writes debug-level logcat messages only after logging is switched on; the volatile flag makes
 * the switch visible on every thread.
 */
package com.drarania.purchase.util;

import android.util.Log;

public class PurchaseLogUtil {

    private volatile static boolean isShowLog;

    public static void setShowLog(boolean showLog) {
        isShowLog = showLog;
    }

    public static void log(String tag,String text){
        if(isShowLog){
            Log.d(tag,text);
        }
    }

}
