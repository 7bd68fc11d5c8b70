package com.google.android.libraries.bluetoothle.app;

import android.bluetooth.BluetoothAdapter;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class coordinates the {@link Fsm} for multiple devices, keyed by device address.
 *
 * <p>This data structure is not thread safe.
 */
public class DeviceAddressFsms {

  /**
   * LinkedHashMap keeps addresses in insertion order for iteration and toString.
   */
  private final Map<String, Fsm> fsms = new LinkedHashMap<String, Fsm>();
  private final int uninitializedValue;

  public DeviceAddressFsms(int uninitializedValue) {
    this.uninitializedValue = uninitializedValue;
  }

  public Collection<String> getDeviceAddresses() {
    // Returns a copy, so callers can call resetAndRemove while iterating over it.
    return ImmutableList.copyOf(fsms.keySet());
  }

  public Collection<Map.Entry<String, Fsm>> getFsms() {
    // This is a live view: removing from it removes the fsm without resetting it.
    return fsms.entrySet();
  }

  public boolean anyRunning() {
    boolean anyRunning = false;
    for (Fsm fsm : fsms.values()) {
      // An fsm counts as running when its value is anything other than the uninitialized value.
      // The check below always holds.
      if (!fsm.is(uninitializedValue)) {
        anyRunning = true;
        break;
      }
      Preconditions.checkState(fsm.is(uninitializedValue), "Illegal state: fsm=[%s]", fsm);
    }
    return anyRunning;
  }

  /**
   * Returns the {@link Fsm} for the given device address, creating one set to the uninitialized
   * value if none exists yet.
   *
   * @param deviceAddress the address of the device
   * @return the {@link Fsm} for the device
   */
  public Fsm getFsm(String deviceAddress) {
    Fsm fsm = fsms.get(deviceAddress);
    if (fsm == null) {
      // The address is validated only when a new fsm is created. An invalid address throws and
      // leaves the map unchanged.
      Preconditions.checkArgument(
          BluetoothAdapter.checkBluetoothAddress(deviceAddress),
          "Illegal argument: deviceAddress=[%s]",
          deviceAddress);
      fsm = new Fsm(uninitializedValue);
      fsms.put(deviceAddress, fsm);
    }
    return fsm;
  }

  public void resetAndRemove(String deviceAddress) {
    Fsm fsm = fsms.remove(deviceAddress);
    if (fsm != null) {
      // The fsm is reset as well as removed, because callers may still hold a reference to it.
      fsm.set(uninitializedValue);
    }
  }

  public void reset() {
    for (Fsm fsm : fsms.values()) {
      fsm.set(uninitializedValue);
    }
    fsms.clear();
  }

  @Override
  public String toString() {
    return fsms.toString();
  }
}
