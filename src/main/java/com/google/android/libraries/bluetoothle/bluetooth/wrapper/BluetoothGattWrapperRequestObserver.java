/*
 * No-op base observer: every hook is empty, so subclasses override only those they need; each hook
 * receives the wrapper, and the read and write hooks also receive their characteristic or
 * descriptor.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

public class BluetoothGattWrapperRequestObserver {
  public void onDiscoveringServices(BluetoothGattWrapper wrapper) {}

  public void onReadingCharacteristic(BluetoothGattWrapper wrapper, BluetoothGattCharacteristicWrapper characteristic) {}

  public void onWritingCharacteristic(BluetoothGattWrapper wrapper, BluetoothGattCharacteristicWrapper characteristic) {}

  public void onWritingDescriptor(BluetoothGattWrapper wrapper, BluetoothGattDescriptorWrapper descriptor) {}

  public void onDisconnecting(BluetoothGattWrapper wrapper) {}

  public void onClosing(BluetoothGattWrapper wrapper) {}
}
