/*
 * Pairs a platform GATT characteristic with a clone of its value taken at wrap time. getValue
 * returns that frozen copy, while the UUID, properties, service and descriptors are read live from
 * the platform object. getPresentedValue combines the snapshot with the value of the
 * characteristic's CPF descriptor, if it has one.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.BluetoothGattCharacteristicPresentedValue;
import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.BluetoothGattCharacteristicValues;
import com.google.common.base.Preconditions;

import java.util.UUID;

/**
 * Wraps a {@link BluetoothGattCharacteristic}.
 */
public class BluetoothGattCharacteristicWrapper {

  private final BluetoothGattCharacteristic characteristic;
  /**
   * Null when the characteristic had no value at wrap time. Otherwise it is a private clone that
   * later platform writes cannot change.
   */
  private final byte[] charValue;

  /**
   * A null characteristic throws NullPointerException from checkNotNull before the value is read.
   */
  private BluetoothGattCharacteristicWrapper(BluetoothGattCharacteristic characteristic) {
    this.characteristic = Preconditions.checkNotNull(characteristic);
    // Clone the value to prevent unwanted mutations. Protects our value from others and vice-versa.
    this.charValue = characteristic.getValue() != null ? characteristic.getValue().clone() : null;
  }

  /**
   * Wraps the specified characteristic.
   */
  public static BluetoothGattCharacteristicWrapper wrap(BluetoothGattCharacteristic characteristic) {
    // Each call builds a new instance with a new snapshot, so two wraps of the same characteristic
    // at different times can hold different values.
    return new BluetoothGattCharacteristicWrapper(characteristic);
  }

  public BluetoothGattCharacteristic getCharacteristic() {
    return characteristic;
  }

  public BluetoothGattService getService() {
    return characteristic.getService();
  }

  public UUID getUuid() {
    return characteristic.getUuid();
  }

  public int getProperties() {
    return characteristic.getProperties();
  }

  public BluetoothGattDescriptorWrapper getDescriptor(UUID uuid) {
    // Returns null when the characteristic has no descriptor with this UUID. A found descriptor is
    // wrapped, which takes its own snapshot.
    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);
    return descriptor != null ? BluetoothGattDescriptorWrapper.wrap(descriptor) : null;
  }

  /**
   * Returns the snapshot from construction, not the characteristic's current value.
   */
  public byte[] getValue() {
    return charValue;
  }

  public boolean hasProperty(int propertyMask) {
    // True if any bit in the mask is set. For example, properties 0x12 (PROPERTY_READ 0x02 and
    // PROPERTY_NOTIFY 0x10) with mask 0x10 gives 0x10, which is true.
    return (getProperties() & propertyMask) != 0;
  }

  /**
   * Returns the characteristic value, presented according to the Characteristic Presentation
   * Format (CPF) descriptor if present.
   */
  public BluetoothGattCharacteristicPresentedValue getPresentedValue() {
    BluetoothGattDescriptorWrapper cpfDescriptorWrapper =
        getDescriptor(BluetoothGattDescriptorWrapper.CPF_UUID);
    // cpfValue stays null when the descriptor is absent or has no value, and that null is passed
    // on to the presenter.
    byte[] cpfValue = cpfDescriptorWrapper != null ? cpfDescriptorWrapper.getValue() : null;
    return BluetoothGattCharacteristicValues.getPresentedValue(getUuid(), getValue(), cpfValue);
  }

  @Override
  public String toString() {
    // Shows only the UUID, not the value.
    return String.format("uuid=[%s]", getUuid());
  }
}
