package com.google.googlex.pancetta.mobilehost.core.host;

import android.bluetooth.BluetoothAdapter;

import dagger.Provides;

/**
 * complete = false lets the BluetoothAdapter come from another module; library = true allows the
 * binding to go unused.
 */
@dagger.Module(complete = false, library = true)
public class HostModule {
  @Provides @MobileHostId
  String provideMobileHostId(BluetoothAdapter bluetoothAdapter) {
    // Use the Bluetooth MAC address as a best effort hardware identifier.
    return bluetoothAdapter.getAddress();
  }
}
