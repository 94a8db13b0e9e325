package com.drarania.unikit.module;

import android.content.Context;

import com.minovex.abtest.AbTestManager;

import java.util.List;
import java.util.Map;

/**
 * Static wrapper over the AB-test SDK. The AB test is not written yet: every call throws.
 */
public class AbTestModule {

    private static UnsupportedOperationException notYet() {
        return new UnsupportedOperationException("the AB test is not written yet");
    }

    public static String getString(String key) {
        throw notYet();
    }

    public static int getInt(String key, int defaultValue) {
        throw notYet();
    }

    public static float getFloat(String key, float defaultValue) {
        throw notYet();
    }

    public static void dyeingTag(String key) {
        throw notYet();
    }

    public static Map<String, Object> getAllExperiments() {
        throw notYet();
    }

    public static Map<String, Object> getAllPublishExperiments() {
        throw notYet();
    }

    public static String getAllTag() {
        throw notYet();
    }

    public static String getDyeingTag() {
        throw notYet();
    }

    public static String getGroupId(Context context) {
        throw notYet();
    }

    public static String getAbUserInfoJson(Context context) {
        throw notYet();
    }

    public static void getRemoteLocSerAbResult(AbTestManager.LocSerAbResultCallback callback) {
        throw notYet();
    }

    public static Object getLocSerParam(String key) {
        throw notYet();
    }

    public static Map<String, Object> getAllLocSerParams() {
        throw notYet();
    }

    public static void dyeingLocSerTag(String key) {
        throw notYet();
    }

    public static void setServerTag(List<String> tags, List<String> otherTags) {
        throw notYet();
    }

    public static void dyeingServerTag(String tag) {
        throw notYet();
    }

    public static String getCountry(Context context) {
        throw notYet();
    }

    public static void setGroupIdAndCountry(Context context, String groupId, String country) {
        throw notYet();
    }
}
