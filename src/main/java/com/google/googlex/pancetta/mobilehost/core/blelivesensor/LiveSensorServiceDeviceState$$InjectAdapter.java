/*
 * Injects the four @Inject fields of LiveSensorServiceDeviceState into an existing instance for
 * Dagger 1's object graph. attach asks the Linker for one binding per field, keyed by the fully
 * qualified name of the field's type. getDependencies reports those bindings as members-injection
 * dependencies so the graph can link them. injectMembers then copies each binding's value into the
 * matching field. attach must run before the other two methods, because the binding fields stay
 * null until it does.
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
 * A class implementing full injection for this object
 */
public final class LiveSensorServiceDeviceState$$InjectAdapter
    extends Binding<LiveSensorServiceDeviceState>
    implements MembersInjector<LiveSensorServiceDeviceState> {
  private Binding<BluetoothAdapterWrapper> adapterWrapper;
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
  private Binding<SystemWrapper> systemWrapper;
  private Binding<CharacteristicDecoder.Factory[]> characteristicDecoderFactories;

  public LiveSensorServiceDeviceState$$InjectAdapter() {
    // The provide key is null and only a members key is given, so this binding can fill in an
    // existing instance but cannot construct one; instances come from the class's own constructor,
    // which takes arguments. false marks the binding as not a singleton.
    super(null, "members/com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceDeviceState", false, LiveSensorServiceDeviceState.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    adapterWrapper = (Binding<BluetoothAdapterWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper", LiveSensorServiceDeviceState.class, getClass().getClassLoader());
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", LiveSensorServiceDeviceState.class, getClass().getClassLoader());
    systemWrapper = (Binding<SystemWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", LiveSensorServiceDeviceState.class, getClass().getClassLoader());
    // The key writes the nested type in binary form with a trailing [], so it requests a binding
    // for the whole Factory array, not for a single factory.
    characteristicDecoderFactories = (Binding<CharacteristicDecoder.Factory[]>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.blelivesensor.CharacteristicDecoder$Factory[]", LiveSensorServiceDeviceState.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(adapterWrapper);
    injectMembersBindings.add(localBroadcastManager);
    injectMembersBindings.add(systemWrapper);
    injectMembersBindings.add(characteristicDecoderFactories);
  }

  @Override
  public void injectMembers(LiveSensorServiceDeviceState object) {
    object.adapterWrapper = adapterWrapper.get();
    object.localBroadcastManager = localBroadcastManager.get();
    object.systemWrapper = systemWrapper.get();
    object.characteristicDecoderFactories = characteristicDecoderFactories.get();
  }
}
