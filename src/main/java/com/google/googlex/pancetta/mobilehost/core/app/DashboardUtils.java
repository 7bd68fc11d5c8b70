/*
 * Opens the dashboard URL, taken from the string resources, in whatever app the user picks.
 */
package com.google.googlex.pancetta.mobilehost.core.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R;

/**
 * Opens the web dashboard.
 */
public final class DashboardUtils {
  private DashboardUtils() {}

  /**
   * Returns false when no installed activity can show the dashboard.
   */
  public static boolean displayDashboard(Activity activity, String title) {
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse(activity.getString(R.string.dashboard_url)));
    // Checks for a handler first, so the caller learns there is none and can react to it.
    if (intent.resolveActivity(activity.getPackageManager()) == null) {
      return false;
    }
    // The chooser shows the given title and asks the user to pick each time.
    activity.startActivity(Intent.createChooser(intent, title));
    return true;
  }
}
