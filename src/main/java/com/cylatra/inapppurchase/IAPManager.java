/*
 * Wraps Google Play Billing for one-time in-app products as a process-wide singleton that can
 * observe a lifecycle. onCreate builds a BillingClient and connects. Once setup succeeds, it
 * queries product details for the stored SKU list and then queries existing purchases. purchase()
 * runs several checks and then launches the billing flow on the UI thread, while a ready flag
 * blocks overlapping purchases until a result or error arrives. Every outcome is sent as a JSON
 * string wrapped in JsonEvent on the default EventBus: price lists, one PayResult with result 1
 * per purchased SKU, and PayResult with result 0 for errors.
 */
package com.cylatra.inapppurchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ON_CREATE and ON_DESTROY handlers run only once this object has been added as an observer to
 * a Lifecycle.
 */
public class IAPManager implements LifecycleObserver {

    /**
     * Assigned only by purchase(). Until the first purchase, showAlert and the error Toast in
     * sendErrorResult do nothing.
     */
    private Activity activity = null;
    /**
     * Replaced as a whole by each successful details query. launchBillingFlow can only start a
     * purchase for a SKU that appears here.
     */
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * The last non-empty list passed to querySkuDetails. A null or empty request, such as the one
     * made after billing setup, reuses it.
     */
    List<String> skuList = null;
    /**
     * Set once by the constructor and never refreshed, so a later change on the device is not seen
     * by purchase or querySkus.
     */
    private boolean playServicesAvailable = true;
    private boolean storeInstalled = true;
    /**
     * Cleared by purchase() and set again by onPurchasesUpdated or sendErrorResult, so only one
     * billing flow is in progress at a time.
     */
    private boolean purchaseReady = true;

    /**
     * Holds the payload from the latest purchase() call. It is echoed in every PayResult,
     * including results for purchases found by queryPurchases.
     */
    private String payload = "";
    /**
     * Assigned only by the constructor, so getInstance can only rebuild an instance from an
     * application that a constructor has already stored.
     */
    private static Application app = null;
    private BillingClient billingClient = null;
    /**
     * Decremented on each service disconnect. launchBillingFlow rebuilds the client only while
     * this is above zero.
     */
    private int retryCount = 3;

    /**
     * volatile so the unsynchronized first check in initialize sees a fully constructed instance.
     */
    private static volatile IAPManager instance;

    private IAPManager(Application application) {
        app = application;
        playServicesAvailable = isPlayServicesAvailable(app.getApplicationContext());
        storeInstalled = isPackageInstalled(app.getApplicationContext(), "com.android.vending");
    }

    /**
     * Rebuilds a Purchase from its original JSON and signature, the same values posted as jsonstr
     * and signature in PayResult. If the JSON is malformed, the exception is printed and nothing
     * is consumed.
     */
    public void consumeFromJson(String purchaseJson, String signature) {
        try {
            Purchase purchase = new Purchase(purchaseJson, signature);
            consumePurchase(purchase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until initialize has created the instance.
     */
    public static IAPManager getInstance() {
        if (instance == null) {
            if (app != null) {
                initialize(app);
            }
        }
        return instance;
    }


    /**
     * Double-checked locking: only the first call with a non-null application creates the
     * instance, and later applications are ignored.
     */
    public static IAPManager initialize(Application application) {
        if (instance == null && application != null) {
            synchronized(IAPManager.class) {
                if (instance == null) {
                    instance = new IAPManager(application);
                }
            }
        }
        return instance;
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other status returns false.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        boolean ret = false;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS) {
            Log.e("YXH", "GooglePlayServicesUtil service is available.");
            ret = true;
        } else {
            Log.e("YXH", "GooglePlayServicesUtil service is NOT available.");
        }
        return ret;
    }

    /**
     * Scans every installed package linearly for an exact package-name match. The constructor uses
     * this to look for the Play Store package.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        List<PackageInfo> packageNames = context.getPackageManager().getInstalledPackages(0);
        if (null != packageNames) {
            for (int i = 0; i < packageNames.size(); i++) {
                if (packagename.equals((packageNames.get(i)).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Only PURCHASED purchases are reported. Pending ones produce no event until a later update or
     * query reports them as purchased.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases)
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                postPurchase(purchase);
    }

    /**
     * One JSON object is reused for every SKU, with all keys overwritten on each pass. For SKUs
     * [a, b], two events are posted with sku a and then sku b, both carrying the same orderId,
     * jsonstr and signature.
     */
    private void postPurchase(Purchase purchase) {
        JSONObject object = new JSONObject();
        try {

            String sku = "";
            // Posts at least one result, with an empty sku if the purchase has none.
            int i = 0;
            do {
                if (purchase.getSkus().size() > i) {
                    sku = purchase.getSkus().get(i);
                } else {
                    sku = "";
                }

                object.put("callBackHandle", "PayResult");
                object.put("result", 1);
                object.put("orderId", purchase.getOrderId());
                object.put("sku", sku);
                object.put("productID", sku);
                object.put("jsonstr", purchase.getOriginalJson());
                object.put("signature", purchase.getSignature());
                object.put("itemType", "");
                object.put("payload", payload);
                EventBus.getDefault().post(new JsonEvent(object.toString()));
                i++;
            } while (i < purchase.getSkus().size());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * billingClient is built in onCreate, so this must run after onCreate. An empty request with
     * no stored list is logged and dropped.
     */
    public void querySkuDetails(List<String> list) {
        if (list == null || list.size() <= 0) {
            list = skuList;
        }
        if (list == null || list.size() == 0) {
            Log.d("Google IAP", "the queried SKUs is empty");
            return;
        }
        skuList = list;
        Log.d("Google IAP", "querySkuDetails");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(list);


        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                if (billingResult == null) {
                    Log.wtf("Google IAP", "onSkuDetailsResponse: null BillingResult");
                    return;
                }
                
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        
                        // Filled separately and then swapped in, so launchBillingFlow never sees a
                        // half-built map.
                        Map<String, SkuDetails> newSkuDetailsMap = new HashMap<>();
                        try {
                            // All SKU-to-price pairs go into one object. For SKUs x and y, the
                            // result is
                            // {"callBackHandle":"QueryGoodsPriceResult","x":price,"y":price}. If
                            // the result list is empty, "{}" is posted without a callBackHandle.
                            JSONObject object = new JSONObject();

                            for (SkuDetails details : skuDetailsList) {
                                String sku = details.getSku();
                                newSkuDetailsMap.put(sku, details);
                                object.put("callBackHandle", "QueryGoodsPriceResult");
                                String price = details.getPrice();
                                Log.i("PriceTag", price);
                                Log.i("PriceTag", "******************************");
                                object.put(sku, price);
                            }
                            EventBus.getDefault().post(new JsonEvent(object.toString()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        skuDetailsMap = newSkuDetailsMap;

                        // Setup also calls queryPurchases directly, so after connecting,
                        // already-purchased items can be posted as PayResult more than once.
                        queryPurchases();
                        break;

                    // Failures are only logged, so skuDetailsMap keeps its previous contents.
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    case BillingClient.BillingResponseCode.ERROR:
                        
                        Log.e("Google IAP", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        
                        Log.i("Google IAP","onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    default:
                        
                        Log.wtf("Google IAP","onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                }
            }
        };
        Log.i("Google IAP", "querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }


    public interface ConsumeCallback {
        public void onConsumed(String purchaseToken);
    }

    /**
     * Set through setCallback. It is called only when consumption returns OK.
     */
    private ConsumeCallback callback;

    public void setCallback(ConsumeCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing until purchase() has stored an activity. The dialog is built on that activity's
     * UI thread.
     */
    public void showAlert(final String message) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setNeutralButton("OK", null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

    }

    /**
     * Acknowledged purchases are skipped. A non-OK consume response is dropped without notifying
     * the callback.
     */
    public void consumePurchase(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            return;
        }

        String purchaseToken = purchase.getPurchaseToken();
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onConsumed(purchaseToken);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Each call builds a new BillingClient that replaces the previous one. launchBillingFlow also
     * calls this to reconnect.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (app == null) {
            Log.e("Google IAP", "app is null when create");
            return;
        }

        Log.d("Google IAP", "ON_CREATE");

        PurchasesUpdatedListener listener = new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                                           List<Purchase> purchases) {
                // success suppresses the error event. An OK response with a null list therefore
                // posts neither a PayResult nor an error.
                boolean success = false;
                String errorResult = "";
                if (billingResult == null) {
                    Log.wtf("Google IAP", "onPurchasesUpdated: null BillingResult");
                    return;
                }
                
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d("Google IAP", String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));

                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        if (purchases == null) {
                            handlePurchases(null);
                            errorResult = "onPurchasesUpdated: null purchase list";
                        } else {
                            handlePurchases(purchases);
                        }
                        success = true;
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        JSONObject object = new JSONObject();
                        try {
                            object.put("EventCode", "-1005");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This text contains "canceled", which makes sendErrorResult skip the
                        // Toast but still post the error event.
                        errorResult = "User canceled the purchase";
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        
                        errorResult = "The user already owns this item";
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        
                        Log.e("Google IAP", "onPurchasesUpdated: Developer error means that Google Play " +
                                "does not recognize the configuration. If you are just getting started, " +
                                "make sure you have configured the application correctly in the " +
                                "Google Play Console. The SKU product ID must match and the APK you " +
                                "are using must be signed with release keys."
                        );
                        errorResult = "DEVELOPER_ERROR";
                        break;
                    default:
                        errorResult = debugMessage;
                        break;
                }

                if (!success) {
                    sendErrorResult(errorResult);
                }
                // Reset after every update, successful or not, so the next purchase() call can
                // proceed.
                purchaseReady = true;
            }
        };
        billingClient = BillingClient.newBuilder(app)
                .setListener(listener)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.d("Google IAP", "BillingClient: Start connection...");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    Log.d("Google IAP", "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // Uses the stored skuList. If querySkus has not run yet, the request is
                        // logged as empty and ends there.
                        querySkuDetails(null);
                        queryPurchases();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d("Google IAP", "onBillingServiceDisconnected");
                    // Only decrements the counter. Reconnecting waits until the next
                    // launchBillingFlow call finds the client not ready.
                    retryCount--;
                }
            });
        }

    }

    /**
     * After endConnection, isReady is false. queryPurchases then returns early, and
     * launchBillingFlow rebuilds the client while retries remain.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Log.d("Google IAP", "ON_DESTROY");
        if (billingClient.isReady()) {
            Log.d("Google IAP", "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    /**
     * Returns a BillingResponseCode. If the client is not ready, it starts a rebuild and returns
     * BILLING_UNAVAILABLE. If the SKU is unknown, it refreshes details and returns ITEM_NOT_OWNED,
     * so a later attempt can succeed once the details arrive.
     */
    public int launchBillingFlow(Activity activity, String sku) {
        if (!billingClient.isReady()) {
            Log.e("Google IAP", "launchBillingFlow: BillingClient is not ready");
            if (retryCount > 0) {
                // Create the billing client again.
                onCreate();
            }
            return BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        }

        SkuDetails skuDetails = skuDetailsMap.get(sku);
        if (skuDetails == null) {
            querySkuDetails(null);
            Log.e("Google IAP", sku + "is not exist");
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);

        BillingFlowParams flowParams = builder.build();
        BillingResult result = billingClient.launchBillingFlow(activity,flowParams);
        int responseCode = result.getResponseCode();
        Log.d("Google IAP", "launchBillingFlow: BillingResponse " + responseCode + " " + result.getDebugMessage());
        return responseCode;
    }


    /**
     * Ignores its argument, shows a fixed message and returns true.
     */
    public boolean showVerificationError(String error) {
        showAlert("Error purchasing. Authenticity verification failed.");
        return true;
    }

    /**
     * Resets purchaseReady and posts PayResult with result 0, a fixed errorCode of 140 and the
     * current payload as callbackInfo. Messages containing "canceled" skip the Toast.
     */
    public void sendErrorResult(String errMsg) {
        purchaseReady = true;
        if (!errMsg.contains("canceled")) {
            if (activity != null) Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("callBackHandle", "PayResult");
            object.put("result", 0);
            object.put("errMsg", errMsg);
            object.put("errorCode", 140);
            object.put("callbackInfo", String.valueOf(payload));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = object.toString();

        EventBus.getDefault().post(new JsonEvent(str));

    }


    /**
     * Checks run in order: activity, SKU, store, Play services, then readiness. The payload is
     * stored only after the SKU check, so purchase(act, "", p) reports "sku is null" with the
     * previous payload. The store and services failures already carry p.
     */
    public void purchase(final Activity activity, final String sku, String payload) {
        if (activity == null) {
            sendErrorResult("Activity is null");
            return;
        }

        if (sku == null || sku.isEmpty()) {
            sendErrorResult("sku is null");
            return;
        }

        this.payload = payload;

        if (!storeInstalled) {
            sendErrorResult("Google Play Store is not installed!");
            return;
        }

        if (!playServicesAvailable) {
            sendErrorResult("GooglePlayServicesUtil service is NOT available!");
            return;
        }
        if (!purchaseReady) {
            sendErrorResult("Please wait a moment!");
            return;
        }

        // Cleared before launching. A non-OK launch calls sendErrorResult, which sets it back.
        purchaseReady = false;
        this.activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int responseCode = launchBillingFlow(activity, sku);
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    sendErrorResult("Launching the billing flow error,responseCode :" + responseCode);
                }

            }

        });
    }

    /**
     * Removes null and empty entries from the caller's list in place, walking backwards so
     * removals don't shift the indices still to visit. The list must be modifiable, and it is kept
     * as skuList.
     */
    public void querySkus(List<String> skus) {
        if (!storeInstalled || !playServicesAvailable || skus == null) {
            return;
        }

        for (int i = skus.size(); i > 0; --i) {
            String sku = skus.get(i - 1);
            if (sku == null || sku.isEmpty()) {
                skus.remove(i - 1);
            }
        }

        // If every entry was removed, querySkuDetails falls back to the earlier stored list.
        querySkuDetails(skus);
    }

    /**
     * Queries in-app purchases only. Each PURCHASED result is posted through handlePurchases as a
     * PayResult.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            return;
        }

        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult,
                                                 List<Purchase> purchases) {
                handlePurchases(purchases);
            }
        };
        Log.d("Google IAP", "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, listener);
    }
}
