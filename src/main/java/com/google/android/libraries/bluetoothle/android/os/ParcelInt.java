package com.google.android.libraries.bluetoothle.android.os;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The {@link Parcelable} container for an int.
 * <br/><br/>
 * The main usage is to allow an int (e.g. platform specific filter) to be stored in
 * a container that has the same hashCode/equals as the underlying integer.
 * In other words, you can substitute the container for the underlying int in a hash table.
 */
public class ParcelInt implements Parcelable {

    /**
     * The fields are read back in the same order and type that writeToParcel writes them: a single
     * int.
     */
    public static final Parcelable.Creator<ParcelInt> CREATOR = new Parcelable.Creator<ParcelInt>() {

        @Override
        public ParcelInt createFromParcel(Parcel in) {
            int intValue = in.readInt();
            return new ParcelInt(intValue);
        }

        @Override
        public ParcelInt[] newArray(int size) {
            return new ParcelInt[size];
        }

    };

    /**
     * This always allocates a new instance and keeps no cache, so two results for the same value
     * are never the same object.
     */
    public static ParcelInt valueOf(int intValue) {
        return new ParcelInt(intValue);
    }


    private final int intValue;

    public ParcelInt(int intValue) {
        this.intValue = intValue;
    }

    @Override
    public int hashCode() {
        // This gives the same hash as the boxed Integer, so a ParcelInt and an Integer with equal
        // values fall into the same hash bucket.
        return Integer.valueOf(intValue).hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ParcelInt) {
            return intValue == ((ParcelInt) other).intValue;
        }
        return Integer.valueOf(intValue).equals(other);
    }

    @Override
    public String toString() {
        return Integer.toString(intValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written; CREATOR must read exactly one int to match.
        dest.writeInt(intValue);
    }

}
