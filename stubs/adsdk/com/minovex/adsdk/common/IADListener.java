// Stand-in for the ad SDK's public surface (the ad service cannot be reached here): only the
// members its callers use; MinovexAd is the plain ad service behind them.
package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

/** A placement's ad events; each method does nothing unless overridden. */
public class IADListener {
	public void onADLoaded(String platform) {
	}

	public void onError(String platform, AdError adError) {
	}

	public void onADWillShow(String platform) {
	}

	public void onADClose(String platform) {
	}

	public void onRewardedVideoCompleted(String platform) {
	}
}
