/*
 * Stand-in for the Facebook SDK, which can't be had here. Login starts the login screen for a
 * result; the screen answers with the extra user_id (signed in), error (failed) or neither
 * (cancelled). Each call prints one line of what it was asked.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    /** The request code of the login screen. */
    static final int LOGIN_REQUEST_CODE = 0xface;
    static final String LOGIN_ACTION = "com.facebook.LOGIN";

    private static LoginManager instance = null;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String userId = data == null ? null : data.getStringExtra("user_id");
                String error = data == null ? null : data.getStringExtra("error");
                System.out.println("Facebook login result " + resultCode + " " + userId);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && userId != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(userId)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        System.out.println("Facebook logInWithReadPermissions " + permissions);
        activity.startActivityForResult(new Intent(LOGIN_ACTION), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        System.out.println("Facebook logOut");
    }
}
