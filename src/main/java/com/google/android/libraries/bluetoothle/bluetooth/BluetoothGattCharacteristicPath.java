/*
 * Identifies one GATT characteristic on one remote device by the device address, the service UUID
 * and the characteristic UUID. All three parts are required, and equality and hashing use all
 * three, so instances work as keys in hash-based collections.
 */
package com.google.android.libraries.bluetoothle.bluetooth;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.UUID;

public class BluetoothGattCharacteristicPath {

    private final String deviceAddress;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;

    /**
     * A null part throws NullPointerException here, which lets equals call equals on each field
     * without null checks.
     */
    public BluetoothGattCharacteristicPath(String deviceAddress, UUID serviceUuid, UUID characteristicUuid) {
        this.deviceAddress = Preconditions.checkNotNull(deviceAddress);
        this.serviceUuid = Preconditions.checkNotNull(serviceUuid);
        this.characteristicUuid = Preconditions.checkNotNull(characteristicUuid);
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so two equal paths always produce the
        // same hash.
        return Objects.hashCode(deviceAddress, serviceUuid, characteristicUuid);
    }

    @Override
    public boolean equals(Object other) {
        boolean equals;
        if (other == null) {
            equals = false;
        } else {
            if (other == this) {
                equals = true;
            } else {
                BluetoothGattCharacteristicPath that = (BluetoothGattCharacteristicPath) other;
                equals = this.deviceAddress.equals(that.deviceAddress)
                        && this.serviceUuid.equals(that.serviceUuid)
                        && this.characteristicUuid.equals(that.characteristicUuid);
            }
        }
        return equals;
    }

    @Override
    public String toString() {
        return String.format("deviceAddress=[%s] service=[%s] characteristic=[%s]", deviceAddress, serviceUuid,
                characteristicUuid);
    }

}
