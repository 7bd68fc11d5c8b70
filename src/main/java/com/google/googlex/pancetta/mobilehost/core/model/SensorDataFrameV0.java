/*
 * Immutable frame of raw sensor bytes, tagged with a Bluetooth device address and an id and passed
 * between components as a Parcelable. Frames built without an id carry -1.
 */
package com.google.googlex.pancetta.mobilehost.core.model;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

/**
 * Sensor frame data.
 *
 * <p>N.B. This class is intended for objects that are created at short notice and then quickly
 * consumed; as such, instances are immutable.
 */
public class SensorDataFrameV0 implements Parcelable {

  public static final Creator<SensorDataFrameV0> CREATOR = new Creator<SensorDataFrameV0>() {

    @Override
    public SensorDataFrameV0 createFromParcel(Parcel source) {
      final long sensorDataFrameId = source.readLong();
      final String sensorDeviceAddress = source.readString();
      // The length written first lets this side size the array before readByteArray, which expects
      // the array to match the stored length.
      final int nbytes = source.readInt();
      final byte[] sensorFrameBytes = new byte[nbytes];
      source.readByteArray(sensorFrameBytes);
      return new SensorDataFrameV0(sensorDataFrameId, sensorDeviceAddress, sensorFrameBytes);
    }

    @Override
    public SensorDataFrameV0[] newArray(int size) {
      return new SensorDataFrameV0[size];
    }
  };

  private final long id;
  private final String deviceAddress;
  private final byte[] frameBytes;


  public SensorDataFrameV0(String deviceAddress, byte[] bytes) {
    this(-1, deviceAddress, bytes);
  }

  public SensorDataFrameV0(long id, String deviceAddress, byte[] bytes) {
    // The address must pass the platform's format check and the bytes must be non-null; an empty
    // array is accepted.
    Preconditions.checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
        "Invalid argument: deviceAddress=[%s]", deviceAddress);
    this.id = id;
    this.deviceAddress = deviceAddress;
    this.frameBytes = Preconditions.checkNotNull(bytes);
  }

  public long getId() {
    return id;
  }

  public String getDeviceAddress() {
    return deviceAddress;
  }

  public byte[] getFrameBytes() {
    return frameBytes;
  }

  @Override
  public String toString() {
    // The frame bytes are not printed, so the output stays short whatever the frame size.
    return String.format("id=%s deviceAddress=[%s]", id, deviceAddress);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(deviceAddress);
    // The length goes first so that createFromParcel can allocate the array; writeByteArray then
    // writes its own length followed by the bytes.
    dest.writeInt(frameBytes.length);
    dest.writeByteArray(frameBytes);
  }
}
