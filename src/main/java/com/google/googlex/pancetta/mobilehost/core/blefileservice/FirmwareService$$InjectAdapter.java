/*
 * Builds FirmwareService instances for Dagger and fills their three injected fields, then hands
 * the same object to the parent adapter for fields declared in the ancestor class. The linker must
 * call attach first, since the binding fields stay null until then and get or injectMembers would
 * fail. getDependencies reports only member-injection bindings, because the service is created
 * with its no-argument constructor.
 */
package com.google.googlex.pancetta.mobilehost.core.blefileservice;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blefileservice_FirmwareService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to the {@link FirmwareService} class.
 **/
public final class FirmwareService$$InjectAdapter extends Binding<FirmwareService>
    implements MembersInjector<FirmwareService>, Provider<FirmwareService> {
  /**
   * Each binding is resolved by attach; get() on it supplies the value copied into the service
   * field.
   */
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
  private Binding<SystemClockWrapper> systemClockWrapper;
  private Binding<NormalDeviceStatusWidgetServiceController> normalDeviceStatusWidgetServiceController;
  private AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blefileservice_FirmwareService nextInjectableAncestor;

  public FirmwareService$$InjectAdapter() {
      super("com.google.googlex.pancetta.mobilehost.core.blefileservice.FirmwareService", "members/com.google.googlex.pancetta.mobilehost.core.blefileservice.FirmwareService", false, FirmwareService.class);
      // The ancestor adapter is created here so that attach, getDependencies and injectMembers can
      // each forward to it.
      nextInjectableAncestor = new AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blefileservice_FirmwareService();
  }

  @Override
  public void attach(Linker linker) {
    nextInjectableAncestor.attach(linker);
    // Bindings are requested by fully qualified class name, with FirmwareService as the requiring
    // class.
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", FirmwareService.class, getClass().getClassLoader());
    systemClockWrapper = (Binding<SystemClockWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper", FirmwareService.class, getClass().getClassLoader());
    normalDeviceStatusWidgetServiceController = (Binding<NormalDeviceStatusWidgetServiceController>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController", FirmwareService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(localBroadcastManager);
    injectMembersBindings.add(systemClockWrapper);
    injectMembersBindings.add(normalDeviceStatusWidgetServiceController);
    // The ancestor adds its member bindings to the same set; null is passed for the get-bindings
    // set because only member injection is forwarded.
    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  @Override
  public FirmwareService get() {
    // No constructor arguments are needed, so every dependency arrives through injectMembers
    // afterwards.
    FirmwareService result = new FirmwareService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FirmwareService object) {
    object.localBroadcastManager = localBroadcastManager.get();
    object.systemClockWrapper = systemClockWrapper.get();
    object.normalDeviceStatusWidgetServiceController = normalDeviceStatusWidgetServiceController.get();
    // The subclass fields are set first, then the ancestor's own injected fields on the same
    // object.
    nextInjectableAncestor.injectMembers(object);
  }
}
