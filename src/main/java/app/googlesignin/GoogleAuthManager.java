/*
 * Runs Google sign-in and reports each outcome as JSON text in a CallbackMessage posted on the
 * default EventBus. initClient must run first, storing the activity and building a client that
 * requests the email address. signIn clears any cached account and launches the sign-in screen.
 * The activity's result, passed to onActivityResult, becomes a success or failure message. signOut
 * posts an UnbindResult message once sign-out completes.
 */
package app.googlesignin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.bridge.CallbackMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GoogleAuthManager {
    private static GoogleAuthManager instance = null;
    private Activity activity = null;
    /**
     * When non-null, handleSignInResult attaches this to the posted message and reads its
     * eventName to choose the callback handle.
     */
    private JSONObject eventData = null;
    private GoogleSignInClient client = null;

    private GoogleAuthManager(){
    }

    public static GoogleAuthManager getInstance(){
        if(GoogleAuthManager.instance == null){
            GoogleAuthManager.instance = new GoogleAuthManager();
        }
        return GoogleAuthManager.instance;
    }

    /**
     * task.getResult throws ApiException when sign-in failed, so success and failure take the two
     * branches below. On success userId is the account email. Failure messages carry result 0,
     * errorCode 140 and the exception text in errorMsg. In both branches, an eventData whose
     * eventName is SwitchAccount turns the BindingResult handle into SwitchAccountResult.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String personName = account.getDisplayName();
            String personGivenName = account.getGivenName();
            String personFamilyName = account.getFamilyName();
            String personEmail = account.getEmail();
            String personId = account.getId();

            Log.i("GOOGLE_SIGNIN","login success: personName = " + personName +
                    "; personGivenName = " + personGivenName + "; personFamilyName = " + personFamilyName +
                    "; personEmail = " + personEmail + "; personId = " + personId);


            // BindingResult is the default handle; only a SwitchAccount event replaces it below.
            String object = "{\"callBackHandle\": \"BindingResult\", \"platform\":\"google\", \"result\": 1, \"userId\": \"" + personEmail + "\"}";
            CallbackMessage message = null;
            if(eventData != null){
                String eventName = eventData.optString("eventName");
                if(eventName.equals("SwitchAccount")){
                    object = "{\"callBackHandle\": \"SwitchAccountResult\", \"platform\":\"google\", \"result\": 1, \"userId\": \"" + personEmail + "\"}";
                }

                message = new CallbackMessage(object, eventData, personEmail);
            }else{
                message = new CallbackMessage(object);
            }

            EventBus.getDefault().post(message);

        } catch (ApiException e) {
            String msg = "Login failed: " + e.getMessage();
            Log.i("GOOGLE_SIGNIN",msg);

            String object = "{\"callBackHandle\": \"BindingResult\", \"platform\":\"google\", \"result\": 0, \"errorMsg\":\"" + msg + "\", \"errorCode\":140 }";
            CallbackMessage message = null;
            if(eventData != null){
                String eventName = eventData.optString("eventName");
                if(eventName.equals("SwitchAccount")){
                    object = "{\"callBackHandle\": \"SwitchAccountResult\", \"platform\":\"google\", \"result\": 0, \"errorMsg\":\"" + msg + "\", \"errorCode\":140 }";
                }

                message = new CallbackMessage(object, eventData, "");
            }else{
                message = new CallbackMessage(object);
            }

            EventBus.getDefault().post(message);
        }
    }

    public void initClient(Activity act){
        activity = act;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        client = GoogleSignIn.getClient(activity, gso);
    }

    public void signIn(){
        // The sign-out runs asynchronously, and the sign-in intent starts without waiting for it.
        // Its completion only logs.
        client.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.i("GOOGLE_SIGNIN","logout Complete !!!");
                    }
                });

        Intent signInIntent = client.getSignInIntent();
        // request code of the sign-in activity
        activity.startActivityForResult(signInIntent, 9001);
    }

    public void signOut() {
        // This sign-out does report to the game. An UnbindResult with result 1 is posted only
        // after the sign-out task completes, whatever its outcome.
        client.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.i("GOOGLE_SIGNIN","logout Complete !!!");
                        CallbackMessage mess = new CallbackMessage("{\"callBackHandle\": \"UnbindResult\", \"platform\":\"google\", \"result\": 1}");
                        EventBus.getDefault().post(mess);
                    }
                });
    }

    /**
     * The outcome is read from the intent alone; requestCode and resultCode are not consulted
     * here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInResult(task);
    }
}
