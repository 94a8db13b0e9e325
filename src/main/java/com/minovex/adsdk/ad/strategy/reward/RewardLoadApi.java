/*
 * Shows a rewarded ad for a placement and reacts to rewarded lifecycle callbacks. show picks a
 * unit, reports the bid result and hands the display to the subclass's innerShow, turning any
 * failure into onShowError. After a close or a show failure, the placement's cache reservation map
 * goes to keepTopN and a reload is requested. Load errors trigger a reload only when the error
 * allows a retry.
 */
package com.minovex.adsdk.ad.strategy.reward;

import android.os.Bundle;

import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.repository.AdapterRepository;

public abstract class RewardLoadApi extends BaseLoadStrategy {
    private static final String TAG = "ADSDK_RewardLoadApi";

    public RewardLoadApi(String placementId) {
        super(placementId);
    }

    @Override
    public MediationUnit show() {
        // A null unit means nothing can be shown, so show returns null without reporting any
        // error.
        MediationUnit unit = getValidShowAdUnit();
        if (unit == null) {
            return null;
        }
        CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(unit.getMediation());
        try {
            notifyBidResult(unit);
            return innerShow(adapter, unit);
        } catch (Throwable e) {
            // Any Throwable from notifyBidResult or innerShow lands here and goes through this
            // class's own onShowError override, so a failed show also trims the cache and
            // schedules a SHOW_ERROR reload.
            e.printStackTrace();
            onShowError(unit.getMediationId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
        }
        return null;
    }

    protected abstract MediationUnit innerShow(CosmosAdapter adapter, MediationUnit mediationUnit);

    @Override
    public void onRewardedVideoCompleted(String mediationId, TrackingContext context, Bundle info) {
        super.onRewardedVideoCompleted(mediationId, context, info);
        if (mAdListener != null) {
            mAdListener.onRewardedVideoCompleted(mediationId);
        }
    }

    @Override
    public void onADClose(String mediationId, TrackingContext context, Bundle info) {
        super.onADClose(mediationId, context, info);
        keepTopN(DataRepository.get().getAdCacheReservationMap(mPlacementAdUnit.getPlacementId()));
        reLoad(mediationId, ReloadOpportunity.AD_CLOSE);
    }

    @Override
    public void onLoadError(String mediationId, TrackingContext context, AdError error) {
        super.onLoadError(mediationId, context, error);
        // Errors that do not support retry stop after the base handling, with no reload.
        if (error.supportRetry()) {
            reLoad(mediationId, ReloadOpportunity.LOAD_ERROR);
        }
    }

    @Override
    public void onShowError(String mediationId, AdError error) {
        super.onShowError(mediationId, error);
        keepTopN(DataRepository.get().getAdCacheReservationMap(mPlacementAdUnit.getPlacementId()));
        reLoad(mediationId, ReloadOpportunity.SHOW_ERROR);
    }
}
