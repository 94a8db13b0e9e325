/*
 * Holds, unchanged, the token, product id, order id and purchase time that PurchaseManager reads
 * from a restored Play Billing purchase.
 */
package com.drarania.purchase;

/**
 * One purchase the store holds for the user.
 */
public class PurchaseData {
    private final String token;
    private final String productId;
    private final String orderId;
    /**
     * Kept as Play Billing's getPurchaseTime gives it, in milliseconds since the epoch.
     */
    private final long purchaseTime;

    public PurchaseData(String token, String productId, String orderId, long purchaseTime) {
        this.token = token;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public String getToken() {
        return token;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
