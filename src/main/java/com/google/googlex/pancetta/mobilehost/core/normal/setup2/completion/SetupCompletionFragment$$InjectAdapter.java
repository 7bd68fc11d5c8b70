/*
 * Injects the two `@Inject` fields of a `SetupCompletionFragment` for Dagger. `attach` asks the
 * linker for the bindings of the broadcast manager and of `SetupCompletionFragment.Resources`, and
 * `getDependencies` reports both as member dependencies. `injectMembers` then assigns each
 * fragment field from its binding, so `attach` must run before any injection.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion;

import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionFragment}
 */
public final class SetupCompletionFragment$$InjectAdapter extends Binding<SetupCompletionFragment>
    implements MembersInjector<SetupCompletionFragment> {
  /**
   * Bindings filled by `attach` and read by `injectMembers`; they stay null until linking.
   */
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
  private Binding<SetupCompletionFragment.Resources> r;

  public SetupCompletionFragment$$InjectAdapter() {
    // The provide key is null, so this binding only injects members into an existing fragment and
    // never constructs one; `false` marks it as not a singleton.
    super(null, "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionFragment", false, SetupCompletionFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", SetupCompletionFragment.class, getClass().getClassLoader());
    // The nested interface is requested by its binary name, using `$` rather than a dot.
    r = (Binding<SetupCompletionFragment.Resources>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionFragment$Resources", SetupCompletionFragment.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members set is filled, because no constructor dependencies exist.
    injectMembersBindings.add(localBroadcastManager);
    injectMembersBindings.add(r);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(SetupCompletionFragment object) {
    object.localBroadcastManager = localBroadcastManager.get();
    object.r = r.get();
  }

}
