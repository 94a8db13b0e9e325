/*
 * Forwards ad calls from Godot to AdModule and turns their results and ad events into Godot
 * signals. Nearly every call is wrapped in GodotUtil.runOnHost, so answers such as readiness or
 * validity come back as ad_is_ready and ad_is_valid signals, and failures are only logged. loadAd
 * installs, once per placement ID, a listener that relays load, error, show, close and reward
 * events as signals carrying that ID, so events reach Godot only for placements already passed to
 * loadAd. Banners sit in one shared FrameLayout added to the Activity's content view, whose
 * visibility pause, resume and destroy toggle whatever placement they name.
 */
package com.drarania.godot.unikit.module;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.drarania.godot.unikit.util.GodotLogUtil;
import com.drarania.godot.unikit.util.GodotUtil;
import com.drarania.unikit.module.AdModule;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.util.AdError;

import java.util.HashSet;
import java.util.Set;

/**
 * AdSdk 模块在 Godot 侧的桥接层。
 *
 * <ul>
 *     <li>广告操作通过 {@code GodotUtil.runOnHost(Runnable)} 执行；
 *         {@code isReady / isValid} 的结果通过 {@code fireSignal} 以信号返回。</li>
 *     <li>每个 placementId 首次加载时通过 {@link #ensureAdListener(String)} 安装一次
 *         永久监听者，广告事件统一通过 {@code fireSignal} 透传。</li>
 *     <li>Banner 容器 {@link FrameLayout} 的创建与布局修改都在 Runnable 内完成。</li>
 * </ul>
 */
public class AdModuleBridge {

    /**
     * Log tag for every message from this bridge, each also prefixed with [UniKit].
     */
    public static final String TAG = "Bridge_Ad";

    /**
     * Bridge 自己维护的 Banner 宿主容器，挂在 Activity 的根 contentView 上。
     */
    private static FrameLayout sBannerContainer = null;

    /**
     * 已经安装过永久 {@link IADListener} 的 placementId 集合，
     * 保证每个 placementId 只安装一份监听者。
     */
    private static final Set<String> sInstalledAdListenerIds = new HashSet<>();

    /**
     * 幂等安装 placementId 上的 {@link IADListener}。
     * 仅在该 placementId 首次安装，之后所有回调统一通过
     * {@link GodotUtil#fireSignal} 透传，由 Godot 侧按 placementId 再分发。
     */
    private static void ensureAdListener(final String placementId) {
        // A duplicate ID returns here, so repeated loadAd calls do not stack listeners; IDs are
        // never removed from the set, not even by destroy.
        if (sInstalledAdListenerIds.contains(placementId)) {
            return;
        }
        // Every callback reports the captured placementId, not the adPlacement argument, so the
        // signals always carry the ID this listener was installed for.
        AdModule.setADListener(placementId, new IADListener() {
            @Override
            public void onADLoaded(String adPlacement) {
                super.onADLoaded(adPlacement);
                GodotLogUtil.d(TAG, "[UniKit][onADLoaded] placementId=" + placementId);
                GodotUtil.fireSignal("ad_loaded", placementId);
            }

            @Override
            public void onError(String adPlacement, AdError error) {
                super.onError(adPlacement, error);
                // The error text sent to Godot as the second ad_error argument is AdError's
                // toString form.
                String msg = error.toString();
                GodotLogUtil.e(TAG, "[UniKit][onError] placementId=" + placementId + ", msg=" + msg);
                GodotUtil.fireSignal("ad_error", placementId, msg);
            }

            @Override
            public void onADWillShow(String adPlacement) {
                super.onADWillShow(adPlacement);
                GodotLogUtil.d(TAG, "[UniKit][onADWillShow] placementId=" + placementId);
                GodotUtil.fireSignal("ad_will_show", placementId);
            }

            @Override
            public void onADClose(String adPlacement) {
                super.onADClose(adPlacement);
                GodotLogUtil.d(TAG, "[UniKit][onADClose] placementId=" + placementId);
                GodotUtil.fireSignal("ad_closed", placementId);
            }

            @Override
            public void onRewardedVideoCompleted(String adPlacement) {
                super.onRewardedVideoCompleted(adPlacement);
                GodotLogUtil.d(TAG, "[UniKit][onRewardedVideoCompleted] placementId=" + placementId);
                GodotUtil.fireSignal("ad_rewarded", placementId);
            }
        });
        // The ID is recorded only after setADListener returns; if it throws, the next loadAd tries
        // again.
        sInstalledAdListenerIds.add(placementId);
        GodotLogUtil.d(TAG, "[UniKit][ensureAdListener] installed permanent IADListener for placementId="
                + placementId);
    }

    // ========== Preload / Request ==========

    /** 加载广告，首次加载时安装监听者。 */
    public static void loadAd(String placementId) {
        GodotUtil.runOnHost(() -> {
            try {
                // Installed before load so that events raised while loading reach the listener.
                ensureAdListener(placementId);
                AdModule.load(placementId);
                GodotLogUtil.d(TAG, "[UniKit][loadAd] placementId=" + placementId);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][loadAd] error", e);
            }
        });
    }

    /** 创建广告展示 ID。 */
    public static String createShowId() {
        try {
            // Runs directly on the caller's thread and returns the ID; null becomes "".
            String id = AdModule.createShowId();
            return id != null ? id : "";
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][createShowId] error", e);
            return "";
        }
    }

    /**
     * 判断广告是否准备好。Godot 侧通过 {@code ad_is_ready(placement_id, bool_result)} 信号获取结果。
     */
    public static void isAdReady(String placementId, String position, String showId) {
        GodotUtil.runOnHost(() -> {
            try {
                // The answer is sent as ad_is_ready(placementId, ready) rather than returned, and
                // the signal carries neither position nor showId, so queries for one placement at
                // different positions cannot be told apart.
                boolean ready = AdModule.isReady(placementId, position, showId);
                GodotUtil.fireSignal("ad_is_ready", placementId, ready);
                GodotLogUtil.d(TAG, "[UniKit][isAdReady] placementId=" + placementId
                        + ", position=" + position);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][isAdReady] error", e);
            }
        });
    }

    /** 判断广告是否有效，结果通过 {@code ad_is_valid} 信号返回。 */
    public static void isAdValid(String placementId, String position) {
        GodotUtil.runOnHost(() -> {
            try {
                boolean valid = AdModule.isValid(placementId, position);
                GodotUtil.fireSignal("ad_is_valid", placementId, valid);
                GodotLogUtil.d(TAG, "[UniKit][isAdValid] placementId=" + placementId
                        + ", position=" + position);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][isAdValid] error", e);
            }
        });
    }

    // ========== Flow ==========

    /** 展示全屏广告。 */
    public static void showAd(String placementId, String position, String showId) {
        GodotUtil.runOnHost(() -> {
            try {
                // showAd does not install the event listener; close and reward signals arrive only
                // for placements already passed to loadAd.
                AdModule.show(placementId, position, showId);
                GodotLogUtil.d(TAG, "[UniKit][showAd] placementId=" + placementId
                        + ", position=" + position);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][showAd] error", e);
            }
        });
    }

    // ========== Banner ==========

    /**
     * 在 Activity 根 contentView 上挂载一个 FrameLayout，作为 Banner 的宿主容器。
     *
     * <p>已有容器且属于当前 activity 时只更新布局参数，避免重复 addContentView。</p>
     */
    private static FrameLayout ensureBannerContainer(Activity activity, boolean bottom,
                                                     int offsetPx, int bannerHeightPx) {
        // Width fills the parent and height is the given pixel count; the offset becomes a margin
        // on the anchored edge only, e.g. bottom=true, offset 50, height 150 gives a 150px strip
        // whose bottom sits 50px above the content view's bottom.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                bannerHeightPx);
        lp.gravity = (bottom ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL;
        if (bottom) {
            lp.bottomMargin = offsetPx;
        } else {
            lp.topMargin = offsetPx;
        }
        // 缓存的容器属于其他 Activity 时重新创建
        if (sBannerContainer != null && sBannerContainer.getContext() == activity) {
            // Reusing the container on the same Activity keeps repeated showBanner calls from
            // adding more views; only its layout changes.
            sBannerContainer.setLayoutParams(lp);
        } else {
            // The first call, or a new Activity, gets a fresh container added over the existing
            // content through addContentView.
            sBannerContainer = new FrameLayout(activity);
            activity.addContentView(sBannerContainer, lp);
        }
        // Made visible here because pause or destroy may have left the shared container invisible.
        sBannerContainer.setVisibility(View.VISIBLE);
        return sBannerContainer;
    }

    /**
     * 展示 Banner。
     * @param bottom 是否贴底
     * @param offsetPx 贴底 margin 或贴顶 margin（单位：像素）
     * @param bannerHeightPx Banner 容器高度（单位：像素）
     */
    public static void showBanner(final String placementId, final String position,
                                  final boolean bottom, final int offsetPx, final int bannerHeightPx) {
        // The Activity is read on the calling thread before posting; with none, the call is
        // dropped without a log.
        final Activity activity = GodotUtil.getActivity();
        if (activity == null) {
            return;
        }
        GodotUtil.runOnHost(() -> {
            try {
                FrameLayout container = ensureBannerContainer(activity, bottom, offsetPx, bannerHeightPx);
                AdModule.showBanner(placementId, container, position);
                GodotLogUtil.d(TAG, "[UniKit][showBanner] placementId=" + placementId
                        + ", position=" + position
                        + ", anchorBottom=" + bottom
                        + ", offsetPx=" + offsetPx
                        + ", heightPx=" + bannerHeightPx);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][showBanner] error", e);
            }
        });
    }

    /** 暂停广告并隐藏 Banner 容器。 */
    public static void pause(String placementId) {
        GodotUtil.runOnHost(() -> {
            try {
                AdModule.pause(placementId);
                if (sBannerContainer != null) {
                    // INVISIBLE keeps the container's space in the layout, unlike GONE; this hides
                    // the one shared container whichever placement is paused.
                    sBannerContainer.setVisibility(View.INVISIBLE);
                }
                GodotLogUtil.d(TAG, "[UniKit][pause] placementId=" + placementId);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][pause] error", e);
            }
        });
    }

    /** 恢复广告并显示 Banner 容器。 */
    public static void resume(String placementId) {
        GodotUtil.runOnHost(() -> {
            try {
                AdModule.resume(placementId);
                if (sBannerContainer != null) {
                    // Makes the shared container visible again, even if a different placement's
                    // banner was the one paused.
                    sBannerContainer.setVisibility(View.VISIBLE);
                }
                GodotLogUtil.d(TAG, "[UniKit][resume] placementId=" + placementId);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][resume] error", e);
            }
        });
    }

    /** 销毁广告并隐藏 Banner 容器。 */
    public static void destroy(String placementId) {
        GodotUtil.runOnHost(() -> {
            try {
                // The container stays attached after destroy and is reused by the next showBanner
                // on the same Activity.
                AdModule.destroy(placementId);
                if (sBannerContainer != null) {
                    sBannerContainer.setVisibility(View.INVISIBLE);
                }
                GodotLogUtil.d(TAG, "[UniKit][destroy] placementId=" + placementId);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][destroy] error", e);
            }
        });
    }

    // ========== Config / Test ==========

    /**
     * 注册广告曝光回调。
     * 回调信号：{@code ad_impression(json)} —— 单参 JSON 字符串，字段：
     * {placement_id, position, platform, ad_unit_id, ad_type,
     *  ecpm, secondary_network, secondary_ad_unit_id}。
     */
    public static void setAdImpressionListener() {
        GodotUtil.runOnHost(() -> {
            try {
                // Registered inside the posted task; each impression builds its own JSON object
                // and fires one ad_impression signal.
                AdModule.setAdImpressionListener(data -> {
                    try {
                        org.json.JSONObject json = new org.json.JSONObject();
                        // Each nullable field falls back to "" so all eight keys are present in
                        // every payload.
                        json.put("placement_id", data.getPlacementId() != null ? data.getPlacementId() : "");
                        json.put("position", data.getPosition() != null ? data.getPosition() : "");
                        json.put("platform", data.getPlatform() != null ? data.getPlatform().toString() : "");
                        json.put("ad_unit_id", data.getAdUnitId() != null ? data.getAdUnitId() : "");
                        json.put("ad_type", data.getAdType() != null ? data.getAdType().toString() : "");
                        json.put("ecpm", data.getEcpm());
                        json.put("secondary_network", data.getSecondaryNetwork() != null ? data.getSecondaryNetwork() : "");
                        json.put("secondary_ad_unit_id", data.getSecondaryAdUnitId() != null ? data.getSecondaryAdUnitId() : "");
                        String payload = json.toString();
                        GodotLogUtil.d(TAG, "[UniKit][onAdImpression] " + payload);
                        GodotUtil.fireSignal("ad_impression", payload);
                    } catch (Throwable jsonError) {
                        // A failure while building one payload is logged and that impression is
                        // dropped; the listener itself stays registered.
                        GodotLogUtil.e(TAG, "[UniKit][onAdImpression] json error", jsonError);
                    }
                });
                GodotLogUtil.d(TAG, "[UniKit][setAdImpressionListener] registered");
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][setAdImpressionListener] error", e);
            }
        });
    }

    /** 设置广告是否静音。 */
    public static void setMuteAd(boolean mute) {
        GodotUtil.runOnHost(() -> {
            try {
                AdModule.muteAd(mute);
                GodotLogUtil.d(TAG, "[UniKit][setMuteAd] mute=" + mute);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][setMuteAd] error", e);
            }
        });
    }

    /** 注册 UID2。 */
    public static void registerUid2(String uid2) {
        // The Activity is captured before posting and passed to AdModule with the UID2 value,
        // which is kept out of the log.
        final Activity activity = GodotUtil.getActivity();
        if (activity == null) {
            return;
        }
        GodotUtil.runOnHost(() -> {
            try {
                AdModule.registerUid2(activity, uid2);
                GodotLogUtil.d(TAG, "[UniKit][registerUid2] called");
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][registerUid2] error", e);
            }
        });
    }

    /**
     * 打开广告调试视图。Activity 为空时跳过。
     */
    public static void openAdDebugView() {
        // Unlike showBanner and registerUid2, a missing Activity is logged as an error here.
        final Activity activity = GodotUtil.getActivity();
        if (activity == null) {
            GodotLogUtil.e(TAG, "[UniKit] openAdDebugView: activity is null");
            return;
        }
        GodotUtil.runOnHost(() -> {
            try {
                AdModule.openDebugView(activity);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit] openAdDebugView error", e);
            }
        });
    }
}
