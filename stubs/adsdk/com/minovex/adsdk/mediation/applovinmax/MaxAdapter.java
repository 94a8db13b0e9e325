// Stand-in for the ad SDK's AppLovin MAX adapter (the ad networks cannot be reached here): its
// mediation debugger is the plain ad service's debug screen, listing the placements and their state.
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Activity;

import com.minovex.adsdk.MinovexAd;

public class MaxAdapter {
	public static void openDebugView(Activity activity) {
		MinovexAd.showDebugScreen(activity);
	}
}
