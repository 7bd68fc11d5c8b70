/*
 * Shows scan records as a list of titles through SimpleAdapter, which binds each row's "itemTitle"
 * entry to the title view. The caller passes in the record map and two lists that this adapter
 * rewrites. After changing the map, the caller must call notifyBtScanRecordsChanged, which
 * rebuilds the sorted address list and the row data together and notifies the views. Positions
 * index deviceAddresses, so getItem and findPositionOfDeviceAddress reflect the last rebuild.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import android.content.Context;
import android.content.res.Resources;
import android.widget.SimpleAdapter;

import com.google.android.libraries.bluetoothle.bluetooth.BluetoothScanRecord;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Lists scanned Bluetooth devices, sorted by device name and address.
 */
public class SetupPairAdapter extends SimpleAdapter {
  private static final String[] adapterDataKeys = { "itemTitle" };

  /** Scan records keyed by device address. */
  private final Map<String, BluetoothScanRecord> btScanRecords;

  /** Item data fed to this adapter. */
  private final List<Map<String, String>> adapterData;

  /** Sorted device addresses, parallel to {@link #adapterData}. */
  private final List<String> deviceAddresses;

  private final SetupPairFragment.Resources r;

  private final Resources res;

  SetupPairAdapter(
      Context context,
      Map<String, BluetoothScanRecord> btScanRecords,
      List<Map<String, String>> adapterData,
      List<String> deviceAddresses,
      SetupPairFragment.Resources r) {
    // The same adapterData list goes to SimpleAdapter and is kept here, so clearing and refilling
    // it changes what the list shows.
    super(
        context,
        adapterData,
        r.layoutNormalSetupPairListItem(),
        adapterDataKeys,
        new int[] {r.idNormalSetupPairItemTitle()});

    this.res = context.getResources();
    this.btScanRecords = Preconditions.checkNotNull(btScanRecords);
    this.adapterData = Preconditions.checkNotNull(adapterData);
    this.deviceAddresses = Preconditions.checkNotNull(deviceAddresses);
    this.r = Preconditions.checkNotNull(r);
  }

  public BluetoothScanRecord getBtScanRecordAtPosition(int position) {
    // Row order follows deviceAddresses, so position picks an address and the map supplies its
    // record. A position past the end throws IndexOutOfBoundsException.
    return btScanRecords.get(deviceAddresses.get(position));
  }

  @Override public Object getItem(int position) {
    return getBtScanRecordAtPosition(position);
  }

  void notifyBtScanRecordsChanged() {
    // Update sorted addresses.
    deviceAddresses.clear();
    deviceAddresses.addAll(btScanRecords.keySet());
    Collections.sort(deviceAddresses, btScanRecordSort);

    // Update the data fed to this adapter.
    adapterData.clear();
    for (String deviceAddress : deviceAddresses) {
      BluetoothScanRecord btScanRecord = btScanRecords.get(deviceAddress);

      String deviceName = btScanRecord.getDeviceName();
      // Rows with a null or empty name show the fallback string, though sorting still uses the raw
      // name.
      if (Strings.isNullOrEmpty(deviceName)) {
        deviceName = res.getString(r.stringNormalSetupPairNoDeviceName());
      }

      adapterData.add(
          ImmutableMap.of(
              "itemTitle", deviceName));
    }

    notifyDataSetChanged();
  }

  private final Comparator<String> btScanRecordSort = new Comparator<String>() {
    @Override public int compare(String lhsAddress, String rhsAddress) {
      BluetoothScanRecord lhsBtScanRecord = btScanRecords.get(lhsAddress);
      BluetoothScanRecord rhsBtScanRecord = btScanRecords.get(rhsAddress);

      // String.valueOf turns a null name into "null", which then sorts as that text. Equal names
      // fall back to address order.
      String lhsDeviceName = String.valueOf(lhsBtScanRecord.getDeviceName());
      String rhsDeviceName = String.valueOf(rhsBtScanRecord.getDeviceName());

      // Primary sort device name
      int cmp = lhsDeviceName.compareTo(rhsDeviceName);
      if (cmp == 0) {
        // Secondary sort device address.
        cmp = lhsAddress.compareTo(rhsAddress);
      }

      return cmp;
    }
  };

  int findPositionOfDeviceAddress(String deviceAddress) {
    // Returns -1 when the address is not listed.
    return deviceAddresses.indexOf(deviceAddress);
  }
}
