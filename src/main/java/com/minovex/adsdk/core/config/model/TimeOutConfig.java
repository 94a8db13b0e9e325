/*
 * Holds the auction and load timeouts for one entry, read from and written back to JSON under the
 * keys auction and load.
 */
package com.minovex.adsdk.core.config.model;

import org.json.JSONObject;

public class TimeOutConfig {
    private int auctionTime;//竞价超时
    private int loadTime;//加载超时

    public int getAuctionTime() {
        return auctionTime;
    }

    /**
     * Setters are private, so values come only from getFromJson.
     */
    private void setAuctionTime(int auctionTime) {
        this.auctionTime = auctionTime;
    }

    public int getLoadTime() {
        return loadTime;
    }

    private void setLoadTime(int loadTime) {
        this.loadTime = loadTime;
    }

    public static TimeOutConfig getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        TimeOutConfig conf = new TimeOutConfig();
        // optInt yields 0 for a missing or non-numeric key, so an absent timeout reads as 0.
        conf.setAuctionTime(jsonObject.optInt("auction"));
        conf.setLoadTime(jsonObject.optInt("load"));
        return conf;
    }

    /**
     * Uses the same keys as getFromJson, so getFromJson(toJSON()) gives back the same two values.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auction", auctionTime);
            jsonObject.put("load", loadTime);
        } catch (Exception ignored) {
        }
        return jsonObject;
    }
}
