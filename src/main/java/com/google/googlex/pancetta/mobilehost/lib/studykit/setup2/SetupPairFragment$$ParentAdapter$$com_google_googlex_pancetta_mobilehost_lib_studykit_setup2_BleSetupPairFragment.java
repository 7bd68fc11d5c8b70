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
public final class SetupPairFragment$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_setup2_BleSetupPairFragment implements MembersInjector<SetupPairFragment> {
  /**
   * Used when injecting a BleSetupPairFragment, to fill the fields it inherits from
   * SetupPairFragment.
   */
  private Binding<BluetoothAdapterWrapper> adapterWrapper;
  private Binding<SystemWrapper> systemWrapper;
  private Binding<SystemClockWrapper> systemClockWrapper;
  private Binding<Supplier<SetupPairFragment.Selector>> setupPairFragmentSelectorFactory;

  public SetupPairFragment$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_setup2_BleSetupPairFragment() {
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.  This method is only called once
   * all bindings have been locked for modification via {@link
   * Linker#requestBinding}, but before bindings have been locked via
   * {@link Linker#linkAll()}.
   */
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Requests the same keys as the fragment's own adapter, so both paths inject identical
    // dependencies.
    adapterWrapper = (Binding<BluetoothAdapterWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper", SetupPairFragment.class, getClass().getClassLoader());
    systemWrapper = (Binding<SystemWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", SetupPairFragment.class, getClass().getClassLoader());
    systemClockWrapper = (Binding<SystemClockWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper", SetupPairFragment.class, getClass().getClassLoader());
    setupPairFragmentSelectorFactory = (Binding<Supplier<SetupPairFragment.Selector>>) linker.requestBinding("@com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragmentSelectorSupplier()/com.google.common.base.Supplier<com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragment$Selector>", SetupPairFragment.class, getClass().getClassLoader());
  }

  /**
   * Invoked to retrieve the direct dependencies of this binding.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are member injections, with no constructor dependencies.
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
    // Runs on a BleSetupPairFragment instance through its superclass type, so it sets only the
    // inherited fields. attach() must have run before this.
    object.adapterWrapper = adapterWrapper.get();
    object.systemWrapper = systemWrapper.get();
    object.systemClockWrapper = systemClockWrapper.get();
    object.setupPairFragmentSelectorFactory = setupPairFragmentSelectorFactory.get();
  }
}
