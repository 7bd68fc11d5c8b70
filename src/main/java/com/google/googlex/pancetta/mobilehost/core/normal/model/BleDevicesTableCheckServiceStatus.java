package com.google.googlex.pancetta.mobilehost.core.normal.model;

import static com.google.common.base.Preconditions.checkNotNull;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;

import java.util.Map;

/**
 * A class that captures the current state of the {@link BleDevicesCheckService}.
 */
public class BleDevicesTableCheckServiceStatus implements Parcelable {
  /** The BLE device address of this status. */
  private final String deviceAddress;

  /** The POSIX-time, in milliseconds, when the latest status update occurred. */
  private long statusTimeMillis = Long.MAX_VALUE;

  /**
   * The currently known {@link BleDeviceRecord} that matches this class's {@link #deviceAddress}.
   */
  private BleDeviceRecord bleDeviceRecord;

  /** A general status message. */
  private String statusMessage;

  /** The last reported GATT error state associated with this BLE device address. */
  private BluetoothGattErrorState gattErrorState;

  /**
   * Constructs an {@link BleDevicesTableCheckServiceStatus} instance.
   * @param deviceAddress The BLE device address of this status.
   */
  public BleDevicesTableCheckServiceStatus(String deviceAddress) {
    // The address is validated before it is stored, so an instance never holds a malformed
    // address. A null address fails this check first and never reaches checkNotNull.
    Preconditions.checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
                                "Invalid argument: deviceAddress=[%s]",
                                deviceAddress);
    this.deviceAddress = checkNotNull(deviceAddress);
  }

  /** All-fields constructor, used only for parcelling. */
  private BleDevicesTableCheckServiceStatus(
      String deviceAddress,
      long statusTimeMillis,
      BleDeviceRecord bleDeviceRecord,
      String statusMessage,
      BluetoothGattErrorState gattErrorState) {
    // This constructor only checks for null and skips the address format check, so the parcel is
    // trusted to carry an address that was already validated when written.
    this.deviceAddress = checkNotNull(deviceAddress);
    this.statusTimeMillis = statusTimeMillis;
    this.bleDeviceRecord = bleDeviceRecord;
    this.statusMessage = statusMessage;
    this.gattErrorState = gattErrorState;
  }

  /**
   * Gets the BLE device address for this status.
   * @return The BLE device address.
   */
  public String getDeviceAddress() {
    return deviceAddress;
  }

  /**
   * Gets the {@link BleDeviceRecord}.
   * @return The {@link BleDeviceRecord}.
   */
  public BleDeviceRecord getBleDeviceRecord() {
    return bleDeviceRecord;
  }

  /**
   * Sets the {@link BleDeviceRecord}.
   * @param bleDeviceRecord The new {@link BleDeviceRecord}.
   * @param currentTimeMillis The POSIX-time when this status was updated.
   */
  public void setBleDeviceRecord(BleDeviceRecord bleDeviceRecord, long currentTimeMillis) {
    // A null record is rejected, so once a record is set it cannot be cleared through this setter.
    // The timestamp is updated only after the null check passes.
    this.bleDeviceRecord = checkNotNull(bleDeviceRecord);
    this.statusTimeMillis = currentTimeMillis;
  }

  /**
   * Gets the general status message.
   * @return The general status message.
   */
  public String getStatusMessage() {
    return statusMessage;
  }

  /**
   * Sets the general status message.
   * @param statusMessage The new general status message.
   * @param currentTimeMillis The POSIX-time when this status was updated.
   */
  public void setStatusMessage(String statusMessage, long currentTimeMillis) {
    // Unlike the other setters, a null message is accepted here, and it still moves the status
    // time forward.
    this.statusMessage = statusMessage;
    this.statusTimeMillis = currentTimeMillis;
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
   * @param currentTimeMillis The POSIX-time when this status was updated.
   * @see BluetoothGattErrorState
   */
  public void setGattErrorState(BluetoothGattErrorState gattErrorState, long currentTimeMillis) {
    this.gattErrorState = checkNotNull(gattErrorState);
    this.statusTimeMillis = currentTimeMillis;
  }

  @Override
  public String toString() {
    // The address and status time are not included in this output.
    return String.format("bleDeviceRecord=[%s] statusMessage=[%s] gattErrorState=[%s]",
                         bleDeviceRecord, statusMessage, gattErrorState);
  }

  /**
   * Gets a simple, compatible data model object from a map of
   * {@link BleDevicesTableCheckServiceStatus}, suitable for sending through an Intent or Messenger.
   * @param bleDevicesTableCheckServiceStatuses Map of device address to its
   *     {@link BleDevicesTableCheckServiceStatus}.
   * @return Compatible data model object.
   */
  public static BleDevicesTableCheckServiceStatus[] mapToArray(
      Map<String, BleDevicesTableCheckServiceStatus> bleDevicesTableCheckServiceStatuses) {
    // The array order follows the iteration order of the map's values. An empty map yields an
    // empty array.
    return bleDevicesTableCheckServiceStatuses.values().toArray(
        new BleDevicesTableCheckServiceStatus[bleDevicesTableCheckServiceStatuses.size()]);
  }

  // Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The write order must match the read order in createFromParcel field for field. Reordering
    // either side would misread every field that follows.
    out.writeString(deviceAddress);
    out.writeLong(statusTimeMillis);
    // Null fields are written as null parcelables, so unset records and error states round-trip as
    // null.
    out.writeParcelable(bleDeviceRecord, flags);
    out.writeString(statusMessage);
    out.writeParcelable(gattErrorState, flags);
  }

  public static final Parcelable.Creator<BleDevicesTableCheckServiceStatus> CREATOR =
      new Parcelable.Creator<BleDevicesTableCheckServiceStatus>() {
    @Override
    public BleDevicesTableCheckServiceStatus createFromParcel(Parcel in) {
      // Fields are read in exactly the order writeToParcel wrote them.
      String deviceAddress = in.readString();
      long statusTimeMillis = in.readLong();
      BleDeviceRecord bleDeviceRecord =
          in.readParcelable(BleDeviceRecord.class.getClassLoader());
      String statusMessage = in.readString();
      BluetoothGattErrorState gattErrorState =
          in.readParcelable(BluetoothGattErrorState.class.getClassLoader());

      return new BleDevicesTableCheckServiceStatus(
          deviceAddress,
          statusTimeMillis,
          bleDeviceRecord,
          statusMessage,
          gattErrorState);
    }

    @Override
    public BleDevicesTableCheckServiceStatus[] newArray(int size) {
      return new BleDevicesTableCheckServiceStatus[size];
    }
  };
}
