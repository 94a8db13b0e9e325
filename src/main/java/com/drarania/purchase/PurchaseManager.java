/*
 * init builds a new BillingClient on each call and reports to one InitListener: onInitFail alone
 * when setup fails, otherwise onInitSuccess followed by two asynchronous restore queries, one-time
 * products first, then subscriptions. The code does not order the results of the two queries.
 */
package com.drarania.purchase;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.drarania.purchase.util.PurchaseLogUtil;

/**
 * Connects to Play Billing, reports whether that worked, then reports each purchase the user owns
 * (one-time products and subscriptions) as restored; pending ones are not paid and are skipped.
 */
public class PurchaseManager {
    private static final String TAG = "Purchase_Manager";

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(PurchaseError error);

        void onPurchaseRestored(PurchaseData data);
    }

    public static void init(Context context, InitListener listener) {
        BillingClient client = BillingClient.newBuilder(context.getApplicationContext()).build();
        PurchaseLogUtil.log(TAG, "init: connecting");
        client.startConnection(result -> {
            // On failure the listener gets the store's code and debug message, and no restore
            // runs.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                PurchaseLogUtil.log(TAG, "init failed: " + result.getResponseCode() + " " + result.getDebugMessage());
                listener.onInitFail(new PurchaseError(result.getResponseCode(), result.getDebugMessage()));
                return;
            }
            // Success is reported before either query starts, so onPurchaseRestored calls from
            // this code come after onInitSuccess.
            listener.onInitSuccess();
            restore(client, BillingClient.ProductType.INAPP, listener);
            restore(client, BillingClient.ProductType.SUBS, listener);
        });
    }

    private static void restore(BillingClient client, String productType, InitListener listener) {
        client.queryPurchasesAsync(productType, (result, purchases) -> {
            // A failed query is only logged and the listener is not told, so a caller sees the
            // same thing as when nothing is owned.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                PurchaseLogUtil.log(TAG, "restore " + productType + " failed: " + result.getDebugMessage());
                return;
            }
            PurchaseLogUtil.log(TAG, "restore " + productType + ": " + purchases.size() + " owned");
            for (Purchase purchase : purchases) {
                // Only PURCHASED passes; pending and unspecified states are skipped.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // Only the first product id is reported; a purchase that lists none gets an empty
                // string.
                String productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
                listener.onPurchaseRestored(new PurchaseData(purchase.getPurchaseToken(), productId,
                        purchase.getOrderId(), purchase.getPurchaseTime()));
            }
        });
    }
}
