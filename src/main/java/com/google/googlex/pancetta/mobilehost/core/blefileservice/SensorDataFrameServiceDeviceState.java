package com.google.googlex.pancetta.mobilehost.core.blefileservice;

import com.google.common.base.Preconditions;

/**
 * The mutable portion of the dut device state used by {@link SensorDataFrameService}.
 */
class SensorDataFrameServiceDeviceState {

  private final BleFileServiceClient bleFileServiceClient;

  /**
   * Integer.MIN_VALUE stays until setControlCharacteristicOffset is first called, so it can tell
   * "no offset yet" apart from any real offset, including 0.
   */
  private int controlCharacteristicOffset = Integer.MIN_VALUE;
  /**
   * Null means no data characteristic has been received since the last reset;
   * encryptedDataCharacteristicsEof returns false while it is null.
   */
  private byte[] encryptedDataCharacteristicValue = null;
  /**
   * Starts as an empty array rather than null, so callers can read its length without a null
   * check; resetData restores this same state.
   */
  private byte[] encryptedSensorDataFrame = new byte[0];
  private int encryptedReadFailures = 0;

  SensorDataFrameServiceDeviceState(BleFileServiceClient bleFileServiceClient) {
    this.bleFileServiceClient = Preconditions.checkNotNull(bleFileServiceClient);
  }

  BleFileServiceClient getBleFileServiceClient() {
    return bleFileServiceClient;
  }

  int getControlCharacteristicOffset() {
    return controlCharacteristicOffset;
  }

  void setControlCharacteristicOffset(int controlCharacteristicOffset) {
    this.controlCharacteristicOffset = controlCharacteristicOffset;
  }

  byte[] getEncryptedDataCharacteristicValue() {
    return encryptedDataCharacteristicValue;
  }

  void setEncryptedDataCharacteristicValue(byte[] encryptedDataCharacteristicValue) {
    this.encryptedDataCharacteristicValue = encryptedDataCharacteristicValue;
  }

  byte[] getEncryptedSensorDataFrame() {
    return encryptedSensorDataFrame;
  }

  void setEncryptedSensorDataFrame(byte[] encryptedSensorDataFrame) {
    this.encryptedSensorDataFrame = encryptedSensorDataFrame;
  }

  /**
   * Clears the received characteristic, the accumulated frame and the failure count together, but
   * leaves the client and the control offset untouched.
   */
  void resetData() {
    resetEncryptedDataCharacteristicValues();
    resetEncryptedSensorDataFrame();
    resetEncryptedReadFailures();
  }

  void resetEncryptedDataCharacteristicValues() {
    encryptedDataCharacteristicValue = null;
  }

  private void resetEncryptedSensorDataFrame() {
    encryptedSensorDataFrame = new byte[0];
  }

  void resetEncryptedReadFailures() {
    encryptedReadFailures = 0;
  }

  /**
   * Returns true if the most recently received data characteristic indicates end-of-file. 0-length
   * characteristics are normally used to signal this but short characteristics can sometimes be
   * returned instead.
   */
  boolean encryptedDataCharacteristicsEof() {
    return characteristicEof(encryptedDataCharacteristicValue);
  }

  /**
   * Returns true if the specified characteristic indicates end-of-file. 0-length
   * characteristics are normally used to signal this but short characteristics can sometimes be
   * returned instead.
   */
  private static boolean characteristicEof(byte[] charValue) {
    // Any value of 0, 1 or 2 bytes counts as end-of-file. For example, a 2-byte value is EOF and a
    // 3-byte value is not.
    return charValue != null && 2 >= charValue.length;
  }

  @Override
  public String toString() {
    return bleFileServiceClient.toString();
  }
}
