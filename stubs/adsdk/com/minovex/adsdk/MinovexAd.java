// Stand-in for the ad SDK's public surface (the ad service cannot be reached here): only the
// members its callers use. The ad service behind it is not written yet, so calls that need it throw.
package com.minovex.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.impression.AdRevenueManager;

public class MinovexAd {
	private static UnsupportedOperationException notYet() {
		return new UnsupportedOperationException("the ad service stand-in is not written yet");
	}

	public static void init(AdInitParameter parameter, IInitListener listener) { throw notYet(); }

	public static String createShowId() { throw notYet(); }

	@SafeVarargs
	public static void disableUpdateAdConfigActivity(Class<? extends Activity>... activityClasses) { throw notYet(); }

	public static void setADListener(String placementId, IADListener listener) { throw notYet(); }

	public static void load(String placementId) { throw notYet(); }

	public static boolean isReady(String placementId, String scene, String showId) { throw notYet(); }

	public static boolean isValid(String placementId, String scene) { throw notYet(); }

	public static AdUnitInfo getValidAdInfo(String placementId, String scene) { throw notYet(); }

	public static void show(String placementId, String scene, String showId) { throw notYet(); }

	public static void showNative(String placementId, ViewGroup container, String scene, String showId) { throw notYet(); }

	public static void showBanner(String placementId, ViewGroup container, String scene) { throw notYet(); }

	public static void setLayoutResId(String placementId, Platform platform, int layoutResId) { throw notYet(); }

	public static void setBannerSize(String placementId, BannerSize bannerSize) { throw notYet(); }

	public static void setAdImpressionListener(AdRevenueManager.AdImpressionListener listener) { throw notYet(); }

	public static void disableAdaptiveBanner() { throw notYet(); }

	public static String getAdAbTestTag() { throw notYet(); }

	public static void destroy(String placementId) { throw notYet(); }

	public static void muteAd(boolean muted) { throw notYet(); }

	public static void pause(String placementId) { throw notYet(); }

	public static void resume(String placementId) { throw notYet(); }

	public static void registerUid2(Context context, String email) { throw notYet(); }

	public static void updateAdConfig() { throw notYet(); }
}
