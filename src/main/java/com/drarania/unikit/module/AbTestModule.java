/*
 * Connects the AB-test SDK to the kit: init registers one listener whose three callbacks log and
 * then pass their data on to the kit's init listener, and every other method is a one-line
 * pass-through. The kit listener is read once at init, so a listener set on the params afterwards
 * is never called. Methods that declare JSONException let the SDK's exception reach the caller
 * unchanged, so each caller has to handle it.
 */
package com.drarania.unikit.module;

import android.content.Context;

import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.util.KitLogUtil;
import com.minovex.abtest.AbTestManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Static wrapper over the AB-test SDK (AbTestManager); apart from init, every method forwards its
 * arguments unchanged.
 */
public class AbTestModule {
    private static final String TAG = "AbTestModule";

    /**
     * Starts the AB test; what it loads and later changes reaches the kit's init listener, when
     * there is one.
     */
    public static void init(KitInitParams params) {
        // Any Throwable, errors included, is caught and logged so that LearningsKit.initialize
        // goes on to AppsFlyer, GRT and purchases even when the AB-test SDK fails to start.
        try {
            // May be null; each callback then only logs.
            KitInitListener listener = params.getInitListener();
            AbTestManager.init(params.getContext(), new AbTestManager.AbTestListener() {
                @Override
                public void onInit(Map<String, Object> values) {
                    KitLogUtil.i(TAG, "onAbTestInit");
                    if (listener != null) {
                        // The values map is passed on as received, not copied.
                        listener.onAbTestInit(values);
                    }
                }

                @Override
                public void onRemoteConfigResult() {
                    // Carries no data; it only signals that the remote config result arrived.
                    KitLogUtil.i(TAG, "onAbTestRemoteConfigResult");
                    if (listener != null) {
                        listener.onAbTestRemoteConfigResult();
                    }
                }

                @Override
                public void onResultUpdate(AbTestManager.UpdateType type, Map<String, Object> values) {
                    // The update type is logged through its string form, then passed on with the
                    // new values.
                    KitLogUtil.i(TAG, "onAbTestResultUpdate: " + type);
                    if (listener != null) {
                        listener.onAbTestResultUpdate(type, values);
                    }
                }
            });
        } catch (Throwable throwable) {
            KitLogUtil.e(TAG, "init AbTestModule error", throwable);
        }
    }

    public static String getString(String key) throws JSONException {
        return AbTestManager.getString(key);
    }

    public static int getInt(String key, int defaultValue) throws JSONException {
        return AbTestManager.getInt(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) throws JSONException {
        return AbTestManager.getFloat(key, defaultValue);
    }

    public static void dyeingTag(String key) throws JSONException {
        AbTestManager.dyeingTag(key);
    }

    public static Map<String, Object> getAllExperiments() throws JSONException {
        return AbTestManager.getAllExperiments();
    }

    public static Map<String, Object> getAllPublishExperiments() throws JSONException {
        return AbTestManager.getAllPublishExperiments();
    }

    public static String getAllTag() throws JSONException {
        return AbTestManager.getAllTag();
    }

    public static String getDyeingTag() throws JSONException {
        return AbTestManager.getDyeingTag();
    }

    public static String getGroupId(Context context) {
        return AbTestManager.getGroupId(context);
    }

    public static String getAbUserInfoJson(Context context) throws JSONException {
        return AbTestManager.getAbUserInfoJson(context);
    }

    public static void getRemoteLocSerAbResult(AbTestManager.LocSerAbResultCallback callback) {
        AbTestManager.getRemoteLocSerAbResult(callback);
    }

    public static Object getLocSerParam(String key) throws JSONException {
        return AbTestManager.getLocSerParam(key);
    }

    public static Map<String, Object> getAllLocSerParams() throws JSONException {
        return AbTestManager.getAllLocSerParams();
    }

    public static void dyeingLocSerTag(String key) throws JSONException {
        AbTestManager.dyeingLocSerTag(key);
    }

    public static void setServerTag(List<String> tags, List<String> otherTags) {
        AbTestManager.setServerTag(tags, otherTags);
    }

    public static void dyeingServerTag(String tag) throws JSONException {
        AbTestManager.dyeingServerTag(tag);
    }

    public static String getCountry(Context context) {
        return AbTestManager.getCountry(context);
    }

    public static void setGroupIdAndCountry(Context context, String groupId, String country) {
        AbTestManager.setGroupIdAndCountry(context, groupId, country);
    }
}
