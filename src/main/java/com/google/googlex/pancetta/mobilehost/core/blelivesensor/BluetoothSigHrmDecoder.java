package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import com.google.android.libraries.bluetoothle.bluetooth.BluetoothGattCharacteristicPath;
import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.BluetoothUuids;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.UnsignedBytes;
import com.google.googlex.pancetta.mobilehost.core.model.BleHeartRateMeasurement;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;

import java.util.Collection;
import java.util.UUID;

/**
 * Decodes Bluetooth SIG defined Heart Rate Measurement characteristics.
 */
class BluetoothSigHrmDecoder implements CharacteristicDecoder.Decoder {

  /**
   * Bluetooth SIG assigned UUID for Heart Rate Service.
   */
  static final UUID BLUETOOTH_SIG_HRM_SERVICE_UUID = BluetoothUuids.newUuid16(0x180D);

  /**
   * Bluetooth SIG assigned UUID for Heart Rate Measure characteristic.
   */
  static final UUID BLUETOOTH_SIG_HRM_CHAR_UUID = BluetoothUuids.newUuid16(0x2A37);

  private final String deviceAddress;
  /**
   * Stays null until setBodySensorLocation is called; samples decoded before then carry no
   * location.
   */
  private byte[] bodySensorLocation;

  BluetoothSigHrmDecoder(String deviceAddress) {
    this.deviceAddress = Preconditions.checkNotNull(deviceAddress);
  }

  @Override
  public Collection<BluetoothGattCharacteristicPath> getHandledCharacteristics() {
    return ImmutableList.of(new BluetoothGattCharacteristicPath(deviceAddress,
        BLUETOOTH_SIG_HRM_SERVICE_UUID, BLUETOOTH_SIG_HRM_CHAR_UUID));
  }

  /**
   * The HRM characteristic does not include information indicating the position of the sensor.
   * That info is only available by reading the BODY_SENSOR_LOCATION characteristic, if it exists.
   * It must be fed in to the decoder as it is only discoverable via a read.
   */
  public void setBodySensorLocation(byte[] bodySensorLocation) {
    this.bodySensorLocation = bodySensorLocation;
  }

  @Override
  public SensorSample[] decodeCharacteristic(
      long timestamp, BluetoothGattCharacteristicWrapper characteristic) {
    // Rejects a characteristic from any other service or UUID, so a wrong mapping in the caller
    // fails here instead of being parsed as heart rate.
    Preconditions.checkArgument(
        BluetoothUuids.isEqualTo(characteristic.getService().getUuid(), 0x180D));
    Preconditions.checkArgument(
        BluetoothUuids.isEqualTo(characteristic.getUuid(), 0x2A37));

    BleHeartRateMeasurement hrm =
        BleHeartRateMeasurement.wrap(characteristic.getValue(), bodySensorLocation);
    // An empty array, not null, tells CharacteristicDecoder.decode to try the next decoder for the
    // same path.
    if (!hrm.hasBpm()) {
      return new SensorSample[0];
    }

    int bpm = hrm.getHeartRateMeasurementValue();
    // Only the first byte of the location value is used, read as unsigned 0 to 255. A null or
    // empty location falls back to the constructor without a location.
    SensorSample sample = (bodySensorLocation != null && bodySensorLocation.length > 0)
        ? new SensorSample(
            timestamp,
            deviceAddress,
            'B',
            0x2A37,
            bpm,
            UnsignedBytes.toInt(bodySensorLocation[0]))
        : new SensorSample(
            timestamp,
            deviceAddress,
            'B',
            0x2A37,
            bpm);
    return new SensorSample[] {sample};
  }
}
