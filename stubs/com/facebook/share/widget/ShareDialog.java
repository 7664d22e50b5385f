/*
 * Stand-in for the Facebook SDK, which can't be had here (see login/LoginManager).
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static void show(Activity activity, ShareLinkContent content) {
        System.out.println("Facebook ShareDialog show " + content.getContentUrl());
    }
}
