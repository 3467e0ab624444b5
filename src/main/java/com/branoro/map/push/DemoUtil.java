package com.branoro.map.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.branoro.helper.IntentBuilder;
import com.branoro.map.R;
import com.branoro.model.MessageInfo;

import java.util.Random;

/**
 * The notification of a pushed message (DemoReceiver's).
 */
public class DemoUtil {

    /**
     * Shows the message under the given title; it opens the main screen with the "push" tag, as
     * JPushBean's does when it has no screen of its own. Returns true only when it was posted.
     */
    public static boolean showNotifation(Context context, MessageInfo message, String notifationTitle) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentTitle(notifationTitle);
            builder.setContentText(message.getTitle());
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setVibrate(new long[]{500, 500, 500});
            builder.setAutoCancel(true);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(IntentBuilder.buildMain("push"));
            builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(new Random().nextInt(), builder.build());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
