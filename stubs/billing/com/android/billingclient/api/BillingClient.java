// Stand-in for Google Play Billing: the Play Store cannot run here. The billing service is always
// reachable, and it answers unpaid: this device has no way to buy, so the user owns no purchase.
// Answers come on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;

		private BillingResponseCode() {
		}
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";

		private ProductType() {
		}
	}

	public static final class Builder {
		private final Context context;

		private Builder(Context context) {
			this.context = context;
		}

		public BillingClient build() {
			return new BillingClient(context);
		}
	}

	private final Handler main = new Handler(Looper.getMainLooper());

	private BillingClient(Context context) {
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public void startConnection(BillingClientStateListener listener) {
		main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
	}

	public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
		main.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""),
				Collections.<Purchase>emptyList()));
	}
}
