/*
 * Builds BluetoothToggle instances for Dagger's object graph. attach looks up the single
 * adapter-wrapper binding, getDependencies reports it, and get constructs a toggle from it, so
 * attach must run first.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code BluetoothToggle}.
 */
public final class BluetoothToggle$$InjectAdapter extends Binding<BluetoothToggle>
    implements Provider<BluetoothToggle> {

  private Binding<BluetoothAdapterWrapper> bluetoothAdapterWrapper;

  public BluetoothToggle$$InjectAdapter() {
    // The false argument marks the binding as non-singleton, so every get call returns a new
    // BluetoothToggle.
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.BluetoothToggle",
        "members/" + "com.google.googlex.pancetta.mobilehost.lib.studykit.widget.BluetoothToggle",
            false, BluetoothToggle.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    bluetoothAdapterWrapper = (Binding<BluetoothAdapterWrapper>)
        linker.requestBinding(
        "com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper",
        BluetoothToggle.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // Only the constructor dependency is reported, and injectMembersBindings is left empty.
    getBindings.add(bluetoothAdapterWrapper);
  }

  @Override public BluetoothToggle get() {
    BluetoothToggle result = new BluetoothToggle(bluetoothAdapterWrapper.get());
    return result;
  }
}
