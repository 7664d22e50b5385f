package app.aihelp;

import android.app.Activity;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

/**
 * Hands the game's support desk requests to the AIHelp SDK. The instance is created on the first
 * getInstance call; init must run before the other calls.
 */
public class AIHelpManager {
    private static AIHelpManager instance = null;

    private AIHelpManager() {
    }

    public static AIHelpManager getInstance() {
        if (instance == null) {
            instance = new AIHelpManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        AIHelpSupport.init(activity);
    }

    public void setPushToken(String token) {
        AIHelpSupport.setPushToken(token);
    }

    public void showConversation(JSONObject json) {
        AIHelpSupport.showConversation();
    }

    public void showAllFaqSections(JSONObject json) {
        AIHelpSupport.showAllFAQSections();
    }

    /**
     * Shows the FAQ section whose id the message gives as sectionId.
     */
    public void showFaqSection(JSONObject json) {
        AIHelpSupport.showFAQSection(json.optString("sectionId"));
    }

    /**
     * data is the LoginRole data of SubmitInfo: the role is the user, its zone the server.
     */
    public void updateRoleInfo(JSONObject data) {
        AIHelpSupport.updateUserInfo(data.optString("roleId"), data.optString("roleName"), data.optString("zoneId"));
    }

    public void setLanguage(String language) {
        AIHelpSupport.updateSDKLanguage(language);
    }

    public void resetUserInfo() {
        AIHelpSupport.resetUserInfo();
    }
}
