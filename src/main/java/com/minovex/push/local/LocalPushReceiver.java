/*
 * Turns a local push alarm broadcast into LocalPushSdk.onAlarm, using the push id that alarmIntent
 * put into the intent.
 */
package com.minovex.push.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a local push's alarm.
 */
public class LocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocalPushSdk.onAlarm(context, intent.getStringExtra(LocalPushSdk.EXTRA_PUSH_ID));
    }
}
