package com.minovex.push.permission;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

/**
 * The notification permission. Where the platform has one (Android 13) the request asks for it
 * with the system dialog; when only the system settings can turn notifications on (the user
 * turned them off, or denied the permission for good) it opens the app's notification settings
 * (onGotoSetting). The answer comes back with the activity's permission or activity result
 * (onResult), and the callback gets STATUS_GRANTED or STATUS_DENIED.
 */
public class PushPermission {
    private static final String TAG = "PushPermission";
    public static final int STATUS_GRANTED = 1;
    public static final int STATUS_DENIED = 2;
    public static final int REQUEST_CODE_PERMISSION = 7101;
    public static final int REQUEST_CODE_SETTINGS = 7102;
    private static final String PREFS_NAME = "minovex_push_permission";
    private static final String KEY_ASKED = "asked";

    private static OnPushPermissionCallback sPendingCallback;
    private static int sPendingRequestCode;

    public static boolean isPermissionEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasPostPermission(context)) {
            return false;
        }
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    /**
     * Notifications are off and the system dialog can no longer turn them on.
     */
    public static boolean isGotoSettingEnabled(Context context) {
        return !isPermissionEnabled(context) && !canAsk(context);
    }

    public static void request(Activity activity, int type, String position, OnPushPermissionCallback callback) {
        Log.i(TAG, "request type=" + type + ", position=" + position);
        if (isPermissionEnabled(activity)) {
            callback.onResult(STATUS_GRANTED);
            return;
        }
        sPendingCallback = callback;
        if (canAsk(activity)) {
            prefs(activity).edit().putBoolean(KEY_ASKED, true).apply();
            sPendingRequestCode = REQUEST_CODE_PERMISSION;
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_PERMISSION);
        } else {
            sPendingRequestCode = REQUEST_CODE_SETTINGS;
            callback.onGotoSetting();
            activity.startActivityForResult(settingsIntent(activity), REQUEST_CODE_SETTINGS);
        }
    }

    /**
     * The activity got a result: the pending request with this code learns whether
     * notifications are now enabled.
     */
    public static void onResult(Activity activity, int requestCode) {
        OnPushPermissionCallback callback = sPendingCallback;
        if (callback == null || requestCode != sPendingRequestCode) {
            return;
        }
        sPendingCallback = null;
        callback.onResult(isPermissionEnabled(activity) ? STATUS_GRANTED : STATUS_DENIED);
    }

    /**
     * The system shows its dialog before the first request, and after a denial only while it
     * would show a rationale (it stops asking after the second denial).
     */
    private static boolean canAsk(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || hasPostPermission(context)) {
            return false;
        }
        return !prefs(context).getBoolean(KEY_ASKED, false) || context instanceof Activity
                && ((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static boolean hasPostPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    private static Intent settingsIntent(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
