/*
 * The flow of a login starts when login opens the SDK's screen. The screen's result comes back
 * into the activity, which must pass it to onActivityResult. That call hands it to the
 * CallbackManager built in init, and the CallbackManager runs the callback registered there. The
 * callback then posts one BindingResult for each outcome. Logout and share act at once, and only
 * logout sends an answer.
 */
package app.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import app.bridge.CallbackMessage;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton wrapper around Facebook login and sharing. Like GoogleAuthManager, it answers the game
 * with CallbackMessage JSON posted on the default EventBus. init must run before the other calls.
 */
public class FacebookManager {
    private static FacebookManager instance = null;
    private Activity activity = null;
    /**
     * The login callback is registered on this object in init, so onActivityResult must feed this
     * same instance or no BindingResult is posted.
     */
    private CallbackManager callbackManager = null;

    private FacebookManager() {
    }

    public static FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    public void init(Activity act) {
        activity = act;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String userId = loginResult.getAccessToken().getUserId();
                Log.i("FACEBOOK_LOGIN", "login success: userId = " + userId);
                // Success posts result 1 with the userId. Cancel and error post result 0 with
                // errorMsg, and post adds errorCode 140 to both.
                post("BindingResult", 1, "userId", userId);
            }

            @Override
            public void onCancel() {
                post("BindingResult", 0, "errorMsg", "Login canceled");
            }

            @Override
            public void onError(FacebookException error) {
                post("BindingResult", 0, "errorMsg", "Login failed: " + error.getMessage());
            }
        });
    }

    /**
     * Posts one answer for the game; a failure (result 0) carries errorCode 140.
     */
    private void post(String callBackHandle, int result, String key, String value) {
        JSONObject object = new JSONObject();
        try {
            object.put("callBackHandle", callBackHandle);
            object.put("platform", "facebook");
            object.put("result", result);
            // A null key, as logout passes, leaves out the extra field, so UnbindResult carries
            // only callBackHandle, platform and result.
            if (key != null) {
                object.put(key, value);
            }
            if (result == 0) {
                object.put("errorCode", 140);
            }
        } catch (JSONException e) {
            // The exception is only printed, and the message is still posted with whatever fields
            // were put before the failure.
            e.printStackTrace();
        }
        EventBus.getDefault().post(new CallbackMessage(object.toString()));
    }

    public void login() {
        // Only public_profile is requested. The outcome does not come back from this call but
        // later, through the callback registered in init.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
        // Result 1 is posted right after logOut, with no check of the SDK's state.
        post("UnbindResult", 1, null, null);
    }

    /**
     * Shares the message's link in the Facebook share dialog.
     */
    public void share(JSONObject json) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(json.optString("link")))
                .build();
        ShareDialog.show(activity, content);
    }

    /**
     * Results of requests that the SDK did not start are left alone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handing every result over is fine, because the CallbackManager acts only on its own
        // request codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
