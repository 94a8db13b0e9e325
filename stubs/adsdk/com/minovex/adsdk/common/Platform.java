// Stand-in for the ad SDK's ad networks (the ad service cannot be reached here): the network that
// fills a placement, as the ad config names it.
package com.minovex.adsdk.common;

public enum Platform {
	MAX
}
