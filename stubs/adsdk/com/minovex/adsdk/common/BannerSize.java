// Stand-in for the ad SDK's public surface (the ad service cannot be reached here): only the
// members its callers use; MinovexAd is the plain ad service behind them.
package com.minovex.adsdk.common;

public class BannerSize {
}
