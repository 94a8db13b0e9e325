/*
 * Exposes the user-tag module to Godot as static calls: tag edits and most listener installs go
 * through GodotUtil.runOnHost, while getLuid and setUserTagUpdateListener run on the caller's
 * thread. Results travel back as Godot signals named luid_ready, af_data_result,
 * usertag_data_updated and deep_link_data_result, carrying either a plain luid string or a JSON
 * string. The luid and af-data paths share static state: an install flag that stops a second call
 * from registering again, and a cached last value that a later set call re-fires at once. Library
 * calls sit in catch-Throwable blocks that log and swallow failures, and the three JSON builders
 * return "{}" when conversion throws.
 */
package com.drarania.godot.unikit.module;

import android.app.Activity;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.analyze.platform.DeepLinkData;
import com.drarania.godot.unikit.util.GodotLogUtil;
import com.drarania.godot.unikit.util.GodotUtil;
import com.drarania.unikit.module.UserTagModule;
import com.drarania.usertag.UserTagData;
import com.drarania.usertag.af.AfData;
import com.drarania.usertag.data.AdValueData;
import com.drarania.usertag.data.DeviceCategoryData;
import com.drarania.usertag.data.DeviceResolutionData;
import com.drarania.usertag.data.FoldStatusData;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserTagModuleBridge {
    public static final String TAG = "Bridge_UserTag";

    /** Luid 监听是否已安装，防止重复注册 */
    private static volatile boolean isLuidListenerInstalled = false;
    /** AfData 监听是否已安装 */
    private static volatile boolean isAfDataListenerInstalled = false;
    /** UserTag 更新监听是否已安装 */
    private static volatile boolean isUserTagUpdateListenerInstalled = false;

    /** 缓存 Luid 值，供信号使用 */
    private static volatile String sLuid = null;
    /** 缓存 AfData JSON 字符串 */
    private static volatile String sAfDataJson = null;


    /**
     * 添加本地标签（字符串）
     * @param key   标签键
     * @param value 标签值
     */
    public static void addLocalTag(String key, String value) {
        // The caller gets no result back; any failure inside UserTagModule is only logged, so a
        // tag that was not stored shows up only in the log.
        GodotUtil.runOnHost(() -> {
            try {
                UserTagModule.addLocalTag(key, value);
                GodotLogUtil.d(TAG, "[UniKit][addLocalTag] " + key + "=" + value);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][addLocalTag] error", e);
            }
        });
    }

    /**
     * 添加本地列表标签
     * @param key         标签键
     * @param jsonListStr JSON 数组字符串，如 "[\"a\",\"b\"]"
     */
    public static void addLocalListTag(String key, String jsonListStr) {
        GodotUtil.runOnHost(() -> {
            try {
                // Parsing shares the try with the write, so if getListFromJson throws on text such
                // as "[a", nothing is stored and the error is logged. The success log records the
                // raw input string, not the parsed list.
                List<String> tagList = AbCenterUtil.getListFromJson(jsonListStr);
                UserTagModule.addLocalTag(key, tagList);
                GodotLogUtil.d(TAG, "[UniKit][addLocalListTag] " + key + "=" + jsonListStr);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][addLocalListTag] error", e);
            }
        });
    }

    /**
     * 移除本地标签
     * @param key 标签键
     */
    public static void removeLocalTag(String key) {
        // Same fire-and-forget pattern as addLocalTag: no result, errors only logged.
        GodotUtil.runOnHost(() -> {
            try {
                UserTagModule.removeLocalTag(key);
                GodotLogUtil.d(TAG, "[UniKit][removeLocalTag] " + key);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][removeLocalTag] error", e);
            }
        });
    }

    /**
     * 同步获取 Luid
     */
    public static String getLuid() {
        // Runs on the calling thread and returns directly. Three cases all give "": no current
        // activity, a null luid from the module, or an exception, so an empty result does not tell
        // the caller which one happened.
        Activity activity = GodotUtil.getActivity();
        if (activity == null) return "";
        try {
            String luid = UserTagModule.getLuid(activity);
            return luid != null ? luid : "";
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getLuid] error", e);
            return "";
        }
    }

    /**
     * 安装 Luid 异步监听器
     * 回调时通过信号 "luid_ready" 传回 luid 字符串
     */
    public static void setLuidListener() {
        // 如果已有缓存值，立即通过信号回传
        if (sLuid != null) {
            // The volatile cache is copied into a final local so the runnable sends the value read
            // now. This replay comes before the activity check, so a caller still gets the last
            // known luid even when no activity is available and no listener can be installed.
            final String finalLuid = sLuid;
            GodotUtil.runOnHost(() -> {
                GodotUtil.fireSignal("luid_ready", finalLuid);
            });
        }

        Activity activity = GodotUtil.getActivity();
        if (activity == null) return;
        GodotUtil.runOnHost(() -> {
            try {
                // The flag is read and set inside the runnable, and only after addLuidListener
                // returns, so a registration that throws leaves it false and a later call tries
                // again. Example: the first call with an empty cache fires nothing yet and
                // installs the listener; when the callback delivers "L1" it caches and fires it; a
                // second call fires "L1" from the cache and skips the install.
                if (isLuidListenerInstalled) return; // 已安装不再重复
                UserTagModule.addLuidListener(activity, luid -> {
                    // Caching before firing lets any later setLuidListener call replay this value.
                    sLuid = luid;
                    GodotLogUtil.d(TAG, "[UniKit][setLuidListener] luid=" + luid);
                    GodotUtil.fireSignal("luid_ready", luid);
                });
                isLuidListenerInstalled = true;
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][setLuidListener] error", e);
            }
        });
    }

    /**
     * 安装 AfData 更新监听器
     * 回调时通过信号 "af_data_result" 传回 AfData 的 JSON 字符串
     */
    public static void setAfDataListener() {
        // 如果已有缓存值，立即通过信号回传
        if (sAfDataJson != null) {
            final String finalAfDataJson = sAfDataJson;
            GodotUtil.runOnHost(() -> {
                GodotUtil.fireSignal("af_data_result", finalAfDataJson);
            });
        }

        // No activity is needed here, unlike the luid path; the cache replay and install flag work
        // the same way.
        GodotUtil.runOnHost(() -> {
            try {
                if (isAfDataListenerInstalled) return;
                UserTagModule.addAfDataUpdateListener(afData -> {
                    // The cached text is whatever getAfDataJson returned, so a failed conversion
                    // is cached and later replayed as "{}".
                    String json = getAfDataJson(afData);
                    sAfDataJson = json;
                    GodotLogUtil.d(TAG, "[UniKit][setAfDataListener] afData=" + afData);
                    GodotUtil.fireSignal("af_data_result", json);
                });
                isAfDataListenerInstalled = true;
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][setAfDataListener] error", e);
            }
        });
    }

    /**
     * Runs on the calling thread. Like setAfDataListener it installs its listener once; a later
     * call adds none.
     */
    public static void setUserTagUpdateListener() {
        try {
            // Nothing is cached on this path, so a repeat call only returns here and fires no
            // signal.
            if (isUserTagUpdateListenerInstalled) return;
            UserTagModule.addUserTagUpdateListener(userTagData -> {
                // The snapshot is rebuilt on every update event; a conversion failure still fires
                // the signal, with "{}" as payload.
                String json = buildUserTagDataJson(userTagData);
                GodotLogUtil.d(TAG, "[UniKit][setUserTagUpdateListener] userTagData updated");
                GodotUtil.fireSignal("usertag_data_updated", json);
            });
            isUserTagUpdateListenerInstalled = true;
            GodotLogUtil.d(TAG, "[UniKit][setUserTagUpdateListener] installed");
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][setUserTagUpdateListener] error", e);
        }
    }

    /**
     * No install flag here. Each call passes a new listener to setDeepLinkListener.
     */
    public static void setDeepLinkListener() {
        GodotUtil.runOnHost(() -> {
            try {
                // The payload is built per event; if conversion throws, the signal still fires,
                // carrying "{}".
                UserTagModule.setDeepLinkListener(deepLinkData -> {
                    GodotLogUtil.d(TAG, "[UniKit][setDeepLinkListener] deepLinkData=" + deepLinkData);
                    GodotUtil.fireSignal("deep_link_data_result", getDeepLinkDataJson(deepLinkData));
                });
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][setDeepLinkListener] error", e);
            }
        });
    }

    /**
     * 将 UserTagData 对象序列化为 JSON 字符串（使用 org.json）
     */
    private static String buildUserTagDataJson(UserTagData data) {
        try {
            // Output shape:
            // {"inner_tag_data":{...},"local_tag_data":{...},"local_list_tag_data":{...},"remote_tag_data":{...},"remote_list_tag_data":{...}},
            // where each nested tag object holds "name" and "value".
            JSONObject root = new JSONObject();

            // 序列化 InnerTagData
            JSONObject innerTagObj = new JSONObject();
            // One try covers the whole build, and the inner data, ad value, resolution and
            // category objects, and the local and remote tag data, are dereferenced without null
            // checks, so a null there yields "{}" for the entire payload rather than one empty
            // field.
            UserTagData.InnerTagData inner = data.getInnerTagData();

            // adValueData
            AdValueData adValueData = inner.getAdValueData();
            JSONObject adObj = new JSONObject();
            adObj.put("name", adValueData.getTag().getName());
            adObj.put("value", adValueData.getValue());
            innerTagObj.put("ad_value_data", adObj);

            // deviceResolutionData
            DeviceResolutionData resData = inner.getDeviceResolutionData();
            JSONObject resObj = new JSONObject();
            resObj.put("name", resData.getTag().getName());
            resObj.put("value", resData.getValue());
            innerTagObj.put("device_resolution_data", resObj);

            // deviceCategoryData
            DeviceCategoryData catData = inner.getDeviceCategoryData();
            JSONObject catObj = new JSONObject();
            catObj.put("name", catData.getTag().getName());
            catObj.put("value", catData.getValue());
            innerTagObj.put("device_category_data", catObj);

            // foldStatusData
            FoldStatusData foldData = inner.getFoldStatusData();
            JSONObject foldObj = new JSONObject();
            // Fold status is the only nested tag object with a null fallback: name "" and value 0.
            if (foldData != null) {
                foldObj.put("name", foldData.getTag().getName());
                foldObj.put("value", foldData.getValue());
            } else {
                foldObj.put("name", "");
                foldObj.put("value", 0);
            }
            innerTagObj.put("fold_status_data", foldObj);

            // Map 类型字段
            Map<String, String> moFlowDomainData = inner.getMoFlowDomainData();
            // A null map becomes an empty object, so each of these keys is always present in the
            // output.
            innerTagObj.put("mo_flow_domain_data", moFlowDomainData != null ? new JSONObject(moFlowDomainData) : new JSONObject());

            Map<String, String> pmFlowDomainData = inner.getPmFlowDomainData();
            innerTagObj.put("pm_flow_domain_data", pmFlowDomainData != null ? new JSONObject(pmFlowDomainData) : new JSONObject());

            Map<String, String> uaAdTagData = inner.getUaAdTagData();
            innerTagObj.put("ua_ad_tag_data", uaAdTagData != null ? new JSONObject(uaAdTagData) : new JSONObject());

            Map<String, String> afPushApiUaAdTagData = inner.getAfPushApiUaAdTagData();
            innerTagObj.put("af_push_api_ua_ad_tag_data", afPushApiUaAdTagData != null ? new JSONObject(afPushApiUaAdTagData) : new JSONObject());

            Map<String, String> afPushApiData = inner.getAfPushApiData();
            innerTagObj.put("af_push_api_data", afPushApiData != null ? new JSONObject(afPushApiData) : new JSONObject());

            // String / 基本类型字段
            innerTagObj.put("country", inner.getCountry() != null ? inner.getCountry() : "");
            // Nullable strings are replaced by "" so their keys always appear; device_ram,
            // first_install_time, living_days and dynamic_ad_value are put as returned, with no
            // null handling.
            innerTagObj.put("device_language", inner.getDeviceLanguage() != null ? inner.getDeviceLanguage() : "");
            innerTagObj.put("device_ram", inner.getDeviceRam());
            innerTagObj.put("first_app_version", inner.getFirstAppVersion() != null ? inner.getFirstAppVersion() : "");
            innerTagObj.put("first_install_time", inner.getFirstInstallTime());
            innerTagObj.put("living_days", inner.getLivingDays());
            innerTagObj.put("optimize_goal", inner.getOptimizeGoal() != null ? inner.getOptimizeGoal() : "");
            innerTagObj.put("optimize_model", inner.getOptimizeModel() != null ? inner.getOptimizeModel() : "");
            innerTagObj.put("optimize_goal_af_push_api", inner.getAfPushApiOptimizeGoal() != null ? inner.getAfPushApiOptimizeGoal() : "");
            innerTagObj.put("optimize_model_af_push_api", inner.getAfPushApiOptimizeModel() != null ? inner.getAfPushApiOptimizeModel() : "");
            innerTagObj.put("os_version", inner.getOsVersion() != null ? inner.getOsVersion() : "");
            innerTagObj.put("app_version", inner.getAppVersion() != null ? inner.getAppVersion() : "");
            innerTagObj.put("media_source", inner.getMediaSource() != null ? inner.getMediaSource() : "");
            innerTagObj.put("campaign_id", inner.getCampaignId() != null ? inner.getCampaignId() : "");
            innerTagObj.put("campaign_name", inner.getCampaignName() != null ? inner.getCampaignName() : "");
            innerTagObj.put("agency", inner.getAgency() != null ? inner.getAgency() : "");
            innerTagObj.put("has_ad_identify", inner.getHasAdIdentify() != null ? inner.getHasAdIdentify() : "");
            innerTagObj.put("dynamic_ad_value", inner.getDynamicAdValue());
            innerTagObj.put("first_learnings_channel", inner.getFirstLearningsChannel() != null ? inner.getFirstLearningsChannel() : "");
            innerTagObj.put("last_learnings_channel", inner.getLastLearningsChannel() != null ? inner.getLastLearningsChannel() : "");
            innerTagObj.put("low_perf_device", inner.getLowPerfDevice() != null ? inner.getLowPerfDevice() : "");
            innerTagObj.put("device_brand_name", inner.getDeviceBrandName() != null ? inner.getDeviceBrandName() : "");
            innerTagObj.put("device_internal_code", inner.getDeviceInternalCode() != null ? inner.getDeviceInternalCode() : "");

            root.put("inner_tag_data", innerTagObj);

            // 序列化 LocalTagData
            Map<String, String> localTagMap = data.getLocalTagData().getAllTagData();
            root.put("local_tag_data", localTagMap != null ? new JSONObject(localTagMap) : new JSONObject());

            Map<String, List<String>> localListTagMap = data.getLocalTagData().getAllListTagData();
            // The org.json Map constructor wraps each List value as a JSON array, so an entry k to
            // [a, b] becomes {"k":["a","b"]}.
            root.put("local_list_tag_data", localListTagMap != null ? new JSONObject(localListTagMap) : new JSONObject());

            // 序列化 RemoteTagData
            Map<String, String> remoteTagMap = data.getRemoteTagData().getAllTagData();
            root.put("remote_tag_data", remoteTagMap != null ? new JSONObject(remoteTagMap) : new JSONObject());

            Map<String, List<String>> remoteListTagMap = data.getRemoteTagData().getAllListTagData();
            root.put("remote_list_tag_data", remoteListTagMap != null ? new JSONObject(remoteListTagMap) : new JSONObject());

            // Returned compact, with no indentation.
            return root.toString();
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][buildUserTagDataJson] error", e);
            return "{}";
        }
    }

    /**
     * Unlike buildUserTagDataJson there are no "" fallbacks: org.json removes a key when put is
     * given null, so a null string field is simply absent from the output.
     */
    private static String getAfDataJson(AfData afData) {
        try {
            JSONObject afObj = new JSONObject();
            afObj.put("mediaSource", afData.getMediaSource());
            afObj.put("afStatus", afData.getAfStatus());
            afObj.put("campaignId", afData.getCampaignId());
            afObj.put("campaignName", afData.getCampaignName());
            afObj.put("adSetId", afData.getAdSetId());
            afObj.put("agency", afData.getAgency());

            // A null allData map makes this constructor throw, so the whole result becomes "{}".
            JSONObject allDataObj = new JSONObject(afData.getAllData());

            afObj.put("allData", allDataObj);
            return afObj.toString();
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getAfDataJson] error", e);
            return "{}";
        }
    }

    private static String getDeepLinkDataJson(DeepLinkData data) {
        try {
            JSONObject deepLinkObj = new JSONObject();

            // A null params map throws here and the result is "{}"; otherwise the output is
            // {"paramsDic":{...},"isDeferred":true or false}.
            JSONObject paramsObj = new JSONObject(data.getParams());

            deepLinkObj.put("paramsDic", paramsObj);
            deepLinkObj.put("isDeferred", data.isDeferred());
            return deepLinkObj.toString();
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][getDeepLinkDataJson] error", e);
            return "{}";
        }
    }
}
