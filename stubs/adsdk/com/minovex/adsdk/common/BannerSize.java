// Stand-in for the ad SDK's public surface (the ad service cannot be reached here): only the
// members its callers use. The ad service behind it is not written yet, so calls that need it throw.
package com.minovex.adsdk.common;

public class BannerSize {
}
