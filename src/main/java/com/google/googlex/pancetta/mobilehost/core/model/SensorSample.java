package com.google.googlex.pancetta.mobilehost.core.model;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

/**
 * A <code>SensorSample</code> is a value reported by sensor hardware,
 * presented as a <code>long</code>.
 * <p>
 * A <code>SensorSample</code> has a <code>sensorDomain</code>
 * and <code>sensorType</code> which identifies what kind of sample
 * it is.
 */
public class SensorSample implements Parcelable {
  
  /**
   * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
   * mirrored on the other or every later field is misread.
   */
  public static final Parcelable.Creator<SensorSample> CREATOR 
      = new Parcelable.Creator<SensorSample>() {
    public SensorSample createFromParcel(Parcel in) {
      long id = in.readLong();
      long timeMillis = in.readLong();
      String deviceAddress = in.readString();
      // The domain char travels as an int because Parcel has no char writer; the cast back is
      // lossless since writeInt received a widened char.
      char sensorDomain = (char) in.readInt();
      int sensorType = in.readInt();
      long presentedLongValue = in.readLong();
      // The flag travels as 0 or 1, and any nonzero value counts as true here.
      boolean hasExtraData = in.readInt() != 0;
      // Always read, even without extra data, because the writer always writes the slot
      // (Long.MIN_VALUE when absent).
      long extraData = in.readLong();
      return new SensorSample(
          id, timeMillis, deviceAddress, sensorDomain, sensorType,
          presentedLongValue, hasExtraData, extraData);
    }

    public SensorSample[] newArray(int size) {
      return new SensorSample[size];
    }
  };
  
  /**
   * The identity, or primary key, of this {@link SensorSample} in the
   * <code>SensorSample</code> table. If this is a new {@link SensorSample}
   * that has never been added, its id is <code>-1</code>.
   */
  private final long id;
  
  /** The timestamp in milliseconds since the epoch. */
  private final long timeMillis;
  
  /** The address of the device the sensor is on. */ 
  private final String deviceAddress;
  
  /** Unique domain, like a namespace, for this sensor type. */
  private final char sensorDomain;
  
  /** The sensor type in this domain */
  private final int sensorType;
  
  /** 
   * The integer representing the reported sensor value. The purpose
   * of this value varies by domain and type.
   */
  private final long presentedLongValue;
  
  /** <code>true</code> if extra data is available which is
   * specific to a particular sensor type.
   */
  private final boolean hasExtraData;
  
  /** 
   * The extra data value, if one is available, stored in a
   * <code>long</code> field. 
   */
  private final long extraData;
  
  /**
   * Creates a <code>SensorSample</code> with no extra data.
   * The id will be <code>-1</code> to mark this record as new.
   * 
   * @see SensorSample#SensorSample(long, long, String, char, int, long, boolean, long)
   */
  public SensorSample(long timeMillis, String deviceAddress, char sensorDomain, 
      int sensorType, long presentedLongValue) {
    // Long.MIN_VALUE fills the slot when there is no extra data; it is never returned because
    // getExtraData checks the flag first.
    this(-1, timeMillis, deviceAddress, sensorDomain, sensorType,
        presentedLongValue, false, Long.MIN_VALUE);
  }
  
  /**
   * Creates a <code>SensorSample</code> with <code>extraData</code>.
   * The id will be <code>-1</code> to mark this record as new.
   * 
   * @see SensorSample#SensorSample(long, long, String, char, int, long, boolean, long)
   */
  public SensorSample(long timeMillis, String deviceAddress, char sensorDomain, 
      int sensorType, long presentedLongValue, long extraData) {
    // Any long is accepted as extra data, including Long.MIN_VALUE; hasExtraData, not the value,
    // says whether it is present.
    this(-1, timeMillis, deviceAddress, sensorDomain, sensorType,
        presentedLongValue, true, extraData);
  }
  
  /**
   * Creates a <code>SensorSample</code> with no extra data.
   * 
   * @see SensorSample#SensorSample(long, long, String, char, int, long, boolean, long)
   */
  public SensorSample(long id, long timeMillis, String deviceAddress, char sensorDomain, 
      int sensorType, long presentedLongValue) {
    this(id, timeMillis, deviceAddress, sensorDomain, sensorType,
        presentedLongValue, false, Long.MIN_VALUE);
  }
  
  /**
   * Creates a <code>SensorSample</code> with <code>extraData</code>.
   * 
   * @see SensorSample#SensorSample(long, long, String, char, int, long, boolean, long)
   */
  public SensorSample(long id, long timeMillis, String deviceAddress, char sensorDomain, 
      int sensorType, long presentedLongValue, long extraData) {
    this(id, timeMillis, deviceAddress, sensorDomain, sensorType,
        presentedLongValue, true, extraData);
  }
  
  /**
   * Creates a <code>SensorSample</code>.
   * 
   * @param id
   *          the id of this record, if known from the backing store;
   *          else <code>-1</code> if this is a new record
   * @param timeMillis
   *          the time at which this sensor was captured in milliseconds
   *          since the epoch.
   * @param deviceAddress
   *          the address of the device which collected the sensor value
   * @param sensorDomain
   *          the domain of the sensor
   * @param sensorType
   *          the type of sensor in this sensor domain
   * @param presentedLongValue
   *          the presented sensor value, a function of the type
   * @param hasExtraData
   *          <code>true</code> if extra data is available
   * @param extraData
   *          the extra data, if available, a function of the type
   */
  private SensorSample(long id, long timeMillis, String deviceAddress, char sensorDomain, 
      int sensorType, long presentedLongValue, boolean hasExtraData, long extraData) {
    // Every construction path, including unparceling, goes through this check, so a SensorSample
    // whose address fails BluetoothAdapter.checkBluetoothAddress can never exist; a null address
    // also fails.
    Preconditions.checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
        "Invalid argument: deviceAddress=[%s]", deviceAddress);
    this.id = id;
    this.timeMillis = timeMillis;
    this.deviceAddress = deviceAddress;
    this.sensorDomain = sensorDomain;
    this.sensorType = sensorType;
    this.presentedLongValue = presentedLongValue;
    this.hasExtraData = hasExtraData;
    this.extraData = extraData;
  }

  /**
   * @return the id
   */
  public long getId() {
    return id;
  }
  
  /**
   * @return the timeMillis
   */
  public long getTimeMillis() {
    return timeMillis;
  }
  
  public String getDeviceAddress() {
    return deviceAddress;
  }
  
  public char getSensorDomain() {
    return sensorDomain;
  }
  
  /** @return the sensorType */
  public int getSensorType() {
    return sensorType;
  }
  
  public long getPresentedLongValue() {
    return presentedLongValue;
  }
  
  public boolean hasExtraData() {
    return hasExtraData;
  }
  
  public long getExtraData() {
    // Throws IllegalStateException when there is no extra data, so callers must test
    // hasExtraData() first.
    Preconditions.checkState(hasExtraData, "hasExtraData=%s", hasExtraData);
    return extraData;
  }
  
  @Override
  public String toString() {
    // Prints extraData even when hasExtraData is false, so Long.MIN_VALUE appears for samples
    // without extra data.
    return String.format("id=%s timeMillis=%s deviceAddress=[%s] "
        + "sensorDomain=%s sensorType=%s presentedValue=[%s] extraData=%s", 
        id, timeMillis, deviceAddress, sensorDomain, sensorType, presentedLongValue, extraData);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Uses the same fields as equals, keeping equal samples at equal hash codes.
    return Objects.hashCode(id, timeMillis, deviceAddress, sensorDomain,
        sensorType, presentedLongValue, hasExtraData, extraData);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    } else if (this == other) {
      return true;
    } else if (getClass() != other.getClass()) {
      return false;
    } else {
      SensorSample o = (SensorSample) other;
      return id == o.id
          && timeMillis == o.timeMillis
          && Objects.equal(deviceAddress, o.deviceAddress)
          && sensorDomain == o.sensorDomain
          && sensorType == o.sensorType
          && presentedLongValue == o.presentedLongValue               
          && hasExtraData == o.hasExtraData
          && extraData == o.extraData;
    }
  }

  /* (non-Javadoc)
   * @see android.os.Parcelable#describeContents()
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /* (non-Javadoc)
   * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here is the wire format createFromParcel expects; keep both in step.
    dest.writeLong(id);
    dest.writeLong(timeMillis);
    dest.writeString(deviceAddress);
    dest.writeInt(sensorDomain);
    dest.writeInt(sensorType);
    dest.writeLong(presentedLongValue);
    dest.writeInt(hasExtraData ? 1 : 0);
    dest.writeLong(extraData);
  }
}
