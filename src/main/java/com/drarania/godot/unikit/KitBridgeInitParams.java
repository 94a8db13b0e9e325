/*
 * Plain mutable holder for bridge start-up options: a production id, several boolean switches, a
 * first-open timestamp, string lists and four tag maps. Each field has a getter and setter with no
 * validation. Setters keep the references they are given, so later changes to a passed list or map
 * show through the getters. Unset fields stay null, false or 0. This class only stores and returns
 * the values; it never reads them to decide anything.
 */
package com.drarania.godot.unikit;

import java.util.List;
import java.util.Map;

public class KitBridgeInitParams {

    /**
     * Null until setProductionId is called; nothing checks its format or emptiness.
     */
    private String productionId;
    private boolean isDebug;
    private boolean isShowLog;
    private boolean isUpdateByAccountId;
    private boolean isSwitchAdConfig;
    private boolean isGRTChannelRule;
    /**
     * Defaults to 0 when never set; this class does not fix its unit.
     */
    private long firstOpenTime;
    /**
     * Like every list field here, defaults to null rather than an empty list, so readers must
     * check for null.
     */
    private List<String> filterGroupKeyList;

    /**
     * The purchase-related flags and product lists below follow the same rules: no defaults beyond
     * false or null, no copying, no checks.
     */
    private boolean isPurchaseCustomVerify;
    private boolean isLateInitPurchase;
    private List<String> entitledProductList;
    private List<String> consumableProductList;
    private List<String> subscriptionProductList;


    /**
     * Two tag maps map a key to one string and two map a key to a list of strings; all four are
     * null until set.
     */
    private Map<String, String> variableTags;
    private Map<String, List<String>> variableListTags;
    private Map<String, String> fixedTags;
    private Map<String, List<String>> fixedListTags;

    // Setter And Getter
    public String getProductionId() {
        return productionId;
    }

    /**
     * Stores the argument as is, without trimming or copying.
     */
    public void setProductionId(String productionId) {
        this.productionId = productionId;
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Boolean setters drop the "is" prefix from the field name while the getters keep it, so the
     * fields read as JavaBean boolean properties.
     */
    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public void setShowLog(boolean showLog) {
        isShowLog = showLog;
    }

    public boolean isUpdateByAccountId() {
        return isUpdateByAccountId;
    }

    public void setUpdateByAccountId(boolean updateByAccountId) {
        isUpdateByAccountId = updateByAccountId;
    }

    public boolean isSwitchAdConfig() {
        return isSwitchAdConfig;
    }

    public void setSwitchAdConfig(boolean switchAdConfig) {
        isSwitchAdConfig = switchAdConfig;
    }

    public boolean isGRTChannelRule() {
        return isGRTChannelRule;
    }

    public void setGRTChannelRule(boolean GRTChannelRule) {
        isGRTChannelRule = GRTChannelRule;
    }

    public long getFirstOpenTime() {
        return firstOpenTime;
    }

    public void setFirstOpenTime(long firstOpenTime) {
        this.firstOpenTime = firstOpenTime;
    }

    /**
     * Returns the stored list itself, so a caller that mutates it changes the state every other
     * holder sees.
     */
    public List<String> getFilterGroupKeyList() {
        return filterGroupKeyList;
    }

    public void setFilterGroupKeyList(List<String> filterGroupKeyList) {
        this.filterGroupKeyList = filterGroupKeyList;
    }

    public boolean isPurchaseCustomVerify() {
        return isPurchaseCustomVerify;
    }

    public void setPurchaseCustomVerify(boolean purchaseCustomVerify) {
        isPurchaseCustomVerify = purchaseCustomVerify;
    }

    public boolean isLateInitPurchase() {
        return isLateInitPurchase;
    }

    public void setLateInitPurchase(boolean lateInitPurchase) {
        isLateInitPurchase = lateInitPurchase;
    }

    public List<String> getEntitledProductList() {
        return entitledProductList;
    }

    /**
     * Passing null clears the list; setting an empty list is kept distinct from null.
     */
    public void setEntitledProductList(List<String> entitledProductList) {
        this.entitledProductList = entitledProductList;
    }

    public List<String> getConsumableProductList() {
        return consumableProductList;
    }

    public void setConsumableProductList(List<String> consumableProductList) {
        this.consumableProductList = consumableProductList;
    }

    public List<String> getSubscriptionProductList() {
        return subscriptionProductList;
    }

    public void setSubscriptionProductList(List<String> subscriptionProductList) {
        this.subscriptionProductList = subscriptionProductList;
    }

    public Map<String, String> getVariableTags() {
        return variableTags;
    }

    /**
     * Keys and values are stored exactly as passed, with no merging with a previously set map.
     */
    public void setVariableTags(Map<String, String> variableTags) {
        this.variableTags = variableTags;
    }

    public Map<String, List<String>> getVariableListTags() {
        return variableListTags;
    }

    public void setVariableListTags(Map<String, List<String>> variableListTags) {
        this.variableListTags = variableListTags;
    }

    public Map<String, String> getFixedTags() {
        return fixedTags;
    }

    public void setFixedTags(Map<String, String> fixedTags) {
        this.fixedTags = fixedTags;
    }

    public Map<String, List<String>> getFixedListTags() {
        return fixedListTags;
    }

    public void setFixedListTags(Map<String, List<String>> fixedListTags) {
        // Like every setter here it accepts null, which resets the field to its unset state.
        this.fixedListTags = fixedListTags;
    }
}
