/*
 * Starts the push SDK from KitInitParams and forwards permission, enable-flag, local-push and
 * tap-callback calls to PushSdk, PushPermission and LocalPushSdk. The enable flag and the local
 * push calls get their context from PushSdk.getContext, which throws IllegalStateException until
 * init has succeeded, so init must come first.
 */
package com.drarania.unikit.module;

import android.app.Activity;
import android.content.Context;

import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.util.KitLogUtil;
import com.minovex.push.IRemoteCommandCallback;
import com.minovex.push.PushSdk;
import com.minovex.push.local.LocalPushSdk;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.permission.OnPushPermissionCallback;
import com.minovex.push.permission.PushPermission;

/**
 * Static wrapper over the push SDK (PushSdk, PushPermission, LocalPushSdk).
 */
public class PushModule {
    private static final String TAG = "PushModule";

    /**
     * Starts push with the push API key, secret and small icon; reports onPushInitSuccess.
     */
    public static void init(KitInitParams params) {
        try {
            // PushSdk.init throws IllegalArgumentException when the API key or secret is empty;
            // the catch then logs it and onPushInitSuccess is not reported.
            PushSdk.init(params.getContext(), params.getPushApiKey(), params.getPushSecret(),
                    params.getSmallIconResId());
            KitLogUtil.i(TAG, "onPushInitSuccess");
            KitInitListener listener = params.getInitListener();
            if (listener != null) {
                listener.onPushInitSuccess();
            }
        } catch (Throwable throwable) {
            KitLogUtil.e(TAG, "init PushModule error", throwable);
        }
    }

    /**
     * The activity got a permission or activity result with this request code.
     */
    public static void notifyPushPermissionResult(Activity activity, int requestCode) {
        PushPermission.onResult(activity, requestCode);
    }

    public static void requestPushPermission(Activity activity, int type, String position,
                                             OnPushPermissionCallback callback) {
        PushPermission.request(activity, type, position, callback);
    }

    public static void saveLocalPush(LocalPushData data) {
        LocalPushSdk.save(data);
    }

    public static void removeLocalPush(String pushId) {
        LocalPushSdk.remove(pushId);
    }

    public static void removeAllLocalPush() {
        LocalPushSdk.removeAll();
    }

    public static void enablePush(boolean enabled) {
        // Stored in the push preferences, which read true when never set. LocalPushSdk checks it
        // at each alarm, so disabling keeps alarms scheduled but shows nothing.
        PushSdk.enablePush(enabled);
    }

    public static boolean isEnablePush() {
        return PushSdk.isEnablePush();
    }

    public static boolean isPermissionEnabled(Context context) {
        return PushPermission.isPermissionEnabled(context);
    }

    public static boolean isGotoSettingEnabled(Context context) {
        return PushPermission.isGotoSettingEnabled(context);
    }

    public static void registerCmdCallback(IRemoteCommandCallback callback) {
        // Only one callback is kept, and a new one replaces the old. If a tapped push's activity
        // resumes while no callback is set, its click mark is still removed, so that tap is never
        // delivered.
        PushSdk.registerCmdCallback(callback);
    }
}
