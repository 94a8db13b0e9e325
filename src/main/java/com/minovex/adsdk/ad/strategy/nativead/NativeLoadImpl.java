/*
 * Loads and shows native ads for one placement. The load request carries the unit's retry and plan
 * identifiers plus the ad type of the whole placement. At show time the layout resource is looked
 * up by this placement id and the unit's mediation platform, then passed to the adapter along with
 * the container.
 */
package com.minovex.adsdk.ad.strategy.nativead;

import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.StatsIdStore;

public class NativeLoadImpl extends NativeLoadApi {

    public NativeLoadImpl(String placementId) {
        super(placementId);
    }


    @Override
    protected MediationUnit innerShow(ViewGroup container, CosmosAdapter adapter, MediationUnit mediationUnit) {
        // The layout is resolved on each show, not at load time, so it follows the unit that is
        // actually shown.
        adapter.showNativeAd(mediationUnit.getMediationId(), container, getLayoutResId(mediationUnit), this);
        return mediationUnit;
    }


    @Override
    public void doAdapterLoad(CosmosAdapter adapter, MediationUnit unit) {
        AdType adType = unit.getAdType();
        String mediationId = unit.getMediationId();
        String requestId = StatsIdStore.get().getRequestId(mediationId);
        RequestAd requestAd = new RequestAd(mediationId, requestId, adType);

        requestAd.putExtra("retryType", unit.getMaxRetryType());
        requestAd.putExtra("strategy_id", unit.getStrategyId());
        requestAd.putExtra("domain_id", unit.getDomainId());
        requestAd.putExtra("plan_id", unit.getPlanId());
        requestAd.putExtra("plan_group_id", unit.getPlanGroupId());
        requestAd.putExtra("plan_group_condition_id", unit.getPlanGroupConditionId());
        // The placement must be known to DataRepository, because the looked-up placement unit is
        // dereferenced directly.
        requestAd.putExtra("placementAdType", DataRepository.get().getPlacementAdUnit(unit.getPlacementName()).getAdType());
        adapter.loadNativeAd(requestAd, this);
    }

    private int getLayoutResId(MediationUnit unit) {
        // The mediation's name is converted to a Platform with Platform.fromStr, so the layout
        // lookup depends on that name matching a Platform value.
        return DataRepository.get().getLayoutResId(this.getPlacementId(), Platform.fromStr(unit.getMediation().name));
    }
}
