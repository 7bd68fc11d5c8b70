package com.google.googlex.pancetta.mobilehost.host.ble;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.google.common.primitives.Bytes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stands in for the wearable: advertises Google's manufacturer id with product 0x08, and answers
 * Device Information, Current Time (0x1805: it keeps the current time and local time information
 * the phone writes) and the file service (0x1100). On the file service's control characteristic
 * (0x2100) the phone writes {file, operation, ...}: file 1 is the sensor data, where operation 1
 * loads the oldest frame at an offset, 2 consumes it and 3 consumes it and loads the next one, and
 * the data characteristic (0x2112) reads {offset, the frame's bytes from there}; file 2 is the
 * firmware, where operation 1 writes data at a 16-byte block and 2 commits the image; file 4
 * operation 1 writes the configuration.
 */
public class Wearable extends BleDevice {
  private static final UUID CURRENT_TIME_SERVICE = uuid16(0x1805);
  private static final UUID CURRENT_TIME = uuid16(0x2A2B);
  private static final UUID LOCAL_TIME_INFORMATION = uuid16(0x2A0F);
  private static final UUID FILE_SERVICE = fileServiceUuid(0x1100);
  private static final UUID FILE_CONTROL = fileServiceUuid(0x2100);
  private static final UUID FILE_DATA = fileServiceUuid(0x2112);
  /** The longest attribute value: the offset and up to 510 bytes of a frame. */
  private static final int MAX_VALUE_BYTES = 512;

  private final LinkedList<byte[]> frames = new LinkedList<>();
  private int frameOffset;
  private byte[] currentTime;
  private byte[] localTimeInformation;
  private byte[] configuration;
  private byte[] firmware = new byte[0];
  private boolean firmwareCommitted;

  public Wearable(String address, String name) {
    super(address, name, BluetoothClass.Device.WEARABLE_WRIST_WATCH);
  }

  private static UUID fileServiceUuid(int assignedNumber) {
    return UUID.fromString(String.format("0000%04x-0001-1000-8000-001a11000100", assignedNumber));
  }

  /** Stores a frame of sensor data taken at timeMillis, stamped as the wearable stamps it. */
  public void addFrame(long timeMillis, byte[] ciphertext) {
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendar.setTimeInMillis(timeMillis);
    byte[] stamp = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
        .putShort((short) calendar.get(Calendar.YEAR))
        .put((byte) (calendar.get(Calendar.MONTH) + 1))
        .put((byte) calendar.get(Calendar.DAY_OF_MONTH))
        .put((byte) calendar.get(Calendar.HOUR_OF_DAY))
        .put((byte) calendar.get(Calendar.MINUTE))
        .put((byte) calendar.get(Calendar.SECOND))
        .put((byte) (calendar.get(Calendar.MILLISECOND) / 10))
        .array();
    frames.add(Bytes.concat(stamp, ciphertext));
  }

  /** The number of frames not yet consumed. */
  public int getFrameCount() {
    return frames.size();
  }

  /** The time the phone set (UTC milliseconds), or null if it never did. */
  public Long getCurrentTimeMillis() {
    if (currentTime == null) {
      return null;
    }
    ByteBuffer value = ByteBuffer.wrap(currentTime).order(ByteOrder.LITTLE_ENDIAN);
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendar.clear();
    calendar.set(value.getShort(), value.get() - 1, value.get(), value.get(), value.get(),
        value.get());
    value.get();  // day of week
    return calendar.getTimeInMillis() + (value.get() & 0xff) * 1000L / 256;
  }

  /** The time zone's standard offset the phone set, in minutes, or null if it never did. */
  public Integer getStandardOffsetMinutes() {
    return localTimeInformation == null ? null : localTimeInformation[0] * 15;
  }

  /** The daylight saving offset the phone set, in minutes, or null if it never did. */
  public Integer getDstOffsetMinutes() {
    return localTimeInformation == null ? null : (localTimeInformation[1] & 0xff) * 15;
  }

  public byte[] getConfiguration() {
    return configuration;
  }

  public byte[] getFirmware() {
    return firmware;
  }

  public boolean isFirmwareCommitted() {
    return firmwareCommitted;
  }

  @Override
  protected byte[] advertisingData() {
    // manufacturer data: company 0x00E0, then one byte of product id, 0x08
    return adStructure(0xFF, new byte[] {(byte) 0xE0, 0x00, 0x01, 0x08});
  }

  @Override
  protected void addServices(List<BluetoothGattService> services) {
    int readWrite =
        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
    BluetoothGattService currentTimeService =
        new BluetoothGattService(CURRENT_TIME_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    // Declared without the notify property that the Current Time Service requires, so the phone
    // cannot subscribe to time changes.
    characteristic(currentTimeService, CURRENT_TIME, readWrite);
    characteristic(currentTimeService, LOCAL_TIME_INFORMATION, readWrite);
    services.add(currentTimeService);

    BluetoothGattService fileService =
        new BluetoothGattService(FILE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    characteristic(fileService, FILE_CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE);
    characteristic(fileService, FILE_DATA, BluetoothGattCharacteristic.PROPERTY_READ);
    services.add(fileService);
  }

  @Override
  protected byte[] read(UUID characteristic) {
    if (characteristic.equals(CURRENT_TIME)) {
      // This is null until the phone writes a time, while a real Current Time server always has a
      // time to give.
      return currentTime;
    } else if (characteristic.equals(LOCAL_TIME_INFORMATION)) {
      return localTimeInformation;
    } else if (characteristic.equals(FILE_DATA)) {
      byte[] frame = frames.isEmpty() ? new byte[0] : frames.getFirst();
      int start = Math.min(frameOffset, frame.length);
      int end = Math.min(frame.length, start + MAX_VALUE_BYTES - 2);
      return Bytes.concat(
          new byte[] {(byte) frameOffset, (byte) (frameOffset >> 8)},
          Arrays.copyOfRange(frame, start, end));
    }
    return super.read(characteristic);
  }

  @Override
  protected void write(UUID characteristic, byte[] value) {
    if (characteristic.equals(CURRENT_TIME)) {
      currentTime = value;
    } else if (characteristic.equals(LOCAL_TIME_INFORMATION)) {
      localTimeInformation = value;
    } else if (characteristic.equals(FILE_CONTROL)) {
      control(ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN));
    }
  }

  private void control(ByteBuffer operation) {
    int file = operation.get();
    int code = operation.get();
    if (file == 1) {
      if ((code == 2 || code == 3) && !frames.isEmpty()) {
        frames.removeFirst();
      }
      frameOffset = operation.remaining() >= 2 ? operation.getShort() & 0xffff : 0;
    } else if (file == 2 && code == 1) {
      int offset = (operation.getShort() & 0xffff) * 16;
      if (offset == 0) {
        firmware = new byte[0];
        firmwareCommitted = false;
      }
      int length = operation.remaining();
      firmware = Arrays.copyOf(firmware, Math.max(firmware.length, offset + length));
      operation.get(firmware, offset, length);
    } else if (file == 2 && code == 2) {
      firmwareCommitted = true;
    } else if (file == 4 && code == 1) {
      configuration = new byte[operation.remaining()];
      operation.get(configuration);
    }
  }
}
