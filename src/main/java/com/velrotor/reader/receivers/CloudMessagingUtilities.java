/*
 * Turns push messaging on by creating its notification channel and off by deleting it. Both use
 * the application context, so callers need none.
 */
package com.velrotor.reader.receivers;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

/**
 * Push messaging as far as the app controls it without a push server: the notification channel
 * that push messages are shown in exists while push messaging is on.
 */
public class CloudMessagingUtilities {
    static final String CHANNEL_ID = "push_messages";

    public static void enablePushMessaging() {
        Context context = Application.getAppContext();
        // Creating a channel whose id already exists keeps it and updates its name, so enabling
        // twice does no harm; below Android 8 both calls do nothing.
        NotificationManagerCompat.from(context).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(context.getString(R.string.CLOUD_MESSAGING_TITLE))
                        .build());
    }

    public static void disablePushMessaging() {
        NotificationManagerCompat.from(Application.getAppContext()).deleteNotificationChannel(CHANNEL_ID);
    }
}
