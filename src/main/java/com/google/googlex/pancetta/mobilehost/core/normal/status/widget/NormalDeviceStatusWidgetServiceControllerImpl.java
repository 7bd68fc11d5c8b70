/*
 * Turns sync-progress events into integer widget states and passes each one to
 * NormalDeviceStatusWidgetService through its static helpers, which start that service with an
 * intent. The simple setters send the fixed values 3 to 6, and states 4 to 6 also carry progress
 * counts. After a sync, a stale upload on any device record wins and sends state 7. Otherwise the
 * status array is scanned, which yields 8 on the first recorded error or 9 when there is none.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.status.widget;

import android.content.Context;

import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.BleTimeServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.BleDevicesTableCheckServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.MainServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorDataServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.NormalDeviceStatusWidgetServiceController;

import java.util.concurrent.TimeUnit;

/**
 * Facade for {@link NormalDeviceStatusWidgetService}.
 */
public class NormalDeviceStatusWidgetServiceControllerImpl
    implements NormalDeviceStatusWidgetServiceController {
  /**
   * A device is flagged once its last uploaded sample is older than this window of 24 hours, which
   * is 86,400,000 ms.
   */
  private static final long UPLOAD_ALERT_MILLIS = TimeUnit.HOURS.toMillis(24);

  public NormalDeviceStatusWidgetServiceControllerImpl() {
  }

  @Override
  public void updateAppWidget(Context context) {
    NormalDeviceStatusWidgetService.updateAppWidget(context);
  }

  @Override
  public void setWidgetStateConnecting(Context context) {
    NormalDeviceStatusWidgetService.setWidgetState(context, 3);
  }

  @Override
  public void setWidgetStateDownloading(Context context, int progressCurrent, int progressMax) {
    NormalDeviceStatusWidgetService.setWidgetState(context, 4, progressCurrent, progressMax);
  }

  @Override
  public void setWidgetStateUploading(Context context, int progressCurrent, int progressMax) {
    NormalDeviceStatusWidgetService.setWidgetState(context, 5, progressCurrent, progressMax);
  }

  @Override
  public void setWidgetStateUpdatingFirmware(Context context, int progressCurrent, int progressMax) {
    NormalDeviceStatusWidgetService.setWidgetState(context, 6, progressCurrent, progressMax);
  }

  @Override
  public void setWidgetStateSyncDone(Context context, long nowMillis, BleDeviceRecord[] records,
      MainServiceStatus[] statuses) {
    // Determine the sync state based on the upload times.
    for (BleDeviceRecord record : records) {
      long lastUploadMillis = record.getLastUploadedSensorSampleMillis();
      // Example: a last upload at 1,000 ms and now at 86,401,001 ms gives 86,401,000 < 86,401,001,
      // so state 7 is sent. An upload exactly 24 hours old is not stale, because the comparison is
      // strict.
      if (lastUploadMillis + UPLOAD_ALERT_MILLIS < nowMillis) {
        NormalDeviceStatusWidgetService.setWidgetState(context, 7);
        // Returning here skips the status scan, so a stale upload takes priority over any service
        // error.
        return;
      }
    }

    // Determine the state based on which problems occurred.
    if (statuses.length != 0) {
      // This is reached only with a non-empty array. With no stale record and an empty statuses
      // array, this method starts no intent at all.
      int widgetSyncState = getWidgetSyncState(statuses);
      NormalDeviceStatusWidgetService.setWidgetState(context, widgetSyncState);
    }
  }

  /**
   * Walks the statuses in order. It returns 8 as soon as any of the three GATT-checked
   * sub-statuses has a non-null error state, or the post status has an error time below
   * Long.MAX_VALUE. It returns 9 only when every entry passes. Null sub-statuses are skipped, not
   * counted as errors.
   */
  private int getWidgetSyncState(MainServiceStatus[] statuses) {
    for (MainServiceStatus status : statuses) {
      // Return a problem state if there were any bluetooth problems.
      BleDevicesTableCheckServiceStatus bleDevicesTableCheckServiceStatus =
          status.getBleDevicesTableCheckServiceStatus();
      if (bleDevicesTableCheckServiceStatus != null
          && bleDevicesTableCheckServiceStatus.getGattErrorState() != null) {
        return 8;
      }
      BleTimeServiceStatus bleTimeServiceStatus = status.getBleTimeServiceStatus();
      if (bleTimeServiceStatus != null && bleTimeServiceStatus.getGattErrorState() != null) {
        return 8;
      }
      SensorDataServiceStatus sensorDataServiceStatus = status.getSensorDataServiceStatus();
      if (sensorDataServiceStatus != null && sensorDataServiceStatus.getGattErrorState() != null) {
        return 8;
      }

      // Return a problem state if this service has *any* errorMessageTimeMillis ever.
      SensorPostServiceStatus sensorPostServiceStatus = status.getSensorPostServiceStatus();
      // Long.MAX_VALUE serves as the no-error value here, so any smaller timestamp counts as an
      // error, however old it is.
      if (sensorPostServiceStatus != null
          && sensorPostServiceStatus.getErrorMessageTimeMillis() < Long.MAX_VALUE) {
        return 8;
      }
    }
    return 9;
  }
}
