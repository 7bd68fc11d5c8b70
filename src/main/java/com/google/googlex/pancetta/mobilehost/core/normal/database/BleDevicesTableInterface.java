package com.google.googlex.pancetta.mobilehost.core.normal.database;

import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;

/**
 * Read/write access to the table of BLE devices.
 */
public interface BleDevicesTableInterface {

  /**
   * Gets a batch of BLE device rows.
   *
   * @param deviceAddresses device addresses identifying the BLE device rows to return.
   * @return the BLE devices that have an address from deviceAddresses
   */
  BleDeviceRecord[] getBleDeviceRecords(String... deviceAddresses);

  /**
   * Gets all BLE device records.
   */
  BleDeviceRecord[] getAllBleDeviceRecords();

  /**
   * Updates the last sensor sample uploaded millis for the BLE device with the given device
   * address.
   *
   * @param deviceAddress the device address identifying the BLE device row to update.
   */
  void updateLastUploadedSensorSampleMillis(String deviceAddress, long lastUploadedSensorSampleMillis);
}
