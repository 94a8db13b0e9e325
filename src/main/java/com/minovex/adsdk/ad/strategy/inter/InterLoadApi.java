/*
 * Shared show and event handling for full-screen placements, with subclasses supplying innerShow.
 * show takes a valid loaded unit, reports the bid result, then lets the subclass show it through
 * the adapter for the unit's mediation. Any exception thrown on that path becomes a show error.
 * Close and show-error events trim the placement's cache reservations with keepTopN and then
 * request a reload. Load errors trigger a reload only when the error allows a retry.
 */
package com.minovex.adsdk.ad.strategy.inter;

import android.os.Bundle;

import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.repository.AdapterRepository;

public abstract class InterLoadApi extends BaseLoadStrategy {

    private static final String TAG = "ADSDK_InterLoadApi";

    public InterLoadApi(String placementId) {
        super(placementId);
    }

    @Override
    public MediationUnit show() {

        MediationUnit showUnit = getValidShowAdUnit();
        // With no valid unit, null is returned and no bid result or error is reported.
        if (null == showUnit) {
            return null;
        }

        CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(showUnit.getMediation());

        try {
            // The bid result is reported before innerShow runs, so it is sent even when the show
            // then throws.
            notifyBidResult(showUnit);

            return innerShow(adapter, showUnit);
        } catch (Throwable e) {
            e.printStackTrace();
            // This calls the onShowError override below, so a failed show also trims the cache and
            // triggers a SHOW_ERROR reload. show then returns null.
            onShowError(showUnit.getMediationId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
        }
        return null;
    }

    @Override
    public void onADClose(String uniqueId, TrackingContext context, Bundle bundle) {
        super.onADClose(uniqueId, context, bundle);

        // Trimming the reservations comes before the reload, so the reload starts from the trimmed
        // cache.
        keepTopN(DataRepository.get().getAdCacheReservationMap(mPlacementAdUnit.getPlacementId()));
        reLoad(uniqueId, ReloadOpportunity.AD_CLOSE);

    }

    @Override
    public void onLoadError(String uniqueId, TrackingContext context, AdError adError) {
        super.onLoadError(uniqueId, context, adError);
        // A non-retryable error is only recorded by super, and no reload is requested.
        if(adError.supportRetry()){
            reLoad(uniqueId, ReloadOpportunity.LOAD_ERROR);
        }

    }

    @Override
    public void onShowError(String uniqueId, AdError adError) {
        super.onShowError(uniqueId, adError);
        keepTopN(DataRepository.get().getAdCacheReservationMap(mPlacementAdUnit.getPlacementId()));
        reLoad(uniqueId, ReloadOpportunity.SHOW_ERROR);
    }

    protected abstract MediationUnit innerShow(CosmosAdapter adapter, MediationUnit mediationUnit);


}
