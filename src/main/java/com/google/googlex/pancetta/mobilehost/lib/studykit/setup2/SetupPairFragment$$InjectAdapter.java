package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.common.base.Supplier;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binder of the fields of a target class.
 */
public final class SetupPairFragment$$InjectAdapter extends Binding<SetupPairFragment> implements MembersInjector<SetupPairFragment> {
  private Binding<BluetoothAdapterWrapper> adapterWrapper;
  private Binding<SystemWrapper> systemWrapper;
  private Binding<SystemClockWrapper> systemClockWrapper;
  private Binding<Supplier<SetupPairFragment.Selector>> setupPairFragmentSelectorFactory;

  public SetupPairFragment$$InjectAdapter() {
    // The key is the class name with a "members/" prefix, so this binding injects fields only and
    // does not construct the fragment.
    super(null, "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragment", false, SetupPairFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.  This method is only called once
   * all bindings have been locked for modification via {@link
   * Linker#requestBinding}, but before bindings have been locked via
   * {@link Linker#linkAll()}).
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    adapterWrapper = (Binding<BluetoothAdapterWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper", SetupPairFragment.class, getClass().getClassLoader());
    systemWrapper = (Binding<SystemWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", SetupPairFragment.class, getClass().getClassLoader());
    systemClockWrapper = (Binding<SystemClockWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper", SetupPairFragment.class, getClass().getClassLoader());
    // The qualifier annotation is part of the key, so only a Supplier bound with
    // SetupPairFragmentSelectorSupplier satisfies this field.
    setupPairFragmentSelectorFactory = (Binding<Supplier<SetupPairFragment.Selector>>) linker.requestBinding("@com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragmentSelectorSupplier()/com.google.common.base.Supplier<com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragment$Selector>", SetupPairFragment.class, getClass().getClassLoader());
  }

  /**
   * Invoked to retrieve the direct dependencies of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are member injections. None is needed to construct the fragment.
    injectMembersBindings.add(adapterWrapper);
    injectMembersBindings.add(systemWrapper);
    injectMembersBindings.add(systemClockWrapper);
    injectMembersBindings.add(setupPairFragmentSelectorFactory);
  }

  /**
   * Injects member fields of {@code object}.
   */
  @Override
  public void injectMembers(SetupPairFragment object) {
    // Each field is filled from its linked binding. attach() must have run first, or the bindings
    // are null.
    object.adapterWrapper = adapterWrapper.get();
    object.systemWrapper = systemWrapper.get();
    object.systemClockWrapper = systemClockWrapper.get();
    object.setupPairFragmentSelectorFactory = setupPairFragmentSelectorFactory.get();
  }
}
