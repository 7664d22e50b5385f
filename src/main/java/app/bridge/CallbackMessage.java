package app.bridge;

import org.json.JSONObject;

/**
 * An answer for the game, posted on the default EventBus; the activity sends message to Unity.
 */
public class CallbackMessage {
    private String message;
    private JSONObject eventData = null;
    private String userId = null;

    public CallbackMessage(String message) {
        this.message = message;
    }

    public CallbackMessage(String message, JSONObject eventData, String userId) {
        this.message = message;
        this.eventData = eventData;
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }
}
