package com.google.android.libraries.bluetoothle.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A helper class that calss {@link BluetoothGattWrapper} failures into a format suitable for
 * displaying to the user.
 * <br />
 *
 * The class is {@link Parcelable} meaning that it can be transfered across application components
 * using the {@link android.os.Bundle}.
 */
public class BluetoothGattErrorState implements Parcelable {

    /**
     * The read order (two ints, then the parcelable) must match the write order in writeToParcel.
     */
    public static final Parcelable.Creator<BluetoothGattErrorState> CREATOR = new Parcelable.Creator<BluetoothGattErrorState>() {

        @Override
        public BluetoothGattErrorState createFromParcel(Parcel in) {
            int gattFsmError = in.readInt();
            int gattStatus = in.readInt();
            // The class's own loader is passed so that an extra of an application class can be
            // re-created. A null extra round-trips as null.
            Parcelable extra = in.readParcelable(BluetoothGattErrorState.class.getClassLoader());

            return new BluetoothGattErrorState(gattFsmError, gattStatus, extra);
        }

        @Override
        public BluetoothGattErrorState[] newArray(int size) {
            return new BluetoothGattErrorState[size];
        }

    };

    private final int gattFsmError;
    private final int gattStatus;

    private final Parcelable extra;

    /**
     * Creates the object based on the GATT wrapper errors.
     * 
     * @param gattFsmError
     *            the GATT wrapper-specific error reported by the FSM
     * @param gattStatus
     *            the platform-specific error status
     */
    public BluetoothGattErrorState(int gattFsmError, int gattStatus) {
        this(gattFsmError, gattStatus, null);
    }

    /**
     * Any of these values is accepted as given; extra may be null.
     */
    public BluetoothGattErrorState(int gattFsmError, int gattStatus, Parcelable extra) {
        this.gattFsmError = gattFsmError;
        this.gattStatus = gattStatus;

        this.extra = extra;
    }

    /**
     * @return the instance corresponding to "no-error", namely the error bundle that is
     *         {@link #isOk()}.
     */
    public static BluetoothGattErrorState getOkInstance() {
        // Status 0 and a null extra are used here; isOk() depends only on the FSM error being 0.
        return new BluetoothGattErrorState(0, 0);
    }


    /**
     * Whether the error state represents the ok-state, i.e. carries no error information.
     * 
     * @return true if the object represents the ok-state, false otherwise
     */
    public boolean isOk() {
        // gattStatus and extra are ignored, so a zero FSM error with a nonzero status still counts
        // as ok.
        return gattFsmError == 0;
    }

    public int getGattFsmError() {
        return gattFsmError;
    }

    public int getGattStatus() {
        return gattStatus;
    }

    public Parcelable getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        // The status is printed as at least four uppercase hex digits, for example 133 prints as
        // 0x0085.
        return String.format("gattFsmError=%s/%s gattStatus=0x%04X extra=%s", gattFsmError,
                gattFsmErrorString(gattFsmError), gattStatus, extra);
    }

    /**
     * The String representation of the GATT FSM error. Intended mostly for debug purposes.
     * 
     * @param gattFsmError
     *            the error code
     * @return the String
     */
    public static String gattFsmErrorString(int gattFsmError) {

        String errorString;

        // The codes are grouped by tens: 10 adapter, 20–27 GATT operations, 30 timeout, 40
        // unknown, 50 restart.
        switch (gattFsmError) {
            case 0:
                errorString = "NONE";
                break;
            case 10:
                errorString = "ADAPTER";
                break;
            case 20:
                errorString = "CONNECTION";
                break;
            case 21:
                errorString = "DISCOVERY";
                break;
            case 22:
                errorString = "CHARACTERISTIC_READ";
                break;
            case 23:
                errorString = "CHARACTERISTIC_WRITE";
                break;
            case 24:
                errorString = "DESCRIPTOR_READ";
                break;
            case 25:
                errorString = "DESCRIPTOR_WRITE";
                break;
            case 26:
                errorString = "RELIABLE_WRITE_COMPLETED";
                break;
            case 27:
                errorString = "READ_REMOTE_RSSI";
                break;
            case 30:
                errorString = "TIMEOUT";
                break;
            case 40:
                errorString = "UNKNOWN";
                break;
            case 50:
                errorString = "RESTART_BLUETOOTH";
                break;
            // An unlisted code returns "N/A" instead of throwing, so this method is safe to use in
            // toString().
            default:
                errorString = "N/A";
                break;
        }

        return errorString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(gattFsmError);
        out.writeInt(gattStatus);
        // The flags are forwarded so the extra can apply the caller's write options.
        out.writeParcelable(extra, flags);
    }

}
