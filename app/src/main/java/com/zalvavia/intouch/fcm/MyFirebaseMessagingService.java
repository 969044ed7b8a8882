/*
 * Receives Firebase Cloud Messaging messages and turns a data payload into a local notification
 * built from its "title" and "body" entries. Tapping the notification opens MainActivity when
 * InTouchApp.APP_IN_FOREGROUND_OR_BACKGROUND is true, otherwise LoginActivity. A notification
 * payload is only logged here.
 */
package com.zalvavia.intouch.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zalvavia.intouch.InTouchApp;
import com.zalvavia.intouch.R;
import com.zalvavia.intouch.ui.activity.LoginActivity;
import com.zalvavia.intouch.ui.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Log.d(TAG, "Message Data Body: " + remoteMessage.getData().get("body"));
            sendNotification(remoteMessage.getData().get("title"),remoteMessage.getData().get("body"));
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(String title, String messageBody) {
        Intent notificationIntent = new Intent(this, LoginActivity.class);
        // The flag is read at the moment the message arrives, not when the notification is tapped.
        if(InTouchApp.APP_IN_FOREGROUND_OR_BACKGROUND)
            notificationIntent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity, closing the
        // activities above it instead of stacking a new copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        // The builder and the channel created below use the same id; on Android 8 and later a
        // notification whose channel does not exist is not shown.
        String id = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, id)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (API 26); creating a channel that already exists
        // changes nothing, so this can run on every message.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
          NotificationChannel androidChannel = new NotificationChannel(id,
                  "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);

          if (notificationManager != null) {
            notificationManager.createNotificationChannel(androidChannel);
          }
        }
        // Fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
