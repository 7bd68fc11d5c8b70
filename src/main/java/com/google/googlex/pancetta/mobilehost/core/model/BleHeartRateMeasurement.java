/*
 * Parses a raw Heart Rate Measurement characteristic value into optional fields: heart rate,
 * sensor contact, energy expended and RR-intervals. wrap does all parsing up front from a
 * little-endian buffer. A leading flags byte decides which fields follow and how wide the heart
 * rate is, and truncated input leaves the affected field absent instead of throwing. Each getter
 * is guarded by its has* flag, and hasBpm combines these flags with the optional body sensor
 * location byte to decide whether a reading counts. Only the two raw arrays are parceled, and the
 * creator reparses them through wrap.
 */
package com.google.googlex.pancetta.mobilehost.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.common.primitives.UnsignedBytes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * A Heart Rate Measurement value.
 *
 * This class parses the raw data for the Heart Rate Measurement Characteristic, unpacking it into
 * more friendly flags and values.
 */
public class BleHeartRateMeasurement implements Parcelable {

    /**
     * The bytes as received. They are kept for toString and parceling, because every derived field
     * can be recomputed from them.
     */
    private final byte[] characteristicValue;
    /**
     * This array is optional and may be null; hasBpm reads only its first byte.
     */
    private final byte[] bodySensorLocation;

    private final boolean hasHeartRateMeasurementValue;
    private final boolean hasSensorContactFeature;
    private final boolean hasSensorContact;
    private final boolean hasEnergyExpended;
    private final boolean hasRrIntervals;
    private final int heartRateMeasurementValue;
    private final int energyExpended;
    private final int[] rrIntervals;

    /**
     * The layout is a flags byte, a 1- or 2-byte heart rate, an optional 2-byte energy value, then
     * 2-byte RR-intervals. For example, bytes 16 48 00 04 give flags 0x16: bit 0 is clear, so the
     * rate is 0x48 = 72; 0x04 and 0x02 are set, so contact is supported and detected; bit 3 is
     * clear, so there is no energy value; bit 4 is set, so one RR-interval of 0x0400 = 1024
     * follows.
     */
    public static BleHeartRateMeasurement wrap(final byte[] characteristicValue,
                                               final byte[] bodySensorLocation) {
        boolean hasHeartRateMeasurementValue = false;
        int heartRateMeasurementValue = 0;
        boolean hasSensorContactFeature = false;
        boolean hasSensorContact = false;
        boolean hasEnergyExpended = false;
        int energyExpended = 0;
        boolean hasRrIntervals = false;
        int[] rrIntervals = new int[0];

        // Multi-byte fields are little-endian, and this order must be set before any getShort or
        // asShortBuffer call.
        final ByteBuffer byteBuffer = ByteBuffer.wrap(characteristicValue).order(
            ByteOrder.LITTLE_ENDIAN);

        // An empty value yields a measurement whose has* flags are all false, rather than an
        // exception.
        if (byteBuffer.remaining() < 1) {
            // Ignore any subsequent bytes, set hasHeartRateMeasurementValue to false.
        } else {
            // Reading the flags as unsigned keeps the bit tests independent of sign.
            final int flags = UnsignedBytes.toInt(byteBuffer.get());
            // Bit 0 selects the rate width: clear means an 8-bit rate, set means a 16-bit one.
            if ((flags & 0x01) == 0) {
                if (byteBuffer.remaining() < 1) {
                    // Ignore any subsequent bytes, set hasHeartRateMeasurementValue to false.
                } else {
                    hasHeartRateMeasurementValue = true;
                    heartRateMeasurementValue = UnsignedBytes.toInt(byteBuffer.get());
                }
            } else {
                if (byteBuffer.remaining() < 2) {
                    // Ignore any subsequent bytes, set hasHeartRateMeasurementValue to false.
                } else {
                    hasHeartRateMeasurementValue = true;
                    // Masking with 0xFFFF treats the short as unsigned, so bytes FF FF read as
                    // 65535 instead of -1.
                    heartRateMeasurementValue = byteBuffer.getShort() & 0xFFFF;
                }
            }

            // The contact feature counts as supported only when 0x04 is set, and 0x02 then tells
            // whether contact is detected. These bits carry no payload, so the buffer position
            // does not move.
            if ((flags & 0x06) == 0 || (flags & 0x04) == 0) {
                // Ignore any subsequent bytes, set hasSensorContactFeature to false.
            } else {
                hasSensorContactFeature = true;
                if ((flags & 0x02) != 0) {
                    hasSensorContact = true;
                }
            }

            // The energy field comes before any RR-intervals, so it must be consumed first. If
            // only one byte remains, that byte is left for the RR-interval step, where it yields
            // no interval.
            if ((flags & 0x08) == 0) {
                // Ignore any subsequent bytes, set hasEnergyExpended to false.
            } else {
                if (byteBuffer.remaining() < 2) {
                    // Ignore any subsequent bytes, set hasEnergyExpended to false.
                } else {
                    hasEnergyExpended = true;
                    energyExpended = byteBuffer.getShort() & 0xFFFF;
                }
            }

            if ((flags & 0x10) == 0) {
                // Ignore any subsequent bytes, set hasRrIntervals to false.
            } else {
                // The short view starts at the current position and keeps the little-endian order.
                // Its length is the leftover byte count divided by 2, so five leftover bytes give
                // two intervals and the odd byte is dropped.
                final ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
                // If the flag is set but no bytes remain, hasRrIntervals is true and the array is
                // empty.
                hasRrIntervals = true;
                rrIntervals = new int[shortBuffer.remaining()];
                int rrIntervalNo = 0;
                while (shortBuffer.hasRemaining()) {
                    rrIntervals[rrIntervalNo++] = shortBuffer.get() & 0xFFFF;
                }
            }
        }

        return new BleHeartRateMeasurement(characteristicValue,
                                           bodySensorLocation,
                                           hasHeartRateMeasurementValue,
                                           heartRateMeasurementValue,
                                           hasSensorContactFeature,
                                           hasSensorContact,
                                           hasEnergyExpended,
                                           energyExpended,
                                           hasRrIntervals,
                                           rrIntervals);
    }

    /**
     * Both byte arrays are stored by reference. rrIntervals must not be null, which wrap
     * guarantees by starting it as a zero-length array.
     */
    private BleHeartRateMeasurement(final byte[] characteristicValue,
                                    final byte[] bodySensorLocation,
                                    final boolean hasHeartRateMeasurementValue,
                                    final int heartRateMeasurementValue,
                                    final boolean hasSensorContactFeature,
                                    final boolean hasSensorContact,
                                    final boolean hasEnergyExpended,
                                    final int energyExpended,
                                    final boolean hasRrIntervals,
                                    final int[] rrIntervals) {
        this.characteristicValue = Preconditions.checkNotNull(characteristicValue);
        this.bodySensorLocation = bodySensorLocation;
        this.hasHeartRateMeasurementValue = hasHeartRateMeasurementValue;
        this.heartRateMeasurementValue = heartRateMeasurementValue;
        this.hasEnergyExpended = hasEnergyExpended;
        this.hasSensorContactFeature = hasSensorContactFeature;
        this.hasSensorContact = hasSensorContact;
        this.energyExpended = energyExpended;
        this.hasRrIntervals = hasRrIntervals;
        this.rrIntervals = Preconditions.checkNotNull(rrIntervals);
    }

    public boolean hasHeartRateMeasurementValue() {
        return hasHeartRateMeasurementValue;
    }

    public int getHeartRateMeasurementValue() {
        // Throws IllegalStateException when the value was absent or truncated, instead of
        // returning the default 0.
        Preconditions.checkState(hasHeartRateMeasurementValue, "hasHeartRateMeasurementValue=false");
        return heartRateMeasurementValue;
    }

    public boolean hasSensorContactFeature() {
        return hasSensorContactFeature;
    }

    public boolean hasSensorContact() {
        // Throws IllegalStateException unless the flags announced the contact feature.
        Preconditions.checkState(hasSensorContactFeature, "hasSensorContactFeature=false");
        return hasSensorContact;
    }

    /**
     * A non-zero parsed rate is required. For a chest sensor, contact must also be detected,
     * unless the sensor lacks the contact feature altogether; for any other or unknown location, a
     * non-zero rate is enough. For example, a chest sensor at rate 72 gives false with flags 0x04
     * and true with flags 0x06.
     */
    public boolean hasBpm() {
        boolean result = false;

        if (hasHeartRateMeasurementValue() && getHeartRateMeasurementValue() != 0) {
            // Body Sensor Location value 1 is the chest.
            if (bodySensorLocation != null && bodySensorLocation[0] == 1) {
                if (!hasSensorContactFeature() || hasSensorContact()) {
                    result = true;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // Absent fields print as "none", so an absent value can be told apart from a parsed zero.
        return String.format("charValue=[%s] body=[%s] hrmValue=[%s] sensorContact=[%s] "
                             + "energyExpended=[%s] rrIntervals=%s",
                             BaseEncoding.base16().encode(characteristicValue),
                             bodySensorLocation != null
                             ? BaseEncoding.base16().encode(bodySensorLocation)
                             : "none",
                             hasHeartRateMeasurementValue
                             ? heartRateMeasurementValue
                             : "none",
                             hasSensorContactFeature
                             ? hasSensorContact
                             : "none",
                             hasEnergyExpended
                             ? energyExpended
                             : "none",
                             hasRrIntervals
                             ? Arrays.toString(rrIntervals)
                             : "[none]");
          }

    ///////////////////////////
    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the raw inputs are written; the reading side rebuilds the derived fields through
        // wrap. A null body sensor location is written as a null array and comes back as null.
        dest.writeByteArray(characteristicValue);
        dest.writeByteArray(bodySensorLocation);
    }

    public static final Parcelable.Creator<BleHeartRateMeasurement> CREATOR = new Creator<BleHeartRateMeasurement>() {
        @Override
        public BleHeartRateMeasurement createFromParcel(final Parcel source) {
            final byte[] characteristicValue = source.createByteArray();
            final byte[] bodySensorLocation = source.createByteArray();

            // Reparsing here gives the same fields as wrapping the original bytes.
            return BleHeartRateMeasurement.wrap(characteristicValue, bodySensorLocation);
        }

        @Override
        public BleHeartRateMeasurement[] newArray(final int size) {
            return new BleHeartRateMeasurement[size];
        }
    };
}
