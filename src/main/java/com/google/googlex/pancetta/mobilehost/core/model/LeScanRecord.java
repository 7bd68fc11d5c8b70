package com.google.googlex.pancetta.mobilehost.core.model;

import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedBytes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class LeScanRecord {

  /**
   * The bytes are held without copying, so a ByteBuffer returned by getData shares them with the
   * caller's array.
   */
  private final byte[] scanRecordBytes;

  public LeScanRecord(byte[] scanRecordBytes) {
    Preconditions.checkNotNull(scanRecordBytes);
    this.scanRecordBytes = scanRecordBytes;
  }

  /**
   * Returns the payload of the first advertising data structure with the given type, or null if
   * there is none.
   */
  public ByteBuffer getData(byte findTag) {
    ByteBuffer result = null;
    int pos = 0;
    int end = scanRecordBytes.length;

    while (pos < end) {
      // Each structure is a length byte followed by that many bytes, where the first byte is the
      // type. A zero length is skipped as padding, and the scan continues with the next byte.
      int len = UnsignedBytes.toInt(scanRecordBytes[pos++]);
      if (len == 0) {
        continue;
      }
      // A structure that runs past the end stops the scan, so truncated trailing data is ignored
      // instead of throwing.
      if (pos + len > end) {
        break;
      }
      byte tag = scanRecordBytes[pos++];
      int datalen = len - 1;
      if (tag == findTag) {
        // The buffer views the payload without the type byte. Its position is the payload start
        // rather than zero, which is why the readers below use remaining().
        result = ByteBuffer.wrap(scanRecordBytes, pos, datalen).order(ByteOrder.LITTLE_ENDIAN);
        break;
      }
      pos += datalen;
    }

    return result;
  }

  /**
   * Returns whether the scan record represents a Capicola device.
   *
   * <p>That is, the scan record specifies a manufacturer data section whose 16-bit manufacturer id
   * indicates Capicola (0x00e0), and the length of data immediately following the id is 1 byte
   * indicating Capicola.
   */
  public boolean isCapicolaDevice() {
    boolean isCapicolaDevice = false;
    // 0xff is the manufacturer specific data type.
    ByteBuffer manufacturerData = getData((byte) 0xff);
    if (manufacturerData != null) {
      // minimum to check capicola is manufacturer id, 2 bytes, and length, 1 byte indicating
      // capicola.
      if (manufacturerData.remaining() >= 2 &&
          (manufacturerData.getShort() & 0xffff) == 0x00e0) {
        // Manufacturer data section contains information for numerous products under Google's
        // manufacturer id; however, companies may optionally use a vendor-specific data subsection
        // containing 1-byte product id under the Google manufacturer id to uniquely identify their
        // product. For Capicola, the product id is the product id of the Capicola admin service,
        // 0x08.
        if (manufacturerData.remaining() >= 2) {
          // After the 2-byte id, at least a length byte and a product byte must remain. For
          // example, the payload e0 00 01 08 matches.
          int vendorSpecificLength = UnsignedBytes.toInt(manufacturerData.get());
          if (vendorSpecificLength >= 1) {
            int vendorSpecificProductId = UnsignedBytes.toInt(manufacturerData.get());
            if (vendorSpecificProductId == 0x08) {
              isCapicolaDevice = true;
            }
          }
        }
      }
    }
    return isCapicolaDevice;
  }

  /**
   * Returns whether the scan record represents an HRM device.
   *
   * That is, the scan record specifies a 16-bit UUID list which contains the HRM service UUID.
   */
  public boolean isHrmDevice() {
    // 0x03 is the complete and 0x02 the incomplete list of 16-bit service UUIDs.
    return isHrmDevice((byte) 0x03) ||
        isHrmDevice((byte) 0x02);
  }

  /**
   * The caller tries the complete list first and then the incomplete one. A device matches if
   * either list contains the Heart Rate UUID.
   */
  private boolean isHrmDevice(byte serviceUuids16Tag) {
    boolean isHrmDevice = false;
    ByteBuffer byteBuffer = getData(serviceUuids16Tag);
    if (byteBuffer != null) {
      // The order is set again here because asShortBuffer uses the buffer's current order, and
      // 16-bit UUIDs in advertising data are little-endian.
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
      // Capacity counts whole shorts in the remaining bytes, so an odd trailing byte is dropped.
      // For example, 5 bytes give 2 UUIDs.
      short[] data = new short[shortBuffer.capacity()];
      shortBuffer.get(data);
      for (short uuid16 : data) {
        // 0x180D is the Heart Rate service UUID.
        if (uuid16 == 0x180D) {
          isHrmDevice = true;
          break;
        }
      }
    }
    return isHrmDevice;
  }
}
