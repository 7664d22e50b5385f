package com.android.billingclient.api;

/*
 * Stand-in for Google Play billing, which can't be had here (see BillingClient).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
