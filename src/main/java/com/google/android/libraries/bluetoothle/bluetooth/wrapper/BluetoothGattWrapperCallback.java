/*
 * Receives the asynchronous results and events for a BluetoothGattWrapper; every method is an
 * empty no-op, so a subclass overrides only the events it needs, and each call names the wrapper
 * it came from.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

/**
 * Callback which gets invoked with asynchronous results for the interactions with a
 * {@link BluetoothGattWrapper}.
 */
public class BluetoothGattWrapperCallback {
  public void onConnectionStateChange(
      BluetoothGattWrapper gattWrapper, int status, int newState) {}

  public void onServicesDiscovered(
      BluetoothGattWrapper gattWrapper, int status) {}

  public void onCharacteristicRead(
      BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper, int status) {}

  public void onCharacteristicWrite(
      BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper, int status) {}

  /**
   * Unlike reads and writes, change events carry no status argument.
   */
  public void onCharacteristicChanged(
      BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper) {}

  public void onDescriptorRead(
      BluetoothGattWrapper gattWrapper, BluetoothGattDescriptorWrapper descriptorWrapper, int status) {}

  public void onDescriptorWrite(
      BluetoothGattWrapper gattWrapper, BluetoothGattDescriptorWrapper descriptorWrapper, int status) {}

  /**
   * Reports only the wrapper and a status.
   */
  public void onReliableWriteCompleted(BluetoothGattWrapper gattWrapper, int status) {}

  public void onReadRemoteRssi(BluetoothGattWrapper gattWrapper, int rssi, int status) {}
}
