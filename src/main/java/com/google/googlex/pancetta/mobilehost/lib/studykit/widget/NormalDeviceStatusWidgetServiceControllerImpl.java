/*
 * Turns sync progress into widget states by calling static NormalDeviceStatusWidgetService methods
 * with fixed state codes, passing progress and max through unchanged for the three progress
 * states. When a sync finishes, setWidgetStateSyncDone first checks each sensor's last upload
 * against a 24-hour window. If no sensor is past that window, it picks an error-or-ok state from
 * the service statuses. The class keeps no state besides the constant window, so its methods may
 * be called in any order.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import android.content.Context;

import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.BleTimeServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.BleDevicesTableCheckServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.MainServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorDataServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class NormalDeviceStatusWidgetServiceControllerImpl implements NormalDeviceStatusWidgetServiceController {
    /**
     * Window for the upload check in setWidgetStateSyncDone: 24 hours, which is 86,400,000 ms.
     */
    private static final long UPLOAD_ALERT_MILLIS = TimeUnit.HOURS.toMillis(24);

    /**
     * The constructor takes no arguments and is marked for injection, so the Dagger adapter can
     * build instances directly.
     */
    @Inject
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
    public void setWidgetStateDownloading(Context context, int progress, int max) {
        // Progress and max are forwarded unchanged with state 4.
        NormalDeviceStatusWidgetService.setWidgetState(context, 4, progress, max);
    }

    @Override
    public void setWidgetStateUploading(Context context, int progress, int max) {
        NormalDeviceStatusWidgetService.setWidgetState(context, 5, progress, max);
    }

    @Override
    public void setWidgetStateUpdatingFirmware(Context context, int progress, int max) {
        NormalDeviceStatusWidgetService.setWidgetState(context, 6, progress, max);
    }

    /**
     * Sets state 7 and returns at the first sensor whose last upload is more than 24 hours before
     * now, and skips sensors with no recorded upload time. Otherwise it sets the state from
     * getWidgetSyncState, but only for a non-empty serviceStatuses; an empty array leaves the
     * widget state unchanged. Both arrays are read without null checks.
     */
    @Override
    public void setWidgetStateSyncDone(Context context, long now, BleDeviceRecord[] sensors, MainServiceStatus[] serviceStatuses) {
        for (BleDeviceRecord sensor : sensors) {
            if (sensor.hasLastUploadedSensorSampleMillis()) {
                long lastUpload = sensor.getLastUploadedSensorSampleMillis();
                // Example: lastUpload 1,000 gives nextAlertAt 86,401,000, so now 86,401,001 sets
                // state 7, while now 86,401,000 does not, since the test is strict.
                long nextAlertAt = lastUpload + UPLOAD_ALERT_MILLIS;
                if (nextAlertAt < now) {
                    NormalDeviceStatusWidgetService.setWidgetState(context, 7);
                    return;
                }
            }
        }

        // Should we show the possible error messages?
        if (serviceStatuses.length != 0) {
            int widgetState = getWidgetSyncState(serviceStatuses);
            NormalDeviceStatusWidgetService.setWidgetState(context, widgetState);
        }
    }

    /**
     * Returns 8 if any of the service statuses reports an error, otherwise 9.
     *
     * @param serviceStatuses from the sensors
     * @return state to be passed to NormalDeviceStatusWidgetService.setWidgetState
     */
    private int getWidgetSyncState(MainServiceStatus[] serviceStatuses) {
        int widgetState;
        widgetState = 9;

        // The loop stops at the first status with any error, so later statuses are not read. An
        // entry whose four sub-statuses are all null counts as no error.
        for (MainServiceStatus serviceStatus : serviceStatuses) {
            BleDevicesTableCheckServiceStatus tableCheckServiceStatus = serviceStatus.getBleDevicesTableCheckServiceStatus();
            if (tableCheckServiceStatus != null && tableCheckServiceStatus.getGattErrorState() != null) {
                widgetState = 8;
                break;
            }

            BleTimeServiceStatus bleTimeServiceStatus = serviceStatus.getBleTimeServiceStatus();
            if (bleTimeServiceStatus != null && bleTimeServiceStatus.getGattErrorState() != null) {
                widgetState = 8;
                break;
            }

            SensorDataServiceStatus sensorDataServiceStatus = serviceStatus.getSensorDataServiceStatus();
            if (sensorDataServiceStatus != null && sensorDataServiceStatus.getGattErrorState() != null) {
                widgetState = 8;
                break;
            }

            SensorPostServiceStatus sensorPostServiceStatus = serviceStatus.getSensorPostServiceStatus();
            // The post status signals an error through its time rather than a GATT error state,
            // and the code treats Long.MAX_VALUE as no error recorded.
            if (sensorPostServiceStatus != null && sensorPostServiceStatus.getErrorMessageTimeMillis() < Long.MAX_VALUE) {
                widgetState = 8;
                break;
            }
        }
        return widgetState;
    }
}
