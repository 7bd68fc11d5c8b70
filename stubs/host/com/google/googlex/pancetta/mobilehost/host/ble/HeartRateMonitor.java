package com.google.googlex.pancetta.mobilehost.host.ble;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * Stands in for a Bluetooth heart-rate monitor: advertises the Heart Rate service (0x180D) and
 * answers Device Information and Heart Rate, where Body Sensor Location (0x2A38) reads the
 * location it was given and each heart rate it is handed goes out as a Heart Rate Measurement
 * (0x2A37) notification to the connections that enabled them.
 */
public class HeartRateMonitor extends BleDevice {
  private static final UUID HEART_RATE = uuid16(0x180D);
  private static final UUID HEART_RATE_MEASUREMENT = uuid16(0x2A37);
  private static final UUID BODY_SENSOR_LOCATION = uuid16(0x2A38);

  private final int bodySensorLocation;

  public HeartRateMonitor(String address, String name, int bodySensorLocation) {
    super(address, name, BluetoothClass.Device.HEALTH_PULSE_RATE);
    this.bodySensorLocation = bodySensorLocation;
  }

  /** Measures a heart rate: notifies it in beats per minute. */
  public void measure(int bpm) {
    // Only the value-format bit of the flags byte is ever set, so sensor contact, energy expended
    // and RR intervals, which a real monitor may add to a measurement, are never sent.
    byte[] value = bpm < 256
        ? new byte[] {0x00, (byte) bpm}
        : new byte[] {0x01, (byte) bpm, (byte) (bpm >> 8)};
    notify(HEART_RATE_MEASUREMENT, value);
  }

  /** Has a connection enabled heart rate notifications? */
  public boolean isNotifying() {
    return isNotifying(HEART_RATE_MEASUREMENT);
  }

  @Override
  protected byte[] advertisingData() {
    // complete list of 16-bit service UUIDs: 0x180D
    return adStructure(0x03, new byte[] {0x0D, 0x18});
  }

  @Override
  protected void addServices(List<BluetoothGattService> services) {
    BluetoothGattService heartRate =
        new BluetoothGattService(HEART_RATE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    characteristic(heartRate, HEART_RATE_MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    characteristic(heartRate, BODY_SENSOR_LOCATION, BluetoothGattCharacteristic.PROPERTY_READ);
    services.add(heartRate);
  }

  @Override
  protected byte[] read(UUID characteristic) {
    return characteristic.equals(BODY_SENSOR_LOCATION)
        ? new byte[] {(byte) bodySensorLocation}
        : super.read(characteristic);
  }
}
