// Stand-in for Google Play Billing: the Play Store cannot run here. A purchase the user owns (none here).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
	/** The states getPurchaseState gives. */
	public @interface PurchaseState {
		int PURCHASED = 1;
	}

	private int purchaseState;
	private String purchaseToken;
	private List<String> products;
	private String orderId;
	private long purchaseTime;

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public List<String> getProducts() {
		return products;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}
}
