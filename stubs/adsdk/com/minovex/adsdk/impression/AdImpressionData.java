// Stand-in for the ad SDK's public surface (the ad service cannot be reached here): only the
// members its callers use. The ad service behind it is not written yet, so calls that need it throw.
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

	public String getPlacementId() { return placementId; }

	public String getPosition() { return position; }

	public Platform getPlatform() { return platform; }

	public String getAdUnitId() { return adUnitId; }

	public AdType getAdType() { return adType; }

	public double getEcpm() { return ecpm; }

	public String getSecondaryNetwork() { return secondaryNetwork; }

	public String getSecondaryAdUnitId() { return secondaryAdUnitId; }
}
