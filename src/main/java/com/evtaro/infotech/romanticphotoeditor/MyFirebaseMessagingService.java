/*
 * Turns each incoming push message's data payload into a system notification. On Android 8.0 and
 * later it first registers the "admin" channel, which the builder then names. Title and text come
 * from the "title" and "message" keys of the data map. The notification manager field is set on
 * every message before the channel helper reads it.
 */
package com.evtaro.infotech.romanticphotoeditor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    NotificationManager notificationManager;
    String channelId = "admin";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {

        // Fetched before createNotificationChannel, which skips registration when this is null.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, so older devices skip registration and the
        // channel id passed to the builder has no effect there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createNotificationChannel();
        }


        // Random id in the range 0 to 59999, drawn per message.
        int notificationId = new Random().nextInt(60000);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // Missing "title" or "message" keys give null, leaving that field empty; auto-cancel
        // dismisses the notification when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,channelId)
                .setSmallIcon(R.drawable.romanict_icon)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("message"))
                .setAutoCancel(true)
                .setSound(notificationSound);

        notificationManager.notify(notificationId,builder.build());


    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel()
    {

        CharSequence name = "Romantic Photo Editor App";
        String description = "Romantic Photo Editor will give you the look you want in seconds";
        // Low importance means the system shows the notification without making a sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);

        if (notificationManager != null)
        {
            notificationManager.createNotificationChannel(mChannel);
        }

    }

}
