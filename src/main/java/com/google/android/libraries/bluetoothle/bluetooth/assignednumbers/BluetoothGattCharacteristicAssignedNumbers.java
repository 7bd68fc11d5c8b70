/*
 * Maps 16-bit GATT characteristic assigned numbers to three kinds of metadata: a display name, a
 * presentation format code and a unit code. The three lookups are independent static switches
 * keyed by the same integer. The format and unit are shaped to be passed, with the raw bytes, to
 * BluetoothGattCharacteristicPresentationFormats.asPresentedValue, which picks the byte decoder
 * from the format code. Several characteristics share another's layout and reach its case by a
 * recursive call instead of repeating the value. Unlisted numbers fall back to the caller's
 * default name, the opaque format 27 and the unit 9984.
 */
package com.google.android.libraries.bluetoothle.bluetooth.assignednumbers;

public class BluetoothGattCharacteristicAssignedNumbers {

  /**
   * Returns the name of the characteristic with the given 16-bit assigned number, or
   * {@code defaultValue} if the number is not known.
   */
  public static String asString(int uuidInt, String defaultValue) {
    // The listed cases are not contiguous, so numbers in the gaps, such as 10763 or 10768, fall
    // through the switch to defaultValue just like numbers outside the range.
    switch (uuidInt) {
      case 10752:
        return "Device Name";
      case 10753:
        return "Appearance";
      case 10754:
        return "Peripheral Privacy Flag";
      case 10755:
        return "Reconnection Address";
      case 10756:
        return "Peripheral Preferred Connection Parameters";
      case 10757:
        return "Service Changed";
      case 10758:
        return "Alert Level";
      case 10759:
        return "Tx Power Level";
      case 10760:
        return "Date Time";
      case 10761:
        return "Day of Week";
      case 10762:
        return "Day Date Time";
      case 10764:
        return "Exact Time 256";
      case 10765:
        return "DST Offset";
      case 10766:
        return "Time Zone";
      case 10767:
        return "Local Time Information";
      case 10769:
        return "Time with DST";
      case 10770:
        return "Time Accuracy";
      case 10771:
        return "Time Source";
      case 10772:
        return "Reference Time Information";
      case 10774:
        return "Time Update Control Point";
      case 10775:
        return "Time Update State";
      case 10776:
        return "Glucose Measurement";
      case 10777:
        return "Battery Level";
      case 10780:
        return "Temperature Measurement";
      case 10781:
        return "Temperature Type";
      case 10782:
        return "Intermediate Temperature";
      case 10785:
        return "Measurement Interval";
      case 10786:
        return "Boot Keyboard Input Report";
      case 10787:
        return "System ID";
      case 10788:
        return "Model Number String";
      case 10789:
        return "Serial Number String";
      case 10790:
        return "Firmware Revision String";
      case 10791:
        return "Hardware Revision String";
      case 10792:
        return "Software Revision String";
      case 10793:
        return "Manufacturer Name String";
      case 10794:
        return "IEEE 11073-20601 Regulatory Certification Data List";
      case 10795:
        return "Current Time";
      case 10801:
        return "Scan Refresh";
      case 10802:
        return "Boot Keyboard Output Report";
      case 10803:
        return "Boot Mouse Input Report";
      case 10804:
        return "Glucose Measurement Context";
      case 10805:
        return "Blood Pressure Measurement";
      case 10806:
        return "Intermediate Cuff Pressure";
      case 10807:
        return "Heart Rate Measurement";
      case 10808:
        return "Body Sensor Location";
      case 10809:
        return "Heart Rate Control Point";
      case 10815:
        return "Alert Status";
      case 10816:
        return "Ringer Control Point";
      case 10817:
        return "Ringer Setting";
      case 10818:
        return "Alert Category ID Bit Mask";
      case 10819:
        return "Alert Category ID";
      case 10820:
        return "Alert Notification Control Point";
      case 10821:
        return "Unread Alert Status";
      case 10822:
        return "New Alert";
      case 10823:
        return "Supported New Alert Category";
      case 10824:
        return "Supported Unread Alert Category";
      case 10825:
        return "Blood Pressure Feature";
      case 10826:
        return "HID Information";
      case 10827:
        return "Report Map";
      case 10828:
        return "HID Control Point";
      case 10829:
        return "Report";
      case 10830:
        return "Protocol Mode";
      case 10831:
        return "Scan Interval Window";
      case 10832:
        return "PnP ID";
      case 10833:
        return "Glucose Feature";
      case 10834:
        return "Record Access Control Point";
      case 10835:
        return "RSC Measurement";
      case 10836:
        return "RSC Feature";
      case 10837:
        return "SC Control Point";
      case 10843:
        return "CSC Measurement";
      case 10844:
        return "CSC Feature";
      case 10845:
        return "Sensor Location";
      case 10851:
        return "Cycling Power Measurement";
      case 10852:
        return "Cycling Power Vector";
      case 10853:
        return "Cycling Power Feature";
      case 10854:
        return "Cycling Power Control Point";
      case 10855:
        return "Location and Speed";
      case 10856:
        return "Navigation";
      case 10857:
        return "Position Quality";
      case 10858:
        return "LN Feature";
      case 10859:
        return "LN Control Point";
    }

    // defaultValue is returned as given, so a null default yields null and callers must handle it.
    return defaultValue;
  }

  /**
   * Returns the presentation format code of the characteristic, as understood by
   * {@link BluetoothGattCharacteristicPresentationFormats#asPresentedValue}
   * (4: unsigned byte, 6: unsigned short, 8: unsigned int, 9: long, 12: signed byte,
   * 25: UTF-8 string, 27: opaque).
   */
  public static int getPresentationFormat(int uuidInt) {
    // Each result is a code that asPresentedValue turns into a decoder. Code 4 reads only
    // rawValue[0] as unsigned, 6 reads a little-endian unsigned short from the first two bytes,
    // and 8 reads an unsigned int from four bytes. Code 9 reads a signed long from eight bytes, 12
    // a signed byte, 25 UTF-8 text, and 27 passes the bytes through unparsed. For example, the
    // value {0x01, 0x02} with code 6 reads as 0x0201 = 513.
    switch (uuidInt) {
      case 10752:
        return 25;
      case 10753:
        return 6;
      case 10754:
        // 8-bit enumeration
        return 4;
      case 10755:
        // 48-bit device address
        return 9;
      case 10756:
        return 6;
      case 10757:
        return 6;
      case 10758:
        // 8-bit enumeration
        return 4;
      case 10759:
        return 12;
      case 10760:
        return 6;
      case 10761:
        // 8-bit enumeration
        return 4;
      case 10762:
        // Day Date Time reuses the Date Time code by recursion, so it decodes as 6, and changing
        // case 10760 changes this result too.
        return getPresentationFormat(10760);
      case 10764:
        // This chains 10764 to 10762 to 10760 and ends at 6; Current Time (10795) adds one more
        // hop to the same result.
        return getPresentationFormat(10762);
      case 10765:
        // 8-bit enumeration
        return 4;
      case 10766:
        return 12;
      case 10767:
        // Resolves through 10766 to 12, a signed byte.
        return getPresentationFormat(10766);
      case 10769:
        return getPresentationFormat(10760);
      case 10770:
        return 4;
      case 10771:
        // 8-bit enumeration
        return 4;
      case 10772:
        // Resolves through 10771 to 4.
        return getPresentationFormat(10771);
      case 10774:
        // 8-bit enumeration
        return 4;
      case 10775:
        // Two 8-bit enumerations
        return 4;
      case 10776:
        // 8-bit bitmap
        return 4;
      case 10777:
        return 4;
      case 10781:
        return 4;
      case 10780:
        return 4;
      case 10782:
        return getPresentationFormat(10780);
      case 10785:
        return 6;
      case 10786:
        return 4;
      case 10787:
        return 27;
      case 10788:
        return 25;
      case 10789:
        return 25;
      case 10790:
        return 25;
      case 10791:
        return 25;
      case 10792:
        return 25;
      case 10793:
        return 25;
      case 10794:
        return 27;
      case 10795:
        // Resolves 10795 to 10764 to 10762 to 10760, the deepest chain here at three recursive
        // calls, yielding 6.
        return getPresentationFormat(10764);
      case 10801:
        return 4;
      case 10802:
        return 4;
      case 10803:
        return 4;
      case 10804:
        return 4;
      case 10805:
        return 4;
      case 10806:
        return getPresentationFormat(10805);
      case 10807:
        return 4;
      case 10808:
        // 8-bit enumeration
        return 4;
      case 10809:
        return 4;
      case 10815:
        // 8-bit bitmap
        return 4;
      case 10816:
        // 8-bit enumeration
        return 4;
      case 10817:
        // 8-bit enumeration
        return 4;
      case 10818:
        return 4;
      case 10819:
        return 4;
      case 10820:
        return 4;
      case 10821:
        // Both Unread Alert Status and New Alert take the Alert Category ID code, 4.
        return getPresentationFormat(10819);
      case 10822:
        return getPresentationFormat(10819);
      case 10823:
        // Both supported-category characteristics take the Alert Category ID Bit Mask code, 4.
        return getPresentationFormat(10818);
      case 10824:
        return getPresentationFormat(10818);
      case 10825:
        return 6;
      case 10826:
        return 6;  // 16-bit bitmap
      case 10827:
        return 4;
      case 10828:
        return 4;  // 8-bit enumeration
      case 10829:
        return 4;  // 8-bit bitmap
      case 10830:
        return 4;
      case 10831:
        return 6;
      case 10832:
        return 4;
      case 10833:
        return 6;  // 16-bit BIT field
      case 10834:
        return 4;  // 8-bit enumeration
      case 10835:
        return 4;  // 8-bit bitfield
      case 10836:
        return 6;  // 16-bit bitfield
      case 10837:
        return 4;  // 8-bit enumeration
      case 10843:
        return 4;  // 8-bit bitfield
      case 10844:
        return 6;  // 16-bit bitfield
      case 10845:
        return 4;  // 8-bit enumeration
      case 10851:
        return 6;
      case 10852:
        return 4;
      case 10853:
        return 8;
      case 10854:
        return 4;  // 8-bit enumeration
      case 10855:
        return 6;
      case 10856:
        return 6;
      case 10857:
        return 6;
      case 10858:
        return 8;
      case 10859:
        return 4;
      default:
        // Every number that asString names also has its own case above, so only numbers without a
        // name land here. They are treated as opaque (27), and asPresentedValue returns their raw
        // bytes through fromOpaque.
        return 27;
    }
  }

  /**
   * Returns the unit code of the characteristic, or 9984 when none is assigned.
   */
  public static int getUnit(int uuidInt) {
    // Only Date Time, Day of Week, Battery Level and Measurement Interval return a unit directly.
    // The delegating cases copy another characteristic's unit. Because 10766, 10771, 10780, 10805,
    // 10819 and 10818 have no case of their own, the chains through them end in the default 9984.
    switch (uuidInt) {
      case 10760:
        return 10163;
      case 10761:
        return 10082;
      case 10762:
        // Resolves to the Date Time unit 10163, as do 10764, 10769 and 10795 through chains that
        // reach 10760.
        return getUnit(10760);
      case 10764:
        return getUnit(10762);
      case 10767:
        // 10766 has no unit case, so this returns the default 9984; adding a case for 10766 would
        // change this result too.
        return getUnit(10766);
      case 10769:
        return getUnit(10760);
      case 10772:
        return getUnit(10771);
      case 10777:
        return 10157;
      case 10782:
        return getUnit(10780);
      case 10785:
        return 9987;
      case 10795:
        // Three recursive calls, through 10764, 10762 and 10760, end at 10163.
        return getUnit(10764);
      case 10806:
        return getUnit(10805);
      case 10821:
        return getUnit(10819);
      case 10822:
        return getUnit(10819);
      case 10823:
        return getUnit(10818);
      case 10824:
        return getUnit(10818);
      default:
        // 9984 is the value the javadoc gives for no assigned unit, and every number without a
        // case gets it.
        return 9984;
    }
  }

}
