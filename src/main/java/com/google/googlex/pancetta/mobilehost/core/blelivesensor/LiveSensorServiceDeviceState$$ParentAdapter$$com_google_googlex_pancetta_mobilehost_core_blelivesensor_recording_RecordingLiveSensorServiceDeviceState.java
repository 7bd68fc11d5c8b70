/*
 * Injects the same four LiveSensorServiceDeviceState fields, with the same keys, as the full
 * adapter. It implements only MembersInjector and has no key of its own, so attach and
 * getDependencies are plain methods that its owner must call. The order is attach first to fill
 * the binding fields, getDependencies to report them, and injectMembers last to copy each
 * binding's value into the object.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the LiveSensorServiceDeviceState members of RecordingLiveSensorServiceDeviceState.
 */
public final class LiveSensorServiceDeviceState$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blelivesensor_recording_RecordingLiveSensorServiceDeviceState
    implements MembersInjector<LiveSensorServiceDeviceState> {
  private Binding<BluetoothAdapterWrapper> adapterWrapper;
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
  private Binding<SystemWrapper> systemWrapper;
  private Binding<CharacteristicDecoder.Factory[]> characteristicDecoderFactories;

  public LiveSensorServiceDeviceState$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blelivesensor_recording_RecordingLiveSensorServiceDeviceState() {
  }

  /**
   * Until this runs, the four binding fields are null, and injectMembers would fail on the first
   * get().
   */
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    adapterWrapper = (Binding<BluetoothAdapterWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper", LiveSensorServiceDeviceState.class, getClass().getClassLoader());
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", LiveSensorServiceDeviceState.class, getClass().getClassLoader());
    systemWrapper = (Binding<SystemWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", LiveSensorServiceDeviceState.class, getClass().getClassLoader());
    characteristicDecoderFactories = (Binding<CharacteristicDecoder.Factory[]>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.blelivesensor.CharacteristicDecoder$Factory[]", LiveSensorServiceDeviceState.class, getClass().getClassLoader());
  }

  /**
   * Only injectMembersBindings is filled; getBindings is left untouched because this class never
   * constructs anything.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(adapterWrapper);
    injectMembersBindings.add(localBroadcastManager);
    injectMembersBindings.add(systemWrapper);
    injectMembersBindings.add(characteristicDecoderFactories);
  }

  /**
   * Assigns the package-private fields directly, which compiles because this class is in the same
   * package as LiveSensorServiceDeviceState.
   */
  @Override
  public void injectMembers(LiveSensorServiceDeviceState object) {
    object.adapterWrapper = adapterWrapper.get();
    object.localBroadcastManager = localBroadcastManager.get();
    object.systemWrapper = systemWrapper.get();
    object.characteristicDecoderFactories = characteristicDecoderFactories.get();
  }
}
