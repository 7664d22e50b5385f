/*
 * Stand-in for Google sign-in, which can't be had here. The sign-in screen's result intent carries
 * the chosen account as the extras email, displayName, givenName, familyName and id; an intent
 * without an email means the buyer cancelled. Each call prints one line of what it was asked.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    /** The status code of a cancelled sign-in. */
    static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        System.out.println("GoogleSignIn getClient");
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        System.out.println("GoogleSignIn getSignedInAccountFromIntent " + email);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign-in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra("displayName"),
                data.getStringExtra("givenName"), data.getStringExtra("familyName"), data.getStringExtra("id")));
    }
}
