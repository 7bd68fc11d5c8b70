/*
 * Fills the strictModes field of AbstractPancettaActivity from the object graph. attach looks up
 * the StrictModes binding by its key, getDependencies reports it as a members-injection
 * dependency, and injectMembers copies its value into the field. attach has to run before
 * injectMembers.
 */
package com.google.googlex.pancetta.mobilehost.core.app;

import com.google.android.libraries.bluetoothle.android.os.StrictModes;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractPancettaActivity$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_activity_CoreActivity implements MembersInjector<AbstractPancettaActivity> {
  private Binding<StrictModes> strictModes;

  public void attach(Linker linker) {
    strictModes = (Binding<StrictModes>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.StrictModes", AbstractPancettaActivity.class, getClass().getClassLoader());
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(strictModes);
  }

  @Override
  public void injectMembers(AbstractPancettaActivity object) {
    object.strictModes = strictModes.get();
  }
}
