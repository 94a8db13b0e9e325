/*
 * Builds analytics events for the ad SDK's own lifecycle (core init, update and config or adapter
 * errors) and for each stage of an ad (request, fill, show, click, close, reward, readiness,
 * banner time and cache clearing). Each public method starts a fresh Bundle with addPublicParams,
 * which adds the SDK version and the ad session id. It then adds fields from DataRepository's
 * MediationUnit or PlacementAdUnit, the TrackingContext, StatsIdStore, AdCacheManager and the
 * caller's adInfo bundle, and hands the result to statsEvent. Several ad-stage methods check the
 * placement's sample flag first. Unsampled events are only logged when logging is on, and are
 * otherwise dropped before any bundle is built. Each public method catches Throwable itself, or
 * delegates to an overload that does, so an analytics failure never reaches the ad flow that
 * called it.
 */
package com.minovex.adsdk.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.cache.AdCacheManager;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.UserPrivacyConfig;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.utils.AdStringUtils;
import com.minovex.adsdk.utils.ConvertUtils;
import com.minovex.adsdk.utils.PackageUtils;
import com.minovex.adsdk.utils.SampleUtils;
import com.minovex.adsdk.utils.TimeAnchorUtils;
import com.minovex.adsdk.utils.Utils;

/**
 * Stateless static helper with no instance fields. Everything it reads or changes lives in
 * singletons reached through get(): DataRepository, StatsIdStore, AdCacheManager and
 * AdLifecycleManager.
 */
public class Stats {

    private static final String TAG = "ADSDK_Stats";
    /**
     * Written in place of a missing or empty value so the key still appears in the event. It is
     * used by copyString, for a null config source or show id, for the fixed network of adapter
     * errors, and as the no-fill reason for a ready ad.
     */
    public static final String VOID_STR = "void";
    /**
     * These constants are the event names passed both to AbCenterAnalyzeUtil.sendEvent and to the
     * log lines, so renaming one changes the name under which that event is sent.
     */
    private static final String EVENT_CORE_INIT = "adsdk_core_init";
    private static final String EVENT_CORE_UPDATE = "adsdk_core_update";
    private static final String EVENT_CONFIG_VALID_ERROR = "adsdk_config_valid_error";
    private static final String EVENT_CONFIG_UPDATE_ERROR = "adsdk_config_update_error";
    private static final String EVENT_ADAPTER_INIT_ERROR = "adsdk_adapter_init_error";
    private static final String EVENT_CORE_INIT_ERROR = "adsdk_core_init_error";
    private static final String EVENT_GET_CONFIG_COST = "adsdk_get_config_cost";
    private static final String EVENT_MEDIATION_REQUEST = "adsdk_mediation_request";
    private static final String EVENT_AD_MEDIATION_FILL = "adsdk_mediation_fill";
    private static final String EVENT_AD_MEDIATION_FILL_ERROR = "adsdk_mediation_fill_error";
    private static final String EVENT_AD_MEDIATION_SHOW = "adsdk_mediation_show";
    private static final String EVENT_AD_MEDIATION_SHOW_ERROR = "adsdk_mediation_show_error";
    private static final String EVENT_AD_MEDIATION_SHOW_RECEIVED = "adsdk_mediation_callback_received";
    private static final String EVENT_AD_REWARD_RECEIVED = "adsdk_rewarded_callback_received";
    private static final String EVENT_AD_CLICK = "adsdk_ad_click";
    private static final String EVENT_AD_CLOSE = "adsdk_ad_close";
    private static final String EVENT_AD_PERFORMANCE = "adsdk_ad_performance";
    private static final String EVENT_AD_READY = "adsdk_ad_is_ready";
    private static final String EVENT_BANNER_DURATION = "adsdk_banner_duration";
    private static final String EVENT_CLEAR_CACHE = "adsdk_clear_cache";

    // region Core Stats
    public static void statsCoreInit() {
        // Device and setup snapshot taken once the core is initialised. It holds the WebView and
        // Play services versions, RAM, country and a sample number, plus all strategy info, the
        // config-parse and init timings from TimeAnchorUtils, and the config source map.
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("webview_version", Utils.getWebViewVersionName(AdLifecycleManager.get().getApplication()));
            bundle.putDouble("RAM", PackageUtils.getDeviceRAM(AdLifecycleManager.get().getApplication()));
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            bundle.putInt("sample_number", SampleUtils.getRandomNumberForSample());
            bundle.putString("play_service_version", Utils.getPlayServiceVersionName(AdLifecycleManager.get().getApplication()));
            bundle.putString("strategy_info_list", DataRepository.get().getAllStrategyInfo());
            bundle.putDouble("config_cost", TimeAnchorUtils.getConfigParseCost());
            bundle.putDouble("init_cost", TimeAnchorUtils.getInitCost());
            // Encoded as 1 when the US privacy consent is agreed and 2 otherwise, not as 0/1.
            // Anything reading this field must treat 2 as "not agreed".
            bundle.putInt("us_privacy_agreed", UserPrivacyConfig.isUSPrivacyAgreed() ? 1 : 2);
            // The config source map is turned into a JSON object and then into its string form,
            // because a Bundle string field cannot hold a map.
            bundle.putString("config_source", ConvertUtils.convertMapToJson(DataRepository.get().getConfigSourceMap()).toString());
            statsEvent(EVENT_CORE_INIT, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void statsCoreUpdate() {
        // Carries the same fields as statsCoreInit except us_privacy_agreed, under its own event
        // name. A field added to one of the two methods does not appear in the other unless it is
        // added there too.
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            bundle.putInt("sample_number", SampleUtils.getRandomNumberForSample());
            bundle.putDouble("RAM", PackageUtils.getDeviceRAM(AdLifecycleManager.get().getApplication()));
            bundle.putString("webview_version", Utils.getWebViewVersionName(AdLifecycleManager.get().getApplication()));
            bundle.putString("play_service_version", Utils.getPlayServiceVersionName(AdLifecycleManager.get().getApplication()));
            bundle.putString("strategy_info_list", DataRepository.get().getAllStrategyInfo());
            bundle.putDouble("config_cost", TimeAnchorUtils.getConfigParseCost());
            bundle.putDouble("init_cost", TimeAnchorUtils.getInitCost());
            bundle.putString("config_source", ConvertUtils.convertMapToJson(DataRepository.get().getConfigSourceMap()).toString());
            statsEvent(EVENT_CORE_UPDATE, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void statsCoreInitError(int code, String errorMessage) {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            // The numeric code is stored as a string, for example 3 becomes "3", so error_code has
            // the same type as in the other error events.
            bundle.putString("error_code", String.valueOf(code));
            bundle.putString("error_message", errorMessage);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            statsEvent(EVENT_CORE_INIT_ERROR, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void statsConfigUpdateError(String code, String errorMessage) {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("error_code", code);
            bundle.putString("error_message", errorMessage);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            statsEvent(EVENT_CONFIG_UPDATE_ERROR, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public static void statsConfigValidError(String source, String errorMessage) {
        // A null source is replaced with "void" so config_source is always a non-null string.
        // errorMessage is stored as given, null included.
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            bundle.putString("config_source", source == null ? VOID_STR : source);
            bundle.putString("error_message", errorMessage);
            statsEvent(EVENT_CONFIG_VALID_ERROR, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public static void statsAdapterInitError(String mediation, String errorCode, String errorMessage) {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("mediation", mediation);
            // Adapter init errors have no ad network, so network is fixed to "void" and the key
            // stays present.
            bundle.putString("network", VOID_STR);
            bundle.putString("error_code", errorCode);
            bundle.putString("error_message", errorMessage);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            statsEvent(EVENT_ADAPTER_INIT_ERROR, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    // endRegion


    // region Ad Unit Fill Stats
    public static void statsMediationRequest(String mediationId, TrackingContext trackingContext) {
        try {
            // Events are keyed by mediation id. An id that DataRepository does not know is logged
            // to logcat and produces no event at all.
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad mediationUnit not find  :" + mediationId);
                return;
            }

            // The sample flag belongs to the placement that owns this mediation unit, so every
            // unit under one placement is sampled in or out together.
            boolean sampleChoose = DataRepository.get().getPlacementAdUnit(mediationUnit.getPlacementName()).isSampleChoose();

            // Three outcomes. A sampled placement is sent. An unsampled one is built and only
            // logged, and only when logging is on. Otherwise the method returns before any bundle
            // work is done.
            if (!sampleChoose) {
                if (!LogUtil.isShowLog()) {
                    return;
                }
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);

            // Request-stage events use applyTo. Events raised after the ad is shown use
            // applyAfterShow instead.
            TrackingContext.getOrDefault(trackingContext).applyTo(bundle);

            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putString("segment", mediationUnit.getMaxSegmentMsg());
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationUnit.getMediationId());

            // mediation info
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);

            // Only the sampled branch reaches statsEvent and the network. The other branch writes
            // a log line tagged as not sent and then discards the bundle.
            if (sampleChoose) {
                statsEvent(EVENT_MEDIATION_REQUEST, bundle);
            } else {
                logEvent(EVENT_MEDIATION_REQUEST, bundle, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void statsADMediationFill(String mediationId, TrackingContext trackingContext, long duration, Bundle adInfo) {
        try {
            // Fill reuses the request event's unit lookup and sampling gate, so its send-or-log
            // decision always matches the request for the same mediation id.
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + mediationId);
                return;
            }
            boolean sampleChoose = DataRepository.get().getPlacementAdUnit(mediationUnit.getPlacementName()).isSampleChoose();

            if (!sampleChoose) {
                if (!LogUtil.isShowLog()) {
                    return;
                }
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);

            TrackingContext.getOrDefault(trackingContext).applyTo(bundle);

            // Both helpers return without adding anything when adInfo is null. In that case the
            // event carries no network, ad unit or revenue fields at all, not "void" placeholders.
            putAdUnitInfoBundle(bundle, adInfo);
            putRevenueBundle(bundle, adInfo);
            // The cache flag is copied with the same "void" fallback as the ad-unit fields, and
            // like them is left out when there is no adInfo.
            if (adInfo != null) copyString(bundle, adInfo, "is_current_cache");

            bundle.putString("mediation", mediationUnit.getMediation().getName());
            bundle.putString("mediation_id", mediationUnit.getMediationId());
            bundle.putString("placement", mediationUnit.getPlacementName());
            // The load duration arrives as a long and is stored as a double, matching the type of
            // the duration field in the close event.
            bundle.putDouble("duration", duration);
            bundle.putString("segment", mediationUnit.getMaxSegmentMsg());

            // mediation info
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);

            if (sampleChoose) {
                statsEvent(EVENT_AD_MEDIATION_FILL, bundle);
            } else {
                logEvent(EVENT_AD_MEDIATION_FILL, bundle, false);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void statsADMediationFillError(String mediationId, TrackingContext trackingContext, AdError adError, long duration) {
        try {
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + mediationId);
                return;
            }

            // Sending needs all three conditions: a sampled placement, an error code different
            // from NoFill's, and an error that is not the AppInBackground instance (compared by
            // identity). For example, a NoFill error on a sampled placement makes realSend false,
            // so it is only logged, and only when logging is on.
            boolean realSend = DataRepository.get().getPlacementAdUnit(mediationUnit.getPlacementName()).isSampleChoose() &&
                    adError.getCode() != AdError.NoFill.getCode() && adError != AdError.AppInBackground;
            if (!realSend) {
                if (!LogUtil.isShowLog()) {
                    return;
                }
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);

            TrackingContext.getOrDefault(trackingContext).applyTo(bundle);

            bundle.putString("mediation", mediationUnit.getMediation().getName());
            bundle.putString("mediation_id", mediationId);
            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putDouble("duration", duration);
            // mediation info
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);
            // Appending an empty string turns the int code into text, in the same way
            // String.valueOf does in the show-error event.
            bundle.putString("cosmos_error_code", adError.getCode() + "");
            bundle.putString("cosmos_error_message", adError.getErrorMessage());
            bundle.putString("segment", mediationUnit.getMaxSegmentMsg());

            // The names shift by one level here. The event's mediation_* fields come from the
            // error's network_* extras, and its network_* fields come from the secondary_* extras.
            // The show-error event instead reads extras with the same names as its fields.
            bundle.putString("mediation_error_code", adError.getExtraBundleValue("network_error_code"));
            bundle.putString("mediation_error_message", adError.getExtraBundleValue("network_error_msg"));
            bundle.putString("network_error_code", adError.getExtraBundleValue("secondary_error_code"));
            bundle.putString("network_error_message", adError.getExtraBundleValue("secondary_error_message"));

            if (realSend) {
                statsEvent(EVENT_AD_MEDIATION_FILL_ERROR, bundle);
            } else {
                logEvent(EVENT_AD_MEDIATION_FILL_ERROR, bundle, false);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    // endRegion

    public static void statsConfigRequestCost(Bundle bundle) {
        // The caller's keys are merged after the public params, so a caller key called sdk_version
        // or ad_session_id would replace the SDK's value. Country is written last and so always
        // wins over a caller country.
        try {
            Bundle eventBundle = new Bundle();
            addPublicParams(eventBundle);
            eventBundle.putAll(bundle);
            eventBundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            statsEvent(EVENT_GET_CONFIG_COST, eventBundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // region Ad Show Stats
    public static void statsADMediationShow(String mediationId, TrackingContext trackingContext, Bundle adInfo) {
        try {
            // Show uses the same request-and-fill gate, but it also tells the cache manager about
            // the show, which is why it keeps the PlacementAdUnit.
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + mediationId);
                return;
            }
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(mediationUnit.getPlacementName());
            boolean sampleChoose = placementAdUnit.isSampleChoose();
            if (!sampleChoose) {
                if (!LogUtil.isShowLog()) {
                    return;
                }
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);

            // From show time on, tracking fields come from applyAfterShow, which the click, close,
            // reward and callback events also use.
            TrackingContext.getOrDefault(trackingContext).applyAfterShow(bundle);

            putAdUnitInfoBundle(bundle, adInfo);
            putRevenueBundle(bundle, adInfo);
            bundle.putString("segment", mediationUnit.getMaxSegmentMsg());
            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationUnit.getMediationId());

            // mediation info
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);
            // A missing show id becomes "void" before it reaches the cache manager, so onAdShow
            // always receives a non-null id.
            String showId = TrackingContext.getOrDefault(trackingContext).getAdShowId();
            showId = showId == null ? VOID_STR : showId;
            // onAdShow is called only after the sampling gate is passed. For an unsampled
            // placement with logging off, the method returns before this line and the cache
            // manager is not told about the show from here. Its returned state is recorded as
            // cache_info.
            String state = AdCacheManager.get().onAdShow(placementAdUnit, mediationId, showId).toString();
            bundle.putString("cache_info", state);

            if (sampleChoose) {
                statsEvent(EVENT_AD_MEDIATION_SHOW, bundle);
            } else {
                logEvent(EVENT_AD_MEDIATION_SHOW, bundle, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void statsAdPerformance(String mediationId, TrackingContext trackingContext, String trigger, 
                                         double memoryUsed, double memoryLeft, double cpuUsage, int thermalState, Bundle adInfo) {
        try {
            // Performance samples use the same unit lookup and sampling gate as show, and carry
            // the same ad-unit, revenue and placement fields.
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad performance error ad unit not found :" + mediationId);
                return;
            }
            
            boolean sampleChoose = DataRepository.get().getPlacementAdUnit(mediationUnit.getPlacementName()).isSampleChoose();
            if (!sampleChoose) {
                if (!LogUtil.isShowLog()) {
                    return;
                }
            }
            
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);
            
            TrackingContext.getOrDefault(trackingContext).applyAfterShow(bundle);
            
            putAdUnitInfoBundle(bundle, adInfo);
            putRevenueBundle(bundle, adInfo);
            bundle.putString("segment", mediationUnit.getMaxSegmentMsg());
            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationUnit.getMediationId());
            
            // mediation info
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);

            // The trigger and the resource readings are stored exactly as the caller passes them.
            // Units are only implied by the key names: megabytes for memory, percent for CPU, and
            // a caller-defined integer for thermal state.
            bundle.putString("trigger", trigger);
            bundle.putDouble("memory_used_mb", memoryUsed);
            bundle.putDouble("memory_left_mb", memoryLeft);
            bundle.putDouble("cpu_usage_percent", cpuUsage);
            bundle.putInt("thermal_state", thermalState);
            
            if (sampleChoose) {
                statsEvent(EVENT_AD_PERFORMANCE, bundle);
            } else {
                logEvent(EVENT_AD_PERFORMANCE, bundle, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void statsMediationCallbackReceived(String mediationUnitId, TrackingContext trackingContext, Bundle adInfo) {
        try {
            // There is no sampling gate here, so every callback for a known mediation unit is sent
            // whatever the placement's sample flag.
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationUnitId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad mediationUnit not find  :" + mediationUnitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);

            TrackingContext.getOrDefault(trackingContext).applyAfterShow(bundle);
            putAdUnitInfoBundle(bundle, adInfo);
            putRevenueBundle(bundle, adInfo);
            bundle.putString("segment", mediationUnit.getMaxSegmentMsg());
            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationUnitId);

            // mediation info
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);
            String showId = TrackingContext.getOrDefault(trackingContext).getAdShowId();
            showId = showId == null ? VOID_STR : showId;
            // The cache manager is given the placement name rather than the PlacementAdUnit, along
            // with the unit id and the show id, which defaults to "void" as in
            // statsADMediationShow.
            String state = AdCacheManager.get().onAdShowReceived(mediationUnit.getPlacementName(), mediationUnitId, showId).toString();
            bundle.putString("cache_info", state);
            statsEvent(EVENT_AD_MEDIATION_SHOW_RECEIVED, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void statsADClick(String mediationId, TrackingContext trackingContext, Bundle adInfo) {
        try {
            // Clicks skip the sampling gate and carry no revenue fields. Only the ad-unit fields
            // are copied from adInfo.
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + mediationId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);

            TrackingContext.getOrDefault(trackingContext).applyAfterShow(bundle);
            putAdUnitInfoBundle(bundle, adInfo);
            bundle.putString("segment", mediationUnit.getMaxSegmentMsg());
            bundle.putString("placement", mediationUnit.getPlacementName());

            // mediation info
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);

            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationId);
            statsEvent(EVENT_AD_CLICK, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void statsADClose(String mediationId, TrackingContext trackingContext, Bundle adInfo) {
        try {
            // Closes are sent for every known unit, like clicks, and additionally report how long
            // the ad was on screen.
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + mediationId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);

            TrackingContext.getOrDefault(trackingContext).applyAfterShow(bundle);
            putAdUnitInfoBundle(bundle, adInfo);
            bundle.putString("segment", mediationUnit.getMaxSegmentMsg());
            bundle.putString("placement", mediationUnit.getPlacementName());
            // mediation info
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);
            // StatsIdStore returns -1 when it has no show time for this unit, and -1 is passed
            // through as the duration. Otherwise the duration is the current time minus the show
            // time: shown at 1000 ms and closed at 6500 ms gives 5500.
            long showTimeStamp = StatsIdStore.get().getShowTimestamp(mediationId);
            bundle.putDouble("duration", showTimeStamp != -1 ? System.currentTimeMillis() - showTimeStamp : -1);
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationId);
            statsEvent(EVENT_AD_CLOSE, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    // Mediation 透传过来的错误原因作为 code message 传给以下参数
    // mediation_error_code
    // mediation_error_message
    // network_error_code
    // network_error_message

    public static void statsADMediationShowError(String mediationId, TrackingContext trackingContext, Bundle adInfo, AdError adError) {
        try {
            // Show errors skip the sampling gate. They use applyTo rather than applyAfterShow, and
            // take the position and show id from StatsIdStore using the placement name.
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error mediation unit not find  :" + mediationId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);

            TrackingContext.getOrDefault(trackingContext).applyTo(bundle);

            putAdUnitInfoBundle(bundle, adInfo);
            bundle.putString("segment", mediationUnit.getMaxSegmentMsg());
            bundle.putString("placement", mediationUnit.getPlacementName());
            String position = StatsIdStore.get().getPosition(mediationUnit.getPlacementName());
            bundle.putString("position", position);
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);
            // The show id is looked up with the position read just above. Both values come from
            // StatsIdStore, not from the TrackingContext.
            bundle.putString("ad_show_id", StatsIdStore.get().getShowId(mediationUnit.getPlacementName(), position));
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationUnit.getMediationId());
            bundle.putString("cosmos_error_code", String.valueOf(adError.getCode()));
            // The message comes from getMsg here, whereas the fill-error event uses
            // getErrorMessage.
            bundle.putString("cosmos_error_message", adError.getMsg());

            // The four pass-through fields are read from error extras with the same names, as the
            // note above the method describes.
            bundle.putString("mediation_error_code", adError.getExtraBundleValue("mediation_error_code"));
            bundle.putString("mediation_error_message", adError.getExtraBundleValue("mediation_error_message"));
            bundle.putString("network_error_code", adError.getExtraBundleValue("network_error_code"));
            bundle.putString("network_error_message", adError.getExtraBundleValue("network_error_message"));
            statsEvent(EVENT_AD_MEDIATION_SHOW_ERROR, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    // endRegion

    // region Reward Stats
    public static void statsADRewardCallbackReceived(String mediationId, TrackingContext trackingContext, Bundle adInfo) {
        try {
            // Reward callbacks are sent for every known unit without sampling, and carry ad-unit
            // fields but no revenue.
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error mediation unit not find  :" + mediationId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);
            TrackingContext.getOrDefault(trackingContext).applyAfterShow(bundle);
            putAdUnitInfoBundle(bundle, adInfo);
            bundle.putString("segment", mediationUnit.getMaxSegmentMsg());
            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationUnit.getMediationId());



            statsEvent(EVENT_AD_REWARD_RECEIVED, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    // endRegion

    // region Banner Stats
    public static void statsBannerDuration(String placementName, double duration) {
        try {
            // The banner event is keyed by placement rather than by mediation unit. It therefore
            // uses the placement overload of addPublicParams, which adds the strategy, domain and
            // plan ids.
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementName);
            Bundle bundle = new Bundle();
            addPublicParams(bundle, placementAdUnit);
            bundle.putString("placement", placementName);
            String pos = StatsIdStore.get().getPosition(placementName);
            bundle.putString("position", pos);
            bundle.putString("ad_show_id", StatsIdStore.get().getShowId(placementName, pos));
            bundle.putDouble("duration", duration);
            // The configured refresh interval is sent next to the measured duration so the two can
            // be compared within one event.
            bundle.putDouble("refresh_seconds", placementAdUnit.getBannerRefreshSeconds());
            statsEvent(EVENT_BANNER_DURATION, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    // endRegion

    // region Ad Ready Stats
    public static void statsADReady(String placementName, String mediationId, boolean ready) {
        // The no-fill reason defaults to "void" when the ad is ready and to "no_fill" otherwise.
        statsADReady(placementName, mediationId, ready, ready ? VOID_STR : "no_fill");
    }

    public static void statsADReady(String placementName, String mediationId, boolean ready, String noFill) {
        try {
            // The mediation unit is fetched only when the ad is ready, and serves only to stop the
            // event when a ready ad's id is unknown. A not-ready call never looks it up.
            MediationUnit mediationUnit = ready ? DataRepository.get().getMediationUnit(mediationId) : null;
            if (ready && mediationUnit == null) {
                Log.e(TAG, "stats ad ready error ad unit not find  :" + mediationId);
                return;
            }
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementName);
            Bundle bundle = new Bundle();
            addPublicParams(bundle, placementAdUnit);
            bundle.putString("placement", placementName);
            String pos = StatsIdStore.get().getPosition(placementName);
            bundle.putString("position", pos);
            bundle.putString("ad_show_id", StatsIdStore.get().getShowId(placementName, pos));
            bundle.putString("ready_status", ready ? "ready" : "not_ready");
            // cache_info is the cache manager's readiness state for the placement, given the
            // no-fill reason passed in.
            String state = AdCacheManager.get().isReady(placementAdUnit, noFill).toString();
            bundle.putString("cache_info", state);
            statsEvent(EVENT_AD_READY, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    // endRegion


    // region Clear Cache Stats
    public static void statsADClearCache(String placementName, Bundle bundle) {
        try {
            // The caller's bundle is merged last, so any of its keys, such as placement or
            // ad_show_id, replace the values set above. The show id is the cache manager's last
            // show id for the placement.
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementName);
            Bundle eventBundle = new Bundle();
            addPublicParams(eventBundle, placementAdUnit);
            eventBundle.putString("placement", placementName);
            eventBundle.putString("ad_show_id", AdCacheManager.get().getLastShowId(placementName));
            eventBundle.putAll(bundle);
            statsEvent(EVENT_CLEAR_CACHE, eventBundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    // endRegion

    // region Utils

    private static void addPublicParams(Bundle bundle, MediationUnit mediationUnit) {
        // Same fields as the PlacementAdUnit overload, but taken from a mediation unit, including
        // its placement ad type. Plan group ids go through AdStringUtils.getOrDefault, unlike the
        // strategy, domain and plan ids, which are stored as returned.
        addPublicParams(bundle);
        bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);
        bundle.putString("strategy_id", mediationUnit.getStrategyId());
        bundle.putString("domain_id", mediationUnit.getDomainId());
        bundle.putString("plan_id", mediationUnit.getPlanId());
        bundle.putString("plan_group_id", AdStringUtils.getOrDefault(mediationUnit.getPlanGroupId()));
        bundle.putString("plan_group_condition_id", AdStringUtils.getOrDefault(mediationUnit.getPlanGroupConditionId()));
    }

    private static void addPublicParams(Bundle bundle, PlacementAdUnit placementAdUnit) {
        // Used by the placement-keyed events: banner duration, ad ready and clear cache. Here
        // placement_type comes from the placement's own ad type.
        addPublicParams(bundle);
        bundle.putString("placement_type", placementAdUnit.getAdType().name);
        bundle.putString("strategy_id", placementAdUnit.getStrategyId());
        bundle.putString("domain_id", placementAdUnit.getDomainId());
        bundle.putString("plan_id", placementAdUnit.getPlanId());
        bundle.putString("plan_group_id", AdStringUtils.getOrDefault(placementAdUnit.getPlanGroupId()));
        bundle.putString("plan_group_condition_id", AdStringUtils.getOrDefault(placementAdUnit.getPlanGroupConditionId()));
    }

    private static void addPublicParams(Bundle bundle) {
        // The SDK version is a fixed literal, so it changes only when this line is edited. The
        // session id is read from StatsIdStore on every event.
        bundle.putString("sdk_version", "7.2.0.0");
        bundle.putString("ad_session_id", StatsIdStore.get().getSid());
    }

    private static void statsEvent(String event, Bundle bundle) {
        // Logging happens at once on the caller's thread and only when logging is on. Sending is
        // handed to ThreadUtils.runOnSingleThread, so the caller never waits on
        // AbCenterAnalyzeUtil.
        if (LogUtil.isShowLog()) {
            logEvent(event, bundle, true);
        }
        // The lambda captures the bundle itself. This is fine because each public method builds a
        // fresh bundle per event and does not change it after this call.
        ThreadUtils.runOnSingleThread(() -> {
            AbCenterAnalyzeUtil.sendEvent(event, bundle);
        });
    }

    private static void logEvent(String eventName, Bundle bundle, boolean realSend) {
        // The tag separates bundles that were handed to the sender from bundles built only for the
        // log, so unsampled events can be told apart in logcat.
        String trackingKey = realSend ? "ADSDK_ADEVENT_REAL_SEND" : "ADSDK_ADEVENT_NOT_SEND";
        LogUtil.i(trackingKey, AbCenterAnalyzeUtil.getEventLog(eventName, bundle));
    }

    private static void putAdUnitInfoBundle(Bundle bundle, Bundle adInfo) {
        // A null adInfo adds nothing, so events for ads without info simply lack these keys.
        if (bundle == null || adInfo == null) {
            return;
        }
        // When adInfo is present, all six keys are always written, with "void" standing in for a
        // null or empty value.
        copyString(bundle, adInfo, "network");
        copyString(bundle, adInfo, "ad_unit_id");
        copyString(bundle, adInfo, "ad_type");
        copyString(bundle, adInfo, "id_type");
        copyString(bundle, adInfo, "creative_id");
        copyString(bundle, adInfo, "waterfall_name");
    }

    private static void putRevenueBundle(Bundle bundle, Bundle adInfo) {
        if (bundle == null || adInfo == null) {
            return;
        }
        // Revenue fields are copied only when present, unlike the ad-unit fields, so an event may
        // lack any of the three.
        String currency = adInfo.getString("currency");
        if (currency != null) {
            bundle.putString("currency", currency);
        }
        // containsKey makes the 0 default apply only to a key holding a value of another type. For
        // example, an ad_value stored as the string "0.5" is sent as 0.0.
        if (adInfo.containsKey("ad_value")) {
            bundle.putDouble("ad_value", adInfo.getDouble("ad_value", 0));
        }
        if (adInfo.containsKey("precision")) {
            bundle.putInt("precision", adInfo.getInt("precision", 0));
        }
    }

    /**
     * Null and empty values both become "void", so every copied key is present in the event. This
     * holds only when adInfo itself is non-null; its callers return or skip the copy otherwise.
     */
    private static void copyString(Bundle bundle, Bundle adInfo, String key) {
        String v = adInfo.getString(key);
        bundle.putString(key, TextUtils.isEmpty(v) ? VOID_STR : v);
    }
    // endRegion

}
