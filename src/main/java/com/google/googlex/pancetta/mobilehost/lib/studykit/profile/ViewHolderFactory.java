/*
 * Builds the ViewHolder for each kind of row in the user's profile list. It holds injected
 * database tables, the service controller, the system wrapper and the shared SelectionDelegate,
 * and hands each view holder only the dependencies it needs. Every device and entry holder
 * receives the same SelectionDelegate, so selection state and action mode are shared across all
 * rows. The adapter passes in per-row data such as status maps and Fragments when it asks for a
 * holder.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import android.view.ViewGroup;

import com.google.android.libraries.bluetoothle.database.Database;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.common.Fragments;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.model.MainServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import java.util.Map;

import javax.inject.Inject;

/**
 * Creates {@link ViewHolder} objects to display the user's profile.
 */
class ViewHolderFactory {
  private final SystemWrapper systemWrapper;
  private final MainServiceController mainService;
  private final Database database;
  private final HrmDevicesTable hrmDevicesTable;
  private final CachedSensorSamplesTable cachedSensorSamplesTable;
  private final SelectionDelegate selectionDelegate;

  @Inject
  ViewHolderFactory(
      SystemWrapper systemWrapper,
      MainServiceController mainService,
      Database database,
      HrmDevicesTable hrmDevicesTable,
      CachedSensorSamplesTable sensorSamplesTable,
      SelectionDelegate selectionDelegate) {
    // A null dependency fails here at construction, instead of later when a view holder uses it.
    this.systemWrapper = Preconditions.checkNotNull(systemWrapper);
    this.mainService = Preconditions.checkNotNull(mainService);
    this.database = Preconditions.checkNotNull(database);
    this.hrmDevicesTable = Preconditions.checkNotNull(hrmDevicesTable);
    this.cachedSensorSamplesTable = Preconditions.checkNotNull(sensorSamplesTable);
    this.selectionDelegate = Preconditions.checkNotNull(selectionDelegate);
  }

  /**
   * Subheaders need none of the injected dependencies; only the parent is used for inflating the
   * layout.
   */
  ViewHolder getSubheader(ViewGroup parent) {
    return new SubheaderViewHolder(parent);
  }

  /**
   * Weight and blood pressure rows both read cached samples and use Fragments to open an entry
   * screen when clicked.
   */
  ViewHolder getWeightItem(ViewGroup parent, Fragments fragments) {
    return new WeightViewHolder(parent, cachedSensorSamplesTable, selectionDelegate, fragments);
  }

  ViewHolder getBloodPressureItem(ViewGroup parent, Fragments fragments) {
    return new BloodPressureViewHolder(parent, cachedSensorSamplesTable, selectionDelegate,
        fragments);
  }

  /**
   * The status map is passed in by the caller, so the holder sees whatever map the adapter
   * currently holds.
   */
  ViewHolder getBleDeviceRecordItem(ViewGroup parent,
      Map<String, MainServiceStatus> mainServiceStatuses) {
    return new BleDeviceViewHolder(parent, systemWrapper,
        mainService, mainServiceStatuses, selectionDelegate);
  }

  /**
   * HRM rows get the device record and live sensor status maps along with the database and table
   * for looking up device data.
   */
  ViewHolder getHrmDeviceRecordItem(ViewGroup parent,
      Map<String, BleDeviceRecord> hrmDeviceRecords,
      Map<String, LiveSensorServiceStatus> liveSensorServiceStatuses) {
    return new HrmDeviceViewHolder(parent, hrmDeviceRecords,
        liveSensorServiceStatuses, database, hrmDevicesTable, selectionDelegate);
  }
}
