/*
 * Robolectric tests for push and support: tokens and messages handed to
 * MyFirebaseMessagingService, the work and notification a message leads to, and the AIHelp calls
 * that JSON events from the game cause, read back as printed lines that start with "AIHelp". The
 * token and support tests call start() first and compare the game's PushDeviceTokenCallback
 * messages by index. The push message tests skip start and drive the service alone.
 */
package com.cylatra.IdealCity.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.cylatra.City.of.Desire.gp.R;
import com.cylatra.IdealCity.gp.fcm.MyFirebaseMessagingService;
import com.cylatra.IdealCity.gp.fcm.MyWorker;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportAndPushTest extends GameTest {

    /**
     * Each call builds and creates a new service instance, so a test can send several callbacks
     * without keeping one around.
     */
    private static MyFirebaseMessagingService pushService() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void pushTokensReachTheGameAndAIHelpAndEmptyOnesAreDropped() throws Exception {
        start();
        // The first token comes from start itself, and AIHelp must be given the same value.
        String first = toGame("PushDeviceTokenCallback").get(0).getString("PushDeviceToken");
        assertEquals("AIHelp setPushToken " + first, printed("AIHelp setPushToken").get(0));

        // The empty token is dropped: the game gets one more callback (index 1, "new-token") and
        // AIHelp two setPushToken lines in all, not three.
        pushService().onNewToken("new-token");
        pushService().onNewToken("");
        assertEquals("new-token", toGame("PushDeviceTokenCallback").get(1).getString("PushDeviceToken"));
        assertEquals(2, printed("AIHelp setPushToken").size());

        // GetPushSdkConf resends the latest token, raising the callbacks to 3, with "new-token"
        // rather than the first one.
        send("{\"eventName\":\"GetPushSdkConf\"}");
        assertEquals(3, toGame("PushDeviceTokenCallback").size());
        assertEquals("new-token", toGame("PushDeviceTokenCallback").get(2).getString("PushDeviceToken"));
    }

    @Test
    public void pushMessageRunsTheWorkerAndShowsTheNotification() throws Exception {
        // A message with both a data and a notification payload must enqueue one MyWorker, found
        // by its class name as tag.
        pushService().onMessageReceived(new RemoteMessage("sender",
                Collections.singletonMap("kind", "gift"), new RemoteMessage.Notification("Gift", "A gift waits")));

        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        List<WorkInfo> work = workManager.getWorkInfosByTag(MyWorker.class.getName()).get();
        assertEquals(1, work.size());
        WorkInfo.State state = work.get(0).getState();
        // The work finishes asynchronously, so this polls up to 100 rounds of idling and a 20 ms
        // sleep, about two seconds, stopping once it has succeeded.
        for (int i = 0; i < 100 && state != WorkInfo.State.SUCCEEDED; i++) {
            idle();
            Thread.sleep(20);
            state = workManager.getWorkInfoById(work.get(0).getId()).get().getState();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The worker's notification carries the message's title and text, the game_notice channel,
        // the app icon and a tap target of UnityPlayerActivity.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A gift waits", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("game_notice", shown.getChannelId());
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android 12 refuses a PendingIntent that states no mutability to an app targeting it.
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
    }

    @Test
    public void pushMessageWithoutPayloadsDoesNothing() throws Exception {
        // With neither payload, no work may be enqueued and no notification shown.
        pushService().onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(), null));
        assertTrue(WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag(MyWorker.class.getName()).get().isEmpty());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void supportDeskShowsFaqsSectionsAndConversation() {
        start();
        // ShowSingleFAQ passes its sectionId to AIHelp, and Logout resets the AIHelp user.
        send("{\"eventName\":\"ShowFAQS\"}");
        send("{\"eventName\":\"ShowSingleFAQ\",\"sectionId\":\"1207\"}");
        send("{\"eventName\":\"Conversation\"}");
        send("{\"eventName\":\"Logout\"}");
        assertEquals(1, printed("AIHelp showAllFAQSections").size());
        assertEquals("AIHelp showFAQSection 1207", printed("AIHelp showFAQSection").get(0));
        assertEquals(1, printed("AIHelp showConversation").size());
        assertEquals(1, printed("AIHelp resetUserInfo").size());
    }

    @Test
    public void setLanguageMapsGameCodesToAIHelpLanguages() {
        start();
        // Pairs of game code and expected AIHelp language; the unlisted "fr" and a message with no
        // language both give "en".
        String[][] codes = {{"cn", "zh_CN"}, {"tw", "zh_TW"}, {"arb", "ar"}, {"ru", "ru"}, {"tr", "tr"},
                {"fr", "en"}, {null, "en"}};
        for (String[] code : codes) {
            send(code[0] == null ? "{\"eventName\":\"SetLanguage\"}"
                    : "{\"eventName\":\"SetLanguage\",\"language\":\"" + code[0] + "\"}");
        }
        // Lines come back in send order, so each is compared with the pair at the same index.
        List<String> set = printed("AIHelp updateSDKLanguage ");
        for (int i = 0; i < codes.length; i++) {
            assertEquals("AIHelp updateSDKLanguage " + codes[i][1], set.get(i));
        }
    }
}
