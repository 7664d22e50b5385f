/*
 * Routes JSON messages from the Unity side to a pluggable GameSdkListener and forwards Android
 * activity lifecycle callbacks to it. One shared instance comes from getInstance. init must be
 * called with the activity and listener before dispatchEvent, because dispatchEvent calls the
 * listener without a null check. Until then the lifecycle methods do nothing and getSdkInfo
 * returns an empty string. dispatchEvent picks one listener method by the message's eventName,
 * except CopyToBoard, which it handles itself by writing to the system clipboard through the
 * stored activity.
 */
package app.bridge2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkBridge {
    /**
     * Set only by init; null until then.
     */
    private GameSdkListener listener = null;
    static GameSdkBridge instance;
    /**
     * Needed by copyToClipboard to reach the clipboard service; set by init.
     */
    private Activity activity = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static GameSdkBridge getInstance(){
        if (instance == null) {
            instance = new GameSdkBridge();
        }
        return instance;
    }

    /**
     * Parses msgUnity as a JSON object, then compares its eventName against each supported name in
     * turn and stops at the first match. For example {"eventName":"Pay",...} reaches listener.pay
     * with the whole parsed object. A name matching none of the checks falls through, and the
     * method returns without doing anything.
     */
    public void dispatchEvent(String msgUnity)  {
        try {
            JSONObject unityData = new JSONObject(msgUnity);
            // The JSONObject constructor throws JSONException for malformed text, and getString
            // throws it when eventName is absent. Both cases end in the catch below, so bad input
            // is only printed.
            String method = unityData.getString("eventName");

            if (method.equals("Binding")) {
                listener.bind(unityData);
                return;
            }

            if (method.equals("Unbind")) {
                listener.unbind(unityData);
                return;
            }

            if (method.equals("Pay")) {
                listener.pay(unityData);
                return;
            }

            if (method.equals("PayGoogleFailed")) {
                listener.payGoogleFailed(unityData);
                return;
            }

            if (method.equals("PayGoogleSuccess")) {
                listener.payGoogleSuccess(unityData);
                return;
            }

            if (method.equals("ShowFAQS")) {
                listener.showFaqs(unityData);
                return;
            }

            if (method.equals("ShowSingleFAQ")) {
                listener.showSingleFaq(unityData);
                return;
            }

            if (method.equals("Conversation")) {
                listener.conversation(unityData);
                return;
            }

            if (method.equals("SwitchAccount")) {
                listener.switchAccount(unityData);
                return;
            }

            if (method.equals("QueryGoodsPrice")) {
                listener.queryGoodsPrice(unityData);
                return;
            }

            if (method.equals("Shared")) {
                listener.shareContent(unityData);
                return;
            }

            // GetPushInfo and SetTags are matched but produce no call.
            if (method.equals("GetPushInfo")) {
                return;
            }

            if (method.equals("SetTags")) {
                return;
            }

            if (method.equals("SubmitInfo")) {
                listener.submitInfo(unityData);
                return;
            }

            if (method.equals("GiveALike")) {
                listener.giveALike(unityData);
                return;
            }

            if (method.equals("Login")) {
                listener.login(unityData);
                return;
            }

            if (method.equals("Logout")) {
                listener.logout();
                return;
            }

            // Switch reaches the same switchAccount handler as SwitchAccount.
            if (method.equals("Switch")) {
                listener.switchAccount(unityData);
                return;
            }

            // SetPushTag and GetPushSdkConf pass the original string, not the parsed object, so
            // the listener receives unparsed text.
            if (method.equals("SetPushTag")) {
                listener.setPushTag(msgUnity);
                return;
            }

            if (method.equals("GetPushSdkConf")) {
                listener.getPushSdkConf(msgUnity);
                return;
            }

            if (method.equals("OnBackPressed")) {
                listener.onBackPressed();
                return;
            }

            if (method.equals("GetHeadImage")) {
                listener.getHeadImage(unityData);
                return;
            }

            if (method.equals("SetLanguage")) {
                listener.setLanguage(unityData);
                return;
            }

            // optString yields an empty string when param is missing, so the clipboard is then set
            // to empty text.
            if (method.equals("CopyToBoard")) {
                String content = unityData.optString("param");
                copyToClipboard(content);
                return;
            }

            if (method.equals("GenerateTakeOverCode")) {
                listener.generateTakeOverCode(unityData);
                return;
            }

            if (method.equals("UpdateTakeOverCodePassWord")) {
                listener.updateTakeOverCodePassword(unityData);
                return;
            }

            if (method.equals("SearchTakeOverCode")) {
                listener.searchTakeOverCode(unityData);
                return;
            }

            if (method.equals("showAccountManager")) {
                listener.showAccountManager();
                return;
            }

            // newbieGuideFinished, BIEvent and BIEventWithRole all go to biEvent. The eventName
            // inside the passed data is the only thing that distinguishes them.
            if (method.equals("newbieGuideFinished")) {
                listener.biEvent(unityData);
                return;
            }

            if (method.equals("BIEvent")) {
                listener.biEvent(unityData);
                return;
            }

            if (method.equals("BIEventWithRole")) {
                listener.biEvent(unityData);
                return;
            }

            if (method.equals("NewGame")) {
                listener.newGame(unityData);
                return;
            }

            if (method.equals("PlatformLogin")) {
                listener.platformLogin(unityData);
                return;
            }

            if (method.equals("translate")) {
                listener.translate(unityData);
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the listener's platform info, or an empty string before init.
     */
    public String getSdkInfo(){
        if(listener != null){
            return listener.getPlatformInfo();
        }

        return "";
    }

    /**
     * Stores both references first and then calls listener.init. l must not be null, since
     * listener.init is invoked on it directly.
     */
    public void init(Activity app, GameSdkListener l){
        activity = app;
        listener = l;
        listener.init(app);
    }

    /**
     * Each lifecycle forwarder below checks listener for null, so a call arriving before init is
     * dropped rather than throwing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(listener != null){
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig){
        if(listener != null){
            listener.onConfigurationChanged(newConfig);
        }
    }

    public void onStop(){
        if(listener != null){
            listener.onStop();
        }
    }

    public void onDestroy(){
        if(listener != null){
            listener.onDestroy();
        }
    }

    public void onNewIntent(Intent intent){
        if(listener != null){
            listener.onNewIntent(intent);
        }
    }

    public void onPause(){
        if(listener != null){
            listener.onPause();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(listener != null){
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onStopGame(){
        if(listener != null){
            listener.onStopGame();
        }
    }

    public void onResume(){
        if(listener != null){
            listener.onResume();
        }
    }

    public void onStart(){
        if(listener != null){
            listener.onStart();
        }
    }

    /**
     * Copies content as plain text with a null label. activity must already be set by init;
     * otherwise getSystemService is called on null.
     */
    public void copyToClipboard(String content){
        ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        myClipboard.setPrimaryClip(ClipData.newPlainText(null, content));
    }
}
