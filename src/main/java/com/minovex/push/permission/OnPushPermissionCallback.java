/*
 * Callback for a permission request: settings opened, a status, or an error.
 */
package com.minovex.push.permission;

public interface OnPushPermissionCallback {
    void onGotoSetting();

    void onResult(int status);

    void onError(Throwable throwable);
}
