/*
 * Dagger binding that creates SetupAuthorizeFragment instances and fills their two injected
 * fields. The linker calls attach first, which resolves the AccountManager and Resources bindings
 * by key; getDependencies then reports both as members-injection dependencies. get constructs a
 * fragment and passes it to injectMembers, which copies each binding's current value into the
 * fragment's package-private fields, so attach must have run before either is used.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import android.accounts.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link SetupAuthorizeFragment}.
 */
public final class SetupAuthorizeFragment$$InjectAdapter
    extends Binding<SetupAuthorizeFragment> implements Provider<SetupAuthorizeFragment>,
        MembersInjector<SetupAuthorizeFragment> {
  private Binding<AccountManager> accountManager;
  private Binding<SetupAuthorizeFragment.Resources> resources;

  public SetupAuthorizeFragment$$InjectAdapter() {
    // The first key is used for provision and the "members/"-prefixed key for members injection;
    // false leaves the binding unscoped, so each get() builds a new fragment.
    super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupAuthorizeFragment",
        "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupAuthorizeFragment",
        false, SetupAuthorizeFragment.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    this.accountManager = (Binding<AccountManager>) linker
        .requestBinding("android.accounts.AccountManager", SetupAuthorizeFragment.class,
            getClass().getClassLoader());
    this.resources = (Binding<SetupAuthorizeFragment.Resources>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupAuthorizeFragment$Resources",
        SetupAuthorizeFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the members set because the fragment receives them through fields rather than
    // its constructor; nothing is added to getBindings.
    injectMembersBindings.add(this.accountManager);
    injectMembersBindings.add(this.resources);
  }

  @Override
  public SetupAuthorizeFragment get() {
    SetupAuthorizeFragment result = new SetupAuthorizeFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SetupAuthorizeFragment object) {
    object.accountManager = this.accountManager.get();
    object.resources = this.resources.get();
  }
}
