/*
 * Populates an AbstractPancettaService's strictModes field. attach links the StrictModes binding,
 * getDependencies hands it to the linker's members-injection set, and injectMembers stores the
 * binding's value on the object.
 */
package com.google.googlex.pancetta.mobilehost.core.app;

import com.google.android.libraries.bluetoothle.android.os.StrictModes;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_widget_NormalDeviceStatusWidgetService implements MembersInjector<AbstractPancettaService> {
  private Binding<StrictModes> strictModes;

  public void attach(Linker linker) {
    strictModes = (Binding<StrictModes>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.StrictModes", AbstractPancettaService.class, getClass().getClassLoader());
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings is ignored; only injectMembersBindings grows.
    injectMembersBindings.add(strictModes);
  }

  @Override
  public void injectMembers(AbstractPancettaService object) {
    object.strictModes = strictModes.get();
  }

}
