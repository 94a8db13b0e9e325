/*
 * Holds the configuration and fill results of one mediation ad unit: the ids of its plan, domain,
 * strategy and plan group, its ad types, placement, attached network configs and segment, plus the
 * eCPM, bid floor and networks written after a load through updateFillAdData. Several getters swap
 * in a fallback for empty values ("void", or the mediation id) and store it in the field. toJSON
 * serializes the identity fields for reporting. Equality and hashing rest on mediationId alone, so
 * units with the same id act as the same entry in sets and map keys.
 */
package com.minovex.adsdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.config.model.Segment;
import com.minovex.adsdk.utils.AdStringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediationUnit {
    private String mediationId;
    private Mediation mediation;
    private String planId;
    private String domainId;
    /**
     * Per-platform request settings, searched in list order by getRequestAttachNetWorkInfo.
     */
    private List<RequestAttachNetworkInfo> attachNetWorkConfigs;
    private Segment maxSgment;
    private String mediationMD5;
    private String subIds;
    private String netWork;
    private String paymentNetWork;
    /**
     * Bid floor from the last fill; 0 when the fill bundle has no bid_floor key.
     */
    private double secondaryBidFloor;
    /**
     * Value per thousand impressions; it keeps its earlier value when a fill reports no positive
     * value.
     */
    private double ecpm;
    private int maxRetryType;
    private String planGroupId;
    private String planGroupConditionId;
    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    private AdType adType;
    private AdType placementAdType;


    public String getMediationId() {
        return mediationId;
    }

    public void setMediationId(String mediationId) {
        this.mediationId = mediationId;
    }

    public Mediation getMediation() {
        return mediation;
    }

    /**
     * Stores the Mediation parsed from the string, not the string itself; getMediation returns
     * that parsed value.
     */
    public void setMediation(String mediation) {
        this.mediation = Mediation.fromStr(mediation);
    }

    public int getMaxRetryType() {
        return maxRetryType;
    }

    public void setMaxRetryType(int maxRetryType) {
        this.maxRetryType = maxRetryType;
    }

    public void setPlanGroupId(String planGroupId) {
        this.planGroupId = planGroupId;
    }

    public String getPlanGroupId() {
        return planGroupId;
    }

    public void setPlanGroupConditionId(String planGroupConditionId) {
        this.planGroupConditionId = planGroupConditionId;
    }

    public String getPlanGroupConditionId() {
        return planGroupConditionId;
    }

    public String getPlacementName() {
        return placementName;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public AdType getPlacementAdType() {
        return placementAdType;
    }

    public void setPlacementAdType(AdType placementAdType) {
        this.placementAdType = placementAdType;
    }

    public List<RequestAttachNetworkInfo> getAttachNetWorkConfigs() {
        return attachNetWorkConfigs;
    }

    public void setAttachNetWorkConfigs(List<RequestAttachNetworkInfo> attachNetWorkConfigs) {
        this.attachNetWorkConfigs = attachNetWorkConfigs;
    }

    public Segment getMaxSgment() {
        return maxSgment;
    }

    public void setMaxSgment(Segment maxSgment) {
        this.maxSgment = maxSgment;
    }

    public String getMediationMD5() {
        return mediationMD5;
    }

    public void setMediationMD5(String mediationMD5) {
        this.mediationMD5 = mediationMD5;
    }

    public String getSubIds() {
        return subIds;
    }

    public void setSubIds(String subIds) {
        this.subIds = subIds;
    }

    public String getPlanId() {
        return planId;
    }


    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    private String strategyId;
    private String placementName;

    /**
     * Returns the first config whose platform is the same enum constant as the argument, compared
     * by identity, or null when none matches.
     */
    public RequestAttachNetworkInfo getRequestAttachNetWorkInfo(Platform platform) {
        for (RequestAttachNetworkInfo attachNetWorkConfig : attachNetWorkConfigs) {
            if (platform == attachNetWorkConfig.getPlatform()) {
                return attachNetWorkConfig;
            }
        }
        return null;
    }

    /**
     * Reads ad_value from the bundle, 0.0 if absent, and scales it by 1000: for example 0.002
     * becomes an eCPM of 2.0.
     */
    public static double getEcpm(Bundle extra) {
        double adValue = extra.getDouble("ad_value");
        return adValue * 1000;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public double getEcpm() {
        return ecpm;

    }

    /**
     * Reverses getEcpm(Bundle): an eCPM of 2.0 gives 0.002.
     */
    public double getAdValue() {
        return ecpm / 1000;
    }

    /**
     * A null extra leaves every field unchanged. Otherwise the eCPM is set only when positive,
     * while the bid floor, network, payment network and ad unit id are always overwritten, with 0
     * or the empty string for missing keys; those empty strings later read as "void" or the
     * mediation id through the getters.
     */
    public void updateFillAdData(Bundle extra) {
        if (extra == null) {
            return;
        }
        double ecpm = getEcpm(extra);
        if (ecpm > 0) {
            setEcpm(ecpm);
        }
        setSecondaryBidFloor(extra.getDouble("bid_floor", 0));
        setNetwork(extra.getString("network", ""));
        setPaymentNetWork(extra.getString("payment_network", ""));
        setAdUnitId(extra.getString("ad_unit_id", ""));
    }


    public void setNetwork(String network) {
        this.netWork = network;
    }

    /**
     * A null or empty network is replaced by "void", and that value is written back into the field
     * before it is returned.
     */
    public String getNetwork() {
        if (TextUtils.isEmpty(netWork)) {
            netWork = "void";
        }
        return netWork;
    }


    public void setSecondaryBidFloor(double secondaryBidFloor) {
        this.secondaryBidFloor = secondaryBidFloor;
    }

    public void setPaymentNetWork(String paymentNetWork) {
        this.paymentNetWork = paymentNetWork;
    }

    /**
     * Same fallback as getNetwork: an empty value becomes "void" and is stored.
     */
    public String getPaymentNetWork() {
        if (TextUtils.isEmpty(paymentNetWork)) {
            paymentNetWork = "void";
        }
        return paymentNetWork;
    }

    public double getSecondaryBidFloor() {
        return secondaryBidFloor;
    }

    private String adUnitId;


    /**
     * Falls back to the mediation id when empty and stores it, so a later setMediationId does not
     * show here until setAdUnitId empties the field again.
     */
    public String getAdUnitId() {
        if (TextUtils.isEmpty(adUnitId)) {
            adUnitId = getMediationId();
        }
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Gives "void" when no segment is set, otherwise the segment's own message.
     */
    public String getMaxSegmentMsg() {
        if (maxSgment == null) {
            return "void";
        } else {
            return maxSgment.getSegmentMsg();
        }
    }

    /**
     * Builds the reporting object key by key; if any step throws, for instance when
     * placementAdType or adType is null or subIds is not valid JSON array text, the keys after it
     * are skipped and the partly filled object is still returned.
     */
    public JSONObject toJSON() {
        JSONObject nodeJson = new JSONObject();
        try {
            nodeJson.put("mediationId", mediationId);
            nodeJson.put("placementType", placementAdType.name);
            nodeJson.put("strategyId", strategyId);
            nodeJson.put("domainId", domainId);
            nodeJson.put("planId", planId);
            // Plan group ids pass through AdStringUtils.getOrDefault, while the other ids are put
            // as they are; org.json removes a key whose value is null.
            nodeJson.put("planGroupId", AdStringUtils.getOrDefault(planGroupId));
            nodeJson.put("planGroupConditionId", AdStringUtils.getOrDefault(planGroupConditionId));
            nodeJson.put("mediationAdType", adType.name);
            nodeJson.put("subIds", new JSONArray(subIds));
            nodeJson.put("placement", placementName);
        } catch (Exception e) {
        }
        return nodeJson;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MediationUnit)) return false;
        MediationUnit unit = (MediationUnit)obj;
        return TextUtils.equals(mediationId, unit.getMediationId());
    }

    @Override
    public int hashCode() {
        return mediationId != null ? mediationId.hashCode() : 0;
    }
}
