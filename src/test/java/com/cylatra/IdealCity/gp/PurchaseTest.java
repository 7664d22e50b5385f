/*
 * The tests follow a purchase through the bridge: prices are queried, a purchase is launched, its
 * success is reported back for consumption, and owned purchases are answered again after a
 * restart. TestStore sets the store to unpaid by default or to paid. Store and Play services are
 * installed as packages only where a test needs them. newProcess followed by start acts as a
 * relaunch, and every check reads the answers to the game or the printed billing and Adjust calls.
 */
package com.cylatra.IdealCity.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.android.billingclient.api.TestStore;
import com.adjust.sdk.Adjust;

import app.bridge2.GameSdkBridge;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends GameTest {
    /**
     * The query mixes known, unknown and empty ids. The empty id is expected to be dropped before
     * the store is asked, and the unknown id to come back with no price.
     */
    private static final String QUERY = "{\"eventName\":\"QueryGoodsPrice\",\"productIds\":[\"gem_60\",\"unknown\",\"\",\"gem_300\"]}";
    /**
     * callBackInfo comes back as callbackInfo in a failed PayResult and as payload in a successful
     * one.
     */
    private static final String PAY = "{\"eventName\":\"Pay\",\"productId\":\"gem_60\",\"callBackInfo\":\"order-7\"}";

    private JSONObject lastPayResult() throws Exception {
        List<JSONObject> results = toGame("PayResult");
        // Only the last PayResult is taken, because answers made earlier in the test, or at start,
        // come first.
        return results.get(results.size() - 1);
    }

    @Test
    public void queryGoodsPriceAnswersTheStorePricesOfKnownProducts() throws Exception {
        installStoreAndPlayServices();
        start();
        send(QUERY);
        // This is the second line with this prefix, because one is printed during start, before
        // the query.
        assertEquals("Billing querySkuDetailsAsync [gem_60, unknown, gem_300]", printed("Billing query").get(1));
        JSONObject prices = toGame("QueryGoodsPriceResult").get(0);
        assertEquals("US$0.99", prices.getString("gem_60"));
        assertEquals("US$4.99", prices.getString("gem_300"));
        // Three keys: callBackHandle and the two priced ids. unknown gets no entry.
        assertEquals(3, prices.length());

        // No product ids: the last list is asked again.
        send("{\"eventName\":\"QueryGoodsPrice\",\"productIds\":[]}");
        assertEquals(2, toGame("QueryGoodsPriceResult").size());
    }

    @Test
    public void payWhileUnpaidEndsCancelled() throws Exception {
        installStoreAndPlayServices();
        start();
        send(QUERY);
        send(PAY);
        // The first Adjust line comes earlier. The second is the one the pay tracks, with an empty
        // parameter map.
        assertEquals("Adjust trackEvent rzu895 {}", printed("Adjust").get(1));
        JSONObject result = lastPayResult();
        // While unpaid, the store ends the flow as a user cancel, and the game gets result 0.
        assertEquals(0, result.getInt("result"));
        assertEquals("User canceled the purchase", result.getString("errMsg"));
        assertEquals("order-7", result.getString("callbackInfo"));
    }

    @Test
    public void payWhenPaidAnswersThePurchaseAndConsumingItTracksTwoEvents() throws Exception {
        installStoreAndPlayServices();
        start();
        TestStore.setPaid();
        send(QUERY);
        send(PAY);
        JSONObject result = lastPayResult();
        assertEquals(1, result.getInt("result"));
        assertEquals("gem_60", result.getString("sku"));
        assertEquals("order-7", result.getString("payload"));
        // jsonstr is the purchase's own JSON, and its orderId must match the orderId at the top
        // level.
        JSONObject purchase = new JSONObject(result.getString("jsonstr"));
        assertEquals(purchase.getString("orderId"), result.getString("orderId"));
        assertFalse(result.getString("signature").isEmpty());

        JSONObject success = new JSONObject().put("eventName", "PayGoogleSuccess")
                .put("jsonPurchaseInfo", result.getString("jsonstr")).put("signature", result.getString("signature"));
        // Reporting the success is what consumes the purchase: it prints one consumeAsync with the
        // purchase's token and one line for each of the two Adjust events.
        send(success.toString());
        assertEquals(1, printed("Billing consumeAsync " + purchase.getString("purchaseToken")).size());
        assertEquals(1, printed("Adjust trackEvent 90lp7k").size());
        assertEquals(1, printed("Adjust trackEvent 62nz8f").size());

        // Consumed once: a second report is refused by the store and tracks nothing.
        send(success.toString());
        assertEquals(1, printed("Adjust trackEvent 90lp7k").size());
    }

    @Test
    public void acknowledgedPurchasesAreNotConsumed() throws Exception {
        installStoreAndPlayServices();
        start();
        // acknowledged is true in this JSON, and that alone must stop the consume.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_60\",\"purchaseToken\":\"t1\",\"acknowledged\":true}";
        send(new JSONObject().put("eventName", "PayGoogleSuccess").put("jsonPurchaseInfo", json)
                .put("signature", "s").toString());
        assertEquals(0, printed("Billing consumeAsync").size());
    }

    @Test
    public void ownedPurchasesAreAnsweredAgainAtTheNextStart() throws Exception {
        installStoreAndPlayServices();
        start();
        TestStore.setPaid();
        send(QUERY);
        send(PAY);
        String orderId = lastPayResult().getString("orderId");
        // The activity is destroyed and the singletons are cleared, but TestStore is reset only
        // before each test, so the paid purchase stays owned. The next start must answer it again
        // as a PayResult with the same orderId.
        controller.pause().stop().destroy();

        newProcess();
        start();
        JSONObject owned = lastPayResult();
        assertEquals(1, owned.getInt("result"));
        assertEquals(orderId, owned.getString("orderId"));
    }

    @Test
    public void payGoogleFailedAlertsOnThePurchasesActivity() throws Exception {
        installStoreAndPlayServices();
        start();
        send(QUERY);
        send(PAY);
        // The failure shows a fixed alert rather than sending a PayResult. The msg text sent is
        // not what is shown.
        send("{\"eventName\":\"PayGoogleFailed\",\"msg\":\"bad signature\"}");
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Error purchasing. Authenticity verification failed.", alert.getMessage().toString());
    }

    @Test
    public void payIsRefusedWithoutStoreOrPlayServicesOrSkuOrWhileBusy() throws Exception {
        start();
        // With no store package installed, the pay is refused before billing is used.
        send(PAY);
        assertEquals("Google Play Store is not installed!", lastPayResult().getString("errMsg"));
        controller.pause().stop().destroy();

        newProcess();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        start();
        send(PAY);
        // With the store installed but no Play services, the pay gets a different refusal.
        assertEquals("GooglePlayServicesUtil service is NOT available!", lastPayResult().getString("errMsg"));
        controller.pause().stop().destroy();

        newProcess();
        installStoreAndPlayServices();
        start();
        // An empty productId is refused as sku is null.
        send("{\"eventName\":\"Pay\",\"productId\":\"\"}");
        assertEquals("sku is null", lastPayResult().getString("errMsg"));
        send(PAY);
        // With both installed but no query run first, launching fails with responseCode 8.
        assertEquals("Launching the billing flow error,responseCode :8", lastPayResult().getString("errMsg"));

        send(QUERY);
        // dispatchEvent without idle leaves the first pay's flow pending, so the second pay is
        // refused as busy. The busy answer is PayResult 4, after the three refusals and the launch
        // error. The pending flow then ends as a cancel.
        GameSdkBridge.getInstance().dispatchEvent(PAY);
        send(PAY);
        assertEquals("Please wait a moment!", toGame("PayResult").get(4).getString("errMsg"));
        assertEquals("User canceled the purchase", lastPayResult().getString("errMsg"));
    }

    @Test
    public void submitInfoTracksItsEventWithDataAsObjectOrText() throws Exception {
        start();
        JSONObject role = new JSONObject().put("zoneId", "3").put("accountId", "100").put("channelId", "gp")
                .put("roleId", "55").put("roleName", "Amir");
        send(new JSONObject().put("eventName", "SubmitInfo").put("subEventName", "LoginRole").put("data", role).toString());
        // regIDS joins zoneId, accountId, channelId, roleId and the Adjust adid with a vertical
        // bar, in that order.
        assertEquals("Adjust trackEvent v2l5jy {regIDS=3|100|gp|55|" + Adjust.getAdid() + "}",
                printed("Adjust trackEvent v2l5jy").get(0));
        // The same role goes to AIHelp as roleId, roleName and zoneId.
        assertEquals("AIHelp updateUserInfo 55 Amir 3", printed("AIHelp updateUserInfo").get(0));

        send(new JSONObject().put("eventName", "SubmitInfo").put("subEventName", "LoginRole")
                .put("data", role.toString()).toString());
        // data sent as a JSON string must be read just like the object form.
        assertEquals(2, printed("Adjust trackEvent v2l5jy {regIDS=3|100|gp|55|").size());

        // An event that reads no data tracks without it; an unknown name tracks nothing.
        int tracked = printed("Adjust").size();
        send("{\"eventName\":\"SubmitInfo\",\"subEventName\":\"CreateRole\"}");
        send("{\"eventName\":\"SubmitInfo\",\"subEventName\":\"Unknown\",\"data\":{}}");
        List<String> events = printed("Adjust");
        // Only CreateRole adds an Adjust line, and the Unknown sub-event adds none.
        assertEquals(tracked + 1, events.size());
        assertEquals("Adjust trackEvent l2mh2k {}", events.get(tracked));
    }
}
