/*
 * Static helpers that turn Android Bluetooth devices and GATT services, characteristics and
 * descriptors into one-line text for logging. fromGatt goes through fromDevice. Characteristic and
 * descriptor values go through fromByteArray, which always shows hex and appends a quoted text
 * form when the bytes look mostly like printable ASCII.
 */
package com.google.android.libraries.bluetoothle.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;

import java.nio.charset.Charset;

public class BluetoothGattStrings {

    /**
     * Matches space through tilde, the printable ASCII range; isHumanReadable counts these and
     * toHumanReadable blanks out everything else.
     */
    private static final CharMatcher PRINTABLE = CharMatcher.inRange(' ', '~');

    public static String fromDevice(BluetoothDevice device) {
        String address = device.getAddress();
        String name = device.getName();
        // A null or empty name leaves only the address; a name such as Tag gives the address
        // followed by " (Tag)".
        if (Strings.isNullOrEmpty(name)) {
            name = "";
        } else {
            name = String.format(" (%s)", name);
        }
        return String.format("%s%s", address, name);
    }

    public static String fromGatt(BluetoothGatt gatt) {
        return fromDevice(gatt.getDevice());
    }

    public static String fromService(BluetoothGattService service) {
        // includedServices is the number of included services, not their contents; type shows both
        // the raw number and its name.
        return String.format("uuid=[%s] instanceId=%s type=[%d (%s)] includedServices=%s", service.getUuid(),
                service.getInstanceId(), service.getType(), fromServiceType(service.getType()),
                service.getIncludedServices().size());
    }

    public static String fromServiceType(int serviceType) {
        String name;
        switch (serviceType) {
            case BluetoothGattService.SERVICE_TYPE_PRIMARY:
                name = "Primary";
                break;
            case BluetoothGattService.SERVICE_TYPE_SECONDARY:
                name = "Secondary";
                break;
            default:
                name = "Unknown";
        }
        return name;
    }

    public static String fromCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Properties and write type are padded to two hex digits, permissions to four; value uses
        // the same hex-plus-text form as descriptors.
        return String.format("uuid=[%s] instance=%s props=0x%02X perms=0x%04X writeType=0x%02X descriptors=%s value=%s",
                characteristic.getUuid(), characteristic.getInstanceId(), characteristic.getProperties(),
                characteristic.getPermissions(), characteristic.getWriteType(),
                characteristic.getDescriptors().size(), fromByteArray(characteristic.getValue()));
    }

    public static String fromDescriptor(BluetoothGattDescriptor descriptor) {
        return String.format("uuid=[%s] perms=0x%04X value=%s", descriptor.getUuid(), descriptor.getPermissions(),
                fromByteArray(descriptor.getValue()));
    }

    public static String fromByteArray(byte[] bytes) {
        String asString;
        // A characteristic or descriptor with no value yields the text null instead of failing.
        if (bytes == null) {
            asString = "null";
        } else {
            asString = BaseEncoding.base16().encode(bytes);
            if (isHumanReadable(bytes)) {
                StringBuilder builder = new StringBuilder(asString);
                builder.append(" \"").append(toHumanReadable(bytes)).append('"');
                asString = builder.toString();
            }
        }
        return asString;
    }

    public static boolean isHumanReadable(byte[] bytes) {
        boolean printableAscii = false;
        if (bytes != null) {
            String value = new String(bytes, Charset.defaultCharset());
            // Needs strictly more than half: bytes 41 42 43 01 give 3 printable characters against
            // 4/2 = 2, so readable; 41 42 01 02 give 2, not more than 2, so hex only.
            printableAscii = PRINTABLE.countIn(value) > bytes.length / 2;
        }
        return printableAscii;
    }

    public static String toHumanReadable(byte[] bytes) {
        String value = new String(bytes, Charset.defaultCharset());
        // Each non-printable character becomes a space, so 41 42 43 01 renders as "ABC " and keeps
        // its length.
        return PRINTABLE.negate().replaceFrom(value, ' ');
    }
}
