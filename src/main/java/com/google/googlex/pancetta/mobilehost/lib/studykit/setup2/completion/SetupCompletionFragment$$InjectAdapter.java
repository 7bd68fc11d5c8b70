package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion;

import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injection binding for {@link SetupCompletionFragment}.
 */
public final class SetupCompletionFragment$$InjectAdapter extends Binding<SetupCompletionFragment>
    implements MembersInjector<SetupCompletionFragment> {
  /**
   * Resolved in attach and read on each injectMembers call.
   */
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;

  public SetupCompletionFragment$$InjectAdapter() {
    super(null,
        "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion.SetupCompletionFragment",
        false, SetupCompletionFragment.class);
  }

  /**
   * Requests the binding for each injected field from {@code linker}.
   */
  @Override public void attach(Linker linker) {
    // The key is the fully qualified type name; the fragment class is given as the requester for
    // error reporting.
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", SetupCompletionFragment.class,
        getClass().getClassLoader());
  }

  /**
   * Registers the binding of each injected field with {@code injectMembersBindings}.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // Added to the members-injection set, since the value is assigned to a field rather than
    // passed to a constructor.
    injectMembersBindings.add(localBroadcastManager);
  }

  /**
   * Injects each field of {@code object}.
   */
  @Override
  public void injectMembers(SetupCompletionFragment object) {
    // Overwrites the field on every call; the instance must not be null.
    object.localBroadcastManager = localBroadcastManager.get();
  }
}
