package com.drarania.auth.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

    private static final String PREFERENCES_NAME = "LxAuth_Device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The guest identity: created once and kept in the app's preferences, so it stays the same
     * across launches until the app's data is cleared.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }
}
