package com.android.billingclient.api;

import java.util.List;

/*
 * Stand-in for Google Play billing, which can't be had here (see BillingClient).
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
