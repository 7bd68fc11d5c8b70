/*
 * Gives the rest of the host access to the signed-in account name and to a MobileHostTransit
 * description of this device. The account name and host id come from HostSettingsTable. The device
 * fields come from Build constants and the Gservices android_id. Table reads are checked to be off
 * the main thread, and the transit object is built once and then shared.
 */
package com.google.googlex.pancetta.mobilehost.core.host;

import android.content.Context;
import android.os.Build;

import com.google.android.gsf.Gservices;
import com.google.android.libraries.bluetoothle.annotations.ApplicationContext;
import com.google.android.libraries.bluetoothle.common.base.MorePreconditions;
import com.google.api.services.pancetta.model.AndroidDeviceTransit;
import com.google.api.services.pancetta.model.AndroidHostTransit;
import com.google.api.services.pancetta.model.MobileHostTransit;
import com.google.common.base.Preconditions;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds configuration information for this host.
 */
@Singleton
public class HostConfiguration {
  /**
   * Stays null until the first getMobileHostTransit call fills it under the instance lock.
   */
  private MobileHostTransit mobileHostTransit = null;
  private final Context applicationContext;
  private final HostSettingsTable hostSettingsTable;

  @Inject
  HostConfiguration(@ApplicationContext Context applicationContext,
      HostSettingsTable settingsTable) {
    this.applicationContext = Preconditions.checkNotNull(applicationContext);
    hostSettingsTable = Preconditions.checkNotNull(settingsTable);
  }

  public String getAccountName() {
    MorePreconditions.checkNotMainThread();
    return hostSettingsTable.getAccountName();
  }

  public void setAccountName(String accountName) {
    hostSettingsTable.setAccountName(accountName);
  }

  public void clearAccountName() {
    hostSettingsTable.clearAccountName();
  }

  /**
   * Synchronized, so threads racing on the first call build only one transit. Later calls return
   * the cached object, so changes made after that to the stored id, the account or android_id are
   * not reflected.
   */
  public synchronized MobileHostTransit getMobileHostTransit() {
    MorePreconditions.checkNotMainThread();

    // Built once and cached for later calls.
    if (mobileHostTransit == null) {
      String mobileHostId = getMobileHostId();
      // Joins brand and model with a space. For example, brand "acme" and model "X1" give "acme
      // X1".
      String mobileHostName = String.format("%s %s", android.os.Build.BRAND,
                                                     android.os.Build.MODEL);
      mobileHostTransit = new MobileHostTransit()
          .setMobileHostId(mobileHostId)
          .setMobileHostName(mobileHostName)
          .setMobileHostType("MOBILE_HOST_TYPE_ANDROID")
          .setAndroidHostTransit(getAndroidHostTransit());
    }

    return mobileHostTransit;
  }

  /** Returns the stored mobile host identifier. */
  private String getMobileHostId() {
    MorePreconditions.checkNotMainThread();
    return hostSettingsTable.getMobileHostId();
  }

  private AndroidHostTransit getAndroidHostTransit() {
    return new AndroidHostTransit()
        .setAndroidDeviceTransit(getAndroidDeviceTransit());
  }

  private AndroidDeviceTransit getAndroidDeviceTransit() {
    return new AndroidDeviceTransit()
        .setAndroidId(getAndroidId())
        .setSerial(Build.SERIAL)
        .setProduct(Build.PRODUCT)
        .setModel(Build.MODEL)
        .setManufacturer(Build.MANUFACTURER)
        .setDeviceName(Build.DEVICE);
  }

  private long getAndroidId() {
    // Reads the android_id setting from Gservices and falls back to 0 when none is stored.
    return Gservices.getLong(applicationContext.getContentResolver(),
                             "android_id",
                             0L);
  }
}
