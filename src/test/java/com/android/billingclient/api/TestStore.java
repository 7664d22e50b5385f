package com.android.billingclient.api;

/**
 * Test code alone sets the store stand-in paid; each test starts unpaid with nothing owned.
 */
public class TestStore {
    public static void reset() {
        BillingClient.paid = false;
        BillingClient.owned.clear();
    }

    public static void setPaid() {
        BillingClient.paid = true;
    }
}
