/*
 * Stand-in for the AIHelp support desk SDK, which can't be had here: each call prints one line of
 * what it was asked.
 */
package net.aihelp.init;

import android.content.Context;

public class AIHelpSupport {
    public static void init(Context context) {
        System.out.println("AIHelp init " + context.getPackageName());
    }

    /**
     * This only prints a line, unlike the AIHelp SDK, which opens its support chat screen.
     */
    public static void showConversation() {
        System.out.println("AIHelp showConversation");
    }

    public static void showAllFAQSections() {
        System.out.println("AIHelp showAllFAQSections");
    }

    public static void showFAQSection(String sectionId) {
        System.out.println("AIHelp showFAQSection " + sectionId);
    }

    public static void updateUserInfo(String userId, String userName, String serverId) {
        System.out.println("AIHelp updateUserInfo " + userId + " " + userName + " " + serverId);
    }

    public static void resetUserInfo() {
        System.out.println("AIHelp resetUserInfo");
    }

    public static void updateSDKLanguage(String language) {
        System.out.println("AIHelp updateSDKLanguage " + language);
    }

    public static void setPushToken(String token) {
        System.out.println("AIHelp setPushToken " + token);
    }
}
