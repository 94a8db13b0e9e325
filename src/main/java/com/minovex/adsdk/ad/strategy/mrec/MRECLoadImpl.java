/*
 * Loads and shows MREC placements through the adapter's banner calls. Every unit goes to
 * loadBannerAd and showBannerAd, whatever its ad type. The load request carries the unit's retry
 * and plan identifiers, an optional APS id and a size read for the placement, with a default used
 * when none is stored.
 */
package com.minovex.adsdk.ad.strategy.mrec;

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

public class MRECLoadImpl extends MRECLoadApi {

    private static final String TAG = "ADSDK_MRECLoadImpl";

    public MRECLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected MediationUnit innerShow(ViewGroup container, CosmosAdapter adapter, MediationUnit mediationUnit) {
        // No ad-type check is made here; every unit is shown with showBannerAd in the given
        // container.
        adapter.showBannerAd(mediationUnit.getMediationId(), container, this);
        return mediationUnit;
    }


    @Override
    public void doAdapterLoad(CosmosAdapter adapter, MediationUnit unit) {
        AdType adType = unit.getAdType();
        String mediationId = unit.getMediationId();
        // The request id comes from StatsIdStore for this mediation id, and the following extras
        // copy the unit's retry type and strategy, domain and plan identifiers.
        String requestId = StatsIdStore.get().getRequestId(mediationId);
        RequestAd requestAd = new RequestAd(mediationId, requestId, adType);
        requestAd.putExtra("retryType", unit.getMaxRetryType());
        requestAd.putExtra("strategy_id", unit.getStrategyId());
        requestAd.putExtra("domain_id", unit.getDomainId());
        requestAd.putExtra("plan_id", unit.getPlanId());
        requestAd.putExtra("plan_group_id", unit.getPlanGroupId());
        requestAd.putExtra("plan_group_condition_id", unit.getPlanGroupConditionId());

        // The APS id goes under the same "apsBannerId" key that the banner strategy uses, and only
        // when the unit has APS info.
        RequestAttachNetworkInfo apsRequestNetWorkInfo = unit.getRequestAttachNetWorkInfo(Platform.APS);
        if (apsRequestNetWorkInfo != null)
            requestAd.putExtra("apsBannerId", apsRequestNetWorkInfo.getAdUnitId());

        // The size is keyed by placement name, and BannerSize.getDefault() fills in when none is
        // stored, so loadBannerAd never gets a null size.
        BannerSize bannerSize = DataRepository.get().getBannerSize(unit.getPlacementName());
        if (null == bannerSize) {
            bannerSize = BannerSize.getDefault();
        }
        // The height message is built only when logging is enabled.
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "load banner height:" + bannerSize.getHeightDp());
        }

        adapter.loadBannerAd(requestAd, bannerSize, this);
    }


}
