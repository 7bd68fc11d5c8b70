/*
 * Mutable progress record for writing firmware to one sensor. It holds a fixed device address and
 * total size, plus a writing flag, a byte offset and the last GATT error, which a writer updates
 * as it goes. createForWrite starts a record at offset 0, not writing and with no error. The whole
 * state, including the error, can be passed as a Parcelable.
 */
package com.google.googlex.pancetta.mobilehost.core.model;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.common.base.Preconditions;

/**
 * Hold firmware writing status of a sensor.
 */
public class FirmwareServiceStatus implements Parcelable {
  public static final Creator<FirmwareServiceStatus> CREATOR =
      new Creator<FirmwareServiceStatus>() {
        @Override
        public FirmwareServiceStatus createFromParcel(Parcel in) {
          String deviceAddress = in.readString();
          int totalBytes = in.readInt();
          // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
          boolean isFirmwareServiceWriting = in.readInt() != 0;
          int offset = in.readInt();
          // Comes back null when no error was ever set, since writeParcelable records a null value
          // as null.
          BluetoothGattErrorState gattErrorState =
              in.readParcelable(BluetoothGattErrorState.class.getClassLoader());
          return new FirmwareServiceStatus(deviceAddress, totalBytes, isFirmwareServiceWriting,
              offset, gattErrorState);
        }

        @Override
        public FirmwareServiceStatus[] newArray(int size) {
          return new FirmwareServiceStatus[size];
        }
      };

  private final String deviceAddress;
  private final int totalBytes;
  private boolean isWriting;
  private int offset;
  /**
   * Null until setGattErrorState is called; after that it cannot be reset to null.
   */
  private BluetoothGattErrorState gattErrorState;

  public static FirmwareServiceStatus createForWrite(String deviceAddress, int totalBytes) {
    return new FirmwareServiceStatus(deviceAddress, totalBytes);
  }

  private FirmwareServiceStatus(String deviceAddress, int totalBytes) {
    this(deviceAddress, totalBytes, false, 0, null);
  }

  private FirmwareServiceStatus(String deviceAddress, int totalBytes, boolean isWriting,
      int offset, BluetoothGattErrorState gattErrorState) {
    // An address not in the colon-separated uppercase form that the platform accepts fails here
    // with IllegalArgumentException.
    Preconditions.checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
        "Invalid argument: deviceAddress=[%s]", deviceAddress);
    this.deviceAddress = Preconditions.checkNotNull(deviceAddress);
    this.totalBytes = totalBytes;
    this.isWriting = isWriting;
    this.offset = offset;
    this.gattErrorState = gattErrorState;
  }

  public String getDeviceAddress() {
    return deviceAddress;
  }

  public int getTotalBytes() {
    return totalBytes;
  }

  public boolean getFirmwareServiceIsWriting() {
    return isWriting;
  }

  public void setFirmwareServiceIsWriting(boolean isWriting) {
    this.isWriting = isWriting;
  }

  public int getOffset() {
    return offset;
  }

  /**
   * Adds without comparing against totalBytes or checking the sign, so the caller keeps the offset
   * in range; for example, two increments of 20 from 0 give 40.
   */
  public void incrementOffset(int increment) {
    offset += increment;
  }

  public void setGattErrorState(BluetoothGattErrorState gattErrorState) {
    this.gattErrorState = Preconditions.checkNotNull(gattErrorState);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(deviceAddress);
    out.writeInt(totalBytes);
    out.writeInt(isWriting ? 1 : 0);
    out.writeInt(offset);
    out.writeParcelable(gattErrorState, flags);
  }
}
