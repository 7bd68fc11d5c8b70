package com.google.googlex.pancetta.mobilehost.core.blefileservice;

import android.content.Context;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.app.BluetoothGattServiceDiscoveryContext;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.googlex.pancetta.mobilehost.core.assignednumbers.PancettaUuids;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public abstract class BleFileServiceDiscoveryContext extends
  BluetoothGattServiceDiscoveryContext {

  protected BleFileServiceDiscoveryContext(final Context context, final BluetoothAdapterWrapper bluetoothAdapterWrapper,
      final SystemClockWrapper systemClock) {
    super(context, bluetoothAdapterWrapper, systemClock);
  }

  /**
   * Determine if a characteristic is acceptable by the context.
   *
   * @param characteristicWrapper the characteristic to check
   * @return true if the characteristic is acceptable by the context
   */
  protected static boolean acceptCharacteristic(final BluetoothGattCharacteristicWrapper characteristicWrapper) {
    // Any characteristic of the file service is accepted, not only the control characteristic.
    return isFileServiceCharacteristic(characteristicWrapper);
  }

  /**
   * Checks if the provided characteristic represents the Pancetta file service control
   * characteristic.
   *
   * @param characteristicWrapper the characteristic to check
   * @return true for a file service control characteristic
   */
  protected static boolean isFileServiceControlCharacteristic(
      final BluetoothGattCharacteristicWrapper characteristicWrapper) {
    final UUID charUuid = characteristicWrapper.getUuid();
    // Both conditions must hold: belonging to the file service and carrying the control
    // characteristic's short UUID.
    return isFileServiceCharacteristic(characteristicWrapper)
      && PancettaUuids.isEqualTo(charUuid, 8448);
  }

  /**
   * Checks if the provided characteristic represents a Pancetta file service characteristic, based
   * on the characteristic's UUID and its owning service's UUID.
   *
   * <p>
   * Note that this test only identifies whether or not the characteristic appears to belong to the
   * Pancetta file service. However, it might still be of the wrong type.
   *
   * @param characteristicWrapper the characteristic to check for
   * @return true if characteristic represents a Pancetta file service characteristic
   */
  protected static boolean isFileServiceCharacteristic(
      final BluetoothGattCharacteristicWrapper characteristicWrapper) {
    final UUID charUuid = characteristicWrapper.getUuid();
    // Requires the characteristic to have an owning service; the service UUID decides membership,
    // not the characteristic UUID alone.
    final UUID serviceUuid = characteristicWrapper.getService().getUuid();

    return PancettaUuids.isPancettaUuid(charUuid)
      && PancettaUuids.isEqualTo(serviceUuid, 4352);
  }

  /**
   * Determines whether or not the provided characteristic data represents a file service operation
   * to commit previously written firmware.
   *
   * @param characteristicValue A characteristic value containing a file service operation
   * @return true if the given characteristic value represents a commit of previously written
   *         firmware data
   */
  protected static boolean isFirmwareCommit(final byte[] characteristicValue) {
    // Note: Endianness *does not* matter for this particular function.
    final ByteBuffer byteBuffer = ByteBuffer.wrap(characteristicValue).order(ByteOrder.LITTLE_ENDIAN);

    // A value shorter than two bytes makes these reads throw BufferUnderflowException instead of
    // returning false.
    final byte fileNumber = byteBuffer.get();
    final byte command = byteBuffer.get();

    // Only the first two bytes are compared, so any trailing bytes after a file 2, operation 2
    // header still count as a commit.
    return ((fileNumber == 2)
            && (command == 2));
  }
}
