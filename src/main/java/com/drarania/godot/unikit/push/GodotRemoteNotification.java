/*
 * Notification subclass that passes its request id and extra straight to the parent, and leaves
 * the foreground-display decision to the parent's own check.
 */
package com.drarania.godot.unikit.push;

import com.minovex.push.notification.IDisplayPushData;
import com.minovex.push.notification.RemoteNotification;

public class GodotRemoteNotification extends RemoteNotification {

    public GodotRemoteNotification(int requestId, String extra) {
        super(requestId, extra);
    }

    @Override
    public boolean isForegroundShow(IDisplayPushData displayPushData) {
        return super.isForegroundShow(displayPushData);
    }

}
