/*
 * Provides three separate single-thread executors and a main-thread handler. Tasks sent to the
 * same executor run one at a time in the order they were submitted, while the three queues run
 * independently of each other.
 */
package com.drarania.purchase.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PurchaseThreadUtil {

    private final static Executor sEventDBSingleExecutor = Executors.newSingleThreadExecutor();

    private final static Executor sEventUploadSingleExecutor = Executors.newSingleThreadExecutor();

    private final static Executor sEventRestoreSingleExecutor = Executors.newSingleThreadExecutor();

    private final static Handler sHandler = new Handler(Looper.getMainLooper());

    private PurchaseThreadUtil() {
    }

    public static void runOnEventDBThread(Runnable runnable) {
        sEventDBSingleExecutor.execute(runnable);
    }

    public static void runOnEventUploadThread(Runnable runnable) {
        sEventUploadSingleExecutor.execute(runnable);
    }


    public static void runOnRestoreThread(Runnable runnable) {
        sEventRestoreSingleExecutor.execute(runnable);
    }

    /**
     * The handler uses the main looper, so the runnable runs on the UI thread once the delay in
     * milliseconds has passed.
     */
    public static void runDelay(Runnable runnable, long mills) {
        sHandler.postDelayed(runnable,mills);
    }

}
