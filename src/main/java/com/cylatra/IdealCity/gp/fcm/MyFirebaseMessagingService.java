/*
 * Handles Firebase Cloud Messaging for the app. A data payload enqueues a one-time MyWorker job
 * through WorkManager. A notification payload is turned into a local notification that opens
 * UnityPlayerActivity. New registration tokens are passed to the shared ArabicSdkAdapter, which
 * stores them and sends them on.
 */
package com.cylatra.IdealCity.gp.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cylatra.City.of.Desire.gp.R;
import com.cylatra.IdealCity.gp.UnityPlayerActivity;
import com.cylatra.IdealCity.gp.ArabicSdkAdapter;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.i("FCM", "delete message");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            // Handle data payload of FCM messages.
            scheduleWork();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Each call builds and enqueues a new, independent request on the default WorkManager
     * instance.
     */
    private void scheduleWork() {
        OneTimeWorkRequest myWork = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        WorkManager.getInstance().beginWith(myWork).enqueue();
    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        // saveToken has an empty body, so the adapter holds the token; it ignores empty tokens and
        // sends the rest to Unity and AIHelp.
        saveToken(token);
        ArabicSdkAdapter.getInstance().onTokenReceived(token);
    }

    private void saveToken(String token) {
    }

    private void showNotification(String title, String msg) {
        Intent intent = new Intent(this, UnityPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP brings an existing game activity forward instead of stacking a new one;
        // ONE_SHOT lets the intent fire once, and IMMUTABLE is required on newer Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channelId)
                        // 设置通知的小图标
                        .setSmallIcon(R.drawable.app_icon)
                        // 设置通知的标题
                        .setContentTitle(title)
                        // 设置通知的内容
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notifications need a channel from Android O onward; creating a channel that already
        // exists with the same settings has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // With a fixed id, each new notification replaces the previous one rather than adding
        // another.
        int id = 0;
        notificationManager.notify(id, builder.build());
    }
}
