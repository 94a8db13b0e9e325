package com.minovex.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * The push SDK's start and settings: it starts with the API key, secret and small icon, keeps
 * whether pushes are enabled, and hands the intent of a tapped push notification to the command
 * callback once that launch reaches its activity.
 */
public class PushSdk {
    private static final String TAG = "PushSdk";
    private static final String PREFS_NAME = "minovex_push";
    private static final String KEY_ENABLED = "push_enabled";
    /**
     * Marks the launch intent of a push notification until its command has been handed over.
     */
    public static final String EXTRA_PUSH_CLICK = "hms_push_click_intent";

    private static volatile Application sApplication;
    private static volatile int sSmallIconResId;
    private static volatile IRemoteCommandCallback sCmdCallback;
    private static int sStartedActivities;
    private static boolean sFromBackground;

    /**
     * @throws IllegalArgumentException without the API key or secret
     */
    public static synchronized void init(Context context, String apiKey, String secret, int smallIconResId) {
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secret)) {
            throw new IllegalArgumentException("push needs its API key and secret");
        }
        Application application = (Application) context.getApplicationContext();
        if (application != sApplication) {
            sStartedActivities = 0;
            application.registerActivityLifecycleCallbacks(new ClickWatcher());
        }
        sApplication = application;
        sSmallIconResId = smallIconResId;
        Log.i(TAG, "push started");
    }

    public static Context getContext() {
        Application application = sApplication;
        if (application == null) {
            throw new IllegalStateException("push is not started");
        }
        return application;
    }

    public static int getSmallIconResId() {
        return sSmallIconResId;
    }

    public static void enablePush(boolean enabled) {
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static boolean isEnablePush() {
        return prefs().getBoolean(KEY_ENABLED, true);
    }

    public static void registerCmdCallback(IRemoteCommandCallback callback) {
        sCmdCallback = callback;
    }

    private static SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A tapped push starts or brings back the app's activity with a marked intent; when that
     * activity resumes, the intent goes to the command callback, with whether the app was
     * already in the foreground.
     */
    private static class ClickWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (sStartedActivities++ == 0) {
                sFromBackground = true;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            boolean foreground = !sFromBackground;
            sFromBackground = false;
            Intent intent = activity.getIntent();
            if (intent == null || !intent.getBooleanExtra(EXTRA_PUSH_CLICK, false)) {
                return;
            }
            intent.removeExtra(EXTRA_PUSH_CLICK);
            IRemoteCommandCallback callback = sCmdCallback;
            Log.i(TAG, "push tapped, foreground=" + foreground + ", callback=" + (callback != null));
            if (callback != null) {
                callback.onReceiveCommand(foreground, intent);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            sStartedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
