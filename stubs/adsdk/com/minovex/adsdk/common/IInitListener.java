// Stand-in for the ad SDK's public surface (the ad service cannot be reached here): only the
// members its callers use; MinovexAd is the plain ad service behind them.
package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

public interface IInitListener {
	void onSuccess();

	void onError(AdError error);
}
