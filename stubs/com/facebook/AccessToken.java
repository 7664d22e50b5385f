/*
 * Stand-in for the Facebook SDK, which can't be had here (see login/LoginManager).
 */
package com.facebook;

public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
