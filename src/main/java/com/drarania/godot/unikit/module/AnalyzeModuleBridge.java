/*
 * Static bridge between the Godot side and the analytics SDK. init reads its settings from the
 * application meta-data, builds AnalyzeParams with an AppsflyerCallback, and starts AnalyzeManager
 * once, guarded by the volatile isInit flag. The key id and secret read there are kept in static
 * fields for the two getters at the end. Attribution callbacks are routed through KitTaskManager
 * and reach the game as af_callback_success or af_callback_fail signals. sendEvent turns JSON
 * strings into a Bundle and a platform array before handing an Event to AnalyzeModule, while the
 * id getters and property setters wrap their AnalyzeModule call in a catch that logs any
 * Throwable.
 */
package com.drarania.godot.unikit.module;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.AnalyzeParams;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.platform.AnalyzePlatform;
import com.drarania.analyze.platform.AppsflyerCallback;
import com.drarania.analyze.platform.DeepLinkData;
import com.drarania.godot.unikit.util.GodotLogUtil;
import com.drarania.godot.unikit.util.GodotUtil;
import com.drarania.grt.LearningsGRT;
import com.drarania.unikit.module.AnalyzeModule;
import com.drarania.unikit.privacy.KitTaskManager;
import com.drarania.unikit.privacy.USPrivacyManager;
import com.drarania.unikit.util.KitUtil;
import com.drarania.usertag.LearningsUserTag;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据采集的桥接类
 */
public class AnalyzeModuleBridge {

    public static final String TAG = "Bridge_Analyze";

    /**
     * Key under which each of the three attribution callbacks below hands its work to
     * KitTaskManager.
     */
    public static final String TASK_KEY_AF_CAN_CALLBACK = "task_key_af_can_callback";
    /**
     * Set only after AnalyzeManager.init and agreeConsentMode both return, so a failed init leaves
     * it false and a later init call tries again.
     */
    private static volatile boolean isInit = false;
    /**
     * Limits the af_callback_fail signal to one emission while this class stays loaded, however
     * many failure callbacks arrive.
     */
    private static volatile boolean hasSendAfFail = false;

    /**
     * Returned as is by getAnalyzeKeyId and getAnalyzeSecret; null until init has read the
     * meta-data.
     */
    private static String sAnalyzeKeyId;
    private static String sAnalyzeSecret;

    /**
     * Reads every setting from the application meta-data; after one successful run, further calls
     * only log and return.
     */
    public static void init(Context context) {
        if (isInit) {
            GodotLogUtil.i(TAG, "init analyze sdk return，has initialized");
            return;
        }
        try {
            GodotLogUtil.i(TAG, "init analyze sdk begin...");

            // GET_META_DATA is needed for appInfo.metaData to be filled; any failure here,
            // including a missing package entry, is caught by the Throwable handler at the end and
            // only logged.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            boolean isDev = appInfo.metaData.getBoolean("com.drarania.godot.analyze.DEV_MODE", false);
            String afDevKey = appInfo.metaData.getString("com.drarania.godot.analyze.AF_DEV_KEY", "");
            // Defaults to 3, which switchLogLevel maps to INFO.
            int logLevel = appInfo.metaData.getInt("com.drarania.godot.analyze.LOG_LEVEL", 3);
            LogLevel usedLogLevel = switchLogLevel(logLevel);
            // These string keys are read with no default, so an absent key gives null and that
            // null is passed on to the builder unchanged.
            String productionId = appInfo.metaData.getString("com.drarania.godot.analyze.PRODUCT_ID");
            String secret = appInfo.metaData.getString("com.drarania.godot.analyze.SECRET");
            String keyId = appInfo.metaData.getString("com.drarania.godot.analyze.API_KEY");
            String ttAppId = appInfo.metaData.getString("com.drarania.godot.analyze.TIKTOK_APP_ID");
            String ttAppSecret = appInfo.metaData.getString("com.drarania.godot.analyze.TIKTOK_SECRET");
            // Stored before the SDK parameters are built, so the getters return these values even
            // if a later step throws.
            sAnalyzeSecret = secret;
            sAnalyzeKeyId = keyId;

            // The US privacy flag is read once, at build time, from USPrivacyManager; the callback
            // set last is where all af_callback_* signals and attribution data for user tags and
            // GRT come from.
            AnalyzeParams params = new AnalyzeParams.Builder(context)
                    .setLogLevel(usedLogLevel)
                    .setDevMode(isDev)
                    .setProductionId(productionId)
                    .setVersionName(KitUtil.getVersionName(context))
                    .setSecret(secret)
                    .setKeyId(keyId)
                    .setAfDevKey(afDevKey)
                    .setTTAppId(ttAppId)
                    .setTTAppSecret(ttAppSecret)
                    .setUSPrivacyAgreed(USPrivacyManager.isUSPrivacyAgreed(context))
                    .setAppsflyerCallback(new AppsflyerCallback() {
                        @Override
                        public void onConversionDataSuccess(Map<String, String> map) {
                            // The base implementation runs first; the same conversion map then
                            // goes to user tagging, then GRT, then the game signal.
                            super.onConversionDataSuccess(map);
                            KitTaskManager.get().dealTask(TASK_KEY_AF_CAN_CALLBACK, () -> {
                                LearningsUserTag.setAfData(map);
                                LearningsGRT.setAfData(map);
                                onAnalyzeAfCallbackSuccess(map);
                            });
                        }

                        @Override
                        public void onConversionDataFail(String reason) {
                            super.onConversionDataFail(reason);
                            // A failure reason goes only to the signal path, not to user tags or
                            // GRT.
                            KitTaskManager.get().dealTask(TASK_KEY_AF_CAN_CALLBACK, () -> onAnalyzeAfCallbackFail(reason));
                        }

                        @Override
                        public void onDeepLinkFound(DeepLinkData deepLinkData) {
                            super.onDeepLinkFound(deepLinkData);
                            // Deep link data only reaches LearningsUserTag; no signal is fired for
                            // it.
                            KitTaskManager.get().dealTask(TASK_KEY_AF_CAN_CALLBACK, () -> LearningsUserTag.setDeepLinkData(deepLinkData));
                        }
                    }).build();

            AnalyzeManager.init(params);
            // Consent mode is agreed right after init; if either call throws, isInit stays false.
            AnalyzeManager.agreeConsentMode(context);
            isInit = true;
            GodotLogUtil.i(TAG, "init analyze sdk success");
        } catch (Throwable throwable) {
            // The failure is only logged at info level; nothing is returned or signalled to the
            // caller.
            GodotLogUtil.i(TAG, "init analyze sdk failed ... " + throwable.getMessage());
        }
    }

    /**
     * @param map 转化数据
     */
    private static void onAnalyzeAfCallbackSuccess(Map<String, String> map) {
        try {
            if (GodotLogUtil.isShowLog()) {
                GodotLogUtil.i(TAG, "onConversionDataSuccess map = " + new JSONObject(map));
            }
            // The conversion map is sent as a JSON object string; any exception from building it
            // or firing the signal is discarded.
            GodotUtil.fireSignal("af_callback_success", new JSONObject(map).toString());
        } catch (Throwable ignored) {}
    }

    /**
     * @param reason 失败原因
     */
    private static void onAnalyzeAfCallbackFail(String reason) {
        if (GodotLogUtil.isShowLog()) {
            GodotLogUtil.i(TAG, "onConversionDataFail reason = " + reason);
        }
        // The log line is written on every failure, but the signal only on the first one.
        if (!hasSendAfFail) {
            GodotUtil.fireSignal("af_callback_fail", reason);
            hasSendAfFail = true;
        }
    }

    /**
     * Maps the manifest LOG_LEVEL integer: 1 ERROR, 2 WARN, 3 INFO, 4 DEBUG; any other value, such
     * as 0 or 5, gives SILENCE.
     */
    private static LogLevel switchLogLevel(int logLevel) {
        switch (logLevel) {
            case 1:
                return LogLevel.ERROR;
            case 2:
                return LogLevel.WARN;
            case 3:
                return LogLevel.INFO;
            case 4:
                return LogLevel.DEBUG;
            default:
                return LogLevel.SILENCE;
        }
    }

    /**
     * 发送事件
     *
     * @param name          事件名
     * @param paramsJson    参数 JSON 字符串，格式：{"key":"value"}
     * @param platformsJson 上报平台 JSON 数组字符串；
     *                      null 或空字符串时默认上报 LEARNINGS
     * @param valueToSum    事件数值，0 表示不上报
     */
    public static void sendEvent(String name, String paramsJson, String platformsJson, double valueToSum) {
        try {
            // 解析参数
            Bundle bundle = new Bundle();
            // Null or empty paramsJson yields an empty Bundle; a malformed string throws
            // JSONException, which the outer catch logs, and no event is sent.
            if (!TextUtils.isEmpty(paramsJson)) {
                JSONObject json = new JSONObject(paramsJson);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object value = json.get(key);
                    // org.json hands back whole numbers as Integer or Long and fractions as
                    // Double, so {"lvl":3,"score":1.5,"ok":true} becomes putInt, putDouble and
                    // putBoolean; nested objects, arrays and JSON null fall through to putString
                    // via toString().
                    if (value instanceof Integer) {
                        bundle.putInt(key, (int) value);
                    } else if (value instanceof Long) {
                        bundle.putLong(key, (long) value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, (double) value);
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, (boolean) value);
                    } else {
                        bundle.putString(key, value.toString());
                    }
                }
            }

            // 解析平台列表：JSON 数组字符串，空或 null 时默认 LEARNINGS
            AnalyzePlatform[] platforms;
            if (TextUtils.isEmpty(platformsJson)) {
                platforms = new AnalyzePlatform[]{AnalyzePlatform.LEARNINGS};
            } else {
                // An empty array "[]" gives a zero-length platform array, not the LEARNINGS
                // default.
                JSONArray arr = new JSONArray(platformsJson);
                platforms = new AnalyzePlatform[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    AnalyzePlatform p = AnalyzePlatform.fromString(arr.getString(i));
                    // A name that fromString cannot resolve to a platform does not drop its slot;
                    // e.g. ["x","y"] with both unresolved yields LEARNINGS twice.
                    platforms[i] = p != null ? p : AnalyzePlatform.LEARNINGS;
                }
            }

            Event.Builder eventBuilder = new Event.Builder(name)
                    .setBundle(bundle)
                    .setPlatform(platforms);
            // Only exactly 0 is treated as "no value"; negative values are still passed on.
            if (valueToSum != 0) {
                eventBuilder.setValueToSum(valueToSum);
            }
            Event event = eventBuilder.build();

            AnalyzeModule.sendEvent(event);

            // Logged only after AnalyzeModule.sendEvent returns, so an event that threw appears
            // only in the error log.
            if (GodotLogUtil.isShowLog()) {
                GodotLogUtil.d(TAG, "[UniKit][sendEvent] name=" + name + " params=" + paramsJson + " platformsJson=" + platformsJson + " valueToSum=" + valueToSum);
            }
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][sendEvent] 发送失败", e);
        }
    }

    /**
     * 获取 learningsId
     *
     * @return learningsId 字符串；任何错误时返回 ""
     */
    public static String getLearningsId() {
        // Needs the current Godot Activity; with none it returns "" without calling the SDK, and a
        // null id is turned into "" as well.
        Activity activity = GodotUtil.getActivity();
        if (activity == null) return "";
        try {
            String id = AnalyzeModule.getLearningsId(activity);
            return id != null ? id : "";
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getLearningsId] error", e);
            return "";
        }
    }

    /**
     * 获取 UUID
     *
     * @return UUID 字符串；任何错误时返回 ""
     */
    public static String getUUID() {
        // Same flow as getLearningsId: no Activity, a null result or any Throwable all give "".
        Activity activity = GodotUtil.getActivity();
        if (activity == null) return "";
        try {
            String uuid = AnalyzeModule.getUUID(activity);
            return uuid != null ? uuid : "";
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getUUID] error", e);
            return "";
        }
    }

    /**
     * 设置用户属性
     *
     * @param key   属性名
     * @param value 属性值
     */
    public static void setUserProperty(String key, String value) {
        try {
            AnalyzeModule.setUserProperty(key, value);
            // The debug line is written only if the SDK call did not throw.
            GodotLogUtil.d(TAG, "[UniKit][setUserProperty] " + key + "=" + value);
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][setUserProperty] 失败", e);
        }
    }

    /**
     * 设置事件属性
     *
     * @param key   属性名
     * @param value 属性值
     */
    public static void setEventProperty(String key, String value) {
        try {
            AnalyzeModule.setEventProperty(key, value);
            // As in setUserProperty, the debug line appears only after a call that did not throw.
            GodotLogUtil.d(TAG, "[UniKit][setEventProperty] " + key + "=" + value);
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][setEventProperty] 失败", e);
        }
    }

    /**
     * Null if init never reached the meta-data read.
     */
    public static String getAnalyzeKeyId() {
        return sAnalyzeKeyId;
    }

    public static String getAnalyzeSecret() {
        return sAnalyzeSecret;
    }
}
