package com.google.googlex.pancetta.mobilehost.core.normal.model;

import static com.google.common.base.Preconditions.checkNotNull;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.common.base.Preconditions;

import java.util.Map;

/**
 * A class that captures the current state of the {@link SensorDataService}, including any active
 * GATT error conditions.
 */
public class SensorDataServiceStatus implements Parcelable {
  /** The BLE device address of this status. */
  private final String deviceAddress;

  /** The current finite-state machine (FSM) state. */
  private int sensorDataServiceFsmState;

  /**
   * <p>When {@code true}, {@link #firstSensorSampleTimeMillis} holds the time of the first sensor
   * sample.
   * <p>When {@code false}, {@link #firstSensorSampleTimeMillis} and
   * {@link #lastSensorSampleTimeMillis} are undefined, and will be set when the first sample
   * arrives.
   */
  private boolean hasFirstSensorSampleTimeMillis;

  /** The POSIX-time, in milliseconds, when the first sensor sample was received. */
  private long firstSensorSampleTimeMillis;

  /** The POSIX-time, in milliseconds, when the latest sensor sample was received. */
  private long lastSensorSampleTimeMillis;

  /** The GATT error state associated with this BLE device address. */
  private BluetoothGattErrorState gattErrorState;

  /**
   * Constructs a barely populated {@link SensorDataServiceStatus} instance.
   * @param deviceAddress The BLE device address of this status.
   */
  public SensorDataServiceStatus(String deviceAddress) {
    // The address must be a valid Bluetooth address. The FSM state defaults to 0, and there is no
    // sample time until onSensorSample runs.
    Preconditions.checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
                                "Invalid argument: deviceAddress=[%s]",
                                deviceAddress);
    this.deviceAddress = checkNotNull(deviceAddress);
  }

  /** Constructs a fully-specified {@link SensorDataServiceStatus} instance. */
  private SensorDataServiceStatus(
      String deviceAddress,
      int sensorDataServiceFsmState,
      boolean hasFirstSensorSampleTimeMillis,
      long firstSensorSampleTimeMillis,
      long lastSensorSampleTimeMillis,
      BluetoothGattErrorState gattErrorState) {
    // This validation is repeated for parcelled input, so a malformed address is rejected on
    // unparcelling as well.
    Preconditions.checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
                                "Invalid argument: deviceAddress=[%s]",
                                deviceAddress);
    this.deviceAddress = checkNotNull(deviceAddress);
    this.sensorDataServiceFsmState = sensorDataServiceFsmState;
    this.hasFirstSensorSampleTimeMillis = hasFirstSensorSampleTimeMillis;
    this.firstSensorSampleTimeMillis = firstSensorSampleTimeMillis;
    this.lastSensorSampleTimeMillis = lastSensorSampleTimeMillis;
    this.gattErrorState = gattErrorState;
  }

  /**
   * Gets the BLE device address of this status.
   * @return The BLE device address of this status.
   */
  public String getDeviceAddress() {
    return deviceAddress;
  }

  /**
   * Gets the current finite-state machine (FSM) state.
   * @return The current FSM state.
   * @see {@link SensorDataServiceFsm.State}.
   */
  public int getSensorDataServiceFsmState() {
    return sensorDataServiceFsmState;
  }

  /**
   * Sets the current finite-state machine (FSM) state.
   * @param sensorDataServiceFsmState The new current FSM state.
   * @see {@link SensorDataServiceFsm.State}.
   */
  public void setSensorDataServiceFsmState(int sensorDataServiceFsmState) {
    this.sensorDataServiceFsmState = sensorDataServiceFsmState;
  }

  /**
   * Checks to see if {@link #getFirstSensorSampleTimeMillis()} contains a valid value.
   * @return {@code true} if the {@link #getFirstSensorSampleTimeMillis()} contains a valid value.
   *     {@code false} otherwise.
   */
  public boolean hasFirstSensorSampleTimeMillis() {
    return hasFirstSensorSampleTimeMillis;
  }

  /**
   * Gets the POSIX-time, in milliseconds, when the first sensor sample was received. Caller must
   * check {@link #hasFirstSensorSampleTimeMillis()} for validity.
   * @returns The POSIX-time of the first sensor sample.
   * @see #hasFirstSensorSampleTimeMillis()
   */
  public long getFirstSensorSampleTimeMillis() {
    // Reading either sample time before the first sample throws IllegalStateException rather than
    // returning the default value of 0.
    Preconditions.checkState(hasFirstSensorSampleTimeMillis);
    return firstSensorSampleTimeMillis;
  }

  /**
   * Gets the POSIX-time, in milliseconds, when the latest sensor sample was received. Caller must
   * check {@link #hasFirstSensorSampleTimeMillis()} for validity.
   * @returns The POSIX-time of the latest sensor sample.
   * @see #hasFirstSensorSampleTimeMillis()
   */
  public long getLastSensorSampleTimeMillis() {
    // This is guarded by the same flag as the first sample time, because both times are set
    // together by the first onSensorSample call.
    Preconditions.checkState(hasFirstSensorSampleTimeMillis);
    return lastSensorSampleTimeMillis;
  }

  /**
   * Gets the last reported GATT error state associated with this BLE device address.
   * @return The last reported GATT error state.
   * @see BluetoothGattErrorState
   */
  public BluetoothGattErrorState getGattErrorState() {
    return gattErrorState;
  }

  /**
   * Sets the last reported GATT error state associated with this BLE device address.
   * @param gattErrorState The new last reported GATT error state.
   * @see BluetoothGattErrorState
   */
  public void setGattErrorState(BluetoothGattErrorState gattErrorState) {
    this.gattErrorState = checkNotNull(gattErrorState);
  }

  /**
   * Handles a new locally generated sensor sample.
   * @param sensorSampleTimeMillis the POSIX-time of this service's most recent sensor sample.
   */
  public void onSensorSample(long sensorSampleTimeMillis) {
    // Only the first call sets the first sample time. Every call overwrites the last sample time,
    // even when a sample is older. For example, calls at 1000 and then 900 leave first=1000 and
    // last=900.
    if (!hasFirstSensorSampleTimeMillis) {
      firstSensorSampleTimeMillis = sensorSampleTimeMillis;
      hasFirstSensorSampleTimeMillis = true;
    }
    lastSensorSampleTimeMillis = sensorSampleTimeMillis;
  }

  /**
   * Gets a simple, compatible data model object from a map of {@link SensorDataServiceStatus},
   * suitable for sending through an Intent or Messenger.
   * @param sensorDataServiceStatuses Map of device address to its {@link SensorDataServiceStatus}.
   * @return Compatible data model object.
   */
  public static SensorDataServiceStatus[] mapToArray(
      Map<String, SensorDataServiceStatus> sensorDataServiceStatuses) {
    return sensorDataServiceStatuses.values().toArray(
        new SensorDataServiceStatus[sensorDataServiceStatuses.size()]);
  }

  // Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(deviceAddress);
    out.writeInt(sensorDataServiceFsmState);
    // The boolean is written as an int, 1 or 0. On reading, any nonzero value counts as true.
    out.writeInt(hasFirstSensorSampleTimeMillis ? 1 : 0);
    // Both times are written even when the flag is false, so the parcel layout stays fixed.
    out.writeLong(firstSensorSampleTimeMillis);
    out.writeLong(lastSensorSampleTimeMillis);
    out.writeParcelable(gattErrorState, flags);
  }

  public static final Parcelable.Creator<SensorDataServiceStatus> CREATOR =
      new Parcelable.Creator<SensorDataServiceStatus>() {
    @Override
    public SensorDataServiceStatus createFromParcel(Parcel in) {
      String deviceAddress = in.readString();
      int sensorDataServiceFsmState = in.readInt();
      boolean hasFirstSensorSampleTimeMillis = (in.readInt() != 0);
      long firstSensorSampleTimeMillis = in.readLong();
      long lastSensorSampleTimeMillis = in.readLong();
      BluetoothGattErrorState gattErrorState =
          in.readParcelable(BluetoothGattErrorState.class.getClassLoader());

      return new SensorDataServiceStatus(
          deviceAddress,
          sensorDataServiceFsmState,
          hasFirstSensorSampleTimeMillis,
          firstSensorSampleTimeMillis,
          lastSensorSampleTimeMillis,
          gattErrorState);
    }

    @Override
    public SensorDataServiceStatus[] newArray(int size) {
      return new SensorDataServiceStatus[size];
    }
  };
}
