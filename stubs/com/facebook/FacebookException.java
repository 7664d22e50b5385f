package com.facebook;

/*
 * Stand-in for the Facebook SDK, which can't be had here (see login/LoginManager).
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
