/*
 * Tracks one cache entry per mediation id, recording whether its ad is requesting, filled,
 * shielded or missing, together with its price and tracking ids, and reports these entries as JSON
 * per placement. Load lifecycle calls (startRequest, onAdFilled, onAdFillError, onExpired,
 * destroyCache, onAdShow) update entries through per-key compute calls. isReady and onAdShow also
 * resync every unit against its adapter's isValid and isRunning answers before exporting. When a
 * fill overwrites a ready ad, a copy of the old entry waits in a side map until
 * getReplaceCacheInfo reports and removes it. The clear and replace helpers package kept, cleared
 * and expired caches into Bundles, and the single shared instance comes from get.
 */
package com.minovex.adsdk.cache;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.repository.AdapterRepository;
import com.minovex.adsdk.utils.AdStringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdCacheManager {
    private static final String TAG = "ADSDK_AdCacheManager";
    /**
     * Keyed by mediation id. The ConcurrentHashMap makes each compute and computeIfPresent below
     * atomic for its key, so two updates to the same mediation id do not interleave.
     */
    private final Map<String, AdCacheEntry> cacheEntries = new ConcurrentHashMap<>();

    /**
     * Holds at most one copy per mediation id of a FILLED or SHIELD entry that a newer fill
     * overwrote. A later overwrite replaces that copy, and getReplacedCache removes it when
     * reporting.
     */
    private final Map<String, AdCacheEntry> replacedCacheMap = Collections.synchronizedMap(new HashMap<>());
    //记录每个广告位上一次展示的 showId
    private final Map<String, String> lastShowIdMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * volatile so that the double-checked locking in get publishes a fully built instance.
     */
    private static volatile AdCacheManager instance;
    /**
     * Ids that have gone through startRequest. The adapter sync uses them to tell a
     * never-requested unit (INITIATING) from one that was tried and has nothing (NO_FILLED); no
     * code here removes ids from the set.
     */
    private final Set<String> mStartedMediationIds = ConcurrentHashMap.newKeySet();

    private AdCacheManager() {

    }

    public static AdCacheManager get() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    //获取最近一次展示的广告 showId
    public String getLastShowId(String placementName) {
        return lastShowIdMap.get(placementName);
    }

    /**
     * 广告请求开始
     */
    public void startRequest(MediationUnit mediationUnit, TrackingContext trackingContext) {
        // A null unit or an empty id returns before the id can be added to the started set.
        if (mediationUnit == null || TextUtils.isEmpty(mediationUnit.getMediationId())) {
            return;
        }
        mStartedMediationIds.add(mediationUnit.getMediationId());
        // An entry that is already FILLED or SHIELD is kept as is, so starting another request for
        // the same id does not hide a ready ad. Anything else becomes a fresh REQUESTING entry
        // with price 0 and "void" network and ad unit.
        cacheEntries.compute(mediationUnit.getMediationId(), (k, v) -> {
            if (v == null || !v.isFilled()) {
                return AdCacheEntry.createAdCacheEntry(mediationUnit,
                        TrackingContext.getOrDefault(trackingContext),
                        0d,
                        AdState.REQUESTING);
            }
            return v;
        });
    }

    /**
     * 广告回填
     */
    public void onAdFilled(MediationUnit mediationUnit, TrackingContext trackingContext, double currentAdValue) {

        if (mediationUnit == null || TextUtils.isEmpty(mediationUnit.getMediationId())) {
            return;
        }
        // A new FILLED entry is always installed. Example: an entry FILLED at 2.5 followed by a
        // fill at 3.0 leaves the 3.0 entry in the cache and a 2.5 copy in replacedCacheMap for the
        // next replace report.
        cacheEntries.compute(mediationUnit.getMediationId(), (key, oldEntry) -> {
            AdCacheEntry filledEntry = AdCacheEntry.createAdCacheEntry(mediationUnit, trackingContext, currentAdValue, AdState.FILLED);
            //如果之前存在广告，记录一下被替换的广告信息
            if (oldEntry != null && (oldEntry.state == AdState.FILLED || oldEntry.state == AdState.SHIELD)) {
                replacedCacheMap.put(key, oldEntry.copyCache());
            }
            return filledEntry;
        });
    }

    /**
     * 广告请求失败
     */
    public void onAdFillError(String mediationId) {
        if (TextUtils.isEmpty(mediationId)) {
            return;
        }
        // Only existing entries are touched, so an unknown id stays absent rather than gaining a
        // NO_FILLED entry. The ids and request id are kept, while state, price, network and ad
        // unit are cleared.
        cacheEntries.computeIfPresent(mediationId, (key, oldEntry) -> {
            oldEntry.resetNoFill();
            return oldEntry;
        });
    }

    /**
     * 广告过期调用
     */
    public void onExpired(String mediationId) {
        if (TextUtils.isEmpty(mediationId)) {
            return;
        }
        // Handled exactly like a fill error, so an expired ad reports as no_fill.
        cacheEntries.computeIfPresent(mediationId, (key, oldEntry) -> {
            oldEntry.resetNoFill();
            return oldEntry;
        });
    }

    /**
     * 调用 isReady 方法
     */
    public JSONArray isReady(PlacementAdUnit adUnit, String showType) {
        if (adUnit == null || adUnit.getMediationUnits() == null) {
            return new JSONArray();
        }
        Set<String> idSet = extractMediationIds(adUnit);
        // Every configured unit is resynced, but only ids from the current units are exported
        // unconditionally. Other entries of the placement appear only while requesting, filled or
        // shielded. A showType of "shield" records valid ads as SHIELD rather than FILLED.
        for (MediationUnit mediationUnit : adUnit.getMediationUnits()) {
            syncCacheStateWithAdapter(mediationUnit, showType);
        }
        // Passing null as the mediation id excludes no entry from the export.
        return toJSONArrayByPlacement(adUnit.getPlacementId(), idSet, null);
    }

    /**
     * 展示调用
     */
    public JSONArray onAdShow(PlacementAdUnit adUnit,String mediationId,String showId) {
        if (adUnit == null) {
            return new JSONArray();
        }
        if (adUnit.getPlacementId() != null) {
            // The show id is stored before mediationId is checked, so it is recorded even when no
            // mediation id is given.
            lastShowIdMap.put(adUnit.getPlacementId(), showId);
        }
        if (!TextUtils.isEmpty(mediationId)) {
            // The reset happens before the adapter resync. If the adapter still reports the shown
            // id as valid, the sync sets that entry back to FILLED, which is why the export below
            // is told to skip this id.
            cacheEntries.computeIfPresent(mediationId, (k, v) -> {
                //变map里面缓存过的状态
                v.resetNoFill();
                return v;
            });
        }
        Set<String> idSet = extractMediationIds(adUnit);
        if (adUnit.getMediationUnits() != null) {
            for (MediationUnit mediationUnit : adUnit.getMediationUnits()) {
                syncCacheStateWithAdapter(mediationUnit, null);
            }
        }
        return toJSONArrayByPlacement(adUnit.getPlacementId(),idSet,mediationId);
    }

    //收到广告展示消息的处理
    public JSONArray onAdShowReceived(String placementId,String mediationId,String showId){
        PlacementAdUnit adUnit = DataRepository.get().getPlacementAdUnit(placementId);
        // If the lookup yields null, onAdShow returns an empty array without recording the show
        // id.
        return onAdShow(adUnit,mediationId,showId);
    }

    public void destroyCache(String mediationId) {
        if (TextUtils.isEmpty(mediationId)) {
            return;
        }
        cacheEntries.computeIfPresent(mediationId, (key, entry) -> {
            // Unlike resetNoFill, only the state and price are cleared; the network and ad unit id
            // of the destroyed ad stay on the entry.
            entry.updateState(AdState.NO_FILLED);
            entry.updateAdValue(0d);
            return entry;
        });
    }

    public JSONArray toJSONArrayByPlacement(String placementId) {
        // With no id filter, every entry whose placement name matches is exported.
        return toJSONArrayByPlacement(placementId, null, "");
    }

    public JSONArray toJSONArrayByPlacement(String placementId, Set<String> allowedIds, String mediationId) {
        JSONArray array = new JSONArray();
        if (TextUtils.isEmpty(placementId)) return array;

        try {
            // The whole map is scanned and filtered by placement name. ConcurrentHashMap iteration
            // does not fail on concurrent updates and has no defined order, so the array order may
            // vary between calls.
            for (AdCacheEntry entry : cacheEntries.values()) {
                // 只处理匹配 placementId 的项
                if (!placementId.equals(entry.placementName)) continue;
                //过滤掉最近一次展示的广告，有可能还在map里面没有被清理

                if (entry.mediationId.equals(mediationId)) {
                    continue;
                }

                // allowedIds 为空或包含当前 mediationId 时收集；否则只收集请求中或已填充的项
                if (allowedIds == null || allowedIds.contains(entry.mediationId)) {
                    // A JSONException from getJsonObject stops the scan, and the entries collected
                    // so far are returned.
                    array.put(getJsonObject(entry));
                } else {
                    if (entry.state == AdState.REQUESTING
                            || entry.state == AdState.FILLED
                            || entry.state == AdState.SHIELD) {
                        array.put(getJsonObject(entry));
                    }
                }
            }
        } catch (JSONException ignored) {

        }

        return array;
    }

    /**
     * is_fill comes from isFilled, so SHIELD entries count as filled; a FILLED entry reports
     * "void" as its not_ready_reason.
     */
    private static JSONObject getJsonObject(AdCacheEntry entry) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("strategy_id", entry.cacheStrategyId);
        jsonObject.put("domain_id", entry.cacheDomainId);
        jsonObject.put("plan_id", entry.cachePlanId);
        jsonObject.put("mediation_id", entry.mediationId);
        jsonObject.put("mediation", entry.mediation);
        jsonObject.put("segment", entry.segment);
        jsonObject.put("is_fill", entry.isFilled());
        jsonObject.put("price", entry.adValue);
        jsonObject.put("ad_request_id", entry.adRequestId);
        jsonObject.put("not_ready_reason", entry.state.notReadyReason());
        jsonObject.put("plan_group_id", AdStringUtils.getOrDefault(entry.planGroupId));
        jsonObject.put("plan_group_condition_id", AdStringUtils.getOrDefault(entry.planGroupConditionId));
        jsonObject.put("network", entry.netWork);
        jsonObject.put("ad_unit_id", entry.adUnitId);
        return jsonObject;
    }

    /**
     * Each state carries an int code, from -1 for INITIATING up to 3 for SHIELD, exposed by
     * getValue.
     */
    public enum AdState {
        /**
         * 初始化，无任何广告加载请求被发出
         */
        INITIATING(-1),
        NO_FILLED(0),
        REQUESTING(1),
        FILLED(2),
        SHIELD(3);

        public int getValue() {
            return this.value;
        }

        private final int value;

        AdState(int v) {
            this.value = v;
        }

        public String notReadyReason() {
            switch (this) {
                case NO_FILLED:
                    return "no_fill";
                case INITIATING:
                    return "initiating";
                case REQUESTING:
                    return "requesting";
                case FILLED:
                    return "void";
                case SHIELD:
                    return "shield";
            }
            // Needed because Java does not treat a switch over an enum as exhaustive; every
            // constant already returns inside the switch.
            return "no_fill";
        }
    }

    /**
     * A public mutable snapshot of one mediation's cache state. Outside code reads the fields
     * directly, while the private updaters are reachable only from AdCacheManager because the
     * class is nested.
     */
    public static class AdCacheEntry {
        public String mediationId;
        public String cacheStrategyId;
        public String cacheDomainId;
        public String cachePlanId;
        public String mediation;
        public String segment;
        public AdState state;
        public double adValue; // 缓存广告的 eCPM
        public String netWork;
        public String adUnitId;
        public String placementName;
        public String adRequestId;
        public String planGroupId;
        public String planGroupConditionId;

        private AdCacheEntry() {
        }

        /**
         * Takes the strategy, plan, domain and plan group ids from the tracking context, each
         * passed through AdStringUtils.getOrDefault, and replaces a null context with
         * TrackingContext.getOrDefault. Network and ad unit id are copied from the unit only for
         * FILLED or SHIELD; other states store "void".
         */
        public static AdCacheEntry createAdCacheEntry(MediationUnit unit, TrackingContext trackingContext, double adValue, AdState state) {
            AdCacheEntry entry = new AdCacheEntry();
            TrackingContext context = TrackingContext.getOrDefault(trackingContext);
            entry.mediationId = unit.getMediationId();
            entry.cacheStrategyId = AdStringUtils.getOrDefault(context.getStringValue("strategy_id"));
            entry.cachePlanId = AdStringUtils.getOrDefault(context.getStringValue("plan_id"));
            entry.cacheDomainId = AdStringUtils.getOrDefault(context.getStringValue("domain_id"));
            entry.planGroupId = AdStringUtils.getOrDefault(context.getStringValue("plan_group_id"));
            entry.planGroupConditionId = AdStringUtils.getOrDefault(context.getStringValue("plan_group_condition_id"));
            entry.mediation = unit.getMediation().name;
            entry.mediationId = unit.getMediationId();
            entry.segment = unit.getMaxSegmentMsg();
            if (state == AdState.FILLED || state == AdState.SHIELD) {
                entry.netWork = unit.getNetwork();
                entry.adUnitId = unit.getAdUnitId();
            } else {
                entry.netWork = "void";
                entry.adUnitId = "void";
            }
            entry.placementName = unit.getPlacementName();
            entry.adRequestId = context.getAdRequestId();
            entry.adValue = adValue;
            entry.updateState(state);
            return entry;
        }

        /**
         * The variant used by the adapter sync: ids come straight from the unit rather than from a
         * tracking context, and the caller supplies the request id.
         */
        public static AdCacheEntry createAdCacheEntry(MediationUnit unit, double adValue, String adRequestId, AdState state) {
            AdCacheEntry entry = new AdCacheEntry();
            entry.mediationId = unit.getMediationId();
            entry.cacheStrategyId = unit.getStrategyId();
            entry.cachePlanId = unit.getPlanId();
            entry.cacheDomainId = unit.getDomainId();
            entry.mediation = unit.getMediation().name;
            entry.mediationId = unit.getMediationId();
            entry.segment = unit.getMaxSegmentMsg();
            if (state == AdState.FILLED || state == AdState.SHIELD) {
                entry.netWork = unit.getNetwork();
                entry.adUnitId = unit.getAdUnitId();
            } else {
                entry.netWork = "void";
                entry.adUnitId = "void";
            }
            entry.placementName = unit.getPlacementName();
            entry.adRequestId = adRequestId;
            entry.adValue = adValue;
            entry.planGroupId = unit.getPlanGroupId();
            entry.planGroupConditionId = unit.getPlanGroupConditionId();
            entry.updateState(state);
            return entry;
        }

        /**
         * 更新状态
         */
        private void updateState(AdState state) {
            this.state = state;
        }

        private void updateAdValue(double adValue) {
            this.adValue = adValue;
        }

        private void updateNetWork(String network) {
            this.netWork = network;
        }

        private void updateAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * Keeps the identity fields and the request id, clearing only what describes a loaded ad.
         */
        private void resetNoFill() {
            this.state = AdState.NO_FILLED;
            this.adValue = 0d;
            this.netWork = "void";
            this.adUnitId = "void";
        }

        public boolean isFilled() {
            return this.state == AdState.FILLED || this.state == AdState.SHIELD;
        }

        /**
         * A field-by-field copy into a new entry, so the record kept in replacedCacheMap is a
         * separate object from the entry being replaced.
         */
        public AdCacheEntry copyCache() {
            AdCacheEntry copyValue = new AdCacheEntry();
            copyValue.mediationId = this.mediationId;
            copyValue.cacheStrategyId = this.cacheStrategyId;
            copyValue.cacheDomainId = this.cacheDomainId;
            copyValue.cachePlanId = this.cachePlanId;
            copyValue.mediation = this.mediation;
            copyValue.segment = this.segment;
            copyValue.mediationId = this.mediationId;
            copyValue.netWork = this.netWork;
            copyValue.adUnitId = this.adUnitId;
            copyValue.adRequestId = this.adRequestId;
            copyValue.placementName = this.placementName;
            copyValue.planGroupId = this.planGroupId;
            copyValue.planGroupConditionId = this.planGroupConditionId;
            copyValue.updateAdValue(this.adValue);
            copyValue.updateState(this.state);
            return copyValue;
        }
    }

    /**
     * Only the first unit's mediation id is used to find a replaced ad, and reading removes it, so
     * a second call for the same id reports cleared_cache as "void". expire_duration is always
     * "void" here.
     */
    public Bundle getReplaceCacheInfo(String clearTiming, List<MediationUnit> mediationUnits) {
        Bundle bundle = new Bundle();
        bundle.putString("clear_timing", clearTiming);
        //记录需要缓存的点位，mediationUnits不为空，有临时可以缓存的点位
        if (mediationUnits != null && !mediationUnits.isEmpty()) {
            // kept_cache lists every passed unit with the price read from the unit itself, not
            // from its cache entry.
            JSONArray keptJsonArray = getCacheArray(mediationUnits);
            bundle.putString("kept_cache", keptJsonArray.toString());
        } else {
            bundle.putString("kept_cache", "void");
        }
        JSONArray replacedCacheArray = null;
        if (mediationUnits != null && !mediationUnits.isEmpty()) {
            String mediationId = mediationUnits.get(0).getMediationId();
            replacedCacheArray = getReplacedCache(mediationId);
        }
        if (replacedCacheArray == null || replacedCacheArray.length() == 0) {
            bundle.putString("cleared_cache", "void");
        } else {
            bundle.putString("cleared_cache", replacedCacheArray.toString());
        }
        bundle.putString("expire_duration", "void");
        return bundle;
    }

    public Bundle getClearCacheInfo(
            String clearTiming,
            List<MediationUnit> analyticsMediationUnits,
            List<MediationUnit> needClearedMediations,
            long expireTimeDuration) {
        Bundle bundle = new Bundle();
        bundle.putString("clear_timing", clearTiming);
        //记录需要缓存的点位，analyticsMediationUnits不为空，有临时缓存的点位
        if (analyticsMediationUnits != null && !analyticsMediationUnits.isEmpty()) {
            JSONArray keptJsonArray = getCacheArray(analyticsMediationUnits);
            bundle.putString("kept_cache", keptJsonArray.toString());
        } else {
            bundle.putString("kept_cache", "void");
        }

        if (needClearedMediations != null && !needClearedMediations.isEmpty()) {
            JSONArray clearJsonArray = getCacheArray(needClearedMediations);
            bundle.putString("cleared_cache", clearJsonArray.toString());
        } else {
            bundle.putString("cleared_cache", "void");
        }
        // A null needClearedMediations makes the loop in getExpiredCache throw, and the swallowed
        // exception leaves an empty array. Example: three units with expireTimeDuration 0 still
        // give "void", because a non-positive duration is never reported.
        JSONArray expireJsonArray = getExpiredCache(needClearedMediations, expireTimeDuration);
        if (expireTimeDuration <= 0 || expireJsonArray.length() == 0) {
            bundle.putString("expire_duration", "void");
            return bundle;
        }
        bundle.putString("expire_duration", expireJsonArray.toString());
        return bundle;
    }

    private JSONArray getCacheArray(List<MediationUnit> mediationUnits) {
        JSONArray jsonArray = new JSONArray();
        try {
            // A failure on any unit stops the loop, and the units already added are returned.
            for (MediationUnit mediationUnit : mediationUnits) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mediation", mediationUnit.getMediation().name);
                jsonObject.put("network", mediationUnit.getNetwork());
                jsonObject.put("ad_unit_id", mediationUnit.getAdUnitId());
                jsonObject.put("ad_value", mediationUnit.getAdValue());
                jsonArray.put(jsonObject);
            }
        } catch (Throwable ignored) {
        }
        return jsonArray;
    }

    private JSONArray getExpiredCache(List<MediationUnit> mediationUnits, long expireTimeDuration) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (MediationUnit mediationUnit : mediationUnits) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mediation", mediationUnit.getMediation().name);
                jsonObject.put("network", mediationUnit.getNetwork());
                jsonObject.put("ad_unit_id", mediationUnit.getAdUnitId());
                // The same duration, as a string, is written for every unit.
                jsonObject.put("duration", String.valueOf(expireTimeDuration));
                jsonArray.put(jsonObject);
            }
        } catch (Throwable ignored) {
        }
        return jsonArray;
    }

    private JSONArray getReplacedCache(String mediationId) {
        JSONArray jsonArray = new JSONArray();
        try {
            // remove rather than get, so each replaced entry is reported at most once.
            AdCacheEntry replaceCache = replacedCacheMap.remove(mediationId);
            if (replaceCache != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mediation", replaceCache.mediation);
                jsonObject.put("network", replaceCache.netWork);
                jsonObject.put("ad_unit_id", replaceCache.adUnitId);
                jsonObject.put("ad_value", replaceCache.adValue);
                jsonArray.put(jsonObject);
            }
        } catch (Throwable ignored) {
        }
        return jsonArray;

    }

    private Set<String> extractMediationIds(PlacementAdUnit adUnit) {
        Set<String> result = new HashSet<>();
        // Uses the current mediation units, which may differ from the getMediationUnits list used
        // by the resync loops.
        if (adUnit != null && adUnit.getCurrentMediationUnits() != null) {
            for (MediationUnit unit : adUnit.getCurrentMediationUnits()) {
                result.add(unit.getMediationId());
            }
        }
        return result;
    }

    private void syncCacheStateWithAdapter(MediationUnit mediationUnit, String showType) {
        if (mediationUnit == null || mediationUnit.getMediationId() == null) {
            return;
        }

        CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(mediationUnit.getMediation());
        // A null unit, id or adapter leaves the cache untouched.
        if (adapter == null) {
            return;
        }

        // Adapter state is checked in priority order. A valid ad comes first (SHIELD when showType
        // is "shield", otherwise FILLED), then an in-flight load as REQUESTING, then INITIATING if
        // startRequest never saw the id or NO_FILLED if it did.
        AdState targetState;
        if (adapter.isValid(mediationUnit.getMediationId())) {
            if ("shield".equals(showType)) {
                targetState = AdState.SHIELD;
            } else {
                targetState = AdState.FILLED;
            }
        } else if (adapter.isRunning(mediationUnit.getMediationId())) {
            targetState = AdState.REQUESTING;
        } else {
            if (!mStartedMediationIds.contains(mediationUnit.getMediationId())) {
                targetState = AdState.INITIATING;
            } else {
                targetState = AdState.NO_FILLED;
            }
        }

        String mediationId = mediationUnit.getMediationId();
        // A missing entry is created with the unit's price only when filled, and with "void" as
        // its request id. Existing entries keep their tracking ids, and REQUESTING or INITIATING
        // change only the state. Example: an entry FILLED at 1.8 that the adapter now reports as
        // running becomes REQUESTING but still shows price 1.8.
        cacheEntries.compute(mediationId, (key, value) -> {
            if (value == null) {
                boolean isFilled = targetState == AdState.FILLED || targetState == AdState.SHIELD;
                double cachedAdValue = isFilled ? mediationUnit.getAdValue() : 0d;
                return AdCacheEntry.createAdCacheEntry(mediationUnit, cachedAdValue, "void", targetState);
            }
            value.updateState(targetState);
            if (targetState == AdState.FILLED || targetState == AdState.SHIELD) {
                value.updateAdValue(mediationUnit.getAdValue());
                value.updateNetWork(mediationUnit.getNetwork());
                value.updateAdUnitId(mediationUnit.getAdUnitId());
            } else if (targetState == AdState.NO_FILLED) {
                value.resetNoFill();
            }
            return value;
        });
    }
}
