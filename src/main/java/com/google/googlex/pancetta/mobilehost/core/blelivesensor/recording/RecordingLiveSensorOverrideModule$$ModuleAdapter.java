/*
 * Registers RecordingLiveSensorOverrideModule with the object graph. The constructor passes the
 * module's settings, newModule makes a fresh module, and getBindings adds one binding keyed by
 * LiveSensorServiceDeviceStateFactory. That binding, the nested adapter, looks up the
 * RecordingLiveSensorServiceDeviceStateFactory binding in attach and reports it in
 * getDependencies. On each get it passes that binding's value through the module's provider
 * method.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor.recording;

import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceDeviceStateFactory;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code ModuleAdapter} which overrides bindings and always creates a new instance of the module
 * to be injected.
 */
public final class RecordingLiveSensorOverrideModule$$ModuleAdapter
    extends ModuleAdapter<RecordingLiveSensorOverrideModule> {
  /**
   * The "members/" prefix keys a members injection of the class, matching the module's injects.
   */
  private static final String[] INJECTS = { "members/com.google.googlex.pancetta.mobilehost.core.blelivesensor.recording.RecordingLiveSensorServiceDeviceState", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public RecordingLiveSensorOverrideModule$$ModuleAdapter() {
    // The flags match the module annotation: overrides true, complete false, library true.
    super(RecordingLiveSensorOverrideModule.class, INJECTS, STATIC_INJECTIONS, true, INCLUDES, false, true);
  }

  @Override public RecordingLiveSensorOverrideModule newModule() {
    return new RecordingLiveSensorOverrideModule();
  }

  @Override
  public void getBindings(BindingsGroup map, RecordingLiveSensorOverrideModule module) {
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceDeviceStateFactory", new ProvideLiveSensorServiceDeviceStateFactoryProvidesAdapter(module));
  }

  /**
   * A {@code Binding<LiveSensorServiceDeviceStateFactory>} that delegates to
   * {@link RecordingLiveSensorOverrideModule#provideLiveSensorServiceDeviceStateFactory}.
   */
  public static final class ProvideLiveSensorServiceDeviceStateFactoryProvidesAdapter extends ProvidesBinding<LiveSensorServiceDeviceStateFactory> implements Provider<LiveSensorServiceDeviceStateFactory> {
    private final RecordingLiveSensorOverrideModule module;
    private Binding<RecordingLiveSensorServiceDeviceStateFactory> recordingLiveSensorServiceDeviceStateFactory;

    public ProvideLiveSensorServiceDeviceStateFactoryProvidesAdapter(RecordingLiveSensorOverrideModule module) {
      // Not a singleton, so each get calls the module method again. The last two arguments name
      // the module and the method that require the binding.
      super("com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceDeviceStateFactory", false, "com.google.googlex.pancetta.mobilehost.core.blelivesensor.recording.RecordingLiveSensorOverrideModule", "provideLiveSensorServiceDeviceStateFactory");
      this.module = module;
      // Marks this as a library binding, so it may go unused without error.
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      recordingLiveSensorServiceDeviceStateFactory = (Binding<RecordingLiveSensorServiceDeviceStateFactory>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.blelivesensor.recording.RecordingLiveSensorServiceDeviceStateFactory", RecordingLiveSensorOverrideModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Listed as a get dependency, so the graph links the factory binding before get runs.
      getBindings.add(recordingLiveSensorServiceDeviceStateFactory);
    }

    @Override
    public LiveSensorServiceDeviceStateFactory get() {
      // attach must have run first, or the factory binding is still null.
      return module.provideLiveSensorServiceDeviceStateFactory(recordingLiveSensorServiceDeviceStateFactory.get());
    }
  }
}
