/*
 * Supplies TosNotifier instances to the Dagger 1 object graph. attach looks up the
 * TosNotificationHelper binding by its key string, getDependencies reports it so the graph can
 * link and check it, and get builds a new TosNotifier around the helper that binding yields.
 * attach must run before get, or the helper field is still null.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * ProvisioningBinding for {@link TosNotifier}.
 */
public final class TosNotifier$$InjectAdapter extends Binding<TosNotifier> implements Provider<TosNotifier> {
  private Binding<TosNotificationHelper> tosNotificationHelper;
  
  public TosNotifier$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.TosNotifier", "members/com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.TosNotifier", false, TosNotifier.class);
  }
  
  @Override public void attach(Linker linker) {
    tosNotificationHelper = (Binding<TosNotificationHelper>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.TosNotificationHelper", TosNotifier.class, getClass().getClassLoader());
  }
  
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(tosNotificationHelper);
  }
  
  @Override public TosNotifier get() {
    TosNotifier result = new TosNotifier(tosNotificationHelper.get());
    return result;
  }
}
