/*
 * Supplies strictModes to an AbstractPancettaServiceDiscoveryService and forwards every step to an
 * adapter for AbstractServiceDiscoveryService. The linker drives attach first, which links the
 * ancestor and then requests StrictModes, after which getDependencies and injectMembers walk both
 * levels. Without attach, injectMembers would dereference a null binding.
 */
package com.google.googlex.pancetta.mobilehost.core.app;

import com.google.android.libraries.bluetoothle.android.os.StrictModes;
import com.google.android.libraries.bluetoothle.app.AbstractServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blefileservice_SensorDataFrameService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blefileservice_SensorDataFrameService implements MembersInjector<AbstractPancettaServiceDiscoveryService> {
  private Binding<StrictModes> strictModes;
  private AbstractServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blefileservice_SensorDataFrameService nextInjectableAncestor;

  public AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blefileservice_SensorDataFrameService() {
    // This ancestor instance is kept for all later attach, getDependencies and injectMembers
    // calls.
    nextInjectableAncestor = new AbstractServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blefileservice_SensorDataFrameService();
  }

  public void attach(Linker linker) {
    // The ancestor is attached before this level's own binding lookup.
    nextInjectableAncestor.attach(linker);
    strictModes = (Binding<StrictModes>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.StrictModes", AbstractPancettaServiceDiscoveryService.class, getClass().getClassLoader());
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(strictModes);
    // The ancestor gets a null get-bindings set; only the members-injection set collects its
    // dependencies.
    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  @Override
  public void injectMembers(AbstractPancettaServiceDiscoveryService object) {
    object.strictModes = strictModes.get();
    // Injection runs top-down: this level's field, then the superclass fields via the ancestor.
    nextInjectableAncestor.injectMembers(object);
  }

}
