/*
 * Holds the parsed ad configuration for the whole process as one lazily created singleton, along
 * with runtime settings such as banner sizes, layout resource ids, test and debug flags, the AB
 * test tag, the last trace id and flow domain data. init must be called first: it merges network
 * configs, registers each network's mediation with AdapterRepository, initializes adapters, then
 * builds MediationUnits and PlacementAdUnits from every strategy's plan. Units with an invalid
 * type, or whose mediation has no load adapter, are dropped. updateConfig later compares the plan
 * text and the md5 and id sets. If nothing changed it only refreshes strategy and domain ids on
 * known units; otherwise it rewrites settings and updates placements that already exist, in place.
 */
package com.minovex.adsdk.core;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.minovex.adsdk.MinovexAd;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AttachNetwork;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.core.config.model.OptionMediationUnit;
import com.minovex.adsdk.core.config.model.Plan;
import com.minovex.adsdk.core.config.model.RetryConfig;
import com.minovex.adsdk.core.config.model.Segment;
import com.minovex.adsdk.core.config.model.TimeOutConfig;
import com.minovex.adsdk.repository.AdapterRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;

/**
 * Callers reach the single instance through get(); the maps below are returned directly by several
 * getters, so callers see later changes made by updateConfig.
 */
public class DataRepository {
    private static final String TAG = "ADSDK_DataRepository";
    /**
     * Placements keyed by placement name. Only parseConfig adds entries; updateConfig changes
     * existing ones and ignores placements it has not seen before.
     */
    private final Map<String, PlacementAdUnit> mPlacementAdUnitMap = new HashMap<>(8);
    /**
     * Network configs keyed by mediation name. init merges every entry, while updateConfig only
     * adds keys that are not already present, so an existing key keeps its first value.
     */
    private final Map<String, NetworkConfig> mNetworkConfigMap = new HashMap<>();
    private final Map<String, String> mNetworkMapping = new HashMap<>();
    /**
     * Mediation units keyed by mediation id. One instance can be shared by every placement that
     * lists that id, and updates mutate it in place.
     */
    private final Map<String, MediationUnit> mediationUnitMap = new HashMap<>();
    /**
     * Keys are the placement name with the platform name appended directly, with no separator; see
     * getLayoutResKey.
     */
    private final Map<String, Integer> mLayoutResIdMap = new HashMap<>();
    private String mAllStrategyInfo;
    /**
     * Raw plan text; updateConfig compares it with the incoming plan, together with the md5 and id
     * sets below, to decide whether a full update is needed.
     */
    private String mAllPlan;
    private String initSource;
    private Set<String> mMediationMd5Set;
    private Set<String> mMediationIdSet;
    private Map<String, BannerSize> mBannerSizeMap;
    private Map<String, String> mConfigSourceMap;
    private String mAllBackupPlacement;
    private Map<String, TimeOutConfig> mTimeoutConfigMap;
    private String lastResponseTraceId;
    private String mABTestTag;
    private Map<String, String> flowDomainData;
    private Map<String, RetryConfig> retryConfigMap;
    /**
     * Merged with putAll on both init and update, so a placement dropped from a newer config keeps
     * its old reservation value.
     */
    private final Map<String, Integer> mAdCacheReservationMap = new HashMap<>();

    private boolean isTestMode;
    private boolean isDebug;

    /**
     * retryConfigMap starts as an empty map so getRetryConfig never dereferences null before a
     * config arrives, and initSource starts as "" rather than null.
     */
    private DataRepository() {
        this.retryConfigMap = new HashMap<>();
        this.initSource = "";
    }


    /**
     * The holder class is only initialized on the first get() call, and JVM class initialization
     * makes that creation happen exactly once.
     */
    private static class Holder {
        private static final DataRepository singleton = new DataRepository();
    }

    public static DataRepository get() {
        return Holder.singleton;
    }

    /**
     * Runtime exceptions from parsing reach the caller, for example the duplicate mediation id
     * error raised when logging is on. Calling init a second time with the same ids goes down that
     * duplicate path.
     */
    public void init(AdConfigResult result) throws Exception {
        parseConfig(result);
    }

    public PlacementAdUnit getPlacementAdUnit(String placementName) {
        return mPlacementAdUnitMap.get(placementName);
    }

    public NetworkConfig getNetworkConfig(String mediationName) {
        return mNetworkConfigMap.get(mediationName);
    }

    public Map<String, NetworkConfig> getNetworkConfigMap() {
        return mNetworkConfigMap;
    }

    public Map<String, String> getNetworkMapping() {
        return mNetworkMapping;
    }

    public MediationUnit getMediationUnit(String mediationId) {
        return mediationUnitMap.get(mediationId);
    }

    public String getInitSource() {
        return initSource;
    }

    /**
     * The two lists are not index aligned: a unit with no segment adds its id but no pair. For
     * units A (segment sA), B (none) and C (segment sC), the result is ids [A, B, C] with segments
     * [sA, sC], in HashMap iteration order.
     */
    public Pair<List<String>, List<Pair<Integer, List<Integer>>>> getAllMediationIdsAndSegments(Mediation mediation) {

        List<String> result = new ArrayList<>();

        List<Pair<Integer, List<Integer>>> segmentResult = new ArrayList<>();

        for (String s : mediationUnitMap.keySet()) {
            MediationUnit unit = mediationUnitMap.get(s);
            if (unit != null && unit.getMediation() == mediation) {
                result.add(s);
                Segment segment = unit.getMaxSgment();
                if (segment == null) {
                    continue;
                }
                segmentResult.add(segment.toPair());
            }
        }

        return new Pair<>(result, segmentResult);
    }


    /**
     * The map is created lazily on the first write and given a small initial capacity.
     */
    public void setBannerSize(String placementName, BannerSize size) {
        if (mBannerSizeMap == null) {
            mBannerSizeMap = new HashMap<>(2);
        }
        mBannerSizeMap.put(placementName, size);
    }

    public void setLastResponseTraceId(String logId) {
        this.lastResponseTraceId = logId;
    }

    /**
     * Returns BannerSize.getDefault() when no size was ever set for this placement.
     */
    public BannerSize getBannerSize(String placementName) {
        if (mBannerSizeMap != null && mBannerSizeMap.containsKey(placementName)) {
            return mBannerSizeMap.get(placementName);
        }
        return BannerSize.getDefault();
    }

    private String getLayoutResKey(String placement, Platform platform) {
        return placement + platform.getName();
    }

    /**
     * Returns 0 when nothing is stored. The containsKey check avoids unboxing a null Integer;
     * values put here are always non-null because setLayoutResId takes an int.
     */
    public int getLayoutResId(String placement, Platform platform) {
        String key = getLayoutResKey(placement, platform);
        if (!mLayoutResIdMap.containsKey(key)) {
            return 0;
        }
        return mLayoutResIdMap.get(key);
    }

    public void setLayoutResId(String placement, Platform platform, int layoutResId) {
        String key = getLayoutResKey(placement, platform);
        mLayoutResIdMap.put(key, layoutResId);
    }

    public void setTestMode(boolean testMode) {
        isTestMode = testMode;
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public Map<String, String> getConfigSourceMap() {
        return mConfigSourceMap;
    }

    /**
     * Scalar settings are replaced, while the network mapping and the cache reservations are
     * merged into the existing maps.
     */
    private void parseConfig(AdConfigResult result) {
        mAllStrategyInfo = result.getAllStrategyInfo();
        mAllPlan = result.getAllPlan();
        mAllBackupPlacement = result.getAllBackupPlacement();
        mNetworkMapping.putAll(result.getNetworkMapping());
        mTimeoutConfigMap = result.getTimeoutConfigMap();
        mMediationMd5Set = result.getMediationMd5Set();
        mMediationIdSet = result.getMediationIdSet();
        mConfigSourceMap = result.getConfigSourceMap();
        initSource = result.getInitSource();
        mAdCacheReservationMap.putAll(result.getAdCacheReservationMap());

        //防止没有就覆盖
        if (result.getRetryConfigMap() != null) {
            retryConfigMap = result.getRetryConfigMap();
        }
        mNetworkConfigMap.putAll(result.getNetworkConfigMap());
        // Each network key is turned into a Mediation and registered before initAdapters runs, so
        // the getLoadAdapter check in the strategy loop can find adapters for these networks.
        for (String s : result.getNetworkConfigMap().keySet()) {
            Mediation mediation = Mediation.fromStr(s);
            AdapterRepository.get().addSupportMediation(mediation);
            mNetworkConfigMap.put(s, result.getNetworkConfigMap().get(s));
        }
        // This has to run before the strategy loop, otherwise mediations without a ready load
        // adapter would be skipped as unsupported.
        AdapterRepository.get().initAdapters();

        for (AdConfigResult.StrategyResult item : result.getStrategyResultList()) {

            Plan plan = item.getPlan();

            // An unrecognized placement type drops the whole strategy, so no PlacementAdUnit is
            // created for that placement.
            AdType placementAdType = AdType.fromStr(plan.getPlacementType());
            if (!placementAdType.valid()) {
                LogUtil.e(TAG, "unknown ad type: " + plan.getPlacementType());
                continue;
            }

            String placementName = plan.getPlacementName();

            List<MediationUnit> mediationUnits = new ArrayList<>();

            for (OptionMediationUnit optionMediationUnit : plan.getOptionMediationUnits()) {
                Mediation mediation = Mediation.fromStr(optionMediationUnit.getMediation());
                if (!mediation.valid()) {
                    LogUtil.e(TAG, "unknown platform: " + optionMediationUnit.getMediation());
                    continue;
                }
                // The unit is skipped when no load adapter exists for its mediation, which covers
                // networks that have no entry in the network config map.
                if (AdapterRepository.get().getLoadAdapter(mediation) == null) {
                    Log.e(TAG, "not support mediation :" + mediation + " please check config");
                    continue;
                }

                String mediationId = optionMediationUnit.getMediationId();

                // The first strategy that lists a mediation id creates its unit, and later
                // strategies reuse that same instance without changing it. When
                // MinovexAd.isShowLog() is true, a duplicate instead throws, which stops parsing
                // of every remaining strategy.
                MediationUnit mediationUnit = mediationUnitMap.get(mediationId);
                if (mediationUnit == null) {

                    // A unit's own ad type overrides the placement type only when it is non-empty
                    // and valid. For example, a placement of type banner with a unit type of "" or
                    // an unknown string stays banner.
                    AdType type = placementAdType;
                    if (!TextUtils.isEmpty(optionMediationUnit.getAdType())
                            && AdType.fromStr(optionMediationUnit.getAdType()).valid()) {
                        type = AdType.fromStr(optionMediationUnit.getAdType());
                    }
                    List<RequestAttachNetworkInfo> attachNetworkInfos = new ArrayList<>();
                    if (optionMediationUnit.getAttachNetwork() != null) {
                        for (AttachNetwork attachNetwork : optionMediationUnit.getAttachNetwork()) {
                            attachNetworkInfos.add(RequestAttachNetworkInfo.toRequestAttachNetworkInfo(attachNetwork));
                        }
                    }

                    mediationUnit = new MediationUnit();
                    mediationUnit.setPlacementName(placementName);
                    mediationUnit.setPlacementAdType(placementAdType);
                    mediationUnit.setMediationId(optionMediationUnit.getMediationId());
                    mediationUnit.setMediation(optionMediationUnit.getMediation());
                    mediationUnit.setMediationMD5(optionMediationUnit.getMediationMD5());
                    mediationUnit.setSubIds(optionMediationUnit.getSubIds());
                    mediationUnit.setAdType(type);
                    mediationUnit.setMaxRetryType(optionMediationUnit.getMaxRetryType());
                    mediationUnit.setAttachNetWorkConfigs(attachNetworkInfos);
                    mediationUnit.setMaxSgment(optionMediationUnit.getMaxSgment());
                    mediationUnit.setStrategyId(item.getStrategyId());
                    mediationUnit.setDomainId(item.getDomainId());
                    mediationUnit.setPlanId(item.getPlanId());
                    mediationUnit.setPlanGroupId(item.getPlanGroupId());
                    mediationUnit.setPlanGroupConditionId(item.getPlanGroupConditionId());

                    mediationUnitMap.put(mediationId, mediationUnit);
                } else {
                    LogUtil.e(TAG, "found duplicate mediationUnit:" + mediationId);
                    if (MinovexAd.isShowLog()) {
                        throw new RuntimeException("duplicate mediationUnit:" + mediationId);
                    }
                }

                // This stops the same unit from appearing twice in one placement when the plan
                // lists its id more than once.
                if (!mediationUnits.contains(mediationUnit)) {
                    mediationUnits.add(mediationUnit);
                }
            }

            // A placement with no usable units is never registered, so getPlacementAdUnit returns
            // null for it.
            if (mediationUnits.isEmpty()) {
                LogUtil.e(TAG, "mediationUnits is empty: " + placementName);
                continue;
            }

            PlacementAdUnit placementAdUnit = new PlacementAdUnit(item, mediationUnits);

            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "parseConfig placementName :" + placementName + "  mediationUnits :" + mediationUnits.size());
            }

            mPlacementAdUnitMap.put(placementName, placementAdUnit);
        }
    }

    /**
     * Objects.equals treats two null sets as equal and compares non-null sets element by element.
     */
    private boolean isSameSet(Set<String> m1, Set<String> m2) {
        return Objects.equals(m1, m2);
    }


    /**
     * Returns false when the plan text and both sets are unchanged, in which case only the
     * strategy and domain ids are refreshed. Otherwise it returns true after the full update.
     */
    public boolean updateConfig(AdConfigResult result) {

        if (TextUtils.equals(mAllPlan, result.getAllPlan())
                && isSameSet(mMediationMd5Set, result.getMediationMd5Set())
                && isSameSet(mMediationIdSet, result.getMediationIdSet())) {
            updateDomainInfo(result);
            return false;
        }

        mAllStrategyInfo = result.getAllStrategyInfo();
        mAllPlan = result.getAllPlan();
        mAllBackupPlacement = result.getAllBackupPlacement();
        mConfigSourceMap = result.getConfigSourceMap();
        // The mapping is replaced, not merged, so networks absent from the new config disappear
        // from it.
        mNetworkMapping.clear();
        mNetworkMapping.putAll(result.getNetworkMapping());
        mTimeoutConfigMap = result.getTimeoutConfigMap();
        // Unlike the mapping above, reservations are merged, so old placement keys remain.
        mAdCacheReservationMap.putAll(result.getAdCacheReservationMap());

        if (result.getRetryConfigMap() != null) {
            retryConfigMap = result.getRetryConfigMap();
        }

        mMediationMd5Set = result.getMediationMd5Set();
        mMediationIdSet = result.getMediationIdSet();
        // Only networks not seen before are registered and stored; an existing entry keeps its
        // earlier config even if the new result changed it.
        for (String s : result.getNetworkConfigMap().keySet()) {

            if (mNetworkConfigMap.containsKey(s)) {
                continue;
            }
            Mediation mediation = Mediation.fromStr(s);
            AdapterRepository.get().addSupportMediation(mediation);
            mNetworkConfigMap.put(s, result.getNetworkConfigMap().get(s));
        }
        AdapterRepository.get().initAdapters();

        for (AdConfigResult.StrategyResult item : result.getStrategyResultList()) {

            Plan plan = item.getPlan();

            AdType placementAdType = AdType.fromStr(plan.getPlacementType());
            if (!placementAdType.valid()) {
                LogUtil.e(TAG, "unknown ad type: " + plan.getPlacementType());
                continue;
            }

            String placementName = plan.getPlacementName();

            // Placements that did not exist at init time are skipped, so an update cannot add new
            // placements.
            PlacementAdUnit placementAdUnit = getPlacementAdUnit(placementName);
            if (placementAdUnit == null) {
                continue;
            }

            List<MediationUnit> mediationUnits = new ArrayList<>();


            for (OptionMediationUnit optionMediationUnit : plan.getOptionMediationUnits()) {
                Mediation mediation = Mediation.fromStr(optionMediationUnit.getMediation());
                if (!mediation.valid()) {
                    LogUtil.e(TAG, "unknown mediation: " + optionMediationUnit.getMediation());
                    continue;
                }
                if (AdapterRepository.get().getLoadAdapter(mediation) == null) {
                    Log.e(TAG, "not support mediation :" + mediation + " please check config");
                    continue;
                }
                String mediationId = optionMediationUnit.getMediationId();

                // A new id gets a fresh unit, while a known id reuses the shared instance. Every
                // field is then overwritten, unlike parseConfig, where the first definition wins.
                MediationUnit mediationUnit = mediationUnitMap.computeIfAbsent(mediationId, v -> new MediationUnit());

                AdType type = placementAdType;
                if (!TextUtils.isEmpty(optionMediationUnit.getAdType())
                        && AdType.fromStr(optionMediationUnit.getAdType()).valid()) {
                    type = AdType.fromStr(optionMediationUnit.getAdType());
                }
                List<RequestAttachNetworkInfo> attachNetworkInfos = new ArrayList<>();
                if (optionMediationUnit.getAttachNetwork() != null) {
                    for (AttachNetwork attachNetwork : optionMediationUnit.getAttachNetwork()) {
                        attachNetworkInfos.add(RequestAttachNetworkInfo.toRequestAttachNetworkInfo(attachNetwork));
                    }
                }
                mediationUnit.setPlacementName(placementName);
                mediationUnit.setPlacementAdType(placementAdType);
                mediationUnit.setMediationId(optionMediationUnit.getMediationId());
                mediationUnit.setSubIds(optionMediationUnit.getSubIds());
                mediationUnit.setMediation(optionMediationUnit.getMediation());
                mediationUnit.setAdType(type);
                mediationUnit.setMaxRetryType(optionMediationUnit.getMaxRetryType());
                mediationUnit.setMediationMD5(optionMediationUnit.getMediationMD5());
                mediationUnit.setAttachNetWorkConfigs(attachNetworkInfos);
                mediationUnit.setMaxSgment(optionMediationUnit.getMaxSgment());
                mediationUnit.setStrategyId(item.getStrategyId());
                mediationUnit.setDomainId(item.getDomainId());
                mediationUnit.setPlanId(item.getPlanId());
                mediationUnit.setPlanGroupId(item.getPlanGroupId());
                mediationUnit.setPlanGroupConditionId(item.getPlanGroupConditionId());

                mediationUnitMap.put(mediationId, mediationUnit);

                if (!mediationUnits.contains(mediationUnit)) {
                    mediationUnits.add(mediationUnit);
                }
            }

            // When no unit survives the filters, the existing placement keeps its previous units.
            if (mediationUnits.isEmpty()) {
                LogUtil.e(TAG, "update config placementName is empty: " + placementName);
                continue;
            }

            placementAdUnit.update(item, mediationUnits);

        }

        return true;
    }


    /**
     * Copies only the strategy-level ids onto units that already exist; ids missing from the map
     * are ignored. The boolean result is always true and is not used by updateConfig.
     */
    private boolean updateDomainInfo(AdConfigResult result) {
        mAllStrategyInfo = result.getAllStrategyInfo();
        for (AdConfigResult.StrategyResult item : result.getStrategyResultList()) {
            for (OptionMediationUnit optionMediationUnit : item.getPlan().getOptionMediationUnits()) {

                String mediationId = optionMediationUnit.getMediationId();
                MediationUnit mediationUnit = mediationUnitMap.get(mediationId);
                if (mediationUnit == null) {
                    continue;
                }
                mediationUnit.setStrategyId(item.getStrategyId());
                mediationUnit.setDomainId(item.getDomainId());
                mediationUnit.setPlanId(item.getPlanId());
                mediationUnit.setPlanGroupId(item.getPlanGroupId());
                mediationUnit.setPlanGroupConditionId(item.getPlanGroupConditionId());

            }
        }
        return true;
    }

    public String getAllStrategyInfo() {
        return mAllStrategyInfo;
    }


    /**
     * Returns the app id from the first unit, in HashMap iteration order, that has attach info for
     * this platform, or "" when none does.
     */
    public String getAttachPlatformAppId(Platform platform) {
        for (String mediationId : mediationUnitMap.keySet()) {
            MediationUnit mediationUnit = mediationUnitMap.get(mediationId);
            if (mediationUnit == null) {
                continue;
            }

            RequestAttachNetworkInfo attachNetworkInfo = mediationUnit.getRequestAttachNetWorkInfo(platform);
            if (attachNetworkInfo != null) {
                return attachNetworkInfo.getAppId();
            }
        }
        return "";
    }

    public void setABTestTag(String abTestTag) {
        this.mABTestTag = abTestTag;
    }

    /**
     * Expects a JSON array of two-element arrays: [["a","1"],["b","2"]] becomes {a=1, b=2}. The
     * value "void", in any case, stores an empty map. Null or empty input, or a parse failure,
     * leaves the previous map unchanged.
     */
    public void setFlowDomainData(String flowData) {
        try {
            if (!TextUtils.isEmpty(flowData)) {
                if ("void".equalsIgnoreCase(flowData)) {
                    setFlowdomainData(new HashMap<>());
                } else {
                    Map<String, String> flowMap = new HashMap<>();
                    JSONArray jsonArray = new JSONArray(flowData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray item = jsonArray.optJSONArray(i);
                        // Pairs that are not exactly two elements long, and pairs with an empty
                        // key, are dropped without error.
                        if (item != null && item.length() == 2) {
                            String key = item.optString(0);
                            String value = item.optString(1);
                            if (!TextUtils.isEmpty(key)) {
                                flowMap.put(key, value);
                            }
                        }
                    }
                    setFlowdomainData(flowMap);
                }
            }
        } catch (Exception e) {
            //nothing to do
        }
    }

    private void setFlowdomainData(Map<String, String> flowDomainData) {
        this.flowDomainData = flowDomainData;
    }

    public Map<String, String>  getFlowDomainData() {
        return flowDomainData;
    }

    /**
     * When the field is empty it is loaded from shared preferences, with "void" as the default.
     * Because "void" is non-empty, preferences are read at most once until the tag is set again,
     * and "void" is reported as "".
     */
    public String getABTestTag() {

        if (TextUtils.isEmpty(mABTestTag)) {
            mABTestTag = SharedProxy.getAdSdkSharedProxy(AppStatus.getInstance().getApplication()).getString("abTestTag", "void");
        }
        if ("void".equalsIgnoreCase(mABTestTag)) {
            return "";
        }
        return mABTestTag;
    }

    public String getAllBackupPlacement() {
        return mAllBackupPlacement;
    }

    /**
     * Matches by identity on the enum value and returns a new list, so callers may modify it
     * freely.
     */
    public List<PlacementAdUnit> getPlacementAdUnitByType(AdType type) {
        List<PlacementAdUnit> result = new ArrayList<>();
        for (PlacementAdUnit placementAdUnit : mPlacementAdUnitMap.values()) {
            if (placementAdUnit.getAdType() == type) {
                result.add(placementAdUnit);
            }
        }
        return result;
    }

    /**
     * Looks up by the mediation's name field and returns null when the current retry map has no
     * entry for it.
     */
    public RetryConfig getRetryConfig(Mediation mediation) {
        return retryConfigMap.get(mediation.name);
    }

    public Map<String, TimeOutConfig> getTimeoutConfigMap() {
        return mTimeoutConfigMap;
    }

    /**
     * Falls back to 5 for an empty map, an empty placement name, a missing entry, or a value of
     * zero or below. For example, a stored 3 returns 3, while a stored 0 returns 5.
     */
    public int getAdCacheReservationMap(String placement) {
        if (!mAdCacheReservationMap.isEmpty() && !TextUtils.isEmpty(placement)) {
            Integer value = mAdCacheReservationMap.get(placement);
            if (value != null && value > 0) {
                return value;
            }
        }
        return 5;
    }

    public String getLastResponseTraceId() {
        // This first check is case-sensitive, so a field holding "VOID" reaches the isEmpty test
        // and is returned as is. Only the preference value below is matched ignoring case.
        if ("void".equals(lastResponseTraceId)) {
            return "";
        }
        if (!TextUtils.isEmpty(lastResponseTraceId)) {
            return lastResponseTraceId;
        }
        // Read only when the field is null or empty. The result is cached, so a stored "abc" is
        // returned directly on later calls.
        lastResponseTraceId = SharedProxy.getAdSdkSharedProxy(AppStatus.getInstance().getApplication()).getString("responseTraceId", "void");
        if ("void".equalsIgnoreCase(lastResponseTraceId)) {
            return "";
        }
        return lastResponseTraceId;
    }

    /**
     * Collects the units of the last mode of each placement's IN_HOUSE group. No de-duplication is
     * done, so a unit shared by two placements appears twice.
     */
    public List<MediationUnit> getInHouseMediationSet() {
        if (mPlacementAdUnitMap.isEmpty()) {
            return new ArrayList<>();
        }

        List<MediationUnit> result = new ArrayList<>();
        for (PlacementAdUnit placementAdUnit : mPlacementAdUnitMap.values()) {
            Map<Mediation, MediationGroup> mediationGroupMap = placementAdUnit.getMediationModeMap();
            if (mediationGroupMap == null || mediationGroupMap.isEmpty()) {
                continue;
            }
            MediationGroup group = mediationGroupMap.get(Mediation.IN_HOUSE);
            if (group == null) {
                continue;
            }
            MediationGroup lastMode = group.getLastMode();
            if (lastMode == null) {
                continue;
            }
            result.addAll(lastMode.getMediationUnits());
        }
        return result;
    }
}
