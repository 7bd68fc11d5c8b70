/*
 * Checks each GATT service of a device and returns a heart rate decoder only when the service's
 * 16-bit UUID is 0x180D and the service holds the 0x2A37 measurement characteristic. Otherwise it
 * returns null, which CharacteristicDecoder skips.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.BluetoothUuids;

import javax.inject.Inject;

/**
 * Simple factory for creating {@link BluetoothSigHrmDecoder}.
 */
public class BluetoothSigHrmDecoderFactory implements CharacteristicDecoder.Factory {

  @Inject
  BluetoothSigHrmDecoderFactory() {
    // nothing to do
  }

  @Override
  public CharacteristicDecoder.Decoder createDecoder(String deviceAddress,
      BluetoothGattService service) {
    CharacteristicDecoder.Decoder decoder = null;
    if (BluetoothUuids.isEqualTo(service.getUuid(), 0x180D)) {
      BluetoothGattCharacteristic hrmCharacteristic = service.getCharacteristic(
          BluetoothSigHrmDecoder.BLUETOOTH_SIG_HRM_CHAR_UUID);
      // A heart rate service without the measurement characteristic yields null, so no
      // characteristic paths are registered for it.
      if (hrmCharacteristic != null) {
        decoder = new BluetoothSigHrmDecoder(deviceAddress);
      }
    }
    return decoder;
  }
}
