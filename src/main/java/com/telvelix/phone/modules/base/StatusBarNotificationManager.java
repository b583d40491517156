/*
 * Posts and removes the app's notifications through NotificationManagerCompat, each kind under a
 * fixed id, so a new post replaces the earlier one of that kind. Every instance writes the one
 * static context, and posts, most removals and getContext use it, so the manager constructed last
 * decides the context. On Android O and later the constructor also registers the low-importance
 * channel that every built notification names.
 */
package com.telvelix.phone.modules.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telvelix.phone.R;

/**
 * The app's status-bar notifications: the setup progress, messages, calls and voicemails, each
 * under its own id, on one channel.
 */
public class StatusBarNotificationManager {
    public static final int CONFIG_NOTIF_ID = 1;
    public static final int MESSAGE_NOTIF_ID = 2;
    public static final int CALL_NOTIF_ID = 3;
    public static final int VOICEMAIL_NOTIF_ID = 4;
    public static final int API_SERVICE_NOTIF_ID = 5;
    /**
     * The constructor registers the channel under this id, and builder() names the same id; on
     * Android O and later a notification only shows on a channel registered under its id.
     */
    private static final String CHANNEL_ID = "telvelix";

    private static Context context;

    public StatusBarNotificationManager(Context ctx) {
        // The application context is preferred so the static field does not keep a shorter-lived
        // component; the passed context is the fallback when that is null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second one, so every new manager
            // may run this.
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** The context of the latest manager, or null before there is one. */
    public static Context getContext() {
        return context;
    }

    public void showNotificationForConfig(String title, String text, int icon) {
        // Ongoing, so the user cannot swipe the setup progress away; a later config post under the
        // same id, such as the linked one, replaces it.
        notify(CONFIG_NOTIF_ID, builder(title, text, icon).setOngoing(true).build());
    }

    public void showNotificationForConfigWithLink(String title, String text, int icon, PendingIntent link) {
        notify(CONFIG_NOTIF_ID, builder(title, text, icon).setContentIntent(link).setAutoCancel(true).build());
    }

    /** The ongoing notification a foreground service shows. */
    public Notification buildServiceNotification(String title) {
        return builder(title, null, android.R.drawable.stat_notify_sync).setOngoing(true).build();
    }

    public void cancelMessages() {
        NotificationManagerCompat.from(context).cancel(MESSAGE_NOTIF_ID);
    }

    public void cancelCalls(Context ctx, String tag) {
        // Uses the given context rather than the stored one; the tag picks which call notification
        // under CALL_NOTIF_ID goes.
        NotificationManagerCompat.from(ctx).cancel(tag, CALL_NOTIF_ID);
    }

    /** Removes all the app's notifications. */
    public void clearNotifications() {
        NotificationManagerCompat.from(context).cancelAll();
    }

    private NotificationCompat.Builder builder(String title, String text, int icon) {
        return new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(icon).setContentTitle(title)
                .setContentText(text).setOnlyAlertOnce(true);
    }

    private void notify(int id, Notification notification) {
        NotificationManagerCompat.from(context).notify(id, notification);
    }
}
