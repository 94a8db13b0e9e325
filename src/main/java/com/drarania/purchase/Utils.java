/*
 * Detects the store variant of the running build from its package-name suffix and gives small
 * Context helpers; the helpers catch any error and fall back to false or an empty string instead
 * of throwing.
 */
package com.drarania.purchase;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.purchase.util.PurchaseLogUtil;

import java.util.Locale;

public class Utils {

    public static boolean isAmazon(Context context) {
        return isPlatform(".amz", context);
    }

    public static boolean isFlexion(Context context) {
        return isPlatform(".flexion", context);
    }

    private static boolean isPlatform(String platform, Context context) {
        try {
            // Lower-casing with Locale.US makes the suffix check case-insensitive without
            // depending on the device locale, so "com.x.AMZ" matches ".amz".
            String packageName = context.getPackageName().toLowerCase(Locale.US);
            return packageName.endsWith(platform);
        } catch (Throwable throwable) {
            PurchaseLogUtil.log("Purchase_Utils", "isPlatform error: " + throwable.getMessage());
            return false;
        }
    }

    public static String getNotNullString(String str) {
        // Both null and "" come back as "".
        return TextUtils.isEmpty(str) ? "" : str;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Any failure in the lookup leaves the result as "".
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable ignored) {
        }
        return versionName;
    }

}
