/*
 * Stores and reads strings in one private SharedPreferences file opened lazily from the context
 * held by LxAuth; while that context is null, writes become a logged no-op and reads return the
 * caller's default.
 */
package com.drarania.auth.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarania.auth.LxAuth;

public class PreferencesUtil {

    private static final String PREFERENCES_NAME = "LxAuth_Preferences";
    private static volatile SharedPreferences preferences;

    private static SharedPreferences getPreferences() {
        // The instance is cached only once a non-null context is found, so calls made before
        // LxAuth has a context retry on every call instead of caching a failure.
        if (preferences == null) {
            Context context = LxAuth.getContext();
            if (context == null) return null;
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void putString(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            LogUtil.w("context is null, can not write preferences. key = " + key);
            return;
        }
        preferences.edit().putString(key, value).apply();
    }

    public static String getString(String key, String def) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            LogUtil.w("context is null, can not read preferences. key = " + key);
            return def;
        }
        return preferences.getString(key, def);
    }
}
