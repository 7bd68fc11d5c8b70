/*
 * Tracks one device's Time Service discovery as a mutable record: a completion flag, a status
 * message and a GATT error state. Each setter also stamps statusTimeMillis with a time the caller
 * supplies. The public constructor validates the address with BluetoothAdapter and starts with
 * nothing set. The private constructor restores every field from a Parcel and checks only that the
 * address is not null. A static helper flattens an address-keyed map into an array.
 */
package com.google.googlex.pancetta.mobilehost.core.model;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.common.base.Preconditions;

import java.util.Map;

/**
 * Status of a GATT Service Discovery to the Time Service.
 */
public class BleTimeServiceStatus implements Parcelable {

    private final String deviceAddress;

    /**
     * Stays at Long.MAX_VALUE until any setter runs. No getter exposes it, but it is written to
     * the Parcel.
     */
    private long statusTimeMillis = Long.MAX_VALUE;
    private boolean completed;
    private String statusMessage;

    /**
     * Null until setGattErrorState is called. Because that setter refuses null, the state cannot
     * be cleared once set.
     */
    private BluetoothGattErrorState gattErrorState;

    public BleTimeServiceStatus(final String deviceAddress) {
        // checkBluetoothAddress accepts only the colon-separated form with uppercase hex digits. A
        // rejected address throws IllegalArgumentException before the field is assigned.
        Preconditions.checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
                      "Invalid argument: deviceAddress=[%s]", deviceAddress);

        this.deviceAddress = Preconditions.checkNotNull(deviceAddress);
    }

    private BleTimeServiceStatus(final String deviceAddress,
                         final long statusTimeMillis,
                         final boolean completed,
                         final String statusMessage,
                         final BluetoothGattErrorState gattErrorState) {
        this.deviceAddress = Preconditions.checkNotNull(deviceAddress);
        this.statusTimeMillis = statusTimeMillis;
        this.completed = completed;
        this.statusMessage = statusMessage;
        this.gattErrorState = gattErrorState;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public boolean getCompleted() {
        return completed;
    }

    /**
     * Each setter overwrites statusTimeMillis, so it holds the time of the latest change to any of
     * the three fields.
     */
    public void setCompleted(final boolean completed, final long currentTimeMillis) {
        this.completed = completed;
        this.statusTimeMillis = currentTimeMillis;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(final String statusMessage, final long currentTimeMillis) {
        this.statusMessage = statusMessage;
        this.statusTimeMillis = currentTimeMillis;
    }

    public BluetoothGattErrorState getGattErrorState() {
        return gattErrorState;
    }

    public void setGattErrorState(final BluetoothGattErrorState gattErrorState,
                                  final long currentTimeMillis) {
        // A null argument throws NullPointerException before the time is stamped, leaving both
        // fields unchanged.
        this.gattErrorState = Preconditions.checkNotNull(gattErrorState);
        this.statusTimeMillis = currentTimeMillis;
    }

    @Override
    public String toString() {
        return String.format("deviceAddress=[%s] completed=[%s] statusMessage=[%s] gattErrorState=[%s]",
                             deviceAddress, completed, statusMessage, gattErrorState);
    }

    public static BleTimeServiceStatus[] mapToArray(final Map<String, BleTimeServiceStatus> bleTimeServiceStatuses) {
        // The array follows the map's iteration order.
        return bleTimeServiceStatuses.values().toArray(
            new BleTimeServiceStatus[bleTimeServiceStatuses.size()]);
    }

    ///////////////////////////
    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // createFromParcel must read in this same order: address, time, completed, message, error
        // state.
        out.writeString(deviceAddress);
        out.writeLong(statusTimeMillis);
        out.writeInt(completed ? 1 : 0);
        out.writeString(statusMessage);
        // A null error state is written as null and read back as null.
        out.writeParcelable(gattErrorState, flags);
    }

    public static final Parcelable.Creator<BleTimeServiceStatus> CREATOR
        = new Parcelable.Creator<BleTimeServiceStatus>() {

        @Override
        public BleTimeServiceStatus createFromParcel(Parcel in) {
            final String deviceAddress = in.readString();
            final long statusTimeMillis = in.readLong();
            final boolean completed = in.readInt() != 0;
            final String statusMessage = in.readString();
            final BluetoothGattErrorState gattErrorState = in.readParcelable(
                BluetoothGattErrorState.class.getClassLoader());

            // The address is not run through checkBluetoothAddress here, and the stored time is
            // restored exactly as written.
            return new BleTimeServiceStatus(deviceAddress,
                                        statusTimeMillis,
                                        completed,
                                        statusMessage,
                                        gattErrorState);
        }

        @Override
        public BleTimeServiceStatus[] newArray(int size) {
            return new BleTimeServiceStatus[size];
        }
    };
}
