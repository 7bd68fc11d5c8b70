/*
 * Immutable snapshot of one live sensor device that can be passed between Android components as a
 * Parcelable: its address, connection state, latest heart-rate measurement with that measurement's
 * time, and GATT error state. writeToParcel and CREATOR.createFromParcel must handle the five
 * fields in the same order. equals and hashCode cover the same five fields, so two snapshots
 * holding identical values compare equal and hash alike.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.common.base.Objects;
import com.google.googlex.pancetta.mobilehost.core.model.BleHeartRateMeasurement;

/**
 * The current status of a live sensor device.
 */
public class LiveSensorServiceStatus implements Parcelable {

  public static final Parcelable.Creator<LiveSensorServiceStatus> CREATOR =
      new Parcelable.Creator<LiveSensorServiceStatus>() {
        @Override
        public LiveSensorServiceStatus createFromParcel(Parcel source) {
          // Reads fields in exactly the order writeToParcel writes them: string, int, parcelable,
          // long, parcelable. Reordering either side would misread every field after the change.
          String deviceAddress = source.readString();
          int connectionState = source.readInt();
          // Nested parcelables need a class loader that can find their classes, and each comes
          // back null if null was written.
          BleHeartRateMeasurement heartRate = source.readParcelable(
              BleHeartRateMeasurement.class.getClassLoader());
          long heartRateMeasurementTimeMillis = source.readLong();
          BluetoothGattErrorState gattErrorState = source.readParcelable(
              BluetoothGattErrorState.class.getClassLoader());
          return new LiveSensorServiceStatus(deviceAddress, connectionState, heartRate,
              heartRateMeasurementTimeMillis, gattErrorState);
        }

        @Override
        public LiveSensorServiceStatus[] newArray(int size) {
          return new LiveSensorServiceStatus[size];
        }
      };

  private final String deviceAddress;
  private final int connectionState;
  private final BleHeartRateMeasurement heartRateMeasurement;
  /**
   * Time of the heart-rate measurement. It has no getter and is left out of toString, but equals
   * and hashCode still use it, so two statuses that differ only in this time are unequal.
   */
  private final long heartRateMeasurementTimeMillis;
  private final BluetoothGattErrorState gattErrorState;

  public LiveSensorServiceStatus(String deviceAddress, int connectionState,
      BleHeartRateMeasurement heartRateMeasurement, long heartRateMeasurementTimeMillis,
      BluetoothGattErrorState gattErrorState) {
    this.deviceAddress = deviceAddress;
    this.connectionState = connectionState;
    this.heartRateMeasurementTimeMillis = heartRateMeasurementTimeMillis;
    this.heartRateMeasurement = heartRateMeasurement;
    this.gattErrorState = gattErrorState;
  }

  public String getDeviceAddress() {
    return deviceAddress;
  }

  public int getConnectionState() {
    return connectionState;
  }

  public BleHeartRateMeasurement getHeartRateMeasurement() {
    return heartRateMeasurement;
  }

  public BluetoothGattErrorState getGattErrorState() {
    return gattErrorState;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(deviceAddress, connectionState, heartRateMeasurement,
        heartRateMeasurementTimeMillis, gattErrorState);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LiveSensorServiceStatus)) {
      return false;
    }
    LiveSensorServiceStatus other = (LiveSensorServiceStatus) obj;
    // The measurement and error state may be null and are compared with Objects.equal, which
    // treats two nulls as equal.
    return
        deviceAddress.equals(other.deviceAddress) &&
        connectionState == other.connectionState &&
        Objects.equal(heartRateMeasurement, other.heartRateMeasurement) &&
        heartRateMeasurementTimeMillis == other.heartRateMeasurementTimeMillis &&
        Objects.equal(gattErrorState, other.gattErrorState);
  }

  @Override
  public String toString() {
    return String.format(
        "deviceAddress=%s connectionState=%s hrm=[%s] gattError=[%s]",
        deviceAddress, connectionState, heartRateMeasurement, gattErrorState);
  }

  @Override
  public int describeContents() {
    // Zero means the parcel holds no special objects such as file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This write order defines the parcel layout that createFromParcel reads back.
    dest.writeString(deviceAddress);
    dest.writeInt(connectionState);
    dest.writeParcelable(heartRateMeasurement, flags);
    dest.writeLong(heartRateMeasurementTimeMillis);
    dest.writeParcelable(gattErrorState, flags);
  }
}
