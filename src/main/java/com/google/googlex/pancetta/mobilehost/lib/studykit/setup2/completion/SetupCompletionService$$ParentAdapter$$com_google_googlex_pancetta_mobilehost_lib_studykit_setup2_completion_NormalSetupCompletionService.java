/*
 * Injects the EnqueueingLocalBroadcastManager field of a SetupCompletionService, then hands the
 * same object to the adapter of its parent class, so each class in the chain gets its fields set.
 * attach must run before getDependencies or injectMembers, because it resolves the binding those
 * two read.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion;

import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_setup2_completion_NormalSetupCompletionService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SetupCompletionService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_setup2_completion_NormalSetupCompletionService implements MembersInjector<SetupCompletionService> {
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
  private AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_setup2_completion_NormalSetupCompletionService nextInjectableAncestor =
      new AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_setup2_completion_NormalSetupCompletionService();

  public void attach(Linker linker) {
    nextInjectableAncestor.attach(linker);
    // The binding is requested by the type's full class name, with SetupCompletionService named as
    // the class asking for it.
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", SetupCompletionService.class, getClass().getClassLoader());
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(localBroadcastManager);
    // Only member bindings are collected for the parent; null is passed for the other set.
    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  @Override
  public void injectMembers(SetupCompletionService object) {
    // This class's field is set before the parent's fields.
    object.localBroadcastManager = localBroadcastManager.get();
    nextInjectableAncestor.injectMembers(object);
  }
}
