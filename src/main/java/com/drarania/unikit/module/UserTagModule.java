package com.drarania.unikit.module;

import android.content.Context;

import com.drarania.usertag.data.UserTagData;
import com.drarania.usertag.luid.LuidListener;

import java.util.List;

/**
 * Static wrapper over the user-tag SDK. User tags are not written yet: every call throws.
 */
public class UserTagModule {

    private static UnsupportedOperationException notYet() {
        return new UnsupportedOperationException("user tags are not written yet");
    }

    public static UserTagData getUserTagData() {
        throw notYet();
    }

    public static void addLocalTag(String key, String value) {
        throw notYet();
    }

    public static void addLocalTag(String key, List<String> values) {
        throw notYet();
    }

    public static void removeLocalTag(String key) {
        throw notYet();
    }

    public static String getLuid(Context context) {
        throw notYet();
    }

    public static void addLuidListener(Context context, LuidListener listener) {
        throw notYet();
    }
}
