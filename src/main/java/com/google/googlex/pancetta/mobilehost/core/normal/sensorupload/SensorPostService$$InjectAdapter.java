/*
 * Dagger 1 binding that builds SensorPostService and fills its fields. attach resolves a Binding
 * for each of the seven injected field types through the Linker. getDependencies reports those
 * bindings as members-injection dependencies. injectMembers copies each binding's value into the
 * matching field. Each of these steps also hands the same call to the ancestor adapter, and attach
 * must run before getDependencies, get or injectMembers, since the binding fields stay null until
 * then.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_sensorupload_SensorPostService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link SensorPostService}, which also injects its ancestors via an adapter.
 */
public final class SensorPostService$$InjectAdapter extends Binding<SensorPostService>
    implements MembersInjector<SensorPostService>, Provider<SensorPostService> {

  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
  private Binding<SystemClockWrapper> systemClockWrapper;
  private Binding<SystemWrapper> systemWrapper;
  private Binding<SensorPostServiceUploader> sensorPostServiceUploader;
  private Binding<NormalDeviceStatusWidgetServiceController> normalDeviceStatusWidgetServiceController;
  private Binding<SensorRpcClient> sensorRpcClient;
  private Binding<WeightCacher> weightCacher;
  /**
   * Adapter for the injectable fields declared on the superclass. It is built once in the
   * constructor and called in step with this binding.
   */
  private AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_sensorupload_SensorPostService nextInjectableAncestor;

  public SensorPostService$$InjectAdapter() {
    // Registers the class name as the provide key and the "members/"-prefixed name as the members
    // key. Passing false marks the binding as not a singleton, so each get returns a new instance.
    super("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService", "members/com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService", false, SensorPostService.class);
    nextInjectableAncestor = new AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_sensorupload_SensorPostService();
  }

  @Override
  public void attach(Linker linker) {
    // Ancestor bindings are requested before this class's own.
    nextInjectableAncestor.attach(linker);
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", SensorPostService.class, getClass().getClassLoader());
    systemClockWrapper = (Binding<SystemClockWrapper>)linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper", SensorPostService.class, getClass().getClassLoader());
    systemWrapper = (Binding<SystemWrapper>)linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", SensorPostService.class, getClass().getClassLoader());
    sensorPostServiceUploader = (Binding<SensorPostServiceUploader>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostServiceUploader", SensorPostService.class, getClass().getClassLoader());
    normalDeviceStatusWidgetServiceController = (Binding<NormalDeviceStatusWidgetServiceController>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController", SensorPostService.class, getClass().getClassLoader());
    sensorRpcClient = (Binding<SensorRpcClient>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", SensorPostService.class, getClass().getClassLoader());
    weightCacher = (Binding<WeightCacher>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.WeightCacher", SensorPostService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into the members-injection set and none into the get set, because the service
    // is built with its no-arg constructor and receives dependencies only through fields.
    injectMembersBindings.add(localBroadcastManager);
    injectMembersBindings.add(systemClockWrapper);
    injectMembersBindings.add(systemWrapper);
    injectMembersBindings.add(sensorPostServiceUploader);
    injectMembersBindings.add(normalDeviceStatusWidgetServiceController);
    injectMembersBindings.add(sensorRpcClient);
    injectMembersBindings.add(weightCacher);
    // The ancestor receives only the members-injection set, and null is passed for the get set.
    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  @Override
  public SensorPostService get() {
    // Creates a fresh instance and injects it fully before returning it.
    SensorPostService result = new SensorPostService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SensorPostService object) {
    // Each get() runs at injection time, and these reads throw NullPointerException if attach has
    // not run.
    object.localBroadcastManager = localBroadcastManager.get();
    object.systemClockWrapper = systemClockWrapper.get();
    object.systemWrapper = systemWrapper.get();
    object.sensorPostServiceUploader = sensorPostServiceUploader.get();
    object.normalDeviceStatusWidgetServiceController = normalDeviceStatusWidgetServiceController.get();
    object.sensorRpcClient = sensorRpcClient.get();
    object.weightCacher = weightCacher.get();
    // Superclass fields are filled after this class's own fields.
    nextInjectableAncestor.injectMembers(object);
  }

}
