/*
 * Lets Dagger's linker fill the strictModes field of an existing AbstractPancettaService. attach
 * asks the linker for the StrictModes binding, getDependencies reports it as a members-injection
 * dependency, and injectMembers copies its value into the field. attach must run first, since
 * until then the binding field is null.
 */
package com.google.googlex.pancetta.mobilehost.core.app;

import com.google.android.libraries.bluetoothle.android.os.StrictModes;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractPancettaService$$InjectAdapter extends Binding<AbstractPancettaService> implements MembersInjector<AbstractPancettaService> {
  private Binding<StrictModes> strictModes;

  public AbstractPancettaService$$InjectAdapter() {
    // The null provide key means this binding can only inject members of an instance it is handed,
    // not construct one. The false flag marks it as not a singleton.
    super(null, "members/com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService", false, AbstractPancettaService.class);
  }

  @Override
  public void attach(Linker linker) {
    strictModes = (Binding<StrictModes>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.StrictModes", AbstractPancettaService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(strictModes);
  }

  @Override
  public void injectMembers(AbstractPancettaService object) {
    object.strictModes = strictModes.get();
  }

}
