/*
 * Connects the Unity game to the native services behind the GameSdkListener interface. Most calls
 * carry a JSON object whose fields are read and handed to singleton managers: Adjust tracking,
 * AIHelp support, Facebook and Google sign-in, in-app purchase and head images. One shared
 * instance keeps the activity given to init and the latest push token. Tokens arrive from the
 * Firebase instance-id task started in initSdks or from the messaging service, and each one
 * accepted is sent to Unity and AIHelp. Lifecycle, permission and activity-result callbacks are
 * passed on to the managers that need them.
 */
package com.cylatra.IdealCity.gp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cylatra.City.of.Desire.gp.R;
import com.cylatra.inapppurchase.IAPManager;
import com.cylatra.simplecropview.HeadImageManager;
import com.unity3d.player.UnityPlayer;

import app.adjust.AdjustTracker;
import app.aihelp.AIHelpManager;
import app.bridge2.GameSdkListener;
import app.bridge2.NativeUtils;
import app.dialog.ExitDialog;
import app.facebook.FacebookManager;
import app.googlesignin.GoogleAuthManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArabicSdkAdapter implements GameSdkListener {

    /**
     * Created by getInstance on the first call and returned unchanged afterwards, so every caller,
     * including the messaging service, shares one adapter.
     */
    private static ArabicSdkAdapter instance;

    /**
     * Set only by init and null until then, so giveALike, pay and onBackPressed need init to have
     * run first.
     */
    private Activity activity = null;

    private ArabicSdkAdapter() {
    }

    /**
     * The consume callback is registered first, so it is in place before any purchase can be
     * consumed. The Firebase instance-id request is asynchronous: initSdks returns before a token
     * exists, and the result reaches onTokenReceived later from the task listener.
     */
    private void initSdks(Activity activity) {
        // Both Adjust events fire for every consumption reported with a non-null purchase token.
        IAPManager.getInstance().setCallback(new IAPManager.ConsumeCallback() {
            @Override
            public void onConsumed(String purchaseToken) {
                if (purchaseToken != null) {
                    AdjustTracker.getInstance().trackEvent("90lp7k", "", "");
                    AdjustTracker.getInstance().trackEvent("62nz8f", "", "");
                }
            }
        });
        GoogleAuthManager.getInstance().initClient(activity);
        FacebookManager.getInstance().init(activity);
        AIHelpManager.getInstance().init(activity);
        AdjustTracker.getInstance().trackEvent("nriqex", "", "");

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure only a warning is logged and no token is stored; a later onNewToken
                // from the messaging service can still supply one.
                if (!task.isSuccessful()) {
                    Log.w("GetFireBaseIndtanceId", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                onTokenReceived(token);
            }
        });

        HeadImageManager.getInstance().init(activity);
    }

    public static ArabicSdkAdapter getInstance() {
        if (instance == null) {
            instance = new ArabicSdkAdapter();
        }
        return instance;
    }

    /**
     * Keeps the host activity for later intents, purchases and the exit dialog, then starts every
     * SDK through initSdks.
     */
    @Override
    public void init(Activity activity) {
        this.activity = activity;
        initSdks(activity);
    }

    @Override
    public void login(JSONObject json) {

    }

    @Override
    public void platformLogin(JSONObject json) {

    }

    /**
     * The data argument is ignored; the token sent is the field value, which is empty until
     * onTokenReceived accepts one, e.g. {callBackHandle: PushDeviceTokenCallback, PushDeviceToken:
     * ""} before any token arrives.
     */
    @Override
    public void getPushSdkConf(String data) {
        JSONObject object = new JSONObject();
        try {
            object.put("callBackHandle", "PushDeviceTokenCallback");
            object.put("PushDeviceToken", token);
            NativeUtils.sendToUnity(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPushTag(String s) {

    }

    /**
     * Latest accepted push token; it starts empty and onTokenReceived replaces it only with a
     * non-empty value.
     */
    private String token = "";

    /**
     * Single entry point for push tokens. It is fed by the instance-id task in initSdks and by
     * MyFirebaseMessagingService.onNewToken. Null or empty tokens are dropped, so a stored token
     * is never replaced by an empty one. Each accepted token is sent to Unity and to AIHelp.
     */
    public void onTokenReceived(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Stored before getPushSdkConf runs, because that method reads this field rather than an
        // argument.
        this.token = token;
        getPushSdkConf("");
        AIHelpManager.getInstance().setPushToken(token);
    }

    @Override
    public void conversation(JSONObject json) {
        AIHelpManager.getInstance().showConversation(json);
    }

    /**
     * The payload may hold data either as a nested object or as a string containing JSON; the
     * string form is parsed, and if parsing fails the error is printed and data stays null. Only
     * LoginRole reads data; every other known name sends one fixed Adjust event, and unknown names
     * do nothing.
     */
    @Override
    public void submitInfo(JSONObject json) {
        String subEventName = json.optString("subEventName");
        JSONObject data = json.optJSONObject("data");
        if (data == null && json.optString("data") != null) {
            try {
                data = new JSONObject(json.optString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if ("LoginRole".equals(subEventName)) {
            String roleId = data.optString("roleId");
            final String zoneId = data.optString("zoneId");
            final String accountId = data.optString("accountId");
            final String channelId = data.optString("channelId");
            // The ids are joined with pipes in a fixed order, e.g. zone 3, account a1, channel gp,
            // role 77 and an Adjust id X give 3|a1|gp|77|X, sent as the regIDS parameter.
            String regIds = zoneId + "|" + accountId + "|" + channelId + "|" + roleId + "|" + AdjustTracker.getInstance().getAdid();
            AdjustTracker.getInstance().trackEvent("v2l5jy", "regIDS", regIds);
            // AIHelp receives the whole data object, not the joined string.
            AIHelpManager.getInstance().updateRoleInfo(data);
        } else if ("CreateRole".equals(subEventName)) {
            AdjustTracker.getInstance().trackEvent("l2mh2k", "", "");
        } else if ("CorePlayer".equals(subEventName)) {
            AdjustTracker.getInstance().trackEvent("4eaavf", "", "");
        } else if ("Day2Retention".equals(subEventName)) {
            AdjustTracker.getInstance().trackEvent("bhczat", "", "");
        } else if ("Day7Retention".equals(subEventName)) {
            AdjustTracker.getInstance().trackEvent("o03mmi", "", "");
        } else if ("RegisterS".equals(subEventName)) {
            AdjustTracker.getInstance().trackEvent("eplpo6", "", "");
        } else if ("RegisterF".equals(subEventName)) {
            AdjustTracker.getInstance().trackEvent("x0u8n2", "", "");
        } else if ("GetServerList".equals(subEventName)) {
            AdjustTracker.getInstance().trackEvent("ogzroi", "", "");
        } else if ("BeginAnimation".equals(subEventName)) {
            AdjustTracker.getInstance().trackEvent("qstesp", "", "");
        } else if ("SkipAnimation".equals(subEventName)) {
            AdjustTracker.getInstance().trackEvent("n7zify", "", "");
        } else if ("EnterSelectRoleScene".equals(subEventName)) {
            AdjustTracker.getInstance().trackEvent("uz5dp7", "", "");
        } else if ("SwearInClicked".equals(subEventName)) {
            AdjustTracker.getInstance().trackEvent("4tty39", "", "");
        } else if ("BeginTutorial".equals(subEventName)) {
            AdjustTracker.getInstance().trackEvent("h40tr4", "", "");
        }
    }

    @Override
    public void showSingleFaq(JSONObject json) {
        AIHelpManager.getInstance().showFaqSection(json);
    }

    @Override
    public void giveALike(JSONObject json) {
        // A missing or empty url falls back to the app's store page, which opens in whatever app
        // handles ACTION_VIEW for it.
        String url = json.optString("url", "");
        if (url.length() == 0) {
            url = "https://play.google.com/store/apps/details?id=com.cylatra.City.of.Desire.gp";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    @Override
    public void shareContent(JSONObject json) {
        String platform = json.optString("platform");
        // Only facebook is handled; other values, including a missing platform (optString gives an
        // empty string), are ignored.
        if (platform.equals("facebook")) {
            FacebookManager.getInstance().share(json);
        }
    }

    @Override
    public void translate(JSONObject json) {
    }

    @Override
    public void pay(JSONObject json) {
        // The Adjust event is logged when a purchase starts, before any result is known;
        // callBackInfo defaults to empty and goes to IAPManager along with the product id.
        AdjustTracker.getInstance().trackEvent("rzu895", "", "");
        String productId = json.optString("productId");
        String params = json.optString("callBackInfo", "");
        IAPManager.getInstance().purchase(activity, productId, params);
    }

    @Override
    public void queryGoodsPrice(JSONObject json) {
        // Entries are read as strings in array order, and the whole list goes to querySkus in a
        // single call.
        JSONArray jsonArray = json.optJSONArray("productIds");
        List<String> lists = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.optString(i) != null) {
                lists.add(jsonArray.optString(i));
            }
        }

        IAPManager.getInstance().querySkus(lists);
    }

    /**
     * Hands the purchase JSON and signature to IAPManager for consumption. The consume callback
     * registered in initSdks reacts to consumptions.
     */
    @Override
    public void payGoogleSuccess(JSONObject json) {
        // Missing fields reach IAPManager as empty strings, because optString defaults to one.
        String jsonPurchaseInfo = json.optString("jsonPurchaseInfo");
        String signature = json.optString("signature");
        IAPManager.getInstance().consumeFromJson(jsonPurchaseInfo, signature);
    }

    @Override
    public void payGoogleFailed(JSONObject json) {
        // The message, or an empty string when it is absent, is shown through IAPManager.
        String msg = json.optString("msg");
        IAPManager.getInstance().showVerificationError(msg);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }


    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Only the purchase manager is torn down here; the other managers get no destroy call.
        IAPManager.getInstance().onDestroy();
    }

    @Override
    public void newGame(JSONObject json) {
    }

    @Override
    public void switchAccount(JSONObject json) {
    }

    @Override
    public void onStopGame() {
    }

    @Override
    public void setLanguage(JSONObject json) {
        // Game codes map to AIHelp codes: cn to zh_CN, tw to zh_TW, arb to ar, while ru and tr
        // pass through; any other value, including a missing one, selects en.
        String language = json.optString("language", "");
        if (language.equals("cn")) {
            AIHelpManager.getInstance().setLanguage("zh_CN");
        } else if (language.equals("tw")) {
            AIHelpManager.getInstance().setLanguage("zh_TW");
        } else if (language.equals("arb")) {
            AIHelpManager.getInstance().setLanguage("ar");
        } else if (language.equals("ru")) {
            AIHelpManager.getInstance().setLanguage("ru");
        } else if (language.equals("tr")) {
            AIHelpManager.getInstance().setLanguage("tr");
        } else {
            AIHelpManager.getInstance().setLanguage("en");
        }
    }

    @Override
    public void showAccountManager() {
    }

    @Override
    public void searchTakeOverCode(JSONObject json) {

    }

    @Override
    public void getHeadImage(JSONObject json) {
        HeadImageManager.getInstance().getHeadImage(json);
    }

    @Override
    public void updateTakeOverCodePassword(JSONObject json) {

    }

    @Override
    public void generateTakeOverCode(JSONObject json) {

    }

    @Override
    public void bind(JSONObject json) {
        String platform = json.optString("platform");
        // Binding only starts the platform's sign-in flow, whose result comes back through
        // onActivityResult; unknown platforms are ignored.
        if (platform.equals("facebook")) {
            FacebookManager.getInstance().login();
        } else if (platform.equals("google")) {
            GoogleAuthManager.getInstance().signIn();
        }
    }

    @Override
    public void unbind(JSONObject json) {
        String platform = json.optString("platform");
        // Unbinding signs out of the matching platform; unknown platforms are ignored.
        if (platform.equals("facebook")) {
            FacebookManager.getInstance().logout();
        } else if (platform.equals("google")) {
            GoogleAuthManager.getInstance().signOut();
        }
    }

    @Override
    public void logout() {
        // Only AIHelp user info is cleared; the Facebook and Google sessions stay signed in.
        AIHelpManager.getInstance().resetUserInfo();
    }

    @Override
    public void showFaqs(JSONObject json) {
        AIHelpManager.getInstance().showAllFaqSections(json);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * The head-image manager sees every result first. As written, consumedByIab returns false, so
     * request code 9001 goes to Google sign-in and returns early without reaching Facebook, while
     * any other code, such as 1, goes to Facebook.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        HeadImageManager.getInstance().onActivityResult(requestCode, resultCode, intent);
        if (consumedByIab(requestCode, resultCode, intent)) {
            Log.d("IAP", "onActivityResult handled by IABUtil.");
        } else if (requestCode == 9001) {
            // Google sign-in result
            forwardGoogleResult(requestCode, resultCode, intent);
            return;
        }
        forwardFacebookResult(requestCode, resultCode, intent);
    }

    public void forwardFacebookResult(int requestCode, int resultCode, Intent data) {
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false as written, so onActivityResult never treats a result as handled by billing.
     */
    public boolean consumedByIab(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void forwardGoogleResult(int requestCode, int resultCode, Intent data) {
        GoogleAuthManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the head-image manager receives permission results.
        HeadImageManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public String getPlatformInfo() {
        // Fixed identifier that tells the caller which adapter is active.
        return "TornadoArabicSDKAdapter";
    }

    @Override
    public void onBackPressed() {
        // Both buttons dismiss the dialog first; confirming then finishes
        // UnityPlayer.currentActivity rather than the stored activity field. The message and
        // button labels come from string resources.
        ExitDialog exitDialog = new ExitDialog(activity, R.style.dialog, NativeUtils.getString2(activity, R.string.IC_EXIT_CONTENT), new ExitDialog.ExitListener() {
            @Override
            public void onResult(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    UnityPlayer.currentActivity.finish();
                }
            }
        });
        exitDialog.setSubmitText(NativeUtils.getString2(activity, R.string.IC_OK));
        exitDialog.setCancelText(NativeUtils.getString2(activity, R.string.IC_CANCEL));
        exitDialog.show();
    }

    @Override
    public void biEvent(JSONObject data) {

    }
}
