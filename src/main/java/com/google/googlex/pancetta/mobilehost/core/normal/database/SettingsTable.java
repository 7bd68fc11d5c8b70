/*
 * Keeps app-wide state as string key-value rows in the Settings table: terms-of-service state,
 * registration flags, and each uploader's pending-post count and UUID prefix. Values are stored as
 * text and converted on read, booleans with Boolean.parseBoolean, counts with Integer.parseInt and
 * UUIDs with UUID.fromString. insertInitialData seeds the defaults these conversions rely on, for
 * example "0" so that the counts parse. Sign-out calls it again after wiping the table.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.database.AbstractKeyValuePairTable;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Strings;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * An interface to access the key-value pairs in the settings table.
 */
@Singleton
public class SettingsTable extends AbstractKeyValuePairTable {
  @Inject
  SettingsTable(Database database) {
    super(database, TABLE_NAME);
  }

  /**
   * Returns the terms version the server announced as new, or an empty string when there is none.
   */
  public String getNewCapicolaTosAvailable() {
    // A NULL value also comes back as "", so callers only need to test for the empty string.
    return Strings.nullToEmpty(getStringSetting(NEW_CAPICOLA_TOS_AVAILABLE_KEY_STRING));
  }

  public void setNewCapicolaTosAvailable(String newTosVersion) {
    // A null version is stored as "", which the getter treats as no new terms.
    updateStringSetting(NEW_CAPICOLA_TOS_AVAILABLE_KEY_STRING, Strings.nullToEmpty(newTosVersion));
  }

  /**
   * Marks that the server refuses service until terms are accepted, before it named a version.
   */
  public void setMandatoryCapicolaTosAvailable() {
    // The marker shares the key used for real versions, so getNewCapicolaTosAvailable returns
    // "mandatory", a non-empty value, until a version is accepted.
    updateStringSetting(NEW_CAPICOLA_TOS_AVAILABLE_KEY_STRING, MANDATORY_TOS_VERSION);
  }

  public String getAcceptedCapicolaTosVersion() {
    return getStringSetting(ACCEPTED_CAPICOLA_TOS_VERSION_KEY_STRING);
  }

  /**
   * Stores the accepted version; the terms are then no longer new.
   */
  public void setAcceptedCapicolaTosVersion(String acceptedTosVersion) {
    SQLiteDatabase db = openDatabase();
    db.beginTransaction();
    try {
      updateStringSetting(ACCEPTED_CAPICOLA_TOS_VERSION_KEY_STRING, acceptedTosVersion);
      // Writes "" rather than null, matching what the getter returns when there are no new terms.
      updateStringSetting(NEW_CAPICOLA_TOS_AVAILABLE_KEY_STRING, "");
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  public boolean isMobileHostRegistered() {
    // parseBoolean returns true only for "true" ignoring case; null, "" and any other text read as
    // false.
    return Boolean.parseBoolean(getStringSetting(MOBILE_HOST_REGISTERED_KEY_STRING));
  }

  public void setMobileHostRegistered(boolean registered) {
    updateStringSetting(MOBILE_HOST_REGISTERED_KEY_STRING, Boolean.toString(registered));
  }

  public boolean isUserRegistered() {
    return Boolean.parseBoolean(getStringSetting(USER_REGISTERED_KEY_STRING));
  }

  public void setUserRegistered(boolean registered) {
    updateStringSetting(USER_REGISTERED_KEY_STRING, Boolean.toString(registered));
  }

  public int getSensorSamplesPostPending() {
    // Integer.parseInt throws NumberFormatException on null or "", so this depends on the row
    // holding a number such as the seeded "0".
    return Integer.parseInt(getStringSetting(SENSOR_SAMPLES_POST_PENDING_KEY_STRING));
  }

  public void setSensorSamplesPostPending(int postPending) {
    updateStringSetting(SENSOR_SAMPLES_POST_PENDING_KEY_STRING, Integer.toString(postPending));
  }

  public UUID getSensorSamplesPostUuidPrefix() {
    return getUuidSetting(SENSOR_SAMPLES_POST_UUID_PREFIX_KEY_STRING);
  }

  public void setSensorSamplesPostUuidPrefix(UUID postUuidPrefix) {
    // UUID.toString writes the canonical form that getUuidSetting parses back; a null prefix
    // throws NullPointerException here.
    updateStringSetting(SENSOR_SAMPLES_POST_UUID_PREFIX_KEY_STRING, postUuidPrefix.toString());
  }

  public int getEncryptedSensorDataFramesV0PostPending() {
    return Integer.parseInt(getStringSetting(ENCRYPTED_FRAMES_POST_PENDING_KEY_STRING));
  }

  public void setEncryptedSensorDataFramesV0PostPending(int postPending) {
    updateStringSetting(ENCRYPTED_FRAMES_POST_PENDING_KEY_STRING, Integer.toString(postPending));
  }

  public UUID getEncryptedSensorDataFramesV0PostUuidPrefix() {
    return getUuidSetting(ENCRYPTED_FRAMES_POST_UUID_PREFIX_KEY_STRING);
  }

  public void setEncryptedSensorDataFramesV0PostUuidPrefix(UUID postUuidPrefix) {
    updateStringSetting(ENCRYPTED_FRAMES_POST_UUID_PREFIX_KEY_STRING, postUuidPrefix.toString());
  }

  private UUID getUuidSetting(String key) {
    String value = getStringSetting(key);
    // The seeded "" reads as null, meaning no prefix saved. Any other text must be a valid UUID,
    // or UUID.fromString throws IllegalArgumentException.
    return Strings.isNullOrEmpty(value) ? null : UUID.fromString(value);
  }

  private static final String TABLE_NAME = "Settings";

  /** Stored as the new terms version when the server demands terms without naming them. */
  private static final String MANDATORY_TOS_VERSION = "mandatory";

  private static final String NEW_CAPICOLA_TOS_AVAILABLE_KEY_STRING = "newCapicolaTosAvailable";
  private static final String ACCEPTED_CAPICOLA_TOS_VERSION_KEY_STRING =
      "acceptedCapicolaTosVersion";
  private static final String MOBILE_HOST_REGISTERED_KEY_STRING = "mobileHostRegistered";
  private static final String USER_REGISTERED_KEY_STRING = "userRegistered";
  private static final String SENSOR_SAMPLES_POST_PENDING_KEY_STRING = "sensorSamplesPostPending";
  private static final String SENSOR_SAMPLES_POST_UUID_PREFIX_KEY_STRING =
      "sensorSamplesPostUuidPrefix";
  private static final String ENCRYPTED_FRAMES_POST_PENDING_KEY_STRING =
      "encryptedSensorDataFramesV0PostPending";
  private static final String ENCRYPTED_FRAMES_POST_UUID_PREFIX_KEY_STRING =
      "encryptedSensorDataFramesV0PostUuidPrefix";

  /**
   * Seeds every key when the database is created, so that the updates above find their rows.
   */
  public static void insertInitialData(SQLiteDatabase db) {
    // The seeds are "" for text and UUIDs, "false" for flags and "0" for counts. The getters read
    // these as no terms, unregistered, nothing pending and no prefix.
    insertStringSetting(db, TABLE_NAME, NEW_CAPICOLA_TOS_AVAILABLE_KEY_STRING, "");
    insertStringSetting(db, TABLE_NAME, ACCEPTED_CAPICOLA_TOS_VERSION_KEY_STRING, "");
    insertStringSetting(db, TABLE_NAME, MOBILE_HOST_REGISTERED_KEY_STRING, "false");
    insertStringSetting(db, TABLE_NAME, USER_REGISTERED_KEY_STRING, "false");
    insertStringSetting(db, TABLE_NAME, SENSOR_SAMPLES_POST_PENDING_KEY_STRING, "0");
    insertStringSetting(db, TABLE_NAME, SENSOR_SAMPLES_POST_UUID_PREFIX_KEY_STRING, "");
    insertStringSetting(db, TABLE_NAME, ENCRYPTED_FRAMES_POST_PENDING_KEY_STRING, "0");
    insertStringSetting(db, TABLE_NAME, ENCRYPTED_FRAMES_POST_UUID_PREFIX_KEY_STRING, "");
  }
}
