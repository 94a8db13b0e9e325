// Stand-in for the ad SDK's public surface (the ad service cannot be reached here): only the
// members its callers use; MinovexAd is the plain ad service behind them.
package com.minovex.adsdk.impression;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Platform;

public class AdImpressionData {
	private String placementId;
	private String position;
	private Platform platform;
	private String adUnitId;
	private AdType adType;
	private double ecpm;
	private String secondaryNetwork;
	private String secondaryAdUnitId;

	/** One shown ad; the plain ad service fills it from its config (no secondary network). */
	public AdImpressionData(String placementId, String position, Platform platform, String adUnitId, AdType adType,
			double ecpm) {
		this.placementId = placementId;
		this.position = position;
		this.platform = platform;
		this.adUnitId = adUnitId;
		this.adType = adType;
		this.ecpm = ecpm;
	}

	public String getPlacementId() { return placementId; }

	public String getPosition() { return position; }

	public Platform getPlatform() { return platform; }

	public String getAdUnitId() { return adUnitId; }

	public AdType getAdType() { return adType; }

	public double getEcpm() { return ecpm; }

	public String getSecondaryNetwork() { return secondaryNetwork; }

	public String getSecondaryAdUnitId() { return secondaryAdUnitId; }
}
