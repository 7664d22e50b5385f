/*
 * Stand-in for Google sign-in, which can't be had here (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

/**
 * Only these five fields here; Google's account also gives an ID token, photo URL and granted
 * scopes.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String id;

    GoogleSignInAccount(String email, String displayName, String givenName, String familyName, String id) {
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getId() {
        return id;
    }
}
