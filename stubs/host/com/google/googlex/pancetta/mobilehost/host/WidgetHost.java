package com.google.googlex.pancetta.mobilehost.host;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stands in for the home screen's app widget host where Robolectric's AppWidgetManager drops the
 * call: a partial update is applied to the views the widget shows, leaving the rest as they are.
 * Tests take it with {@code @Config(shadows = WidgetHost.class)}.
 */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {
  @Implementation
  protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
    for (int appWidgetId : appWidgetIds) {
      views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
    }
  }
}
