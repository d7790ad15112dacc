/*
 * Posts a notification when a broadcast arrives, telling the user they can post again. Tapping it
 * opens MainFeed in a fresh task and dismisses the notification. It is built for the
 * "personal_notifications" channel id.
 */
package com.raldavex.yoclem.addnow;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class AlarmReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent targetIntent = new Intent(context, MainFeed.class);
        // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TASK drops
        // whatever activities were already in that task.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, targetIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"personal_notifications");

           builder.setSmallIcon( R.drawable.logo_addnow)
                .setContentTitle("Hey ! 👋")
                .setContentText("You can post again on AddNow !")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pi)
                .setAutoCancel(true);
   // A fixed id of 1 means each new broadcast replaces the earlier notification rather than adding
   // another one.
   int notificationId = 1;
   NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
      notificationManager.notify(notificationId, builder.build());

    }

}
