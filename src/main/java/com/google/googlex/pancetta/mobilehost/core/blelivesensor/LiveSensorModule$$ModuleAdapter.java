/*
 * Describes LiveSensorModule to Dagger: which classes it injects and one provides binding for the
 * CharacteristicDecoder.Factory array. The graph links that binding in attach by asking the Linker
 * for the BluetoothSigHrmDecoderFactory binding. It then reports that binding as a dependency, and
 * on get it calls the module's provider method with a resolved factory, so attach must run before
 * get.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code ModuleAdapter} which has no overrides and always creates a new instance of the module
 * to be injected.
 */
public final class LiveSensorModule$$ModuleAdapter extends ModuleAdapter<LiveSensorModule> {
  /**
   * These keys match the injects list on the module annotation, as members-injection keys for the
   * service and its device state.
   */
  private static final String[] INJECTS = { "members/com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService", "members/com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceDeviceState", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public LiveSensorModule$$ModuleAdapter() {
    // The flags mirror the annotation: no overrides, complete false and library true.
    super(LiveSensorModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public LiveSensorModule newModule() {
    return new LiveSensorModule();
  }

  @Override
  public void getBindings(BindingsGroup map, LiveSensorModule module) {
    // Registers the provider under the Factory[] key, and the module instance passed in here
    // serves every later get.
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.blelivesensor.CharacteristicDecoder$Factory[]", new ProvideCharacteristicDecoderFactoriesProvidesAdapter(module));
  }

  /**
   * A {@code Binding<CharacteristicDecoder.Factory[]>} that delegates to
   * {@link LiveSensorModule#provideCharacteristicDecoderFactories} using the bound
   * {@code BluetoothSigHrmDecoderFactory}.
   */
  public static final class ProvideCharacteristicDecoderFactoriesProvidesAdapter extends ProvidesBinding<CharacteristicDecoder.Factory[]> implements Provider<CharacteristicDecoder.Factory[]> {
    private final LiveSensorModule module;
    private Binding<BluetoothSigHrmDecoderFactory> bluetoothSigHrmDecoderFactory;

    public ProvideCharacteristicDecoderFactoriesProvidesAdapter(LiveSensorModule module) {
      super("com.google.googlex.pancetta.mobilehost.core.blelivesensor.CharacteristicDecoder$Factory[]", false, "com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorModule", "provideCharacteristicDecoderFactories");
      this.module = module;
      // Library mode keeps the graph from reporting this binding as unused when nothing requests
      // the array.
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      bluetoothSigHrmDecoderFactory = (Binding<BluetoothSigHrmDecoderFactory>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.blelivesensor.BluetoothSigHrmDecoderFactory", LiveSensorModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(bluetoothSigHrmDecoderFactory);
    }

    @Override
    public CharacteristicDecoder.Factory[] get() {
      // Each call builds a new array holding the factory that the linked binding returns.
      return module.provideCharacteristicDecoderFactories(bluetoothSigHrmDecoderFactory.get());
    }
  }
}
