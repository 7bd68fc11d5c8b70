/*
 * Shows and removes one ongoing notification whose tap opens the main activity with the action
 * ACTION_SHOW_TOS. postTosNotification builds the launch intent, wraps it in a one-shot
 * PendingIntent and posts it under id 3. cancelTosNotification removes the notification with that
 * same id, so the two ids must stay equal.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.libraries.bluetoothle.annotations.ApplicationContext;
import com.google.googlex.pancetta.mobilehost.core.app.Qualifiers;
import com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R;

import javax.inject.Inject;

/**
 * The TosNotificationHelper is used to show and cancel the TOS notification.
 */
public class TosNotificationHelper {
    private final Class<? extends Activity> mainActivityClazz;
    private final NotificationManagerCompat notificationManager;
    private final Context context;

    /**
     * Dagger creates a TosNotificationHelper through this constructor.
     */
    @Inject
    TosNotificationHelper(
            @Qualifiers.ForMainActivity Class<? extends Activity> mainActivityClazz,
            NotificationManagerCompat notificationManager,
            @ApplicationContext Context context) {
        this.mainActivityClazz = mainActivityClazz;
        this.notificationManager = notificationManager;
        this.context = context;
    }

    /**
     * Show the TOS notification.
     */
    void postTosNotification() {
        // SINGLE_TOP makes an instance of the main activity that is already on top receive the
        // intent through onNewIntent instead of a new instance being started.
        final Intent intent =
                Intent.makeMainActivity(new ComponentName(context, mainActivityClazz))
                        .setAction("ACTION_SHOW_TOS")
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; request code 3 keeps it apart
        // from PendingIntents for the same intent made with other codes.
        final PendingIntent tosIntent = PendingIntent.getActivity(
                context, 3, intent, PendingIntent.FLAG_ONE_SHOT);
        // Ongoing stops the user from swiping the notification away, while auto-cancel removes it
        // once tapped; the icon is the application's own icon.
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setColor(context.getResources().getColor(R.color.Theme_StudyKit_Color_Primary))
                        .setShowWhen(false)
                        .setOngoing(true)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setContentTitle(context.getString(R.string.terms_of_service_message_title))
                        .setContentText(context.getString(R.string.terms_of_service_message_text))
                        .setAutoCancel(true)
                        .setContentIntent(tosIntent);
        // Posting again with id 3 replaces any notification already shown under that id instead of
        // adding a second one.
        notificationManager.notify(
                3, notificationBuilder.build());
    }

    /**
     * Cancel the TOS notification.
     */
    public void cancelTosNotification() {
        // Uses the id it was posted with; has no effect if that notification is not showing.
        notificationManager.cancel(3);
    }
}
