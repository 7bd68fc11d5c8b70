/*
 * Reads and writes two string settings, the account name and the mobile host id, as rows of a
 * key-value table named HostSettings, using the inherited string accessors. insertInitialData
 * seeds both rows on the raw SQLiteDatabase. It gives the account an empty value and the host id
 * the value passed in.
 */
package com.google.googlex.pancetta.mobilehost.core.host;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.database.AbstractKeyValuePairTable;
import com.google.android.libraries.bluetoothle.database.Database;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * An interface to access the key-value pairs in the host settings table.
 */
@Singleton
public class HostSettingsTable extends AbstractKeyValuePairTable {
  @Inject
  HostSettingsTable(Database database) {
    super(database, TABLE_NAME);
  }

  public String getAccountName() {
    return getStringSetting(ACCOUNT_NAME_KEY_STRING);
  }

  public void setAccountName(String accountName) {
    updateStringSetting(ACCOUNT_NAME_KEY_STRING, accountName);
  }

  public void clearAccountName() {
    // Clearing stores the empty string rather than removing the row. That is the same value
    // insertInitialData seeds, so a cleared account matches the initial state.
    updateStringSetting(ACCOUNT_NAME_KEY_STRING, "");
  }

  public String getMobileHostId() {
    return getStringSetting(MOBILE_HOST_ID_KEY_STRING);
  }

  private static final String TABLE_NAME = "HostSettings";

  private static final String ACCOUNT_NAME_KEY_STRING = "accountName";
  private static final String MOBILE_HOST_ID_KEY_STRING = "mobileHostId";

  public static void insertInitialData(SQLiteDatabase db, String startingMobileHostId) {
    insertStringSetting(db, ACCOUNT_NAME_KEY_STRING, "");
    insertStringSetting(db, MOBILE_HOST_ID_KEY_STRING, startingMobileHostId);
  }

  private static void insertStringSetting(SQLiteDatabase db, String settingKey, String settingValue)
      throws IllegalArgumentException {
    // Supplies this table's name, so the seeding helpers only ever write into HostSettings.
    insertStringSetting(db, TABLE_NAME, settingKey, settingValue);
  }
}
