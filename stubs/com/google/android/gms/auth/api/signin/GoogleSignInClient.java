/*
 * Stand-in for Google sign-in, which can't be had here (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** The action of the sign-in screen that answers with the chosen account. */
    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Task<Void> signOut() {
        System.out.println("GoogleSignIn signOut");
        return Tasks.forResult(null);
    }

    public Intent getSignInIntent() {
        System.out.println("GoogleSignIn getSignInIntent");
        return new Intent(SIGN_IN_ACTION);
    }
}
