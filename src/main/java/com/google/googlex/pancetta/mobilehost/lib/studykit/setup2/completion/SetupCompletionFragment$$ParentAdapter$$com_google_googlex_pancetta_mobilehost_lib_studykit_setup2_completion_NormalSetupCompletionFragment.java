/*
 * Injects the localBroadcastManager field declared in SetupCompletionFragment into an instance,
 * for use when a subclass instance is injected. attach must run before injectMembers, because it
 * fills the binding that injectMembers reads. getDependencies reports that same binding as a
 * members-injection dependency.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion;

import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the {@link SetupCompletionFragment} fields of a subclass instance.
 */
public final class SetupCompletionFragment$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_setup2_completion_NormalSetupCompletionFragment implements MembersInjector<SetupCompletionFragment> {
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;

  public void attach(Linker linker) {
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", SetupCompletionFragment.class,
        getClass().getClassLoader());
  }

  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(localBroadcastManager);
  }

  @Override
  public void injectMembers(SetupCompletionFragment object) {
    // Assigns the fragment's package-private field directly, which needs this injector to sit in
    // the fragment's package.
    object.localBroadcastManager = localBroadcastManager.get();
  }
}
