/*
 * Supplies Dagger with the member-injection binding for SetupPairFragment, which fills the
 * fragment's five injected fields. Because the provide key passed to the constructor is null, the
 * binding only fills fields on an existing fragment and never creates one. The linker first calls
 * attach to resolve one binding per field, then reads them back through getDependencies to check
 * the graph. injectMembers then copies each binding's current value onto the fragment, so it works
 * only after attach has run.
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
 * The Binding superclass registers this object under the members key, and MembersInjector lets it
 * be handed to callers that inject a fragment.
 */
public final class SetupPairFragment$$InjectAdapter extends Binding<SetupPairFragment>
    implements MembersInjector<SetupPairFragment> {
  private Binding<BluetoothAdapterWrapper> adapterWrapper;
  private Binding<com.google.android.libraries.bluetoothle.java.lang.SystemWrapper> systemWrapper;
  private Binding<SystemClockWrapper> systemClockWrapper;
  private Binding<SetupPairFragment.Resources> r;
  private Binding<Supplier<SetupPairFragment.Selector>> setupPairFragmentSelectorFactory;

  /**
   * Arguments: no provide key, the members key, not a singleton, and the class that requires it
   * (used in linker error messages).
   */
  public SetupPairFragment$$InjectAdapter() {
    super(null, "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment", false, com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment.class);
  }

  /**
   * Each key is a fully qualified type name; the Selector supplier key is prefixed with its
   * qualifier annotation, so it only matches a binding carrying that qualifier.
   */
  @Override
  public void attach(Linker linker) {
    adapterWrapper = (Binding<BluetoothAdapterWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment.class, getClass().getClassLoader());
    systemWrapper = (Binding<com.google.android.libraries.bluetoothle.java.lang.SystemWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment.class, getClass().getClassLoader());
    systemClockWrapper = (Binding<SystemClockWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment.class, getClass().getClassLoader());
    r = (Binding<SetupPairFragment.Resources>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment$Resources", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment.class, getClass().getClassLoader());
    setupPairFragmentSelectorFactory = (Binding<Supplier<SetupPairFragment.Selector>>) linker.requestBinding("@com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragmentSelectorSupplier()/com.google.common.base.Supplier<com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment$Selector>", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment.class, getClass().getClassLoader());
  }

  /**
   * Only members bindings are reported, because this binding never builds instances and so has no
   * constructor dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(adapterWrapper);
    injectMembersBindings.add(systemWrapper);
    injectMembersBindings.add(systemClockWrapper);
    injectMembersBindings.add(r);
    injectMembersBindings.add(setupPairFragmentSelectorFactory);
  }

  /**
   * Fields are assigned directly, so they must stay non-private in SetupPairFragment; every
   * binding field is null until attach runs.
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
