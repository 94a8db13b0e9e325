package com.drarania.grt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Growth revenue tracking: measures the user's revenue from the install time it records when it
 * first starts.
 */
public class LearningsGRT {
    private static final String PREFS_NAME = "learnings_grt";
    private static final String KEY_INSTALL_TIME = "install_time";

    public interface InitListener {
        void onInitSuccess();
    }

    /**
     * @param firstOpenTime the app's first open time, recorded as the install time on the first
     *                      start (the current time when it is 0)
     */
    public static void init(Context context, long firstOpenTime, InitListener listener) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long installTime = prefs.getLong(KEY_INSTALL_TIME, 0L);
        if (installTime == 0L) {
            installTime = firstOpenTime > 0 ? firstOpenTime : System.currentTimeMillis();
            prefs.edit().putLong(KEY_INSTALL_TIME, installTime).apply();
        }
        listener.onInitSuccess();
    }
}
