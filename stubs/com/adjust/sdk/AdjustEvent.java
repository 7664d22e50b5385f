/*
 * Stand-in for the Adjust SDK, which can't be had here (see Adjust).
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    String getEventToken() {
        return eventToken;
    }

    Map<String, String> getCallbackParameters() {
        return callbackParameters;
    }
}
