/*
 * Exposes the native kit to Godot scripts: each @UsedByGodot method can be called from GDScript
 * and passes its arguments to a module bridge or to LearningsKit, while most outcomes come back
 * later as Godot signals. getPluginSignals declares the signal names and their argument types, and
 * onGodotSetupCompleted hands this plugin's emitSignal, getActivity and runOnHostThread to
 * GodotUtil so the static bridge classes can use them. initialize turns a JSON config into
 * KitInitParams and starts the kit; its listener maps each module's init callback to a signal or
 * to a bridge call. Activity results and permission results from the host activity are passed on
 * to the push bridge.
 */
package com.drarania.godot.unikit;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarania.godot.unikit.module.AbTestModuleBridge;
import com.drarania.godot.unikit.module.AdModuleBridge;
import com.drarania.godot.unikit.module.AnalyzeModuleBridge;
import com.drarania.godot.unikit.module.GrtModuleBridge;
import com.drarania.godot.unikit.module.PurchaseModuleBridge;
import com.drarania.godot.unikit.module.PushModuleBridge;
import com.drarania.godot.unikit.module.UserTagModuleBridge;
import com.drarania.godot.unikit.util.GodotLogUtil;
import com.drarania.godot.unikit.util.GodotUtil;
import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.drarania.unikit.LearningsKit;
import com.drarania.unikit.LearningsKitUnity;
import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.privacy.KitTaskManager;
import com.drarania.unikit.privacy.UMPManager;
import com.drarania.usertag.util.GsonUtils;
import com.minovex.abtest.AbTestManager;
import com.minovex.adsdk.common.util.AdError;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;
import org.json.JSONObject;

public class UnikitPlugin extends GodotPlugin {
    /**
     * Log tag used by every GodotLogUtil call in this class.
     */
    public static final String TAG = "Bridge_UnikitPlugin";

    /**
     * Returned by getPluginName; scripts look the plugin singleton up by exactly this string, so
     * changing it breaks existing lookups.
     */
    private static final String PLUGIN_NAME = "UniKitPlugin";

    /**
     * Godot creates the plugin with the engine instance; the activity is fetched on demand through
     * getActivity rather than stored here.
     */
    public UnikitPlugin(Godot godot) {
        super(godot);
    }

    @NonNull
    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    /**
     * Godot registers this set when it loads the plugin, and emitSignal checks names and argument
     * classes against it. Each emitter must pass values of the listed classes in the listed order;
     * for example, ad_is_ready expects a String followed by a Boolean.
     */
    @Nullable
    @Override
    public Set<SignalInfo> getPluginSignals() {
        // A new set is built on each call; element order does not matter to Godot.
        Set<SignalInfo> signals = new HashSet<>();
        signals.add(new SignalInfo(UnikitSignals.SIG_AD_INIT_SUCCESS));
        signals.add(new SignalInfo(UnikitSignals.SIG_AD_INIT_ERROR, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_PURCHASE_INIT_SUCCESS, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_PURCHASE_INIT_FAIL, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_PURCHASE_RESTORED, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_ABTEST_INIT, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_ABTEST_UPDATED, String.class, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_AF_CALLBACK_SUCCESS, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_AF_CALLBACK_FAIL, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_ABTEST_REMOTE_CONFIG_READY));
        signals.add(new SignalInfo(UnikitSignals.SIG_CMP_COMPLETED));
        signals.add(new SignalInfo(UnikitSignals.SIG_LUID_READY, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_AF_DATA_RESULT, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_DEEP_LINK_DATA_RESULT, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_USERTAG_DATA_UPDATED, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_AD_LOADED, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_AD_WILL_SHOW, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_AD_CLOSED, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_AD_REWARDED, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_AD_ERROR, String.class, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_AD_IMPRESSION, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_AD_IS_READY, String.class, Boolean.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_AD_IS_VALID, String.class, Boolean.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_LTV_RECEIVED, Double.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_PUSH_PERMISSION_RESULT, Integer.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_PUSH_CMD_RECEIVED, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_ABTEST_LOCSRV_RESULT, Boolean.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_PURCHASE_SUCCESS, String.class, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_PURCHASE_FAIL, String.class, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_PURCHASE_QUERY_SUCCESS, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_PURCHASE_QUERY_FAIL, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_PURCHASE_FINISH_ORDER_SUCCESS, String.class, String.class));
        signals.add(new SignalInfo(UnikitSignals.SIG_PURCHASE_FINISH_ORDER_FAIL, String.class, String.class));
        return signals;
    }

    /**
     * The three bindings give the static bridges a way to emit signals, reach the current activity
     * and post work to the host thread without holding a reference to this plugin.
     */
    @Override
    public void onGodotSetupCompleted() {
        super.onGodotSetupCompleted();
        GodotUtil.bindEmitter(this::emitSignal);
        GodotUtil.bindActivityProvider(this::getActivity);
        // Wrapped in a lambda so the runner forwards each runnable to this instance's
        // runOnHostThread.
        GodotUtil.bindHostRunner(runnable -> this.runOnHostThread(runnable));
    }

    /**
     * Reads the whole kit configuration from one JSON string, builds KitInitParams from it and
     * starts the kit; init results arrive through the listener below.
     */
    @UsedByGodot
    public void initialize(@Nullable String paramsJson) {
        try {
            // Gson returns null for a null or empty string, so the next line then throws; that,
            // and any malformed JSON, ends in the catch at the bottom, which only logs.
            KitBridgeInitParams bridgeParams = GsonUtils.getGson().fromJson(paramsJson, KitBridgeInitParams.class);
            // The log flag is set first so that the diagnostics below and all later GodotLogUtil
            // output follow the caller's setting.
            GodotLogUtil.setShowLog(bridgeParams.isShowLog());
            if (GodotLogUtil.isShowLog()) {
                GodotLogUtil.i(TAG, "[UniKit][initialize] thread: " + Thread.currentThread().getName());
                GodotLogUtil.i(TAG, "[UniKit][initialize] paramsJson: " + paramsJson);
            }
            // Without an activity the kit is not started and no signal is emitted; the script gets
            // no notice beyond the absence of init signals.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Most builder values are copied field by field from the parsed JSON, but the
            // analytics key id and secret come from AnalyzeModuleBridge rather than from
            // paramsJson.
            KitInitParams params = new KitInitParams.Builder(bridgeParams.getProductionId(), activity)
                    .setDebug(bridgeParams.isDebug())
                    .setShowLog(bridgeParams.isShowLog())
                    .setAnalyzeKeyId(AnalyzeModuleBridge.getAnalyzeKeyId())
                    .setAnalyzeSecret(AnalyzeModuleBridge.getAnalyzeSecret())
                    .setUpdateByAccountId(bridgeParams.isUpdateByAccountId())
                    .setSwitchAdConfig(bridgeParams.isSwitchAdConfig())
                    .setGRTChannelRule(bridgeParams.isGRTChannelRule())
                    .setFirstOpenTime(bridgeParams.getFirstOpenTime())
                    .setFilterGroupKeyList(bridgeParams.getFilterGroupKeyList())
                    .setPurchaseCustomVerify(bridgeParams.isPurchaseCustomVerify())
                    .setLateInitPurchase(bridgeParams.isLateInitPurchase())
                    .setEntitledProductList(bridgeParams.getEntitledProductList())
                    .setConsumableProductList(bridgeParams.getConsumableProductList())
                    .setSubscriptionProductList(bridgeParams.getSubscriptionProductList())
                    .setVariableTags(bridgeParams.getVariableTags())
                    .setVariableListTags(bridgeParams.getVariableListTags())
                    .setFixedTags(bridgeParams.getFixedTags())
                    .setFixedListTags(bridgeParams.getFixedListTags())
                    .setInitListener(new KitInitListener() {
                        @Override
                        public void onAnalyzeInitSuccess() {
                            // Marks the AF-callback task key as ready in KitTaskManager once
                            // analytics reports init success.
                            KitTaskManager.get().markTaskCanDeal(AnalyzeModuleBridge.TASK_KEY_AF_CAN_CALLBACK);
                        }

                        @Override
                        public void onAnalyzeAfCallbackSuccess(Map<String, String> map) {

                        }

                        @Override
                        public void onAnalyzeAfCallbackFail(String reason) {

                        }

                        @Override
                        public void onAdInitSuccess() {
                            // Declared with no arguments, so none are passed.
                            emitSignal(UnikitSignals.SIG_AD_INIT_SUCCESS);
                        }

                        @Override
                        public void onAdInitError(AdError adError) {
                            // The AdError is flattened with toString so it fits the single String
                            // argument declared for this signal.
                            emitSignal(UnikitSignals.SIG_AD_INIT_ERROR, adError.toString());
                        }

                        @Override
                        public void onUserTagInitSuccess() {
                            // The user tag update listener is only registered after the user tag
                            // module reports that it is ready.
                            UserTagModuleBridge.setUserTagUpdateListener();
                        }

                        @Override
                        public void onPurchaseInitSuccess() {
                            // Purchase init results and restored purchases are all handed to
                            // PurchaseModuleBridge rather than emitted directly here.
                            PurchaseModuleBridge.onPurchaseInitSuccess();
                        }

                        @Override
                        public void onPurchaseInitFail(PurchaseError purchaseError) {
                            PurchaseModuleBridge.onPurchaseInitFail(purchaseError);
                        }

                        @Override
                        public void onPurchaseRestored(PurchaseData purchaseData) {
                            PurchaseModuleBridge.onPurchaseRestored(purchaseData);
                        }

                        @Override
                        public void onAbTestInit(Map<String, Object> map) {
                            // JSONObject built from the map produces the string passed to scripts,
                            // e.g. a map holding exp → 1 becomes {"exp":1}. Any failure during
                            // conversion or emission is swallowed, so the kit callback never sees
                            // an exception and the script simply gets no signal.
                            try {
                                emitSignal(UnikitSignals.SIG_ABTEST_INIT, new JSONObject(map).toString());
                            } catch (Throwable ignored) {
                            }
                        }

                        @Override
                        public void onAbTestResultUpdate(AbTestManager.UpdateType updateType, Map<String, Object> map) {
                            try {
                                // The first argument is the enum constant's name, the second the
                                // map as a JSON string, matching the two String arguments declared
                                // for abtest_updated.
                                emitSignal(UnikitSignals.SIG_ABTEST_UPDATED, updateType.name(), new JSONObject(map).toString());
                            } catch (Throwable ignored) {
                            }
                        }

                        @Override
                        public void onAbTestRemoteConfigResult() {
                            // Carries no data; scripts read the values afterwards through the AB
                            // getters below.
                            emitSignal(UnikitSignals.SIG_ABTEST_REMOTE_CONFIG_READY);
                        }

                        @Override
                        public void onGrtInitSuccess() {

                        }

                        @Override
                        public void onPushInitSuccess() {

                        }
                    }).build();
            // Starts the kit with the built params; the listener callbacks above are invoked by
            // the kit.
            LearningsKitUnity.initialize(params, false);
            GodotLogUtil.i(TAG, "[UniKit][initialize] success");
        } catch (Throwable e) {
            // Catches Throwable, so parse errors and kit startup errors are logged and never reach
            // the GDScript caller.
            GodotLogUtil.e(TAG, "[UniKit][initialize] failed", e);
        }
    }

    // Privacy and consent
    @UsedByGodot
    public boolean checkPrivacyUiRequired() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return LearningsKit.checkPrivacyUiRequired(activity);
    }

    @UsedByGodot
    public void agreePrivacyPolicy() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        LearningsKit.agreePrivacyPolicy(activity);
    }

    @UsedByGodot
    public boolean isPrivacyPolicyAgreed() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return LearningsKit.isPrivacyPolicyAgreed(activity);
    }

    /**
     * Needs no activity; cmp_completed is emitted when the kit's finish listener is called.
     */
    @UsedByGodot
    public void checkCMP() {
        LearningsKit.checkCMP(new UMPManager.OnCMPFinishListener() {
            @Override
            public void onFinish() {
                emitSignal(UnikitSignals.SIG_CMP_COMPLETED);
            }
        });
    }

    @UsedByGodot
    public boolean checkCMPUiRequired() {
        return LearningsKit.checkCMPUiRequired();
    }

    /**
     * A show error is only logged; no signal tells the script that the UI failed to appear.
     */
    @UsedByGodot
    public void showCMPUi() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        LearningsKit.showCMPUi(activity, new UMPManager.OnCMPShowListener() {
            @Override
            public void onError() {
                GodotLogUtil.e(TAG, "[UniKit][showCMPUi] CMP show error");
            }
        });
    }

    /**
     * The account id is dropped when no activity is available.
     */
    @UsedByGodot
    public void setAccountId(@Nullable String accountId) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        LearningsKit.setAccountId(activity, accountId);
    }

    @UsedByGodot
    @Nullable
    public String getLocalizedPrivacyUrl(@Nullable String language) {
        return LearningsKit.getLocalizedPrivacyUrl(language);
    }

    @UsedByGodot
    public void sendEvent(@Nullable String eventId, @Nullable String tagKey, @Nullable String tagValue, double value) {
        AnalyzeModuleBridge.sendEvent(eventId, tagKey, tagValue, value);
    }

    @UsedByGodot
    @Nullable
    public String getLearningsId() {
        // The analytics getters and setters below pass straight through to AnalyzeModuleBridge.
        return AnalyzeModuleBridge.getLearningsId();
    }

    @UsedByGodot
    @Nullable
    public String getUUID() {
        return AnalyzeModuleBridge.getUUID();
    }

    @UsedByGodot
    public void setUserProperty(@Nullable String key, @Nullable String value) {
        AnalyzeModuleBridge.setUserProperty(key, value);
    }

    @UsedByGodot
    public void setEventProperty(@Nullable String key, @Nullable String value) {
        AnalyzeModuleBridge.setEventProperty(key, value);
    }

    @UsedByGodot
    public void addLocalTag(@Nullable String key, @Nullable String value) {
        UserTagModuleBridge.addLocalTag(key, value);
    }

    @UsedByGodot
    public void addLocalListTag(@Nullable String key, @Nullable String jsonListStr) {
        UserTagModuleBridge.addLocalListTag(key, jsonListStr);
    }

    @UsedByGodot
    public void removeLocalTag(@Nullable String key) {
        UserTagModuleBridge.removeLocalTag(key);
    }

    @UsedByGodot
    @Nullable
    public String getLuid() {
        return UserTagModuleBridge.getLuid();
    }

    @UsedByGodot
    public void setLuidListener() {
        UserTagModuleBridge.setLuidListener();
    }

    @UsedByGodot
    public void setAfDataListener() {
        UserTagModuleBridge.setAfDataListener();
    }

    @UsedByGodot
    public void setDeepLinkListener() {
        UserTagModuleBridge.setDeepLinkListener();
    }

    @UsedByGodot
    public void loadAd(@Nullable String adTypeString) {
        AdModuleBridge.loadAd(adTypeString);
    }

    @UsedByGodot
    @Nullable
    public String createShowId() {
        return AdModuleBridge.createShowId();
    }

    /**
     * Returns nothing to the caller; ad_is_ready, declared with a String and a Boolean, is the
     * signal shaped to carry this kind of answer back.
     */
    @UsedByGodot
    public void isAdReady(@Nullable String adTypeString, @Nullable String position, @Nullable String showId) {
        AdModuleBridge.isAdReady(adTypeString, position, showId);
    }

    @UsedByGodot
    public void isAdValid(@Nullable String adTypeString, @Nullable String position) {
        AdModuleBridge.isAdValid(adTypeString, position);
    }

    @UsedByGodot
    public void showAd(@Nullable String adTypeString, @Nullable String position, @Nullable String showId) {
        AdModuleBridge.showAd(adTypeString, position, showId);
    }

    @UsedByGodot
    public void showBanner(@Nullable String placementId, @Nullable String position, boolean bottom, int offsetPx, int bannerHeightPx) {
        AdModuleBridge.showBanner(placementId, position, bottom, offsetPx, bannerHeightPx);
    }

    @UsedByGodot
    public void pauseAd(@Nullable String adTypeString) {
        AdModuleBridge.pause(adTypeString);
    }

    @UsedByGodot
    public void resumeAd(@Nullable String adTypeString) {
        AdModuleBridge.resume(adTypeString);
    }

    @UsedByGodot
    public void destroyAd(@Nullable String adTypeString) {
        AdModuleBridge.destroy(adTypeString);
    }

    @UsedByGodot
    public void setAdImpressionListener() {
        AdModuleBridge.setAdImpressionListener();
    }

    @UsedByGodot
    public void openAdDebugView() {
        AdModuleBridge.openAdDebugView();
    }

    @UsedByGodot
    public void setMuteAd(boolean mute) {
        AdModuleBridge.setMuteAd(mute);
    }

    @UsedByGodot
    public void registerUid2(@Nullable String uid2) {
        AdModuleBridge.registerUid2(uid2);
    }

    @UsedByGodot
    public void requestPushPermission(int type, @Nullable String position) {
        PushModuleBridge.requestPushPermission(type, position);
    }

    @UsedByGodot
    public void saveLocalPush(@Nullable String pushDataString) {
        PushModuleBridge.saveLocalPush(pushDataString);
    }

    @UsedByGodot
    public void removeLocalPush(@Nullable String tag) {
        PushModuleBridge.removeLocalPush(tag);
    }

    @UsedByGodot
    public void removeAllLocalPush() {
        PushModuleBridge.removeAllLocalPush();
    }

    @UsedByGodot
    public void enablePush(boolean enable) {
        PushModuleBridge.enablePush(enable);
    }

    @UsedByGodot
    public boolean isEnablePush() {
        return PushModuleBridge.isEnablePush();
    }

    @UsedByGodot
    public boolean isNotificationPermissionEnabled() {
        return PushModuleBridge.isNotificationPermissionEnabled();
    }

    @UsedByGodot
    public boolean isGotoSettingEnabled() {
        return PushModuleBridge.isGotoSettingEnabled();
    }

    @UsedByGodot
    public void registerCmdCallback() {
        PushModuleBridge.registerCmdCallback();
    }

    @UsedByGodot
    @Nullable
    public String getAbString(@Nullable String key, @Nullable String defaultValue) {
        return AbTestModuleBridge.getAbString(key, defaultValue);
    }

    @UsedByGodot
    public long getAbInt(@Nullable String key, long defaultValue) {
        return AbTestModuleBridge.getAbInt(key, defaultValue);
    }

    @UsedByGodot
    public double getAbFloat(@Nullable String key, double defaultValue) {
        return AbTestModuleBridge.getAbFloat(key, defaultValue);
    }

    @UsedByGodot
    public void dyeAbTest(@Nullable String key) {
        AbTestModuleBridge.dyeAbTest(key);
    }

    @UsedByGodot
    @Nullable
    public String getAllAbExperimentsJson() {
        return AbTestModuleBridge.getAllAbExperimentsJson();
    }

    @UsedByGodot
    @Nullable
    public String getAllPublishAbExperimentsJson() {
        return AbTestModuleBridge.getAllPublishAbExperimentsJson();
    }

    @UsedByGodot
    @Nullable
    public String getAbAllTag() {
        return AbTestModuleBridge.getAbAllTag();
    }

    @UsedByGodot
    @Nullable
    public String getAbDyeingTag() {
        return AbTestModuleBridge.getAbDyeingTag();
    }

    @UsedByGodot
    @Nullable
    public String getAbGroupId() {
        return AbTestModuleBridge.getAbGroupId();
    }

    @UsedByGodot
    @Nullable
    public String getAbUserInfoJson() {
        return AbTestModuleBridge.getAbUserInfoJson();
    }

    @UsedByGodot
    public void fetchRemoteLocSerAbResult() {
        AbTestModuleBridge.fetchRemoteLocSerAbResult();
    }

    @UsedByGodot
    @Nullable
    public String getAbLocSerParam(@Nullable String key) {
        return AbTestModuleBridge.getAbLocSerParam(key);
    }

    @UsedByGodot
    @Nullable
    public String getAbAllLocSerParamsJson() {
        return AbTestModuleBridge.getAbAllLocSerParamsJson();
    }

    @UsedByGodot
    public void dyeAbLocSerTag(@Nullable String tag) {
        AbTestModuleBridge.dyeAbLocSerTag(tag);
    }

    @UsedByGodot
    public void setAbServerTag(@Nullable String allTagsJson, @Nullable String emptyTagsJson) {
        AbTestModuleBridge.setAbServerTag(allTagsJson, emptyTagsJson);
    }

    @UsedByGodot
    public void dyeAbServerTag(@Nullable String tag) {
        AbTestModuleBridge.dyeAbServerTag(tag);
    }

    @UsedByGodot
    @Nullable
    public String getAbCountry() {
        return AbTestModuleBridge.getAbCountry();
    }

    @UsedByGodot
    public void setAbGroupId(@Nullable String groupId) {
        AbTestModuleBridge.setAbGroupId(groupId);
    }

    @UsedByGodot
    public void setAbCountry(@Nullable String country) {
        AbTestModuleBridge.setAbCountry(country);
    }

    @UsedByGodot
    @Nullable
    public String getExperimentValue(@Nullable String experimentId) {
        return AbTestModuleBridge.getExperimentValue(experimentId);
    }

    @UsedByGodot
    public boolean isDyeing(@Nullable String experimentId) {
        return AbTestModuleBridge.isDyeing(experimentId);
    }

    @UsedByGodot
    @Nullable
    public String getGroupStatus(@Nullable String experimentId) {
        return AbTestModuleBridge.getGroupStatus(experimentId);
    }

    @UsedByGodot
    @Nullable
    public String getDyeingTime(@Nullable String experimentId) {
        return AbTestModuleBridge.getDyeingTime(experimentId);
    }

    @UsedByGodot
    @Nullable
    public String getAllDyeingTimes() {
        return AbTestModuleBridge.getAllDyeingTimes();
    }

    @UsedByGodot
    public void getLTV() {
        GrtModuleBridge.getLTV();
    }

    @UsedByGodot
    public void purchase(@Nullable String paramsJson) {
        PurchaseModuleBridge.purchase(paramsJson);
    }

    @UsedByGodot
    public void queryAllPurchases() {
        PurchaseModuleBridge.queryAllPurchases();
    }

    @UsedByGodot
    public void finishOrder(@Nullable String productId, @Nullable String token) {
        PurchaseModuleBridge.finishOrder(productId, token);
    }

    @Override
    public void onMainActivityResult(int requestCode, int resultCode, Intent data) {
        super.onMainActivityResult(requestCode, resultCode, data);
        PushModuleBridge.notifyPushPermissionResult(requestCode);
    }

    @Override
    public void onMainRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onMainRequestPermissionsResult(requestCode, permissions, grantResults);
        PushModuleBridge.notifyPushPermissionResult(requestCode);
    }
}
