package com.drarania.unikit.module;

import android.app.Activity;
import android.content.Context;

import com.minovex.push.IRemoteCommandCallback;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.permission.OnPushPermissionCallback;

/**
 * Static wrapper over the push SDK. Push is not written yet: the calls that need it throw.
 */
public class PushModule {

    private static UnsupportedOperationException notYet() {
        return new UnsupportedOperationException("push is not written yet");
    }

    /**
     * No permission request can be pending while requestPushPermission throws, so there is
     * nothing to notify.
     */
    public static void notifyPushPermissionResult(Activity activity, int requestCode) {
    }

    public static void requestPushPermission(Activity activity, int type, String position,
                                             OnPushPermissionCallback callback) {
        throw notYet();
    }

    public static void saveLocalPush(LocalPushData data) {
        throw notYet();
    }

    public static void removeLocalPush(String pushId) {
        throw notYet();
    }

    public static void removeAllLocalPush() {
        throw notYet();
    }

    public static void enablePush(boolean enabled) {
        throw notYet();
    }

    public static boolean isEnablePush() {
        throw notYet();
    }

    public static boolean isPermissionEnabled(Context context) {
        throw notYet();
    }

    public static boolean isGotoSettingEnabled(Context context) {
        throw notYet();
    }

    public static void registerCmdCallback(IRemoteCommandCallback callback) {
        throw notYet();
    }
}
