package com.google.googlex.pancetta.mobilehost.core.blefileservice;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.common.primitives.Ints;
import com.google.googlex.pancetta.mobilehost.core.assignednumbers.PancettaUuids;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Access to Pancetta file service methods.
 *
 *  <pre>
 * <b>Sensor data download:</b>
 *
 *   Apps can download sensor data using either the file service protocol or the older data frame
 *   protocol, both of which are exposed by this class.
 *
 *   To download sensor data using the file service protocol, use these API calls in order:
 *   <ol>
 *     <li> {@link #loadSensorData(int)} Loads specified block of sensor data into file service</li>
 *     <li> {@link #readEncryptedSensorData()} Requests a copy of the loaded block as the response
 *        to a GATT read characteristic operation; only use when sensor data has been loaded.</li>
 *     <li> {@link #readEncryptedSensorData} Repeat step (2) until done reading current block.</li>
 *     <li> {@link #loadSensorData(int)} Repeat step (1) to load next block, as necessary.</li>
 *   </ol>
 *
 *   To download sensor data using the legacy data frame protocol, use these API calls in order:
 *   <ol>
 *     <li> {@link #readEncryptedSensorData()} Requests the current readable frame.</li>
 *     <li> {@link #consumeAndReadNextSensorDataFrame(int)} Moves to next readable frame.</li>
 *     <li> {@link #readEncryptedSensorData()} Repeat step (2) and (3) as necessary.</li>
 *   </ol>
 *
 * </pre>
 */
public class BleFileServiceClient {

  public static class Firmware {
    // The maximum number of firmware data bytes that can be written to the file service in a single
    // write operation: the 20-byte characteristic length limit minus the 4-byte operation header,
    // rounded down to a multiple of the 16-byte block size.
    public static final int FIRMWARE_WRITE_DATA_PAYLOAD_MAXBYTES =
      ((Ints.min(20, 20) - 4) / 16) * 16;
  }

  private static final String TAG = BleFileServiceClient.class.getSimpleName();

  private final UUID fileServiceUuid = PancettaUuids.newUuid16(4352L);

  private BluetoothGattWrapper gattWrapper;

  /**
   * Default constructor.
   *
   * @param gattWrapper A reference to the connected Pancetta GATT
   */
  public BleFileServiceClient(final BluetoothGattWrapper gattWrapper) {
    // The wrapper is checked once here; init only re-validates when handed a different wrapper, so
    // calling it again with the same one does nothing.
    init(gattWrapper);
  }

  /**
   * Initializes this client with the given connected {@code BluetoothGattWrapper}.
   *
   * <p>
   * Assumes that the given wrapper has its Gatt services discovered.
   *
   * @throws IllegalArgumentException if the Gatt connection is not connected or if service
   * discovery was not successful
   * @throws NullPointerException if the wrapper or its file service is missing
   * @throws IllegalStateException if the file service lacks the encrypted file data characteristic
   */
  void init(final BluetoothGattWrapper thatGattWrapper) {
    // Reference comparison: a new wrapper object triggers the connection, discovery and
    // characteristic checks even if it wraps the same device.
    if (gattWrapper != thatGattWrapper) {
      // The field is assigned before the checks below, so a failed check still leaves this client
      // holding the rejected wrapper.
      this.gattWrapper = checkNotNull(thatGattWrapper);

      checkArgument(gattWrapper.getGattConnectionState() == BluetoothProfile.STATE_CONNECTED,
          "Unexpected GATT connection state: %s", gattWrapper.getGattConnectionState());
      // Service lookups below depend on discovery having completed; without it getFileService
      // would fail with a less specific error.
      checkArgument(gattWrapper.getGattServiceDiscoverySuccessful());

      final BluetoothGattService fileService = getFileService();

      // Checks for the expected file service characteristic.
      final UUID encryptedFileDataUuid =
        PancettaUuids.newUuid16(8466L);

      final BluetoothGattCharacteristic encryptedFileData =
        fileService.getCharacteristic(encryptedFileDataUuid);

      // Only the encrypted data characteristic is verified up front; the control characteristic is
      // looked up on each use and fails then if absent.
      checkState(encryptedFileData != null, "No characteristic UUID=%s", encryptedFileDataUuid);
    }
  }

  public BluetoothGattService getFileService() {
    // The service and characteristics are looked up on every call rather than cached, so each
    // operation reflects the wrapper's current discovered services.
    final BluetoothGattService fileService = gattWrapper.getService(fileServiceUuid);
    checkNotNull(fileService, "No service at UUID=%s", fileServiceUuid);
    return fileService;
  }


  public BluetoothGattCharacteristic getFileControl() {
    final BluetoothGattService fileService = getFileService();

    final UUID fileControlUuid = PancettaUuids.newUuid16(8448L);

    final BluetoothGattCharacteristic fileControl = fileService.getCharacteristic(fileControlUuid);
    checkNotNull(fileControl, "No characteristic at UUID=%s", fileControlUuid);

    return fileControl;
  }

  public BluetoothGattCharacteristic getEncryptedFileData() {
    final BluetoothGattService fileService = getFileService();

    final UUID encryptedFileDataUuid =
      PancettaUuids.newUuid16(8466L);

    final BluetoothGattCharacteristic encryptedFileData =
      fileService.getCharacteristic(encryptedFileDataUuid);
    checkNotNull(encryptedFileData, "No characteristic at UUID=%s", encryptedFileDataUuid);

    return encryptedFileData;
  }


  /**
   * Writes a file service control operation to the file service to load the sensor data block
   * identified by the given offset.
   *
   * @param offset Block identifying value whose block should be loaded
   */
  public void loadSensorData(final int offset) {
    // The two-byte offset is masked to its low 16 bits, so an offset of 0x10005 is sent as 0x0005
    // with no error.
    final BluetoothGattCharacteristic fileControl = getFileControl();

    // Sets file number and operation code and then packs the little endian offset into 2 bytes
    // (the range is therefore 0x0000 - 0xffff).
    final byte[] opValue = ByteBuffer
      .allocate(1 +                        // File number
                1 +                        // Operation code
                2 +                        // Offset value
                0)                         // Reserved
      .order(ByteOrder.LITTLE_ENDIAN)
      .put((byte) 1)
      .put((byte) 1)
      .putShort((short) (0xffff & offset))
      .array();

    // The control characteristic object is shared by every operation; its value must be set
    // immediately before each write because the last setValue wins.
    fileControl.setValue(opValue);
    // The write is only issued here; completion is reported through the wrapper, not by this
    // method returning.
    gattWrapper.writeCharacteristic(fileControl);
  }

  /**
   * Issues a read characteristic for the current encrypted sensor data file service data frame.
   *
   * <p>
   * The data frame that's actually read will depend on which of the following operations were last
   * executed:
   * <ol>
   * <li> {@link #loadSensorData(int)}: Loads the given sensor data block and reads the first
   * readable data frame from it
   * <li> {@link #consumeSensorDataFrame()}: Reads the current data frame
   * <li> {@link #consumeAndReadNextSensorDataFrame(int)}: Reads the newly advanced data frame
   * </ol>
   */
  public void readEncryptedSensorData() {
    final BluetoothGattCharacteristic encryptedFileData = getEncryptedFileData();
    gattWrapper.readCharacteristic(encryptedFileData);
  }

  /**
   * Writes a file service control operation to advance to the next available sensor data frame. The
   * effect is to consume the data in the current sensor data frame and advance to the next readable
   * block.
   */
  public void consumeSensorDataFrame() {
    // A two-byte operation with no offset: file 1, operation 2 consumes the current frame only.
    final BluetoothGattCharacteristic fileControl = getFileControl();

    // Set file number and operation code.
    final byte[] opValue = ByteBuffer
      .allocate(1 +                          // File number
                1)                           // Operation code
      .order(ByteOrder.LITTLE_ENDIAN)
      .put((byte) 1)
      .put((byte) 2)
      .array();

    fileControl.setValue(opValue);
    gattWrapper.writeCharacteristic(fileControl);
  }

  /**
   * Writes a file service control operation to consume the current sensor data frame and advance
   * to the next one, identified by the given offset.
   */
  public void consumeAndReadNextSensorDataFrame(final int offset) {
    // Same layout as loadSensorData but with operation 3; offsets above 0xffff are silently
    // truncated.
    final BluetoothGattCharacteristic fileControl = getFileControl();

    // Sets file number and operation code and then packs the little endian offset into 2 bytes
    // (the range is therefore 0x0000 - 0xffff).
    final byte[] opValue = ByteBuffer
      .allocate(1 +                        // File number
                1 +                        // Operation code
                2 +                        // Offset value
                0)                         // Reserved
      .order(ByteOrder.LITTLE_ENDIAN)
      .put((byte) 1)
      .put((byte) 3)
      .putShort((short) (0xffff & offset))
      .array();

    fileControl.setValue(opValue);
    gattWrapper.writeCharacteristic(fileControl);
  }

  /**
   * Writes a file service "write firmware data" operation to the connected device.
   * <p>
   * The device will accept up to {@link Firmware#FIRMWARE_WRITE_DATA_PAYLOAD_MAXBYTES}
   * firmware data bytes during each operation.
   * <p>
   * The storage for the specified data should not be written to until the corresponding
   * characteristic write has been acknowledged by the firmware.
   *
   * @param offset specifies the byte offset, within the firmware, at which the associated data are
   * to be written; must be a multiple of the 16-byte block size
   * @param bytes contains the byte array information to be written to flash starting at the
   * specified offset
   * @param nbytes specifies the number of valid bytes in {@code bytes}; must be non-negative and
   * must not exceed {@link Firmware#FIRMWARE_WRITE_DATA_PAYLOAD_MAXBYTES}
   */
  public void writeFirmware(final int offset, final byte[] bytes, final int nbytes) {
    // Validate offset
    checkArgument((offset % 16) == 0, "Invalid offset: %s", offset);

    // Validate length
    checkArgument((nbytes >= 0) && (nbytes <= Firmware.FIRMWARE_WRITE_DATA_PAYLOAD_MAXBYTES),
        "Invalid nbytes: %s", nbytes);

    // Convert the byte-based offset to a 16-byte block offset.
    final short blockOffset = (short) (offset / 16);

    // Get characteristics.
    final BluetoothGattCharacteristic fileControl = getFileControl();
    // The block offset is offset / 16 cast to a short, so offsets at or above 0x80000 bytes wrap;
    // for example 0x100 bytes becomes block 0x10, stored little endian as 10 00.
    final byte[] opValue = ByteBuffer
      .allocate(1 +                                              // File number
                1 +                                              // Operation code
                2 +                                              // Block offset value
                nbytes)                                          // Data
      .order(ByteOrder.LITTLE_ENDIAN)
      .put((byte) 2)
      .put((byte) 1)
      .putShort(blockOffset)
      .put(bytes, 0, nbytes)
      .array();

    // The value is set before the length check, so a rejected write still leaves the oversized
    // value on the characteristic.
    fileControl.setValue(opValue);

    // Values longer than 20 bytes would require a long characteristic write, which is not
    // supported here.
    checkState(opValue.length <= 20,
        "Writes of long characteristic values not yet supported: %s", opValue.length);

    // With a payload limit of 16 the value is at most 1 + 1 + 2 + 16 = 20 bytes, so the check
    // above holds for any accepted nbytes.
    gattWrapper.writeCharacteristic(fileControl);
  }

  /**
   * Sends file 2, operation 2, which isFirmwareCommit in the discovery context recognises as a
   * firmware commit.
   */
  public void commitFirmware() {
    Log.i(TAG, "commitFirmware");

    final BluetoothGattCharacteristic fileControl = getFileControl();

    final byte[] opValue = ByteBuffer
      .allocate(1 +                                                      // File number
                1)                                                       // Operation code
      .order(ByteOrder.LITTLE_ENDIAN)
      .put((byte) 2)
      .put((byte) 2)
      .array();

    fileControl.setValue(opValue);

    gattWrapper.writeCharacteristic(fileControl);
  }

  /**
   * Writes a configuration file.
   * @param tagValues The configuration file data
   */
  public void writeConfiguration(final byte[] tagValues) {
    Log.i(TAG, "writeConfiguration");

    final BluetoothGattCharacteristic fileControl = getFileControl();

    // No length limit is applied, so configuration data longer than 18 bytes produces a value
    // beyond the 20-byte limit enforced for firmware writes.
    final byte[] opValue = ByteBuffer
      .allocate(1 +         // File number
                1 +         // Operation code
                tagValues.length)
      .order(ByteOrder.LITTLE_ENDIAN)
      .put((byte) 4)
      .put((byte) 1)
      .put(tagValues)
      .array();

    fileControl.setValue(opValue);

    gattWrapper.writeCharacteristic(fileControl);
  }

  @Override
  public String toString() {
    // Uses the wrapper's device address as the identity of this client in logs.
    return gattWrapper.getAddress();
  }
}
