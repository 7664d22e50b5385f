/*
 * Holds one JSON string that IAPManager posts on the EventBus for subscribers.
 */
package com.cylatra.inapppurchase;

public class JsonEvent {
    private String json;

    public JsonEvent(String string) {
        json = string;
    }

    public String getJson(){
        return json;
    }
}
