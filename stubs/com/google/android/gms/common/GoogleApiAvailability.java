/*
 * Stand-in for Google Play services' availability check: the services count as present when the
 * device has their package, com.google.android.gms. Prints one line of what it was asked.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        int result;
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            result = ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            result = ConnectionResult.SERVICE_MISSING;
        }
        System.out.println("GoogleApiAvailability isGooglePlayServicesAvailable " + result);
        return result;
    }
}
