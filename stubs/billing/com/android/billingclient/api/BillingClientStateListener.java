// Stand-in for Google Play Billing: the Play Store cannot run here. Hears that the connection is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);
}
