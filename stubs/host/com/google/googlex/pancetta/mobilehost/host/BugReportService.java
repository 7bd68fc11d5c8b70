// Stands in for the phone's bug-report service (the service that answers Intent.ACTION_BUG_REPORT,
// e.g. the Play services feedback tool). install() puts it on Robolectric's package manager and
// hands its binder to the app's bindService; it keeps every screenshot the app sends it
// (transaction 1, a parcelled Bitmap; an empty parcel when the app sent none).
package com.google.googlex.pancetta.mobilehost.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class BugReportService extends Binder {
  public static final ComponentName COMPONENT =
      new ComponentName("com.example.bugreport", "com.example.bugreport.BugReportService");

  private final List<Bitmap> screenshots = new ArrayList<Bitmap>();

  /** Makes the service resolvable for ACTION_BUG_REPORT and bindable, answering with this. */
  public BugReportService install(Application application) {
    shadowOf(application.getPackageManager()).addServiceIfNotPresent(COMPONENT);
    shadowOf(application.getPackageManager())
        .addIntentFilterForService(COMPONENT, new IntentFilter(Intent.ACTION_BUG_REPORT));
    shadowOf(application).setComponentNameAndServiceForBindService(COMPONENT, this);
    return this;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    if (code != 1) {
      return super.onTransact(code, data, reply, flags);
    }
    Bitmap screenshot = data.dataAvail() > 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
    synchronized (screenshots) {
      screenshots.add(screenshot);
    }
    return true;
  }

  public List<Bitmap> getScreenshots() {
    synchronized (screenshots) {
      return new ArrayList<Bitmap>(screenshots);
    }
  }
}
