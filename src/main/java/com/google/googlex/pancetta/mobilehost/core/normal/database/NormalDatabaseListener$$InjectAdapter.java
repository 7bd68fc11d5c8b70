/*
 * Supplies NormalDatabaseListener to the Dagger graph. attach requests the mobile host id binding,
 * getDependencies reports it, and get builds a new listener around it.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import dagger.Lazy;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NormalDatabaseListener$$InjectAdapter extends Binding<NormalDatabaseListener> implements Provider<NormalDatabaseListener> {
  private Binding<Lazy<String>> mobileHostId;

  public NormalDatabaseListener$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.core.normal.database.NormalDatabaseListener", "members/com.google.googlex.pancetta.mobilehost.core.normal.database.NormalDatabaseListener", false, NormalDatabaseListener.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key carries the MobileHostId qualifier and a Lazy wrapper, so the listener receives a
    // handle and the id string is only resolved when that handle's get is called.
    mobileHostId = (Binding<Lazy<String>>) linker.requestBinding("@com.google.googlex.pancetta.mobilehost.core.host.MobileHostId()/dagger.Lazy<java.lang.String>", NormalDatabaseListener.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(mobileHostId);
  }

  @Override
  public NormalDatabaseListener get() {
    // mobileHostId.get() here returns the Lazy wrapper, not the id string itself.
    NormalDatabaseListener result = new NormalDatabaseListener(mobileHostId.get());
    return result;
  }
}
