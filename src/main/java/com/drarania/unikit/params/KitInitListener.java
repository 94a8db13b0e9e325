package com.drarania.unikit.params;

import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.minovex.abtest.AbTestManager;
import com.minovex.adsdk.common.util.AdError;

import java.util.Map;

/**
 * What the kit reports while its parts start. Each part calls its callbacks once it has started
 * (or failed); the callbacks may come on the thread of the part that reports them.
 */
public interface KitInitListener {
    void onAnalyzeInitSuccess();

    void onAdInitSuccess();

    void onAdInitError(AdError error);

    void onGrtInitSuccess();

    void onPushInitSuccess();

    void onUserTagInitSuccess();

    void onPurchaseInitSuccess();

    void onPurchaseInitFail(PurchaseError error);

    void onPurchaseRestored(PurchaseData data);

    void onAbTestInit(Map<String, Object> params);

    void onAbTestResultUpdate(AbTestManager.UpdateType type, Map<String, Object> params);

    void onAbTestRemoteConfigResult();

    void onAnalyzeAfCallbackSuccess(Map<String, String> data);

    void onAnalyzeAfCallbackFail(String msg);
}
