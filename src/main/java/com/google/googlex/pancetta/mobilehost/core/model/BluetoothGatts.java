package com.google.googlex.pancetta.mobilehost.core.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.BluetoothUuids;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.googlex.pancetta.mobilehost.core.assignednumbers.PancettaUuids;

import java.util.UUID;

/** Helper methods for handling raw GATT operations. */
public class BluetoothGatts {

  /** Checks whether the {@code gatt} supports the Capicola Admin Service. */
  public static boolean hasCapicolaGatt(BluetoothGattWrapper gatt) {
    // Both the admin service and its control characteristic must be present. A service without the
    // characteristic counts as unsupported.
    boolean hasCapicola = false;

    // Checks whether the Capicola Admin Service is present
    UUID adminServiceUuid = PancettaUuids.newUuid16(0x1100);
    // Service and characteristic UUIDs here come from PancettaUuids, not the standard Bluetooth
    // base, so they are not interchangeable with BluetoothUuids values.
    BluetoothGattService adminService = gatt.getService(adminServiceUuid);
    if (adminService != null) {
      // Checks whether the Capicola Admin Characteristic is present
      UUID adminControlUuid = PancettaUuids.newUuid16(0x2100);
      BluetoothGattCharacteristic adminControlChar =
          adminService.getCharacteristic(adminControlUuid);
      if (adminControlChar != null) {
        hasCapicola = true;
      }
    }

    return hasCapicola;
  }

  /** Checks whether the {@code gatt} supports the Current Time Service. */
  public static boolean hasCurrentTimeService(BluetoothGattWrapper gatt) {
    // Support requires the service plus both the Current Time and Local Time Information
    // characteristics. If either characteristic is missing, this returns false.
    boolean hasCurrentTime = false;

    // Checks whether the Current Time Service is present
    UUID currentTimeServiceUuid = BluetoothUuids.newUuid16(0x1805);
    BluetoothGattService currentTimeService = gatt.getService(currentTimeServiceUuid);
    if (currentTimeService != null) {
      // Checks whether the Current Time characteristic is present
      UUID currentTimeCharUuid = BluetoothUuids.newUuid16(0x2A2B);
      BluetoothGattCharacteristic currentTimeChar =
          currentTimeService.getCharacteristic(currentTimeCharUuid);
      if (currentTimeChar != null) {
        // Checks whether the Local Time Information characteristic is present.
        UUID localTimeInformationCharUuid = BluetoothUuids.newUuid16(0x2A0F);
        BluetoothGattCharacteristic localTimeInformationChar =
            currentTimeService.getCharacteristic(localTimeInformationCharUuid);
        if (localTimeInformationChar != null) {
          hasCurrentTime = true;
        }
      }
    }

    return hasCurrentTime;
  }
}
