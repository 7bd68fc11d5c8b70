/*
 * Supplies BluetoothSigHrmDecoderFactory instances to the Dagger object graph through the
 * factory's no-argument constructor; the binding is keyed by the class name and by its members
 * key, and it needs no linking because the factory has no dependencies.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding from the constructor of {@code BluetoothSigHrmDecoderFactory} to a {@code Provider}.
 */
public final class BluetoothSigHrmDecoderFactory$$InjectAdapter extends Binding<BluetoothSigHrmDecoderFactory> implements Provider<BluetoothSigHrmDecoderFactory> {
  public BluetoothSigHrmDecoderFactory$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get call below returns a new
    // factory.
    super("com.google.googlex.pancetta.mobilehost.core.blelivesensor.BluetoothSigHrmDecoderFactory", "members/com.google.googlex.pancetta.mobilehost.core.blelivesensor.BluetoothSigHrmDecoderFactory", false, com.google.googlex.pancetta.mobilehost.core.blelivesensor.BluetoothSigHrmDecoderFactory.class);
  }

  @Override
  public BluetoothSigHrmDecoderFactory get() {
    com.google.googlex.pancetta.mobilehost.core.blelivesensor.BluetoothSigHrmDecoderFactory result = new com.google.googlex.pancetta.mobilehost.core.blelivesensor.BluetoothSigHrmDecoderFactory();
    return result;
  }
}
