package com.minovex.push;

import android.content.Intent;

/**
 * Hears the intent of a tapped push notification.
 */
public interface IRemoteCommandCallback {
    void onReceiveCommand(boolean isAppForeground, Intent intent);
}
