/*
 * Exposes AbTestModule to Godot as static calls that return only strings, longs, doubles or
 * booleans, so that no call ever hands Godot a Java object or an exception. Each getter runs on
 * the caller's thread and catches any Throwable. It logs the error and falls back to "", "{}",
 * false or the caller's default. Dyeing, server-tag setting and the local-service fetch are posted
 * through GodotUtil.runOnHost, so their failures are only logged, and the fetch answers through
 * the abtest_locsrv_result signal. Group ID and country share one setter, so each of the two
 * setters reads the other value first, writes both, then flushes pending preference writes. Maps
 * go out as JSON through org.json or the AbCenterUtil Gson instance.
 */
package com.drarania.godot.unikit.module;

import android.app.Activity;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.godot.unikit.util.GodotLogUtil;
import com.drarania.godot.unikit.util.GodotUtil;
import com.drarania.unikit.module.AbTestModule;
import com.minovex.abtest.AbTestManager;

/**
 * AbTest / AbCenter 模块在 Godot 侧的桥接层。
 *
 * <p>约定：
 * <ul>
 *     <li>{@code get(...)} 类方法在失败时返回<b>类型对应的空值</b>（"" / {} / 默认值）。</li>
 *     <li>染色、设置标签、拉取本地服结果等操作通过
 *         {@link GodotUtil#runOnHost(Runnable)} 抛到宿主线程执行。</li>
 *     <li>所有公共入口外层 try/catch 兜底，异常时打印 error 日志。</li>
 * </ul>
 */
public class AbTestModuleBridge {

    /**
     * Log tag for every message from this bridge; each message also carries a [UniKit][method]
     * prefix naming the entry point.
     */
    public static final String TAG = "Bridge_AbTest";

    // ========== Get actual experiment value ==========

    /** 获取字符串类型的实验分组数值。 */
    public static String getAbString(String key, String defaultValue) {
        try {
            // A null result means the key has no string value, so the caller's default is
            // returned; the same default is returned when the module throws.
            String value = AbTestModule.getString(key);
            return value != null ? value : defaultValue;
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAbString] key=" + key + " error", e);
            return defaultValue;
        }
    }

    /** 获取 int 类型的实验分组数值。Godot 侧整数为 64 位，以 long 透传。 */
    public static long getAbInt(String key, long defaultValue) {
        try {
            // The long default is narrowed to int and the int result widened back, so the default
            // must lie in int range: the cast keeps only the low 32 bits, e.g. 4294967297 is
            // passed on as 1. The catch path returns the untouched long default.
            return AbTestModule.getInt(key, (int) defaultValue);
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAbInt] key=" + key + " error", e);
            return defaultValue;
        }
    }

    /** 获取 float 类型的实验分组数值。 */
    public static double getAbFloat(String key, double defaultValue) {
        try {
            // Narrowing to float loses precision, e.g. a default of 0.1 comes back as
            // 0.10000000149011612 if the module returns it; the catch path returns the original
            // double.
            return AbTestModule.getFloat(key, (float) defaultValue);
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAbFloat] key=" + key + " error", e);
            return defaultValue;
        }
    }

    /** 依据标签染色实验分组。 */
    public static void dyeAbTest(String tag) {
        // The dyeing runs inside the posted task, so the caller gets no result and an error is
        // only logged from within that task.
        GodotUtil.runOnHost(() -> {
            try {
                AbTestModule.dyeingTag(tag);
                GodotLogUtil.d(TAG, "[UniKit][dyeAbTest] key=" + tag);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][dyeAbTest] key=" + tag + " error", e);
            }
        });
    }

    /** 返回所有实验命中结果的 JSON 字符串。 */
    public static String getAllAbExperimentsJson() {
        try {
            java.util.Map<String, Object> all = AbTestModule.getAllExperiments();
            // A null map becomes an empty JSON object so Godot can always parse the result.
            if (all == null) {
                return "{}";
            }
            return new org.json.JSONObject(all).toString();
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAllAbExperimentsJson] error", e);
            return "{}";
        }
    }

    /** 返回所有已发布实验的 JSON 字符串。 */
    public static String getAllPublishAbExperimentsJson() {
        try {
            // Same null and error handling as getAllAbExperimentsJson, applied to the published
            // experiments map.
            java.util.Map<String, Object> all = AbTestModule.getAllPublishExperiments();
            if (all == null) {
                return "{}";
            }
            return new org.json.JSONObject(all).toString();
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAllPublishAbExperimentsJson] error", e);
            return "{}";
        }
    }

    /** 返回所有实验标签。 */
    public static String getAbAllTag() {
        try {
            String tag = AbTestModule.getAllTag();
            // All tags arrive as a single string from the module; null is turned into "".
            return tag != null ? tag : "";
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAbAllTag] error", e);
            return "";
        }
    }

    /** 返回所有染色的实验标签。 */
    public static String getAbDyeingTag() {
        try {
            String tag = AbTestModule.getDyeingTag();
            return tag != null ? tag : "";
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAbDyeingTag] error", e);
            return "";
        }
    }

    // ========== Query experiment configuration ==========

    /** 以 {experimentId: value} 形式返回某个实验的值 JSON。 */
    public static String getExperimentValue(String experimentId) {
        try {
            // A fresh single-entry map keyed by the requested ID is serialized with the shared
            // Gson, e.g. ID exp1 with a value of 3 gives {"exp1":3}.
            java.util.Map<String, Object> map = new java.util.HashMap<>();
            map.put(experimentId, AbTestModule.get(experimentId));
            return AbCenterUtil.getGson().toJson(map);
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getExperimentValue] key=" + experimentId + " error", e);
            return "{}";
        }
    }

    /** 该实验是否染色了。 */
    public static boolean isDyeing(String experimentId) {
        try {
            // Any failure reads as not dyed.
            return AbTestModule.isDyeing(experimentId);
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][isDyeing] key=" + experimentId + " error", e);
            return false;
        }
    }

    /** 获取实验命中情况（小写状态名）。 */
    public static String getGroupStatus(String experimentId) {
        try {
            return AbTestModule.getGroupStatus(experimentId).name().toLowerCase(java.util.Locale.US);
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getGroupStatus] key=" + experimentId + " error", e);
            return "";
        }
    }

    /** 获取指定实验的染色时间。 */
    public static String getDyeingTime(String groupId) {
        try {
            String time = AbTestModule.getDyeingTime(groupId);
            return time != null ? time : "";
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getDyeingTime] key=" + groupId + " error", e);
            return "";
        }
    }

    /** 获取所有被染色的实验及其染色时间。 */
    public static String getAllDyeingTimes() {
        try {
            // The module's result goes straight to Gson without a null check; only a thrown
            // exception yields "{}".
            return AbCenterUtil.getGson().toJson(AbTestModule.getAllDyeingTimes());
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAllDyeingTimes] error", e);
            return "{}";
        }
    }

    // ========== Groups / user information ==========

    /** 获得用户所分配的分组 ID。 */
    public static String getAbGroupId() {
        try {
            // The module needs the current Activity; without one no lookup is attempted and "" is
            // returned.
            Activity activity = GodotUtil.getActivity();
            if (activity == null) {
                return "";
            }
            String id = AbTestModule.getGroupId(activity);
            return id != null ? id : "";
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAbGroupId] error", e);
            return "";
        }
    }

    /**
     * 获取用户所在 AB 分组信息的 JSON 表示。
     */
    public static String getAbUserInfoJson() {
        try {
            // The module's JSON string is passed through as-is; "{}" replaces a null result or a
            // missing Activity.
            Activity activity = GodotUtil.getActivity();
            if (activity == null) {
                return "{}";
            }
            String json = AbTestModule.getAbUserInfoJson(activity);
            return json != null ? json : "{}";
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAbUserInfoJson] error", e);
            return "{}";
        }
    }

    // ========== Local service params ==========

    /**
     * 拉取本地服 AB 测试结果，完成后走回调。
     * 回调："abtest_locsrv_result"(is_success: bool)
     */
    public static void fetchRemoteLocSerAbResult() {
        GodotUtil.runOnHost(() -> {
            try {
                // The outcome reaches Godot only through the abtest_locsrv_result signal, true
                // from onSuccess and false from onFail; if registering throws, no signal fires and
                // the error is only logged.
                AbTestModule.getRemoteLocSerAbResult(new AbTestManager.LocSerAbResultCallback() {
                    @Override
                    public void onSuccess() {
                        GodotUtil.fireSignal("abtest_locsrv_result", true);
                    }

                    @Override
                    public void onFail() {
                        GodotUtil.fireSignal("abtest_locsrv_result", false);
                    }
                });
                // Logged as soon as the request is registered, not when it completes.
                GodotLogUtil.d(TAG, "[UniKit][fetchRemoteLocSerAbResult] triggered");
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][fetchRemoteLocSerAbResult] error", e);
            }
        });
    }

    /** 获取本地服 AB 测试相关信息。 */
    public static String getAbLocSerParam(String key) {
        try {
            // 结果统一转为字符串返回给 Godot 侧
            Object value = AbTestModule.getLocSerParam(key);
            // Whatever type the parameter has, Godot receives its toString form, e.g. an Integer 5
            // becomes "5"; null becomes "".
            return value != null ? value.toString() : "";
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAbLocSerParam] key=" + key + " error", e);
            return "";
        }
    }

    /** 获取所有本地服 AB 测试相关信息，返回 JSON 字符串。 */
    public static String getAbAllLocSerParamsJson() {
        try {
            java.util.Map<String, Object> all = AbTestModule.getAllLocSerParams();
            if (all == null) {
                return "{}";
            }
            return new org.json.JSONObject(all).toString();
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAbAllLocSerParamsJson] error", e);
            return "{}";
        }
    }

    /** 按照本地服 AB 测试相关信息中的 key 染色设置标签。 */
    public static void dyeAbLocSerTag(String key) {
        GodotUtil.runOnHost(() -> {
            try {
                // Like dyeAbTest, the result is not reported back; errors are only logged inside
                // the posted task.
                AbTestModule.dyeingLocSerTag(key);
                GodotLogUtil.d(TAG, "[UniKit][dyeAbLocSerTag] key=" + key);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][dyeAbLocSerTag] key=" + key + " error", e);
            }
        });
    }

    // ========== Server AB testing ==========

    /**
     * 设置服务端 AB 测试全部实验标签。
     * @param allTagsJson    JSON 数组（字符串），例：{@code ["a","b"]}
     * @param emptyTagsJson  JSON 数组（字符串），例：{@code ["a"]}
     */
    public static void setAbServerTag(String allTagsJson, String emptyTagsJson) {
        GodotUtil.runOnHost(() -> {
            try {
                // Both arguments are JSON array strings parsed by AbCenterUtil; a parse failure is
                // caught within the posted task and only logged, and setServerTag is then not
                // called.
                AbTestModule.setServerTag(AbCenterUtil.getListFromJson(allTagsJson),
                        AbCenterUtil.getListFromJson(emptyTagsJson));
                GodotLogUtil.d(TAG, "[UniKit][setAbServerAllTag] allTagsJson=" + allTagsJson + " , emptyTagsJson= " + emptyTagsJson);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][setAbServerAllTag] error", e);
            }
        });
    }

    /** 依据服务端实验标签染色。 */
    public static void dyeAbServerTag(String tag) {
        GodotUtil.runOnHost(() -> {
            try {
                AbTestModule.dyeingServerTag(tag);
                GodotLogUtil.d(TAG, "[UniKit][dyeAbServerTag] tag=" + tag);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][dyeAbServerTag] tag=" + tag + " error", e);
            }
        });
    }

    // ========== Country / group-id override ==========

    /** 获取当前 AbCenter 分组的国家。 */
    public static String getAbCountry() {
        try {
            Activity activity = GodotUtil.getActivity();
            if (activity == null) {
                return "";
            }
            String country = AbTestModule.getCountry(activity);
            return country != null ? country : "";
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAbCountry] error", e);
            return "";
        }
    }

    /**
     * 单独设置 AbCenter 分组 ID。
     *
     * <p>group_id 与 country 通过同一个 setter 写入，本方法先读取当前 country 一并写回，
     * 保证改分组 ID 时原本的国家不会丢。
     */
    public static void setAbGroupId(String groupId) {
        // Unlike the dyeing and tag setters, this runs directly on the calling thread rather than
        // through runOnHost.
        try {
            Activity activity = GodotUtil.getActivity();
            if (activity == null) {
                return;
            }
            // 把当前 country 一并透传，防止被清空
            String country = AbTestModule.getCountry(activity);
            // A null country is sent as "" so the setter never receives null.
            if (country == null) {
                country = "";
            }
            // Both values are written in one call, e.g. with country US stored, setAbGroupId("g2")
            // writes g2 and US.
            AbTestModule.setGroupIdAndCountry(activity, groupId, country);
            // Called after the write so that queued asynchronous preference writes finish before
            // this method returns.
            flushSpAsyncWrites();
            GodotLogUtil.d(TAG, "[UniKit][setAbGroupId] groupId=" + groupId
                + " (country preserved=" + country + ")");
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][setAbGroupId] error", e);
        }
    }

    /**
     * 单独设置 AbCenter 国家，保留当前分组 ID。
     */
    public static void setAbCountry(String country) {
        try {
            Activity activity = GodotUtil.getActivity();
            if (activity == null) {
                return;
            }
            // 镜像 setAbGroupId：把当前 group_id 透传，避免被覆盖
            String groupId = AbTestModule.getGroupId(activity);
            // The stored group ID, or "" when there is none, is written back alongside the new
            // country, then flushed the same way.
            if (groupId == null) {
                groupId = "";
            }
            AbTestModule.setGroupIdAndCountry(activity, groupId, country);
            flushSpAsyncWrites();
            GodotLogUtil.d(TAG, "[UniKit][setAbCountry] country=" + country
                + " (groupId preserved=" + groupId + ")");
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][setAbCountry] error", e);
        }
    }

    /**
     * 反射调用 QueuedWork.waitToFinish，等待 SharedPreferences 异步写入落盘，
     * 反射失败时静默忽略。
     */
    private static void flushSpAsyncWrites() {
        try {
            // QueuedWork is not part of the public SDK, so it is reached by name through
            // reflection; waitToFinish is static, hence the null receiver.
            Class<?> cls = Class.forName("android.app.QueuedWork");
            java.lang.reflect.Method m = cls.getMethod("waitToFinish");
            // Any failure, from a missing class or method to a hidden-API restriction, is
            // swallowed so the setters still complete.
            m.invoke(null);
        } catch (Throwable ignore) {
            // 失败不影响主流程
        }
    }
}
