package app.adjust;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/**
 * Sends game events to Adjust. The instance is created on the first getInstance call.
 */
public class AdjustTracker {
    private static AdjustTracker instance = null;

    private AdjustTracker() {
    }

    public static AdjustTracker getInstance() {
        if (instance == null) {
            instance = new AdjustTracker();
        }
        return instance;
    }

    /**
     * The key/value pair goes along as a callback parameter only when key is not empty.
     */
    public void trackEvent(String token, String key, String value) {
        AdjustEvent event = new AdjustEvent(token);
        if (!TextUtils.isEmpty(key)) {
            event.addCallbackParameter(key, value);
        }
        Adjust.trackEvent(event);
    }

    public String getAdid() {
        return Adjust.getAdid();
    }
}
