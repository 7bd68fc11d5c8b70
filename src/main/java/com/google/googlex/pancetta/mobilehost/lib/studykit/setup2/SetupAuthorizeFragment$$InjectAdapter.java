/*
 * Lets Dagger build and inject SetupAuthorizeFragment. attach looks up the AccountManager binding
 * through the linker, getDependencies reports it, and get or injectMembers then copy its value
 * into the fragment's field, so attach must run before either of them.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.accounts.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SetupAuthorizeFragment$$InjectAdapter extends Binding<SetupAuthorizeFragment> implements MembersInjector<SetupAuthorizeFragment>, Provider<SetupAuthorizeFragment> {
  private Binding<AccountManager> accountManager;

  public SetupAuthorizeFragment$$InjectAdapter() {
    // Keys the binding by the class name and by a "members/" key for field injection; false marks
    // it as not a singleton.
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupAuthorizeFragment", "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupAuthorizeFragment", false, SetupAuthorizeFragment.class);
  }

  @Override public void attach(Linker linker) {
    accountManager = (Binding<AccountManager>) linker.requestBinding("android.accounts.AccountManager", SetupAuthorizeFragment.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed only as a members dependency, since the value goes into a field, not into a
    // constructor argument.
    injectMembersBindings.add(accountManager);
  }

  @Override public SetupAuthorizeFragment get() {
    SetupAuthorizeFragment result = new SetupAuthorizeFragment();
    // The field is set after construction, so the fragment's constructor cannot use
    // accountManager.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SetupAuthorizeFragment object) {
    object.accountManager = accountManager.get();
  }

}
