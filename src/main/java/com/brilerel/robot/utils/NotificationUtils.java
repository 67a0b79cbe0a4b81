/*
 * Builds the notification for a foreground service, whose tap opens ThirdApActivity. On Android
 * 8.0 (API 26) and later it first registers the high-importance channel named by the builder's
 * channel id. That id string must match in both places, since on those versions a notification
 * posted to an unregistered channel is not shown.
 */
package com.brilerel.robot.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brilerel.robot.R;
import com.brilerel.robot.activity.ThirdApActivity;
import com.brilerel.robot.app.MyApplication;

public class NotificationUtils {

    public static Notification createForegroundNotification(Context context) {
        Intent intent = new Intent(context, ThirdApActivity.class);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and
        // replaces its extras.
        PendingIntent pi = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The manager comes from the application instance rather than the passed context; channel
        // creation is skipped if it is null.
        NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "notification_channel_id_01";
            String channelName = "Foreground Service Notification";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            if (notificationManager != null) {
                // Creating a channel whose id already exists does not duplicate it; only its name
                // and description are updated.
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // NotificationCompat ignores the channel id below API 26.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification_channel_id_01");

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.thdap_note1));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pi);
        return builder.build();
    }
}
