package com.google.googlex.pancetta.mobilehost.core.normal.model;

import static com.google.common.base.Preconditions.checkNotNull;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.model.BleTimeServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.model.FirmwareServiceStatus;

/**
 * A class that captures the current state of {@link MainService}.
 */
public class MainServiceStatus implements Parcelable {
  /** The BLE device address of this status. */
  private final String deviceAddress;

  /** A general status message. */
  private String statusMessage;

  /** The {@link BleDevicesTableCheckServiceStatus} for this BLE device address. */
  private BleDevicesTableCheckServiceStatus bleDevicesTableCheckServiceStatus;

  /** The {@link BleTimeServiceStatus} for this BLE device address. */
  private BleTimeServiceStatus bleTimeServiceStatus;

  /** The {@link SensorDataServiceStatus} for this BLE device address. */
  private SensorDataServiceStatus sensorDataServiceStatus;

  /** The {@link FirmwareServiceStatus} for this BLE device address. */
  private FirmwareServiceStatus firmwareServiceStatus;

  /** The {@link SensorPostServiceStatus} for this BLE device address. */
  private SensorPostServiceStatus sensorPostServiceStatus;

  /**
   * Constructs a barely populated {@link MainServiceStatus} instance.
   * @param deviceAddress The BLE device address of this status.
   */
  public MainServiceStatus(String deviceAddress) {
    // Every sub-status and the message start as null, and the private constructor still validates
    // the address.
    this(deviceAddress, null, null, null, null, null, null);
  }

  /** Constructs a fully-specified {@link MainServiceStatus} instance. */
  private MainServiceStatus(
      String deviceAddress,
      String statusMessage,
      BleTimeServiceStatus bleTimeServiceStatus,
      BleDevicesTableCheckServiceStatus bleDevicesTableCheckServiceStatus,
      SensorDataServiceStatus sensorDataServiceStatus,
      FirmwareServiceStatus firmwareServiceStatus,
      SensorPostServiceStatus sensorPostServiceStatus) {
    // This check also runs on unparcelling, so a parcel with a malformed address throws instead of
    // producing an instance.
    Preconditions.checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
                                "Invalid argument: deviceAddress=[%s]",
                                deviceAddress);
    this.deviceAddress = checkNotNull(deviceAddress);
    this.statusMessage = statusMessage;
    this.bleDevicesTableCheckServiceStatus = bleDevicesTableCheckServiceStatus;
    this.bleTimeServiceStatus = bleTimeServiceStatus;
    this.sensorDataServiceStatus = sensorDataServiceStatus;
    this.firmwareServiceStatus = firmwareServiceStatus;
    this.sensorPostServiceStatus = sensorPostServiceStatus;
  }

  /**
   * Gets the BLE device address of this status.
   * @return The BLE device address of this status.
   */
  public String getDeviceAddress() {
    return deviceAddress;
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
   */
  public void setStatusMessage(String statusMessage) {
    this.statusMessage = statusMessage;
  }

  /**
   * Gets the {@link BleDevicesTableCheckServiceStatus} for this BLE device address.
   * @return The {@link BleDevicesTableCheckServiceStatus} for this BLE device address.
   */
  public BleDevicesTableCheckServiceStatus getBleDevicesTableCheckServiceStatus() {
    return bleDevicesTableCheckServiceStatus;
  }

  /**
   * Sets the {@link BleDevicesTableCheckServiceStatus} for this BLE device address.
   * @param bleDevicesTableCheckServiceStatus The new {@link BleDevicesTableCheckServiceStatus}
   *     for this BLE device address.
   */
  public void setBleDevicesTableCheckServiceStatus(
      BleDevicesTableCheckServiceStatus bleDevicesTableCheckServiceStatus) {
    // The sub-status setters reject null. Only the sensor data, firmware and sensor post statuses
    // have clear methods to reset them to null; the table-check and time statuses cannot be unset
    // once they are set.
    this.bleDevicesTableCheckServiceStatus = checkNotNull(bleDevicesTableCheckServiceStatus);
  }

  /**
   * Gets the {@link BleTimeServiceStatus} for this BLE device address.
   * @return The {@link BleTimeServiceStatus} for this BLE device address.
   */
  public BleTimeServiceStatus getBleTimeServiceStatus() {
    return bleTimeServiceStatus;
  }

  /**
   * Sets the {@link BleTimeServiceStatus} for this BLE device address.
   * @param bleTimeServiceStatus The new {@link BleTimeServiceStatus} for this BLE device address.
   */
  public void setBleTimeServiceStatus(BleTimeServiceStatus bleTimeServiceStatus) {
    this.bleTimeServiceStatus = checkNotNull(bleTimeServiceStatus);
  }

  /**
   * Gets the {@link SensorDataServiceStatus} for this BLE device address.
   * @return The {@link SensorDataServiceStatus} for this BLE device address.
   */
  public SensorDataServiceStatus getSensorDataServiceStatus() {
    return sensorDataServiceStatus;
  }

  /**
   * Sets the {@link SensorDataServiceStatus} for this BLE device address.
   * @param sensorDataServiceStatus The new {@link SensorDataServiceStatus} for this BLE device
   *     address.
   */
  public void setSensorDataServiceStatus(SensorDataServiceStatus sensorDataServiceStatus) {
    this.sensorDataServiceStatus = checkNotNull(sensorDataServiceStatus);
  }

  /** Clears the {@link SensorDataServiceStatus} for this BLE device address. */
  public void clearSensorDataServiceStatus() {
    sensorDataServiceStatus = null;
  }

  /**
   * Gets the {@link FirmwareServiceStatus} for this BLE device address.
   * @return The {@link FirmwareServiceStatus} for this BLE device address.
   */
  public FirmwareServiceStatus getFirmwareServiceStatus() {
    return firmwareServiceStatus;
  }

  /**
   * Sets the {@link FirmwareServiceStatus} for this BLE device address.
   * @param firmwareServiceStatus The new {@link FirmwareServiceStatus} for this BLE device address.
   */
  public void setFirmwareServiceStatus(FirmwareServiceStatus firmwareServiceStatus) {
    this.firmwareServiceStatus = checkNotNull(firmwareServiceStatus);
  }

  /** Clears the {@link FirmwareServiceStatus} for this BLE device address. */
  public void clearFirmwareServiceStatus() {
    firmwareServiceStatus = null;
  }

  /**
   * Gets the {@link SensorPostServiceStatus} for this BLE device address.
   * @return The {@link SensorPostServiceStatus} for this BLE device address.
   */
  public SensorPostServiceStatus getSensorPostServiceStatus() {
    return sensorPostServiceStatus;
  }

  /**
   * Sets the {@link SensorPostServiceStatus} for this BLE device address.
   * @param sensorPostServiceStatus The new {@link SensorPostServiceStatus} for this BLE device
   *     address.
   */
  public void setSensorPostServiceStatus(SensorPostServiceStatus sensorPostServiceStatus) {
    this.sensorPostServiceStatus = checkNotNull(sensorPostServiceStatus);
  }

  /** Clears the {@link SensorPostServiceStatus} for this BLE device address. */
  public void clearSensorPostServiceStatus() {
    sensorPostServiceStatus = null;
  }

  @Override
  public String toString() {
    return String.format("deviceAddress=[%s] statusMessage=[%s]", deviceAddress, statusMessage);
  }

  // Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The parcel order here is table-check and then time status, while the private constructor
    // takes time and then table-check. createFromParcel must keep reading in this write order and
    // passing arguments in the constructor's order.
    out.writeString(deviceAddress);
    out.writeString(statusMessage);
    out.writeParcelable(bleDevicesTableCheckServiceStatus, flags);
    out.writeParcelable(bleTimeServiceStatus, flags);
    out.writeParcelable(sensorDataServiceStatus, flags);
    out.writeParcelable(firmwareServiceStatus, flags);
    out.writeParcelable(sensorPostServiceStatus, flags);
  }

  public static final Parcelable.Creator<MainServiceStatus> CREATOR =
      new Parcelable.Creator<MainServiceStatus>() {
    @Override
    public MainServiceStatus createFromParcel(Parcel in) {
      String deviceAddress = in.readString();
      String statusMessage = in.readString();
      // Each sub-status is read with its own class loader so its CREATOR can be found. Null
      // entries come back as null.
      BleDevicesTableCheckServiceStatus bleDevicesTableCheckServiceStatus =
          in.readParcelable(BleDevicesTableCheckServiceStatus.class.getClassLoader());
      BleTimeServiceStatus bleTimeServiceStatus = in.readParcelable(BleTimeServiceStatus.class.getClassLoader());
      SensorDataServiceStatus sensorDataServiceStatus =
          in.readParcelable(SensorDataServiceStatus.class.getClassLoader());
      FirmwareServiceStatus firmwareServiceStatus =
          in.readParcelable(FirmwareServiceStatus.class.getClassLoader());
      SensorPostServiceStatus sensorPostServiceStatus =
          in.readParcelable(SensorPostServiceStatus.class.getClassLoader());

      // The arguments follow the constructor order (time before table-check), not the parcel
      // order.
      return new MainServiceStatus(
          deviceAddress,
          statusMessage,
          bleTimeServiceStatus,
          bleDevicesTableCheckServiceStatus,
          sensorDataServiceStatus,
          firmwareServiceStatus,
          sensorPostServiceStatus);
    }

    @Override
    public MainServiceStatus[] newArray(int size) {
      return new MainServiceStatus[size];
    }
  };
}
