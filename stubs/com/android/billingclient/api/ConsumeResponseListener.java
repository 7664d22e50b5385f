package com.android.billingclient.api;

/*
 * Stand-in for Google Play billing, which can't be had here (see BillingClient).
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
