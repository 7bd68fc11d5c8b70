/*
 * Immutable Bluetooth address and name pair that can be sent between Android components as a
 * Parcelable and compared by value. Every instance, including one rebuilt from a parcel, passes
 * through the constructor's address check.
 */
package com.google.googlex.pancetta.mobilehost.core.model;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

public class ScannedBluetoothDevice implements Parcelable {

  private final String deviceAddress;
  private final String deviceName;

  public static final Parcelable.Creator<ScannedBluetoothDevice> CREATOR =
      new Parcelable.Creator<ScannedBluetoothDevice>() {
        @Override
        public ScannedBluetoothDevice createFromParcel(Parcel in) {
          // Reads must follow the same order as writeToParcel: address first, then name.
          final String deviceAddress = in.readString();
          final String deviceName = in.readString();
          return new ScannedBluetoothDevice(deviceAddress, deviceName);
        }

        @Override
        public ScannedBluetoothDevice[] newArray(int size) {
          return new ScannedBluetoothDevice[size];
        }
      };

  public ScannedBluetoothDevice(final String deviceAddress, final String deviceName) {
    // Rejects any address Android does not accept as a Bluetooth address with
    // IllegalArgumentException; the name is not checked and may be null.
    Preconditions.checkArgument(
        BluetoothAdapter.checkBluetoothAddress(deviceAddress),
        "Illegal argument: deviceAddress=[%s]",
        deviceAddress);
    this.deviceAddress = deviceAddress;
    this.deviceName = deviceName;
  }

  public String getDeviceAddress() {
    return deviceAddress;
  }

  public String getDeviceName() {
    return deviceName;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(deviceAddress, deviceName);
  }

  @Override
  public boolean equals(final Object obj) {
    boolean eql;
    if (this == obj) {
      eql = true;
    } else if (!(obj instanceof ScannedBluetoothDevice)) {
      eql = false;
    } else {
      final ScannedBluetoothDevice other = (ScannedBluetoothDevice) obj;
      // The address is compared directly because the constructor has validated it, while the name
      // goes through a null-tolerant comparison; hashCode uses the same two fields.
      if (!deviceAddress.equals(other.deviceAddress)
          || !Objects.equal(deviceName, other.deviceName)) {
        eql = false;
      } else {
        eql = true;
      }
    }
    return eql;
  }

  @Override
  public String toString() {
    return String.format("%s (%s)", deviceAddress, deviceName);
  }

  @Override
  public int describeContents() {
    // Zero means the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel out, final int flags) {
    out.writeString(deviceAddress);
    out.writeString(deviceName);
  }

}
