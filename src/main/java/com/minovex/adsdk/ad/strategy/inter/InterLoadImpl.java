/*
 * Loads and shows full-screen ads. A unit of type APPOPEN goes to the adapter's app-open calls,
 * and a unit of every other type goes to the interstitial calls. load and show use the same split,
 * so a unit loaded as app-open is also shown as app-open.
 */
package com.minovex.adsdk.ad.strategy.inter;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;
import com.minovex.adsdk.core.StatsIdStore;

public class InterLoadImpl extends InterLoadApi {

    public InterLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    public void doAdapterLoad(CosmosAdapter adapter, MediationUnit unit) {
        AdType adType = unit.getAdType();
        String mediationId = unit.getMediationId();
        // The request id is read from StatsIdStore for this mediation id, and the unit's retry and
        // strategy identifiers travel with the request as extras.
        String requestId = StatsIdStore.get().getRequestId(mediationId);
        RequestAd requestAd = new RequestAd(mediationId, requestId, adType);
        requestAd.putExtra("retryType", unit.getMaxRetryType());
        requestAd.putExtra("strategy_id", unit.getStrategyId());
        requestAd.putExtra("domain_id", unit.getDomainId());
        requestAd.putExtra("plan_id", unit.getPlanId());
        requestAd.putExtra("plan_group_id", unit.getPlanGroupId());
        requestAd.putExtra("plan_group_condition_id", unit.getPlanGroupConditionId());

        // This reads the same value as adType above.
        if (unit.getAdType() == AdType.APPOPEN) {
            adapter.loadAppOpenAd(requestAd, this);
        } else {
            // The APS ad unit id is attached only on the interstitial path, under "apsInterId",
            // and only when the unit has APS info.
            RequestAttachNetworkInfo apsRequestNetWorkInfo = unit.getRequestAttachNetWorkInfo(Platform.APS);
            if (apsRequestNetWorkInfo != null)
                requestAd.putExtra("apsInterId", apsRequestNetWorkInfo.getAdUnitId());
            adapter.loadInterstitialAd(requestAd, this);
        }
    }


    @Override
    protected MediationUnit innerShow(CosmosAdapter adapter, MediationUnit showUnit) {
        // This branch must stay in step with the one in doAdapterLoad, or a unit would be shown
        // through a different adapter call than the one that loaded it.
        if (showUnit.getAdType() == AdType.APPOPEN) {
            adapter.showAppOpenAd(showUnit.getMediationId(), this);
        } else {
            adapter.showInterstitialAd(showUnit.getMediationId(), this);
        }

        return showUnit;
    }
}
