/*
 * Base strategy for loading and showing the ads of one placement. It takes the adapter callbacks
 * for load, show, click, close, revenue and expiry. It passes each one to stats, the cache
 * manager, the loader manager, the revenue and policy managers, and to the app's IADListener,
 * which is told the mediation name. The constructor looks up the PlacementAdUnit, builds a
 * MediationLoaderManager that calls back into this object, and registers for app status events.
 * Readiness walks the placement's mediation units in list order, and a priced fill re-sorts that
 * list. Subclasses supply doAdapterLoad and can call notifyBidResult and keepTopN after a bid or a
 * show.
 */
package com.minovex.adsdk.ad.strategy;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.ad.LoadApi;
import com.minovex.adsdk.ad.loader.MediationLoaderManager;
import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.cache.AdCacheManager;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.PerformanceMonitor;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.core.config.AdPolicyManager;
import com.minovex.adsdk.impression.AdRevenueManager;
import com.minovex.adsdk.repository.AdapterRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * pause, resume, destroy, both show overloads and the app and activity status hooks do nothing
 * here; subclasses override the ones they need.
 */
public abstract class BaseLoadStrategy implements LoadApi, CosmosAdapter.IAdLoadListener,
        CosmosAdapter.IAdShowListener, AppStatus.AppStatusListener {

    private static final String TAG = "ADSDK_InHouseStrategy";

    public final PlacementAdUnit mPlacementAdUnit;
    protected IADListener mAdListener;
    private final MediationLoaderManager mLoadermanager;

    /**
     * Makes sure onADLoaded reaches the app listener only once until resetOnLoadedStatus clears
     * it.
     */
    protected boolean isOnAdLoaded = false;

    public BaseLoadStrategy(String placementId) {
        mPlacementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        // The loader manager gets this strategy as its callback target, so its later load, show
        // and fail events flow back through the methods below.
        mLoadermanager = new MediationLoaderManager(mPlacementAdUnit, this);
        // The AppStatus singleton keeps a reference to this strategy from construction on.
        AppStatus.getInstance().addAppStatusListener(this);
    }

    @Override
    public void load() {
        mLoadermanager.load();
    }

    @Override
    public void onNetworkRequest(String mediationId, TrackingContext context) {
        // Request stats are recorded before the cache manager is told that the request has started
        // for this unit.
        Stats.statsMediationRequest(mediationId, context);
        MediationUnit unit = DataRepository.get().getMediationUnit(mediationId);
        AdCacheManager.get().startRequest(unit, context);
    }

    @Override
    public void onLoadSuccess(String mediationId, TrackingContext context, Bundle config,
            boolean isReplaceCache) {
        MediationUnit unit = DataRepository.get().getMediationUnit(mediationId);
        // The app is told about the first fill before the unit's fill data is applied. If no
        // listener is set yet, the flag stays false and a later fill will notify.
        checkLoadResult(unit);

        unit.updateFillAdData(config);
        // The placement is re-sorted only when the fill carries a positive eCPM. This order
        // decides which unit getValidShowAdUnit and keepTopN look at first.
        if (unit.getEcpm() > 0) {
            mPlacementAdUnit.sortAdUnitByPrice();
        }

        AdCacheManager.get().onAdFilled(unit, context,unit.getAdValue());

        LogUtil.i(TAG, "onAdLoadSuccess : " + mediationId + ", adValueData: " + config.toString());
        // When the fill replaced an older cached ad, a clear-cache event naming this unit is
        // reported.
        if (isReplaceCache) {
            Bundle cacheCleanData = AdCacheManager.get().getReplaceCacheInfo("replace_cache",
                    Collections.singletonList(unit));
            Stats.statsADClearCache(unit.getPlacementName(), cacheCleanData);
        }

        Stats.statsADMediationFill(mediationId, context,
                StatsIdStore.get().getLoadDuration(mediationId), config);

        // The loader manager hears of the success only after the fill has been cached and
        // recorded.
        mLoadermanager.onLoadSuccess(mediationId);

        AdRevenueManager.get().onAdFill(mediationId);
    }

    @Override
    public void onLoadError(String mediationId, TrackingContext context, AdError error) {
        MediationUnit unit = DataRepository.get().getMediationUnit(mediationId);
        // A null error skips only the stats. The loader and cache managers are still told of the
        // failure, and the listener receives the null error.
        if (error != null) {
            Stats.statsADMediationFillError(mediationId, context, error,
                    StatsIdStore.get().getLoadDuration(mediationId));
        }
        mLoadermanager.onLoadFail(mediationId);

        AdCacheManager.get().onAdFillError(mediationId);

        if (mAdListener != null) {
            mAdListener.onError(unit.getMediation().name, error);
        }
    }

    @Override
    public void onExpired(String mediationId, TrackingContext context, long filledTime) {
        // 销毁过期缓存，统计后重新加载
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
        // On expiry the adapter's cached ad is destroyed and the cache manager is updated. The
        // clear is reported with the original fill time, and a reload is then started with the
        // EXPIRED opportunity.
        AdapterRepository.get().getLoadAdapter(mediationUnit.getMediation())
                .destroyCacheAd(mediationId);
        AdCacheManager.get().onExpired(mediationId);
        Bundle data = AdCacheManager.get()
                .getClearCacheInfo("expire", null, Collections.singletonList(mediationUnit), filledTime);

        Stats.statsADClearCache(mediationUnit.getPlacementName(), data);

        reLoad(mediationId, ReloadOpportunity.EXPIRED);
    }


    @Override
    public void onShowError(String mediationId, TrackingContext context, AdError error, Bundle config) {
        // 展示出错不清除缓存，也不reload
        if (config != null) {
            // Show-error stats need the config bundle, so they are skipped when it is null.
            Stats.statsADMediationShowError(mediationId, context, config, error);
        }
        onShowError(mediationId, error);
    }

    /**
     * A show failure reaches the app as a close event and not as an error, so the app's flow
     * continues as if the ad had been dismissed.
     */
    public void onShowError(String mediationId, AdError error) {
        MediationUnit unit = DataRepository.get().getMediationUnit(mediationId);

        if (mAdListener != null) {
            mAdListener.onADClose(unit.getMediation().name);
        }
    }


    //impression
    @Override
    public void onAdRevenue(String mediationId, TrackingContext context, Bundle data) {
        Stats.statsMediationCallbackReceived(mediationId, context, data);

        // Revenue is recorded for the impression before the policy manager counts the show and
        // updates its config.
        AdRevenueManager.get().onAdImpression(mediationId, data);
        AdPolicyManager.get().addShownAndUpdateCfg(mediationId, data);
    }

    @Override
    public void onADShow(String mediationId, TrackingContext context, boolean checkCache, Bundle config) {
        MediationUnit unit = DataRepository.get().getMediationUnit(mediationId);

        // A show id and position are filled in only when the context has none. The position is the
        // placement's current one from StatsIdStore, and the show id is taken for that position.
        if (context != null && context.getAdShowId() == null && unit != null) {
            String position = StatsIdStore.get().getPosition(unit.getPlacementName());
            String adShowId = StatsIdStore.get().getShowId(unit.getPlacementName(), position);
            context.setShowContext(adShowId, position);
        }
        Stats.statsADMediationShow(mediationId, context, config);
        StatsIdStore.get().updateShowTimestamp(mediationId);

        if (unit != null) {
            AdType adType = unit.getAdType();
            // Performance stats are scheduled only for full-screen formats, interstitial and
            // rewarded; onADClose closes out the same pair.
            if (adType == AdType.INTERSTITIAL || adType == AdType.REWARDED) {
                PerformanceMonitor.get().schedulePerformanceStat(mediationId, context, config);
            }
            if (mAdListener != null) {
                mAdListener.onADWillShow(unit.getMediation().name);
            }
        }
        // The loader manager is told of the show even when the unit lookup returned null.
        mLoadermanager.onAdShow(mediationId);
    }

    @Override
    public void onADClick(String mediationId, TrackingContext context, Bundle config) {
        Stats.statsADClick(mediationId, context, config);
        if (mAdListener != null) {
            MediationUnit unit =
                    DataRepository.get().getMediationUnit(mediationId);
            // The unit is looked up only when a listener is set; the click is recorded in stats
            // and in the policy manager either way.
            mAdListener.onADClick(unit.getMediation().name);
        }
        AdPolicyManager.get().updateClickInfo(mediationId);
    }

    @Override
    public void onADClose(String mediationId, TrackingContext context, Bundle config) {
        Stats.statsADClose(mediationId, context, config);
        MediationUnit unit =
                DataRepository.get().getMediationUnit(mediationId);

        if (unit != null) {
            AdType adType = unit.getAdType();
            if (adType == AdType.INTERSTITIAL || adType == AdType.REWARDED) {
                PerformanceMonitor.get().onAdClose(mediationId, context, config);
            }

            if (mAdListener != null) {
                mAdListener.onADClose(unit.getMediation().name);
            }

        }
    }

    @Override
    public void onRewardedVideoCompleted(String mediationId, TrackingContext context, Bundle config) {
        // 统计 RewardedVideoCompleted
        Stats.statsADRewardCallbackReceived(mediationId, context, config);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public MediationUnit isReady() {
        // isReady and isValid differ only in whether ready stats are recorded; autoDestroy
        // destroys nothing on this path.
        return isReady(true);
    }

    @Override
    public MediationUnit isValid() {
        return isReady(false);
    }

    public MediationUnit isReady(boolean autoDestroy) {
        MediationUnit mediationUnit = getValidShowAdUnit();
        boolean ret = mediationUnit != null;

        // A unit that the policy manager does not allow to show is hidden by returning null. A
        // "shield" ready event is reported only in the recording mode.
        if (ret && !AdPolicyManager.get().isPermitShow(mediationUnit.getMediationId())) {
            if (autoDestroy) {
                Stats.statsADReady(mediationUnit.getPlacementName(), mediationUnit.getMediationId(), false, "shield");
            }
            return null;
        }
        if (autoDestroy) {
            // With no valid unit this reports the placement id, a null mediation id and false;
            // with one it reports that unit's placement name and id and true.
            Stats.statsADReady(ret ? mediationUnit.getPlacementName() : getPlacementId(),
                    ret ? mediationUnit.getMediationId() : null, ret);
        }
        return mediationUnit;
    }

    public MediationUnit getValidShowAdUnit() {
        // The first unit whose adapter still holds a valid ad wins, so after price sorting the
        // highest-priced valid unit comes back.
        for (MediationUnit iterator : mPlacementAdUnit.getMediationUnits()) {
            if (AdapterRepository.get().getLoadAdapter(iterator.getMediation())
                    .isValid(iterator.getMediationId())) {
                return iterator;
            }
        }
        return null;
    }

    @Override
    public MediationUnit show(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public MediationUnit show() {
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onBackToForeground() {
    }

    protected void reLoad(String mediationUnitId, ReloadOpportunity opportunity) {
        mLoadermanager.reload(mediationUnitId, opportunity);
    }

    @Override
    public void setAdListener(IADListener adListener) {
        mAdListener = adListener;
    }

    public PlacementAdUnit getPlacementAdUnit() {
        return mPlacementAdUnit;
    }


    public String getPlacementId() {
        if (getPlacementAdUnit() != null) {
            return getPlacementAdUnit().getPlacementId();
        }
        return null;
    }

    private void checkLoadResult(MediationUnit unit) {
        if (!isOnAdLoaded && unit != null) {
            if (mAdListener != null) {
                isOnAdLoaded = true;
                mAdListener.onADLoaded(unit.getMediation().name);
            }
        }
    }

    public void resetOnLoadedStatus() {
        isOnAdLoaded = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    protected void notifyBidResult(MediationUnit winner) {
        // Missing winner data makes this a no-op, so no adapter is notified.
        if (winner == null || winner.getMediation() == null || mPlacementAdUnit == null) {
            return;
        }

        String winnerName = winner.getMediation().name;
        double winnerEcpm = winner.getEcpm();
        String winnerUnitId = winner.getMediationId();

        // 复制一份，避免遍历时列表被修改
        List<MediationUnit> safeList = new ArrayList<>(mPlacementAdUnit.getMediationUnits());

        for (MediationUnit unit : safeList) {
            if (unit == null) {
                continue;
            }
            CosmosAdapter adapter
                    = AdapterRepository.get().getLoadAdapter(unit.getMediation());
            if (adapter == null) {
                continue;
            }
            String loopMediationId = unit.getMediationId();

            // Each adapter call is wrapped so that a throwing adapter is logged and the remaining
            // units are still notified.
            try {
                // The winner gets notifyWin. Other units get notifyLoss with the winner's name and
                // eCPM only while they still hold a valid ad; units with nothing cached are not
                // notified.
                if (winnerUnitId.equals(loopMediationId)) {
                    // winner
                    adapter.notifyWin(loopMediationId);
                } else if (adapter.isValid(loopMediationId)) {
                    adapter.notifyLoss(loopMediationId, winnerName, winnerEcpm);
                }
            } catch (Throwable e) {
                LogUtil.e(TAG, "notifyBidResult error for " + loopMediationId + ": " + e.getMessage());
            }
        }
    }

    /**
     * Keeps the first n valid units in list order and destroys the cached ads of the rest, except
     * MAX, whose cache is never released. For example, with n = 1 and valid units [A, B, MAX C,
     * D], A stays, B is released, C stays and D is released. A MAX unit inside the first n still
     * uses up a slot.
     */
    protected void keepTopN(int n) {
        List<MediationUnit> remain = new ArrayList<>();
        List<MediationUnit> release = new ArrayList<>();

        for (MediationUnit iterator : getPlacementAdUnit().getMediationUnits()) {
            CosmosAdapter adapter
                    = AdapterRepository.get().getLoadAdapter(iterator.getMediation());
            // Units without an adapter are skipped and do not use up one of the n slots.
            if (adapter == null) {
                continue;
            }
            if (adapter.isValid(iterator.getMediationId())) {
                if (n > 0) {
                    n--;
                    remain.add(iterator);
                } else if (Mediation.MAX == iterator.getMediation()) {
                    // MAX 的缓存始终保留
                    remain.add(iterator);
                } else {
                    release.add(iterator);
                    adapter.destroyCacheAd(iterator.getMediationId());
                    AdCacheManager.get().destroyCache(iterator.getMediationId());
                }
            }
        }

        // A clear-cache event is reported only when something was released, with fill time 0 and
        // both the kept and released lists.
        if (!release.isEmpty()) {
            Bundle data
                    = AdCacheManager.get().getClearCacheInfo("after_show", remain, release, 0);
            Stats.statsADClearCache(getPlacementAdUnit().getPlacementId(), data);
        }
    }

    public abstract void doAdapterLoad(CosmosAdapter adapter, MediationUnit unit);
}
