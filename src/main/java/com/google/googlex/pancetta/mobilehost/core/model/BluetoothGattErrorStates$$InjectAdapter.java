package com.google.googlex.pancetta.mobilehost.core.model;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link BluetoothGattErrorStates}.
 */
public final class BluetoothGattErrorStates$$InjectAdapter extends Binding<BluetoothGattErrorStates>
    implements Provider<BluetoothGattErrorStates> {
  private Binding<Context> context;

  /**
   * Creates a binding for {@link BluetoothGattErrorStates}.
   */
  public BluetoothGattErrorStates$$InjectAdapter() {
    // The provider key and the members key name the same class. The false flag marks the binding
    // as not a singleton, so each get() builds a new instance.
    super("com.google.googlex.pancetta.mobilehost.core.model.BluetoothGattErrorStates", "members/com.google.googlex.pancetta.mobilehost.core.model.BluetoothGattErrorStates", false,
        BluetoothGattErrorStates.class);
  }

  /**
   * Attaches {@link BluetoothGattErrorStates} to the object graph.
   */
  @Override
  public void attach(Linker linker) {
    // The key has to match the qualifier on the constructor parameter exactly. A binding for a
    // plain, unqualified Context would not satisfy it.
    context = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", BluetoothGattErrorStates.class, getClass().getClassLoader());
  }

  /**
   * Gets the dependencies of {@link BluetoothGattErrorStates}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the constructor dependency is reported, because the class has no injected fields.
    getBindings.add(context);
  }

  /**
   * Gets an instance of {@link BluetoothGattErrorStates} without member injection.
   */
  @Override
  public BluetoothGattErrorStates get() {
    // context.get() resolves only after attach has run, so this must not be called before linking.
    BluetoothGattErrorStates result = new BluetoothGattErrorStates(context.get());
    return result;
  }
}
