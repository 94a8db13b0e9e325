/*
 * Holds every key, flag and the listener the kit's modules read when they start, filled through
 * Builder setters on a single instance. productionId and context are fixed at construction. Every
 * other field keeps its Java default until set: null strings, 0 for times and ids, false flags and
 * no listener. Nothing is checked here, so a missing key only shows up when the module that reads
 * it starts, for example when PushSdk rejects an empty push key.
 */
package com.drarania.unikit.params;

import android.content.Context;

/**
 * What the kit starts with, built once by its Builder and read by the kit's modules.
 */
public class KitInitParams {
    /**
     * Final and set only by the private constructor, which only the Builder calls.
     */
    private final String productionId;
    private final Context context;
    private String analyzeKeyId;
    private String analyzeSecret;
    private String pushApiKey;
    private String pushSecret;
    /**
     * 0 when never set. AnalyzeModule, GrtModule and UserTagModule pass it on as the first open
     * time.
     */
    private long firstOpenTime;
    private boolean isDebug;
    private boolean isShowLog;
    private int smallIconResId;
    private String analyzeAfDevKey;
    private String analyzeTTAppId;
    private String analyzeTTAppSecret;
    private boolean isLateInitPurchase;
    private boolean isSwitchAdConfig;
    /**
     * Null unless set; each module here checks for null before calling it.
     */
    private KitInitListener initListener;

    private KitInitParams(String productionId, Context context) {
        this.productionId = productionId;
        this.context = context;
    }

    public String getProductionId() {
        return productionId;
    }

    public Context getContext() {
        return context;
    }

    public String getAnalyzeKeyId() {
        return analyzeKeyId;
    }

    public String getAnalyzeSecret() {
        return analyzeSecret;
    }

    public String getPushApiKey() {
        return pushApiKey;
    }

    public String getPushSecret() {
        return pushSecret;
    }

    public int getSmallIconResId() {
        return smallIconResId;
    }

    public long getFirstOpenTime() {
        return firstOpenTime;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public String getAnalyzeAfDevKey() {
        return analyzeAfDevKey;
    }

    public boolean isLateInitPurchase() {
        return isLateInitPurchase;
    }

    public boolean isSwitchAdConfig() {
        return isSwitchAdConfig;
    }

    public KitInitListener getInitListener() {
        return initListener;
    }

    /**
     * Each setter writes straight into the one KitInitParams made by the Builder constructor and
     * returns the Builder for chaining; if a setter is called twice, the last value wins.
     */
    public static class Builder {
        private final KitInitParams params;

        public Builder(String productionId, Context context) {
            params = new KitInitParams(productionId, context);
        }

        public Builder setAnalyzeKeyId(String analyzeKeyId) {
            params.analyzeKeyId = analyzeKeyId;
            return this;
        }

        public Builder setAnalyzeSecret(String analyzeSecret) {
            params.analyzeSecret = analyzeSecret;
            return this;
        }

        public Builder setPushApiKey(String pushApiKey) {
            params.pushApiKey = pushApiKey;
            return this;
        }

        public Builder setPushSecret(String pushSecret) {
            params.pushSecret = pushSecret;
            return this;
        }

        public Builder setFirstOpenTime(long firstOpenTime) {
            params.firstOpenTime = firstOpenTime;
            return this;
        }

        public Builder setDebug(boolean debug) {
            params.isDebug = debug;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            params.isShowLog = showLog;
            return this;
        }

        /**
         * PushModule.init passes this to PushSdk, and LocalPushSdk puts it on every local push
         * notification.
         */
        public Builder setSmallIconResId(int smallIconResId) {
            params.smallIconResId = smallIconResId;
            return this;
        }

        public Builder setAnalyzeAfDevKey(String analyzeAfDevKey) {
            params.analyzeAfDevKey = analyzeAfDevKey;
            return this;
        }

        public Builder setAnalyzeTTAppId(String analyzeTTAppId) {
            params.analyzeTTAppId = analyzeTTAppId;
            return this;
        }

        public Builder setAnalyzeTTAppSecret(String analyzeTTAppSecret) {
            params.analyzeTTAppSecret = analyzeTTAppSecret;
            return this;
        }

        public Builder setLateInitPurchase(boolean lateInitPurchase) {
            params.isLateInitPurchase = lateInitPurchase;
            return this;
        }

        public Builder setInitListener(KitInitListener initListener) {
            params.initListener = initListener;
            return this;
        }

        /**
         * Returns the same instance the setters wrote to, not a copy, so a setter called after
         * build still changes params already handed out.
         */
        public KitInitParams build() {
            return params;
        }
    }
}
