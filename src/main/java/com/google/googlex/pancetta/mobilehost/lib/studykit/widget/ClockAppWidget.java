/*
 * Keeps the widget clock current with a repeating alarm that starts the widget service with a
 * set-clock intent at each minute boundary. When the service draws, setRemoteViews fills the time
 * and date text views. init must run before setRemoteViews, since it stores the context the
 * formats use.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * The clock of the lock screen app widget: shows the time and date, and has the widget service
 * set them again at the start of every minute.
 */
class ClockAppWidget {
  private static final long MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);

  private final SystemWrapper systemWrapper;

  private Context context;

  @Inject
  ClockAppWidget(SystemWrapper systemWrapper) {
    this.systemWrapper = Preconditions.checkNotNull(systemWrapper);
  }

  void init(Context thatContext, AlarmManager alarmManager) {
    this.context = Preconditions.checkNotNull(thatContext);
    Intent intent = NormalDeviceStatusWidgetService.newSetClockIntent(context);
    PendingIntent pendingIntent =
        PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    long nowMillis = systemWrapper.currentTimeMillis();
    // Rounds up to the next whole minute: at 125,000 ms, 125,000 - 5,000 + 60,000 gives 180,000,
    // and exactly on a minute, 120,000 also gives 180,000.
    long nextMinuteMillis = nowMillis - nowMillis % MINUTE_MILLIS + MINUTE_MILLIS;
    // Setting the same pending intent again replaces the earlier alarm.
    alarmManager.setRepeating(AlarmManager.RTC, nextMinuteMillis, MINUTE_MILLIS, pendingIntent);
  }

  void setRemoteViews(long nowMillis, RemoteViews remoteViews) {
    Date now = new Date(nowMillis);
    remoteViews.setTextViewText(R.id.normal_device_status_widget_time,
        DateFormat.getTimeFormat(context).format(now));
    remoteViews.setTextViewText(R.id.normal_device_status_widget_date,
        DateFormat.getLongDateFormat(context).format(now));
  }
}
