/*
 * Holds one parsed snapshot of the remote ad configuration and builds it from the server's JSON.
 * getFromJson turns a raw string into a JSONObject and hands it to getFromJsonObj, which reads
 * each top-level section by key, delegates most sections to AdConfigParser and parses placement
 * results itself. Most setters are private, so those fields are filled only during that parse,
 * while the config source map and network mapping can also be replaced from outside. Parsing has a
 * side effect beyond the returned object: the control section is pushed into the shared
 * AdConditionMonitor for the requested ad type.
 */
package com.minovex.adsdk.core.config.model;

import android.text.TextUtils;

import com.minovex.adsdk.core.config.AdConfigUtils;
import com.minovex.adsdk.core.config.remote.AdConditionMonitor;
import com.minovex.adsdk.core.config.remote.AdConfigLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class RemoteAdConfig {
    private Map<String, String> configSourceMap;
    /**
     * Keyed by the top-level keys of placementCalcResult; a key whose value is not an object maps
     * to null.
     */
    private Map<String, PlacementCalcResult> placementCalcResultMap;
    private List<Plan> planList;
    private Map<String, NetworkConfig> networkConfigMap;
    private Map<String, String> netWorkMapping;
    private Map<String, RetryConfig> retryConfigMap;//平台重试次数
    private Map<String, Map<String, Integer>> adCacheReservationConfig;
    private Map<String, TimeOutConfig> timeoutConfig;

    public Map<String, String> getConfigSourceMap() {
        return configSourceMap;
    }

    /**
     * Public, unlike most setters here, so callers can replace the config source map after
     * parsing.
     */
    public void setConfigSourceMap(Map<String, String> configSourceMap) {
        this.configSourceMap = configSourceMap;
    }

    /**
     * Returns the stored map itself, so changes made by a caller affect this snapshot.
     */
    public Map<String, PlacementCalcResult> getPlacementCalcResultMap() {
        return placementCalcResultMap;
    }

    /**
     * Private, so only getFromJsonObj sets this field.
     */
    private void setPlacementCalcResultMap(Map<String, PlacementCalcResult> placementCalcResultMap) {
        this.placementCalcResultMap = placementCalcResultMap;
    }

    public List<Plan> getPlanList() {
        return planList;
    }

    private void setPlanList(List<Plan> planList) {
        this.planList = planList;
    }

    public Map<String, NetworkConfig> getNetworkConfigMap() {
        return networkConfigMap;
    }

    private void setNetworkConfigMap(Map<String, NetworkConfig> networkConfigMap) {
        this.networkConfigMap = networkConfigMap;
    }

    public Map<String, RetryConfig> getRetryConfigMap() {
        return retryConfigMap;
    }

    private void setRetryConfigMap(Map<String, RetryConfig> retryConfigMap) {
        this.retryConfigMap = retryConfigMap;
    }

    public Map<String, Map<String, Integer>> getAdCacheReservationConfig() {
        return adCacheReservationConfig;
    }

    private void setAdCacheReservationConfig(Map<String, Map<String, Integer>> adCacheReservationConfig) {
        this.adCacheReservationConfig = adCacheReservationConfig;
    }

    public Map<String, TimeOutConfig> getTimeoutConfig() {
        return timeoutConfig;
    }

    private void setTimeoutConfig(Map<String, TimeOutConfig> timeoutConfig) {
        this.timeoutConfig = timeoutConfig;
    }

    public Map<String, String> getNetWorkMapping() {
        return netWorkMapping;
    }

    public void setNetWorkMapping(Map<String, String> netWorkMapping) {
        this.netWorkMapping = netWorkMapping;
    }

    /**
     * 根据json string 获取RemoteAdConfig对象
     *
     * @param adConfigString 远程配置json串
     * @return 返回RemoteAdConfig对象
     */
    public static RemoteAdConfig getFromJson(String adConfigString) {
        // Any Throwable from parsing the string or building the config is swallowed, so a
        // malformed string yields null rather than an exception.
        try {
            // Null or empty input returns null without attempting to parse.
            if (TextUtils.isEmpty(adConfigString)) {
                return null;
            }

            JSONObject data = new JSONObject(adConfigString);
            // A raw string carries no ad type, so the full config type is used, and that type is
            // also what AdConditionMonitor receives.
            return getFromJsonObj(data, AdConfigLoader.ConfigType.CONFIG_TYPE_ALL);
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * 根据JSONObject 获取RemoteAdConfig对象
     *
     * @param data JSONObject
     * @return 返回RemoteAdConfig对象
     */
    public static RemoteAdConfig getFromJsonObj(JSONObject data, AdConfigLoader.ConfigType needAdType) {
        // The caller gets null for null input; nothing is parsed and the monitor is left
        // untouched.
        if (data == null) {
            return null;
        }
        RemoteAdConfig adConfig = new RemoteAdConfig();
        // Each section is read with optJSONObject or optJSONArray, so a missing or wrongly typed
        // section reaches its parser as null; exceptions from the parsers are not caught here.
        adConfig.setPlacementCalcResultMap(getPlacementCalcResultMapFromJson(data.optJSONObject("placementCalcResult")));
        adConfig.setPlanList(AdConfigParser.getPlanListFromJson(data.optJSONArray("planList")));
        adConfig.setNetworkConfigMap(AdConfigParser.getNetworkConfigMapFromJson(data.optJSONObject("networkConfigMap")));
        adConfig.setNetWorkMapping(AdConfigParser.getNetworkConfigMappingFromJson(data.optJSONObject("networkMapping")));
        adConfig.setRetryConfigMap(AdConfigParser.getRetryConfigMapFromJson(data.optJSONObject("retryConfig")));
        adConfig.setAdCacheReservationConfig(AdConfigParser.getAdCacheReservationConfig(data.optJSONObject("adCacheReservationConfig")));
        adConfig.setTimeoutConfig(AdConfigParser.getTimeOutConfigMap(data.optJSONObject("timeoutConfig")));
        adConfig.setConfigSourceMap(AdConfigParser.getConfigSourceInfoFromJson(data.optJSONObject("configSource")));
        // Runs only after every section has parsed and changes shared monitor state for
        // needAdType, even though that state is not part of the returned object.
        AdConditionMonitor.get().createByJson(data.optJSONObject("controlConfig"), needAdType);
        return adConfig;
    }

    /**
     * 根据JSONObject 获取map对象
     *
     * @param data JSONObject
     * @return 返回map对象
     */
    private static Map<String, PlacementCalcResult> getPlacementCalcResultMapFromJson(JSONObject data) {
        // An absent or non-object placementCalcResult section leaves the field null rather than an
        // empty map.
        if (data == null) {
            return null;
        }
        Map<String, PlacementCalcResult> map = new HashMap<>();
        PlacementCalcResult model;
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject modelJson = data.optJSONObject(key);
            // Keys whose value is not a JSON object stay in the map with a null value, so get(key)
            // returning null does not mean the key was absent.
            if (modelJson == null) {
                map.put(key, null);
                continue;
            }
            // A fresh object for every key, so entries never share state; each id is read through
            // AdConfigUtils.optTrimString.
            model = new PlacementCalcResult();
            model.setPlanId(AdConfigUtils.optTrimString(modelJson, "planId"));
            model.setAdStrategyId(AdConfigUtils.optTrimString(modelJson, "adStrategyId"));
            model.setDomainId(AdConfigUtils.optTrimString(modelJson, "domainId"));
            model.setPlanGroupId(AdConfigUtils.optTrimString(modelJson, "planGroupId"));
            model.setPlanGroupConditionId(AdConfigUtils.optTrimString(modelJson, "planGroupConditionId"));
            map.put(key, model);
        }
        return map;
    }

    /**
     * The ids the server chose for one placement key: plan, ad strategy, domain, plan group and
     * plan group condition.
     */
    public static class PlacementCalcResult {
        private String planId;
        private String adStrategyId;
        private String domainId;
        private String planGroupConditionId;
        private String planGroupId;

        public String getPlanId() {
            return planId;
        }

        public void setPlanId(String planId) {
            this.planId = planId;
        }

        public String getAdStrategyId() {
            return adStrategyId;
        }

        public void setAdStrategyId(String adStrategyId) {
            this.adStrategyId = adStrategyId;
        }

        public String getDomainId() {
            return domainId;
        }

        public void setDomainId(String domainId) {
            this.domainId = domainId;
        }

        public void setPlanGroupConditionId(String planGroupConditionId) {
            this.planGroupConditionId = planGroupConditionId;
        }

        public String getPlanGroupConditionId() {
            return planGroupConditionId;
        }

        public void setPlanGroupId(String planGroupId) {
            this.planGroupId = planGroupId;
        }

        public String getPlanGroupId() {
            return planGroupId;
        }
    }
}
