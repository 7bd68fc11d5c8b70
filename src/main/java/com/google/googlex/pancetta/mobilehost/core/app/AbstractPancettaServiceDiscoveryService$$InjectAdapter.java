/*
 * Binds AbstractPancettaServiceDiscoveryService for Dagger by filling its own strictModes field
 * and delegating to an adapter for its AbstractServiceDiscoveryService superclass. attach,
 * getDependencies and injectMembers each handle this class's StrictModes binding and forward the
 * same call to that ancestor adapter, so one binding covers the fields of both classes. attach
 * must precede the other two calls for both levels.
 */
package com.google.googlex.pancetta.mobilehost.core.app;

import com.google.android.libraries.bluetoothle.android.os.StrictModes;
import com.google.android.libraries.bluetoothle.app.AbstractServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_app_AbstractPancettaServiceDiscoveryService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractPancettaServiceDiscoveryService$$InjectAdapter extends Binding<AbstractPancettaServiceDiscoveryService> implements MembersInjector<AbstractPancettaServiceDiscoveryService> {
  private Binding<StrictModes> strictModes;
  private AbstractServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_app_AbstractPancettaServiceDiscoveryService nextInjectableAncestor;

  public AbstractPancettaServiceDiscoveryService$$InjectAdapter() {
    super(null, "members/com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaServiceDiscoveryService", false, AbstractPancettaServiceDiscoveryService.class);
    // The ancestor adapter is created once here, so every later call reuses the same instance and
    // the bindings it attached.
    nextInjectableAncestor = new AbstractServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_app_AbstractPancettaServiceDiscoveryService();
  }

  @Override
  public void attach(Linker linker) {
    // The ancestor's bindings are linked before this class's own StrictModes binding is requested.
    nextInjectableAncestor.attach(linker);
    strictModes = (Binding<StrictModes>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.StrictModes", AbstractPancettaServiceDiscoveryService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(strictModes);
    // The ancestor receives null for the get-bindings set and adds only to the shared
    // members-injection set.
    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  @Override
  public void injectMembers(AbstractPancettaServiceDiscoveryService object) {
    object.strictModes = strictModes.get();
    // This class's field is set first and the ancestor's fields after, so both levels are injected
    // on the same object.
    nextInjectableAncestor.injectMembers(object);
  }

}
