/*
 * Declares what a platform integration must implement to serve GameSdkBridge. It covers the
 * activity lifecycle callbacks the bridge forwards, one handler per event name the bridge
 * dispatches, and getPlatformInfo for getSdkInfo. Handlers taking JSONObject receive the whole
 * parsed message, eventName included.
 */
package app.bridge2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

public interface GameSdkListener {
    /**
     * Called from GameSdkBridge.init with the same activity the bridge keeps for clipboard access.
     */
    void init(Activity activity);
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onConfigurationChanged(Configuration newConfig);
    void onBackPressed();
    void onStop();
    void onDestroy();
    void onPause();
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onStopGame();
    void onResume();
    void onStart();

    void showAccountManager();
    void bind(JSONObject data);
    void login(JSONObject data);
    void unbind(JSONObject data);
    void switchAccount(JSONObject data);
    void logout();
    /**
     * Unlike the other handlers, these two receive the raw JSON text rather than a parsed object.
     */
    void setPushTag(String jsonObject);
    void getPushSdkConf(String jsonObject);
    void queryGoodsPrice(JSONObject data);
    void pay(JSONObject data);
    void payGoogleSuccess(JSONObject data);
    void payGoogleFailed(JSONObject data);
    void showFaqs(JSONObject data);
    void showSingleFaq(JSONObject data);
    void conversation(JSONObject data);
    void translate(JSONObject data);
    void biEvent(JSONObject data);
    void shareContent(JSONObject data);
    void submitInfo(JSONObject data);
    void giveALike(JSONObject data);

    void setLanguage(JSONObject data);
    void getHeadImage(JSONObject data);

    void newGame(JSONObject data);
    void generateTakeOverCode(JSONObject data);
    void updateTakeOverCodePassword(JSONObject data);
    void searchTakeOverCode(JSONObject data);

    void platformLogin(JSONObject data);

    String getPlatformInfo();
}
