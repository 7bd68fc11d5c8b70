/*
 * Injects the same five SetupPairFragment fields as that class's own inject adapter, but as a
 * standalone MembersInjector instead of a Binding. Its class name ties it to BleSetupPairFragment,
 * and its key requests still name SetupPairFragment as the requiring class. Because nothing here
 * extends Binding, attach and getDependencies are plain public methods rather than overrides.
 * Whatever drives this object must call attach before injectMembers, or every binding field is
 * still null and injection throws a NullPointerException.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.common.base.Supplier;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Has no keys or singleton flag of its own, because it is not registered with the linker as a
 * Binding.
 */
public final class SetupPairFragment$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_setup2_BleSetupPairFragment implements MembersInjector<SetupPairFragment> {
  private Binding<BluetoothAdapterWrapper> adapterWrapper;
  private Binding<com.google.android.libraries.bluetoothle.java.lang.SystemWrapper> systemWrapper;
  private Binding<SystemClockWrapper> systemClockWrapper;
  private Binding<SetupPairFragment.Resources> r;
  private Binding<Supplier<SetupPairFragment.Selector>> setupPairFragmentSelectorFactory;

  public SetupPairFragment$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_setup2_BleSetupPairFragment() {
  }

  /**
   * Resolves the same five keys as SetupPairFragment$$InjectAdapter, including the qualified
   * Selector supplier key; SetupPairFragment.class is passed as the requiring class for error
   * reporting.
   */
  public void attach(Linker linker) {
    adapterWrapper = (Binding<BluetoothAdapterWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment.class, getClass().getClassLoader());
    systemWrapper = (Binding<com.google.android.libraries.bluetoothle.java.lang.SystemWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment.class, getClass().getClassLoader());
    systemClockWrapper = (Binding<SystemClockWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment.class, getClass().getClassLoader());
    r = (Binding<SetupPairFragment.Resources>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment$Resources", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment.class, getClass().getClassLoader());
    setupPairFragmentSelectorFactory = (Binding<Supplier<SetupPairFragment.Selector>>) linker.requestBinding("@com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragmentSelectorSupplier()/com.google.common.base.Supplier<com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment$Selector>", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment.class, getClass().getClassLoader());
  }

  /**
   * The bindings are added to the members set only, so the caller can fold them into its own
   * dependency report.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(adapterWrapper);
    injectMembersBindings.add(systemWrapper);
    injectMembersBindings.add(systemClockWrapper);
    injectMembersBindings.add(r);
    injectMembersBindings.add(setupPairFragmentSelectorFactory);
  }

  /**
   * Writes straight into the fragment's package-visible fields, in the order they are declared.
   */
  @Override
  public void injectMembers(SetupPairFragment object) {
    object.adapterWrapper = adapterWrapper.get();
    object.systemWrapper = systemWrapper.get();
    object.systemClockWrapper = systemClockWrapper.get();
    object.r = r.get();
    object.setupPairFragmentSelectorFactory = setupPairFragmentSelectorFactory.get();
  }

}
