/*
 * Stand-in for the Adjust SDK, which can't be had here: it prints each tracked event on one line,
 * and makes the ad id once, when it is first asked.
 */
package com.adjust.sdk;

import java.util.UUID;

public class Adjust {
    private static String adid = null;

    public static void trackEvent(AdjustEvent event) {
        System.out.println("Adjust trackEvent " + event.getEventToken() + " " + event.getCallbackParameters());
    }

    public static synchronized String getAdid() {
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        return adid;
    }
}
