/*
 * Looks up a string resource by name at runtime, returning "" when the activity is finishing or
 * destroyed, when the name has no resource id (0), or when the lookup throws.
 */
package com.drarania.auth.utils;

import android.app.Activity;

public class ResourceUtil {

    public static String getString(Activity activity, String name) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return "";
        try {
            int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
            if (id == 0) return "";
            return activity.getString(id);
        } catch (Exception e) {
            return "";
        }
    }
}
