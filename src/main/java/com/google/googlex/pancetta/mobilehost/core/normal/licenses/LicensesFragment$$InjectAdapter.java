package com.google.googlex.pancetta.mobilehost.core.normal.licenses;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code members/com.google.googlex.pancetta.mobilehost.core.normal.licenses.LicensesFragment} and its {@code Provider}.
 * Injection parameters used to create a {@code LicensesFragment} instance.  
 */
public final class LicensesFragment$$InjectAdapter extends Binding<LicensesFragment> implements MembersInjector<LicensesFragment>, Provider<LicensesFragment> {

  private Binding<LicensesFragment.Resources> r;

  public LicensesFragment$$InjectAdapter() {
    // Unscoped binding: every get returns a new fragment.
    super("com.google.googlex.pancetta.mobilehost.core.normal.licenses.LicensesFragment", "members/com.google.googlex.pancetta.mobilehost.core.normal.licenses.LicensesFragment", false, com.google.googlex.pancetta.mobilehost.core.normal.licenses.LicensesFragment.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void attach(Linker linker) {
    // Resources must be bound elsewhere in the graph; attach fails to link without it.
    r = (Binding<LicensesFragment.Resources>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.licenses.LicensesFragment$Resources", LicensesFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to gather dependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Field dependency, so it goes into injectMembersBindings rather than getBindings.
    injectMembersBindings.add(r);
  }

  /**
   * Get an instance of the injected class.
   */
  @Override
  public LicensesFragment get() {
    LicensesFragment result = new LicensesFragment();
    // No-argument construction followed by field injection, since the fragment takes r by field.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields annotated with an @Inject annotation.
   */
  @Override
  public void injectMembers(LicensesFragment object) {
    // Must run before onAttach, which reads r for the resource IDs.
    object.r = r.get();
  }

}
