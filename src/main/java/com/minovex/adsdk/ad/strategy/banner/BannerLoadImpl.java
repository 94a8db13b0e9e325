/*
 * Loads and shows ads for a banner placement whose mediation units can be of banner or native
 * type. doAdapterLoad builds a RequestAd carrying the unit's ids and hands it to the adapter's
 * banner or native load call, passing this strategy as the callback. innerShow uses the same type
 * split to pick the adapter's show call. In both methods any other ad type falls through and
 * nothing is sent to the adapter.
 */
package com.minovex.adsdk.ad.strategy.banner;

import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;
import com.minovex.adsdk.core.StatsIdStore;

public class BannerLoadImpl extends BannerLoadApi {

    public static final String TAG = "ADSDK_BannerLoadImpl";
    public BannerLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected MediationUnit innerShow(ViewGroup container, CosmosAdapter adapter, MediationUnit mediationUnit) {
        AdType adType = mediationUnit.getAdType();

        // For a type other than BANNER or NATIVE nothing is shown, but the unit is still returned
        // to the caller.
        switch (adType) {
            case BANNER:
                adapter.showBannerAd(mediationUnit.getMediationId(), container, this);
                break;
            case NATIVE:
                adapter.showNativeAd(mediationUnit.getMediationId(), container, getLayoutResId(), this);
                break;
            default:
                break;
        }
        return mediationUnit;
    }


    @Override
    public void doAdapterLoad(CosmosAdapter adapter, MediationUnit unit) {
        AdType adType = unit.getAdType();
        String mediationId = unit.getMediationId();
        // The request id comes from the shared StatsIdStore, keyed by the mediation id, so it
        // matches the id stored for that mediation unit.
        String requestId = StatsIdStore.get().getRequestId(mediationId);
        RequestAd requestAd = new RequestAd(mediationId, requestId, adType);
        // These extras pass the unit's retry type and its strategy, domain and plan identifiers to
        // the adapter with the request.
        requestAd.putExtra("retryType", unit.getMaxRetryType());
        requestAd.putExtra("strategy_id", unit.getStrategyId());
        requestAd.putExtra("domain_id", unit.getDomainId());
        requestAd.putExtra("plan_id", unit.getPlanId());
        requestAd.putExtra("plan_group_id", unit.getPlanGroupId());
        requestAd.putExtra("plan_group_condition_id", unit.getPlanGroupConditionId());

        switch (adType) {
            case BANNER:
                // APS attach info is optional, so "apsBannerId" is added only when the unit has an
                // APS entry.
                RequestAttachNetworkInfo apsRequestNetWorkInfo = unit.getRequestAttachNetWorkInfo(Platform.APS);
                if (apsRequestNetWorkInfo != null)
                    requestAd.putExtra("apsBannerId", apsRequestNetWorkInfo.getAdUnitId());
                // The size is looked up by placement name; when the repository has none,
                // BannerSize.getDefault() is used, so loadBannerAd always gets a non-null size.
                BannerSize bannerSize = DataRepository.get().getBannerSize(unit.getPlacementName());
                if (null == bannerSize) {
                    bannerSize = BannerSize.getDefault();
                }
                // The log string is built only when logging is on.
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "load banner height:" + bannerSize.getHeightDp());
                }


                adapter.loadBannerAd(requestAd, bannerSize, this);
                break;
            case NATIVE:
                // The placement must be known to DataRepository, because the looked-up placement
                // unit is used without a null check.
                requestAd.putExtra("placementAdType", DataRepository.get().getPlacementAdUnit(unit.getPlacementName()).getAdType());
                adapter.loadNativeAd(requestAd, this);
                break;
            default:
                break;
        }
    }


    /**
     * Returns a fixed value that innerShow passes to showNativeAd as the layout id.
     */
    private int getLayoutResId() {
        return -100;
    }
}
