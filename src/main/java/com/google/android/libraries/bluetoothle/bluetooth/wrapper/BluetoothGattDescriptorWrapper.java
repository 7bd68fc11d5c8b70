/*
 * Pairs a platform GATT descriptor with a clone of its value and with a wrapper of its parent
 * characteristic, both taken when it is wrapped. CCCD_UUID and CPF_UUID are 16-bit descriptor
 * UUIDs used to look descriptors up, for example by
 * BluetoothGattCharacteristicWrapper.getPresentedValue.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import android.bluetooth.BluetoothGattDescriptor;

import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.BluetoothUuids;
import com.google.common.base.Preconditions;

import java.util.UUID;

/**
 * Wraps a {@link BluetoothGattDescriptor}.
 */
public class BluetoothGattDescriptorWrapper {

  /** Client Characteristic Configuration Descriptor (0x2902). */
  public static final UUID CCCD_UUID = BluetoothUuids.newUuid16(0x2902);

  /** Characteristic Presentation Format Descriptor (0x2904). */
  public static final UUID CPF_UUID = BluetoothUuids.newUuid16(0x2904);

  private final BluetoothGattDescriptor descriptor;
  /**
   * Null if the descriptor had no value when it was wrapped. Otherwise it is a clone that later
   * platform updates cannot change.
   */
  private final byte[] descValue;
  /**
   * Built once in the constructor, so it holds the characteristic's value from the same moment as
   * descValue.
   */
  private final BluetoothGattCharacteristicWrapper characteristicWrapper;

  private BluetoothGattDescriptorWrapper(BluetoothGattDescriptor descriptor) {
    this.descriptor = Preconditions.checkNotNull(descriptor);
    // Clone the value to prevent unwanted mutations. Protects our value from others and vice-versa.
    this.descValue = descriptor.getValue() != null ? descriptor.getValue().clone() : null;
    // If the descriptor has no parent characteristic, the characteristic wrapper's checkNotNull
    // throws NullPointerException, so wrapping a descriptor needs a parent characteristic.
    this.characteristicWrapper =
        BluetoothGattCharacteristicWrapper.wrap(descriptor.getCharacteristic());
  }

  /**
   * Wraps the specified descriptor.
   */
  public static BluetoothGattDescriptorWrapper wrap(BluetoothGattDescriptor descriptor) {
    // Each call makes new snapshots of both the descriptor value and the characteristic value.
    return new BluetoothGattDescriptorWrapper(descriptor);
  }

  public BluetoothGattDescriptor getDescriptor() {
    return descriptor;
  }

  public BluetoothGattCharacteristicWrapper getCharacteristicWrapper() {
    return characteristicWrapper;
  }

  public UUID getUuid() {
    return descriptor.getUuid();
  }

  /**
   * Returns the snapshot taken at wrap time, not the descriptor's current value.
   */
  public byte[] getValue() {
    return descValue;
  }

  @Override
  public String toString() {
    // Shows only the descriptor UUID. The parent characteristic is not included.
    return String.format("uuid=[%s]", getUuid());
  }
}
