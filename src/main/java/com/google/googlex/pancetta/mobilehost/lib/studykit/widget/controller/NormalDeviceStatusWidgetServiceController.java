/*
 * Lets callers drive the device status widget. Each method sets one widget state, the three
 * progress methods carry progress and max, and setWidgetStateSyncDone picks the final state from
 * the sensor records and service statuses at time now.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller;

import android.content.Context;

import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.model.MainServiceStatus;

public interface NormalDeviceStatusWidgetServiceController {
    void updateAppWidget(Context context);

    void setWidgetStateConnecting(Context context);

    void setWidgetStateDownloading(Context context, int progress, int max);

    void setWidgetStateUploading(Context context, int progress, int max);

    void setWidgetStateUpdatingFirmware(Context context, int progress, int max);

    void setWidgetStateSyncDone(Context context, long now, BleDeviceRecord[] sensors, MainServiceStatus[] serviceStatus);
}
