/*
 * Rewarded-ad variant of the load strategy. Loading builds a rewarded RequestAd that carries the
 * unit's retry, strategy, domain and plan identifiers and passes it to the adapter; showing asks
 * the adapter to show by mediation id. In both calls this strategy is passed as the listener, so
 * adapter callbacks arrive at the overrides in RewardLoadApi.
 */
package com.minovex.adsdk.ad.strategy.reward;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;
import com.minovex.adsdk.core.StatsIdStore;

public class RewardLoadImpl extends RewardLoadApi {
    public RewardLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected MediationUnit innerShow(CosmosAdapter adapter, MediationUnit mediationUnit) {
        adapter.showRewardedAd(mediationUnit.getMediationId(), this);
        // The unit is returned as soon as the show call is issued; whether the show succeeded
        // arrives later through the listener callbacks.
        return mediationUnit;
    }

    @Override
    public void doAdapterLoad(CosmosAdapter adapter, MediationUnit unit) {
        String mediationId = unit.getMediationId();
        String requestId = StatsIdStore.get().getRequestId(mediationId);
        RequestAd requestAd = new RequestAd(mediationId, requestId, AdType.REWARDED);
        requestAd.putExtra("retryType", unit.getMaxRetryType());
        requestAd.putExtra("strategy_id", unit.getStrategyId());
        requestAd.putExtra("domain_id", unit.getDomainId());
        requestAd.putExtra("plan_id", unit.getPlanId());
        requestAd.putExtra("plan_group_id", unit.getPlanGroupId());
        requestAd.putExtra("plan_group_condition_id", unit.getPlanGroupConditionId());
        RequestAttachNetworkInfo apsNetWorkInfo = unit.getRequestAttachNetWorkInfo(Platform.APS);
        // The APS ad unit id is added only when the unit has APS attach info; otherwise that extra
        // is absent from the request.
        if (apsNetWorkInfo != null) {
            requestAd.putExtra("apsRewardId", apsNetWorkInfo.getAdUnitId());
        }
        adapter.loadRewardedAd(requestAd, this);
    }
}
