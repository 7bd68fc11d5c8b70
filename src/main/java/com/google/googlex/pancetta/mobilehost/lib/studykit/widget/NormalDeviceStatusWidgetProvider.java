/*
 * Hands the drawing of the device status widget to NormalDeviceStatusWidgetService: each update
 * from the system starts the service with the ids to draw.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

/**
 * The device status app widget; the widget service draws it.
 */
public class NormalDeviceStatusWidgetProvider extends AppWidgetProvider {

  static int[] getAppWidgetIds(Context context) {
    // Returns the ids of every placed instance of this widget, for callers that redraw them all.
    return AppWidgetManager.getInstance(context).getAppWidgetIds(
        new ComponentName(context, NormalDeviceStatusWidgetProvider.class));
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    context.startService(
        NormalDeviceStatusWidgetService.newUpdateAppWidgetIntent(context, appWidgetIds));
  }
}
