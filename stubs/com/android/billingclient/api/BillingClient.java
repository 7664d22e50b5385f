/*
 * Stand-in for Google Play billing, which can't be had here. It sells the products listed in
 * products.properties beside it and answers on the main thread, as the store does. It answers
 * unpaid: a purchase flow ends with the buyer cancelling. Only test code sets paid; then the flow
 * ends with a purchase, owned until it is consumed. Each call prints one line of what it was asked.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This stub builds with no checks, while the Play library throws IllegalArgumentException
         * when no purchases listener is set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** Set by test code alone; the store stays unpaid otherwise. */
    static boolean paid = false;
    /** The buyer's purchases not yet consumed, by purchase token. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup here always reports OK one main-looper turn later, and onBillingServiceDisconnected is
     * never called, unlike the Play library, whose setup can fail and whose connection can drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        System.out.println("Billing startConnection");
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        System.out.println("Billing endConnection");
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener answer) {
        System.out.println("Billing querySkuDetailsAsync " + params.skus);
        Properties prices = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("products.properties")) {
            prices.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (prices.containsKey(sku)) {
                found.add(new SkuDetails(sku, prices.getProperty(sku)));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                answer.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        System.out.println("Billing launchBillingFlow " + sku + (paid ? " (paid)" : " (unpaid)"));
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    listener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "The buyer canceled"), null);
                    return;
                }
                Purchase purchase = buy(sku);
                owned.put(purchase.getPurchaseToken(), purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private Purchase buy(String sku) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("acknowledged", false);
            String text = json.toString();
            // The signature is a Base64 SHA-256 digest of the JSON, not the RSA signature Play
            // makes with the app's key, so a real signature check would reject it.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return new Purchase(text, Base64.getEncoder().encodeToString(digest));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This and the two queries answer without checking ready, while the Play library answers
     * SERVICE_DISCONNECTED when not connected.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener answer) {
        System.out.println("Billing consumeAsync " + params.purchaseToken);
        final boolean consumed = owned.remove(params.purchaseToken) != null;
        main.post(new Runnable() {
            @Override
            public void run() {
                answer.onConsumeResponse(consumed
                        ? new BillingResult(BillingResponseCode.OK, "")
                        : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener answer) {
        System.out.println("Billing queryPurchasesAsync " + skuType);
        final List<Purchase> purchases = new ArrayList<>(owned.values());
        main.post(new Runnable() {
            @Override
            public void run() {
                answer.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
    }
}
