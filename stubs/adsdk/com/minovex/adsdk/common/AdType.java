// Stand-in for the ad SDK's ad types (the ad service cannot be reached here): the kinds of
// placement the ad config names, in lower case ("interstitial", "rewarded", "banner").
package com.minovex.adsdk.common;

public enum AdType {
	INTERSTITIAL, REWARDED, BANNER
}
