/*
 * Wraps the MinovexAd SDK behind static methods. init builds an AdInitParameter from the kit's
 * init params and starts the SDK at most once per successful run. The other methods forward
 * placement ids, scenes and show ids straight to the SDK. The only state kept here is the
 * isInitialized flag. Init results reach the caller asynchronously through the optional
 * KitInitListener.
 */
package com.drarania.unikit.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.privacy.USPrivacyManager;
import com.drarania.unikit.util.KitLogUtil;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.AdUnitInfo;
import com.minovex.adsdk.MinovexAd;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.impression.AdRevenueManager;
import com.minovex.adsdk.mediation.applovinmax.MaxAdapter;

public class AdModule {
    private static final String TAG = "AdModule";
    private static final String DEFAULT_AD_CONFIG_PATH = "config/ad_config.json";
    /**
     * volatile makes a write from one thread visible to the check in init and to isIsInitialized
     * on other threads.
     */
    private static volatile boolean isInitialized;

    public static void init(KitInitParams params) {
        try {
            // Repeat calls return early once an earlier call got through _initInternal.
            if (isInitialized) {
                return;
            }
            _initInternal(params);
            // Set only after _initInternal returns, so an init that throws leaves it false and a
            // later call retries. It records that the SDK init call was made, not that onSuccess
            // fired.
            isInitialized = true;
        } catch (Throwable throwable) {
            // Catches Throwable, including linkage errors and the Application cast below, and logs
            // it instead of propagating it to the caller.
            KitLogUtil.e(TAG, "init AdModule error", throwable);
        }
    }

    /**
     * True once init has handed off to the SDK, even if the SDK later reports onError.
     */
    public static boolean isIsInitialized() {
        return isInitialized;
    }

    private static void _initInternal(KitInitParams params) {
        KitInitListener kitInitListener = params.getInitListener();
        Context context = params.getContext();
        // The application context is cast to Application, and a failure is caught by init. Debug
        // mode turns on both debug and test mode. The US privacy consent is read once here, so a
        // later change does not alter this parameter.
        AdInitParameter adInitParameter = new AdInitParameter.Builder((Application) context.getApplicationContext())
                .setProductionId(params.getProductionId())
                .setDefaultConfigFileName(DEFAULT_AD_CONFIG_PATH)
                .setDebug(params.isDebug())
                .setShowLog(params.isShowLog())
                .setTestMode(params.isDebug())
                .setSwitchConfig(params.isSwitchAdConfig())
                .setUSPrivacyAgreed(USPrivacyManager.isUSPrivacyAgreed(context))
                .build();
        // The listener is captured by the callback. When it is null, init outcomes are only
        // logged.
        MinovexAd.init(adInitParameter, new IInitListener() {

            @Override
            public void onSuccess() {
                KitLogUtil.i(TAG, "onAdInitSuccess");
                if (kitInitListener != null) {
                    kitInitListener.onAdInitSuccess();
                }
            }

            @Override
            public void onError(AdError error) {
                KitLogUtil.i(TAG, "onAdInitError: " + error);
                if (kitInitListener != null) {
                    kitInitListener.onAdInitError(error);
                }
            }
        });
    }

    // 创建一次广告曝光的ID
    public static String createShowId() {
        return MinovexAd.createShowId();
    }

    // activityClasses：指定不需要更新配置的界面
    @SafeVarargs
    public static void disableUpdateAdConfigActivity(Class<? extends Activity>... activityClasses) {
        MinovexAd.disableUpdateAdConfigActivity(activityClasses);
    }

    // 设置广告回调监听
    public static void setADListener(String placementId, IADListener adListener) {
        MinovexAd.setADListener(placementId, adListener);
    }

    // 加载广告
    public static void load(String placementId) {
        MinovexAd.load(placementId);
    }

    // 检查广告是否可用
    public static boolean isReady(String placementId, String scene, String showId) {
        return MinovexAd.isReady(placementId, scene, showId);
    }

    // 是否有可用广告
    public static boolean isValid(String placementId, String scene) {
        return MinovexAd.isValid(placementId, scene);
    }

    // 获取可用广告的基础信息，可能为空
    public static AdUnitInfo getValidAdInfo(String placementId, String scene) {
        return MinovexAd.getValidAdInfo(placementId, scene);
    }

    // 展示广告
    public static void show(String placementId, String scene, String showId) {
        MinovexAd.show(placementId, scene, showId);
    }

    // 展示原生广告
    public static void showNative(String placementId, ViewGroup containerView, String scene, String showId) {
        MinovexAd.showNative(placementId, containerView, scene, showId);
    }

    // 展示Banner广告
    public static void showBanner(String placementId, ViewGroup containerView, String scene) {
        // Unlike show and showNative, banners take no showId.
        MinovexAd.showBanner(placementId, containerView, scene);
    }

    // 设置自定义的广告UI样式
    public static void setLayoutResId(String placementId, Platform platform, int layoutResId) {
        MinovexAd.setLayoutResId(placementId, platform, layoutResId);
    }

    // 设置banner广告的尺寸
    public static void setBannerSize(String placementId, BannerSize bannerSize) {
        MinovexAd.setBannerSize(placementId, bannerSize);
    }

    // 设置广告展示收益回调
    public static void setAdImpressionListener(AdRevenueManager.AdImpressionListener listener) {
        MinovexAd.setAdImpressionListener(listener);
    }

    // 禁用自适应Banner的尺寸
    public static void disableAdaptiveBanner() {
        MinovexAd.disableAdaptiveBanner();
    }

    // 获取广告ab测试标记
    public static String getAdAbTestTag() {
        return MinovexAd.getAdAbTestTag();
    }

    // 销毁placement的所有广告
    public static void destroy(String placementId) {
        MinovexAd.destroy(placementId);
    }

    // 设置广告静音
    public static void muteAd(boolean isMuted) {
        MinovexAd.muteAd(isMuted);
    }

    /**
     * Pause and resume are forwarded per placement; this class keeps no record of which placements
     * are paused.
     */
    public static void pause(String placementId) {
        MinovexAd.pause(placementId);
    }

    public static void resume(String placementId) {
        MinovexAd.resume(placementId);
    }

    // 注册uid2
    public static void registerUid2(Context context, String email) {
        // The email goes straight to the SDK and is not stored here.
        MinovexAd.registerUid2(context, email);
    }

    // 触发更新广告配置
    public static void updateAdConfig() {
        MinovexAd.updateAdConfig();
    }

    public static void openDebugView(Activity activity) {
        // Any Throwable, such as a missing AppLovin MAX adapter class, is swallowed, so the call
        // silently does nothing instead of crashing.
        try {
            MaxAdapter.openDebugView(activity);
        } catch (Throwable ignored) {
        }
    }
}
