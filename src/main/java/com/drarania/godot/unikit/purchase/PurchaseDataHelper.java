/*
 * Turns purchase-library objects (product listings, completed purchases, errors) into JSON, mostly
 * as strings, and also copies a JSON object into an Android Bundle and maps a type name to a
 * product type. The array builders hand each element to the matching single-object builder. Every
 * converter catches any Throwable, prints its stack trace and still returns what it had built. A
 * failure therefore yields a partial or empty result rather than an exception.
 */
package com.drarania.godot.unikit.purchase;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.drarania.purchase.ProductData;
import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseDataHelper {

    /**
     * Only the map's values are serialized, in the map's key-iteration order; the keys themselves
     * are not written.
     */
    public static String getProductDataJsonArrayString() {
        Map<String, ProductData> productDataMap = PurchaseManager.getAllProductData();
        JSONArray jsonArray = new JSONArray();
        // A null map fails on keySet() and is caught here, so the method returns "[]".
        try {
            for (String key : productDataMap.keySet()) {
                jsonArray.put(getProductDataJson(productDataMap.get(key)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    public static String getProductDataJsonArrayString(List<ProductData> list) {
        JSONArray jsonArray = new JSONArray();
        // A null list fails when the loop starts and is caught, giving "[]".
        try {
            for (ProductData data : list) {
                jsonArray.put(getProductDataJson(data));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Fields are put in order, so if a getter throws (for example getPlatform() returning null),
     * the object keeps only the fields put before it. A null data argument yields an empty object.
     * JSONObject.put with a null value removes the key, so a missing title or description is
     * omitted rather than written as null.
     */
    public static JSONObject getProductDataJson(ProductData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("platform", data.getPlatform().getValue());
            json.put("productId", data.getProductId());
            json.put("type", data.getType().getValue());
            json.put("title", data.getTitle());
            json.put("description", data.getDescription());
            json.put("displayPrice", data.getDisplayPrice());
            json.put("priceAmountMicros", data.getPriceAmountMicros());
            json.put("priceCurrencyCode", data.getPriceCurrencyCode());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A null error is caught and turns into "{}".
     */
    public static String getErrorJsonString(PurchaseError error) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", error.getCode());
            json.put("errorMessage", error.getMsg());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String getPurchaseDataJsonArrayString(List<PurchaseData> list) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (PurchaseData data : list) {
                jsonArray.put(getPurchaseDataJson(data));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Always attempts the five common fields; the store-specific fields are added only for one
     * source type.
     */
    public static JSONObject getPurchaseDataJson(PurchaseData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", data.getProductId());
            json.put("token", data.getToken());
            json.put("orderId", data.getOrderId());
            json.put("purchaseTime", data.getPurchaseTime());
            json.put("innerOrderId", data.getInnerOrderId());

            // Only a Google Play Billing Purchase contributes its raw JSON and signature. Any
            // other source object, or a null one, leaves these two keys out.
            if (data.getSourceData() instanceof Purchase) {
                Purchase googlePurchase = (Purchase) data.getSourceData();
                json.put("purchaseJson", googlePurchase.getOriginalJson());
                json.put("signature", googlePurchase.getSignature());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Copies only top-level Boolean, Integer, Double, String and Long values; nested objects,
     * arrays and JSONObject.NULL are skipped silently. Example: {"a":1,"b":"x","c":[1]} gives an
     * int "a" and a string "b", and no "c". Returns null only for a null input, and a mid-loop
     * failure returns the entries copied so far.
     */
    public static Bundle transformJsonToBundle(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bundle extras = new Bundle();
        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = json.get(key);
                if (value instanceof Boolean) {
                    extras.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    extras.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    extras.putDouble(key, (Double) value);
                } else if (value instanceof String) {
                    extras.putString(key, (String) value);
                } else if (value instanceof Long) {
                    extras.putLong(key, (Long) value);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return extras;
    }

    /**
     * Matching is exact and case-sensitive, so "Consumable" or an unknown name returns null, just
     * as null or "" does.
     */
    public static ProductData.ProductType getProductTypeByString(String typeStr) {
        if (TextUtils.isEmpty(typeStr)) {
            return null;
        }
        switch (typeStr) {
            case "consumable":
                return ProductData.ProductType.CONSUMABLE;
            case "entitled":
                return ProductData.ProductType.ENTITLED;
            case "subscription":
                return ProductData.ProductType.SUBSCRIPTION;
            default:
                return null;
        }
    }
}
