package com.google.googlex.pancetta.mobilehost.core.normal.model;

import static com.google.common.base.Preconditions.checkNotNull;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Map;

/**
 * A class that captures the current state of the {@link SensorPostService}, including any active
 * error conditions.
 */
public class SensorPostServiceStatus implements Parcelable {
  /** The BLE device address of this status. */
  private final String deviceAddress;

  /**
   * The last known POSIX-time, in milliseconds, when the sensor post service reported an error
   * message via {@link #setErrorMessage(long, String)}.
   */
  private long errorMessageTimeMillis;

  /** The last known service error message. */
  private String errorMessage;

  /**
   * The POSIX-time, in milliseconds, when the first sensor sample was received by this service
   * instance.
   */
  private final long firstSensorSampleTimeMillis;

  /**
   * The POSIX-time, in milliseconds, when the latest sensor sample was received by this service
   * instance.
   */
  private long lastSensorSampleTimeMillis;

  /**
   * Constructs a barely populated {@link SensorPostServiceStatus} instance.
   * @param deviceAddress The BLE device address.
   * @param firstSensorSampleTimeMillis The POSIX-time of the first sensor sample.
   */
  public SensorPostServiceStatus(String deviceAddress, long firstSensorSampleTimeMillis) {
    // The error time starts at Long.MAX_VALUE with no message, and the first and last sample times
    // both start at the given first sample time.
    this(deviceAddress, Long.MAX_VALUE, null, firstSensorSampleTimeMillis,
        firstSensorSampleTimeMillis);
  }

  /**
   * The error time and message are not checked here, so an unparcelled instance can carry a null
   * message even though setErrorMessage forbids one.
   */
  private SensorPostServiceStatus(
      String deviceAddress,
      long errorMessageTimeMillis,
      String errorMessage,
      long firstSensorSampleTimeMillis,
      long lastSensorSampleTimeMillis) {
    Preconditions.checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
                                "Illegal argument: deviceAddress=[%s]",
                                deviceAddress);
    this.deviceAddress = checkNotNull(deviceAddress);
    this.errorMessageTimeMillis = errorMessageTimeMillis;
    this.errorMessage = errorMessage;
    this.firstSensorSampleTimeMillis = firstSensorSampleTimeMillis;
    this.lastSensorSampleTimeMillis = lastSensorSampleTimeMillis;
  }

  /**
   * Gets The BLE device address of this status.
   * @return The BLE device address of this status.
   */
  public String getDeviceAddress() {
    return deviceAddress;
  }

  /**
   * Gets the POSIX-time of the relevant error message.
   * @return The relevant error message's POSIX-time.
   * @see #setErrorMessage(long, String)
   */
  public long getErrorMessageTimeMillis() {
    return errorMessageTimeMillis;
  }

  /**
   * Gets the last known service error message.
   * @return The last known service error message.
   * @see #getErrorMessageTimeMillis()
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * Sets the error message the user should be notified about.
   * @param errorMessageTimeMillis The POSIX-time of the error message.
   * @param errorMessage The new service error message; must not be null or empty.
   */
  public void setErrorMessage(long errorMessageTimeMillis, String errorMessage) {
    // A null or empty message throws IllegalArgumentException, and in that case neither field
    // changes.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(errorMessage), "Must have error message");
    this.errorMessageTimeMillis = errorMessageTimeMillis;
    this.errorMessage = errorMessage;
  }

  /**
   * Gets the POSIX-time, in milliseconds, when the first sensor sample was received by this service
   * instance.
   * @return The POSIX-time, in milliseconds, of the first sensor sample handled by this service
   *     instance.
   */
  public long getFirstSensorSampleTimeMillis() {
    return firstSensorSampleTimeMillis;
  }

  /**
   * Gets the POSIX-time, in milliseconds, when the latest sensor sample was received by this
   * service instance.
   * @return The POSIX-time, in milliseconds, of the last sensor sample handled by this service
   *     instance.
   */
  public long getLastSensorSampleTimeMillis() {
    return lastSensorSampleTimeMillis;
  }

  /**
   * Sets the POSIX-time of the latest sensor sample.
   * @param lastSensorSampleTimeMillis The POSIX-time of the sample, in milliseconds.
   */
  public void setLastSensorSampleTimeMillis(long lastSensorSampleTimeMillis) {
    // No ordering against the first sample time is enforced, so this value may be earlier than it.
    this.lastSensorSampleTimeMillis = lastSensorSampleTimeMillis;
  }

  /**
   * Gets a simple, compatible data model object from a map of {@link SensorPostServiceStatus},
   * suitable for sending through an Intent or Messenger.
   * @param sensorPostServiceStatuses Map of device address to its
   *     {@link SensorPostServiceStatus}.
   * @return Compatible data model object.
   */
  public static SensorPostServiceStatus[] mapToArray(
      Map<String, SensorPostServiceStatus> sensorPostServiceStatuses) {
    return sensorPostServiceStatuses.values().toArray(
        new SensorPostServiceStatus[sensorPostServiceStatuses.size()]);
  }

  // Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in createFromParcel. The first sample time is
    // final, so it survives only through this round-trip.
    dest.writeString(deviceAddress);
    dest.writeLong(errorMessageTimeMillis);
    dest.writeString(errorMessage);
    dest.writeLong(firstSensorSampleTimeMillis);
    dest.writeLong(lastSensorSampleTimeMillis);
  }

  public static final Parcelable.Creator<SensorPostServiceStatus> CREATOR =
      new Parcelable.Creator<SensorPostServiceStatus>() {
    @Override
    public SensorPostServiceStatus createFromParcel(Parcel source) {
      // Fields are read in the same order writeToParcel wrote them.
      String deviceAddress = source.readString();
      long errorMessageTimeMillis = source.readLong();
      String errorMessage = source.readString();
      long firstSensorSampleTimeMillis = source.readLong();
      long lastSensorSampleTimeMillis = source.readLong();

      return new SensorPostServiceStatus(
          deviceAddress,
          errorMessageTimeMillis,
          errorMessage,
          firstSensorSampleTimeMillis,
          lastSensorSampleTimeMillis);
    }

    @Override
    public SensorPostServiceStatus[] newArray(int size) {
      return new SensorPostServiceStatus[size];
    }
  };
}
